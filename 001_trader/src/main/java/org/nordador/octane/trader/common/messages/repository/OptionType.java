package org.nordador.octane.trader.common.messages.repository;

/**
 * Touch type of a touch/rebate option ("No touch up", "One touch up").
 */
public enum OptionType {
	NOTOUCHUP,
	ONETOUCHUP
}
