package org.nordador.octane.trader.common.messages.repository;

/**
 * Exercise style of a trade; the pricing side uses common.types.OptionStyle.
 */
public enum OptionStyle {
	AMERICAN,
	EUROPEAN
}
