/*
 * Three time units, MONTH, DAY and YEAR, in which frequencies are given.
 */
package org.nordador.octane.trader.common.types;

public enum FrequencyUnitType {
	MONTH,
	DAY,
	YEAR
}
