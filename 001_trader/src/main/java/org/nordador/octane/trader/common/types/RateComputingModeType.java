/*
 * Four constants naming how a rate is computed, from LINEAR to EXPONENTIAL.
 */
package org.nordador.octane.trader.common.types;

public enum RateComputingModeType {
	LINEAR,
	DAILY_COMPUNDED,
	YIELD,
	EXPONENTIAL
}
