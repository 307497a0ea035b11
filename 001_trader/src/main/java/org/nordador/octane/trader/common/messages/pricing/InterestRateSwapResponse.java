package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

public class InterestRateSwapResponse extends ResponseBase implements Serializable {
	private static final long serialVersionUID = -4212158503158363135L;
	/**
	 * Static, so it is read from line.separator once when the class loads and is not part of the
	 * serialized form.
	 */
	private static String newline = System.getProperty("line.separator");
	private double fixedLegNpv;
	private double floatingLegNpv;
	private double npv;
	private double fairRate;
	
	/**
	 * @return the fixedLegNpv
	 */
	public double getFixedLegNpv() {
		return fixedLegNpv;
	}
	/**
	 * @param fixedLegNpv the fixedLegNpv to set
	 */
	public void setFixedLegNpv(double fixedLegNpv) {
		this.fixedLegNpv = fixedLegNpv;
	}
	/**
	 * @return the floatingLegNpv
	 */
	public double getFloatingLegNpv() {
		return floatingLegNpv;
	}
	/**
	 * @param floatingLegNpv the floatingLegNpv to set
	 */
	public void setFloatingLegNpv(double floatingLegNpv) {
		this.floatingLegNpv = floatingLegNpv;
	}
	/**
	 * @return the npv
	 */
	public double getNpv() {
		return npv;
	}
	/**
	 * @param npv the npv to set
	 */
	public void setNpv(double npv) {
		this.npv = npv;
	}
	/**
	 * @return the fairRate
	 */
	public double getFairRate() {
		return fairRate;
	}
	/**
	 * @param fairRate the fairRate to set
	 */
	public void setFairRate(double fairRate) {
		this.fairRate = fairRate;
	}
	
	/**
	 * Fields default to 0.0, so an unset result and a computed zero print the same. NPV is printed
	 * before the leg values.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("NPV: ").append(npv).append(newline);
		sb.append("Fixed Leg NPV: ").append(fixedLegNpv).append(newline);
		sb.append("Float Leg NPV: ").append(floatingLegNpv).append(newline);
		sb.append("Fair Rate: ").append(fairRate).append(newline);
		return sb.toString();
	}
}
