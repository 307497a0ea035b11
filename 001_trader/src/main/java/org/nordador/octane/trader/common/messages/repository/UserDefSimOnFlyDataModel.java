package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

/**
 * One row of the on-the-fly simulation: a trade with its market value and greeks, or the error
 * that stopped its pricing.
 */
public class UserDefSimOnFlyDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tradeId;
	private String portfolio;
	private String instrument;
	private double marketValue;
	private double pastCash;
	private double futureCash;
	private double delta;
	private double gamma;
	private double vega;
	private double rho;
	private double theta;
	private double position;
	private String error;

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getPortfolio() {
		return portfolio;
	}

	public void setPortfolio(String portfolio) {
		this.portfolio = portfolio;
	}

	public String getInstrument() {
		return instrument;
	}

	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

	public double getMarketValue() {
		return marketValue;
	}

	public void setMarketValue(double marketValue) {
		this.marketValue = marketValue;
	}

	public double getPastCash() {
		return pastCash;
	}

	public void setPastCash(double pastCash) {
		this.pastCash = pastCash;
	}

	public double getFutureCash() {
		return futureCash;
	}

	public void setFutureCash(double futureCash) {
		this.futureCash = futureCash;
	}

	public double getDelta() {
		return delta;
	}

	public void setDelta(double delta) {
		this.delta = delta;
	}

	public double getGamma() {
		return gamma;
	}

	public void setGamma(double gamma) {
		this.gamma = gamma;
	}

	public double getVega() {
		return vega;
	}

	public void setVega(double vega) {
		this.vega = vega;
	}

	public double getRho() {
		return rho;
	}

	public void setRho(double rho) {
		this.rho = rho;
	}

	public double getTheta() {
		return theta;
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public double getPosition() {
		return position;
	}

	public void setPosition(double position) {
		this.position = position;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
