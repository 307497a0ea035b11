/*
 * Two constants telling a single barrier apart from a double barrier.
 */
package org.nordador.octane.trader.common.types;

public enum BarrierType {
	SINGLE_BARRIER,
	DOUBLE_BARRIER
}
