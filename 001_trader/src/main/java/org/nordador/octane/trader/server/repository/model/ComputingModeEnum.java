/*
 * Single-constant enum that attaches the fixed integer code 3 to CST_EXPONENTIAL, returned by
 * value().
 */
package org.nordador.octane.trader.server.repository.model;

/**
 * Model class
 */
@Deprecated
public enum ComputingModeEnum {
	CST_EXPONENTIAL(3);

	private int val;

	ComputingModeEnum(int val) {
		this.val = val;
	}

	public int value() {
		return val;
	}
}
