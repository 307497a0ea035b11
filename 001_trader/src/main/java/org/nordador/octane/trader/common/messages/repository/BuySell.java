package org.nordador.octane.trader.common.messages.repository;

/**
 * Side of a trade. label() gives the text the client's combo boxes show.
 */
public enum BuySell {
	BUY("Buy"),
	SELL("Sell"),
	BUYFROM("Buy from"),
	SELLTO("Sell to");

	private final String label;

	BuySell(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}
}
