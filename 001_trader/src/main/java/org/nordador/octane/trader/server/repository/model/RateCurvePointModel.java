/*
 * Mutable value for one curve point: integer start and maturity dates, a rate, a discount factor
 * and a maturity label. The constructor assigns every field, so the object is complete once built.
 */
package org.nordador.octane.trader.server.repository.model;

import java.io.Serializable;

/**
 * Model class
 */
@Deprecated
public class RateCurvePointModel implements Serializable {

	private static final long serialVersionUID = 3371333352425001291L;
	private int startDate;
	private int maturityDate;


	private double rfcRate;
	/**
	 * Has a getter but no setter, so only the constructor assigns it.
	 */
	private double rfcDiscFactor;
	private String maturityLabel;


	public RateCurvePointModel(int startDate, int maturityDate, double rate, double discFactor) {

		this.startDate = startDate;
		this.maturityDate = maturityDate;
		this.rfcRate = rate;
		this.rfcDiscFactor = discFactor;
		// Starts empty rather than null, so getMaturityLabel returns a string until
		// setMaturityLabel stores something else.
		this.maturityLabel = "";
	}


	public int getStartDate() {
		return startDate;
	}

	public void setStartDate(int startDate) {
		this.startDate = startDate;
	}

	public int getMaturityDate() {
		return maturityDate;
	}

	public void setMaturityDate(int maturityDate) {
		this.maturityDate = maturityDate;
	}

	public double getRfcRate() {
		return rfcRate;
	}

	public void setRfcRate(double rfcRate) {
		this.rfcRate = rfcRate;
	}

	public double getRfcDiscFactor() {
		return rfcDiscFactor;
	}

	public String getMaturityLabel() {
		return maturityLabel;
	}

	public void setMaturityLabel(String maturityLabel) {
		this.maturityLabel = maturityLabel;
	}
}
