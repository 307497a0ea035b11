package org.nordador.octane.trader.common.messages.repository;

/**
 * Option right of a trade. label() gives the text the client's combo boxes show.
 */
public enum CallPut {
	CALL("Call"),
	PUT("Put");

	private final String label;

	CallPut(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}
}
