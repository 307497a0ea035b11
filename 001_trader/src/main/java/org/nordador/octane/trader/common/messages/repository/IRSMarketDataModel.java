package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

/**
 * One point of an interest rate curve: the curve name, a tenor such as "3m" and its rate.
 */
public class IRSMarketDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String rateCurve;
	private String maturity;
	private double rate;

	public IRSMarketDataModel() {}

	public IRSMarketDataModel(String rateCurve, String maturity, double rate) {
		this.rateCurve = rateCurve;
		this.maturity = maturity;
		this.rate = rate;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRateCurve() {
		return rateCurve;
	}

	public void setRateCurve(String rateCurve) {
		this.rateCurve = rateCurve;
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
