/*
 * Six constants naming barrier kinds, from UP_AND_IN to plain IN and OUT.
 */
package org.nordador.octane.trader.common.types;

public enum BarrierSubType {
	UP_AND_IN,
	UP_AND_OUT,
	DOWN_AND_IN,
	DOWN_AND_OUT,
	OUT,
	IN
}
