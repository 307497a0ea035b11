/*
 * Holds one constant, ModifiedFollowing, the only business day convention listed.
 */
package org.nordador.octane.trader.common.types;

public enum BusinessDayConvention {
	ModifiedFollowing
}
