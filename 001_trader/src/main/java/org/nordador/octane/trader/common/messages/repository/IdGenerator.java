package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

/**
 * Holds the last contract and trade ids handed out; the repository keeps one row of it.
 */
public class IdGenerator implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long contractID;
	private long tradeID;

	public IdGenerator() {
	}

	public IdGenerator(long contractID, long tradeID) {
		this.contractID = contractID;
		this.tradeID = tradeID;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	public long getTradeID() {
		return tradeID;
	}

	public void setTradeID(long tradeID) {
		this.tradeID = tradeID;
	}
}
