package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

/**
 * One equity/future price: the security, a tenor such as "1m" and its price.
 */
public class EQDFUTMarketDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String security;
	private String maturity;
	private double rate;

	public EQDFUTMarketDataModel() {}

	public EQDFUTMarketDataModel(String security, String maturity, double rate) {
		this.security = security;
		this.maturity = maturity;
		this.rate = rate;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public String getMaturity() {
		return maturity;
	}

	public void setMaturity(String maturity) {
		this.maturity = maturity;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}
}
