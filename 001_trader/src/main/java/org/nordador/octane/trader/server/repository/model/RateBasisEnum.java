/*
 * Enum giving each of its two constants a fixed integer code, read back through value().
 */
package org.nordador.octane.trader.server.repository.model;

import java.io.Serializable;

/**
 * Model class
 */
@Deprecated
public enum RateBasisEnum implements Serializable {
	CST_365(4),
	CST_ACT(0);

	private int val;

	RateBasisEnum(int val) {
		this.val = val;
	}

	public int value() {
		return val;
	}
}
