package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

/**
 * One point of a volatility curve: the curve name, a tenor, its rate and its volatility. The
 * volatility is a plain double, so the empty model given for a curve without volatility rows
 * holds 0.
 */
public class EquityVolsMarketDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String rateCurve;
	private String maturity;
	private Double rate;
	private double volatility;

	public EquityVolsMarketDataModel() {}

	public EquityVolsMarketDataModel(String rateCurve, String maturity, Double rate, double volatility) {
		this.rateCurve = rateCurve;
		this.maturity = maturity;
		this.rate = rate;
		this.volatility = volatility;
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

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public double getVolatility() {
		return volatility;
	}

	public void setVolatility(double volatility) {
		this.volatility = volatility;
	}
}
