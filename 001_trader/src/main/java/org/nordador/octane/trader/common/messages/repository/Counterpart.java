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

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCOKISID() {
		return COKISID;
	}

	public void setCOKISID(String COKISID) {
		this.COKISID = COKISID;
	}

	public String getInternalIdentifier() {
		return internalIdentifier;
	}

	public void setInternalIdentifier(String internalIdentifier) {
		this.internalIdentifier = internalIdentifier;
	}
}
