package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

/**
 * A counterpart of trades. client and bank hold "Y" or "N".
 */
public class Counterpart implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String label;
	private String client;
	private String bank;
	private String address;
	private String phone;
	private String country;
	private String COKISID;
	private String internalIdentifier;

	public Counterpart() {}

	public Counterpart(String name, String label, String client, String bank, String address, String phone, String country, String COKISID, String internalIdentifier) {
		this.name = name;
		this.label = label;
		this.client = client;
		this.bank = bank;
		this.address = address;
		this.phone = phone;
		this.country = country;
		this.COKISID = COKISID;
		this.internalIdentifier = internalIdentifier;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getClient() {
		return client;
	}

	public String getBank() {
		return bank;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getCountry() {
		return country;
	}

	public String getCOKISID() {
		return COKISID;
	}

	public String getInternalIdentifier() {
		return internalIdentifier;
	}

}
