/*
 * Holds cap/floor valuation outputs: total NPV, option NPV, floor, fixed and floating leg NPVs and
 * fair rate, each a double defaulting to 0.0. toString prints them one per line in that fixed
 * order.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

public class CapFloorResponse extends ResponseBase implements Serializable {
	
	private static final long serialVersionUID = -4212158503158363135L;
	
	/**
	 * Taken from the system property once at class load and shared by all instances; later changes
	 * to the property do not affect it.
	 */
	private static String newline = System.getProperty("line.separator");
	
	private double npv;
	
	private double optionNPV;
	
	private double floor;

	private double fixedLegNpv;
	
	private double floatingLegNpv;
	
	private double fairRate;

	public double getOptionNPV() {
		return optionNPV;
	}

	public void setOptionNPV(double optionNPV) {
		this.optionNPV = optionNPV;
	}

	public double getFloor() {
		return floor;
	}

	public void setFloor(double floor) {
		this.floor = floor;
	}

	public double getFixedLegNpv() {
		return fixedLegNpv;
	}

	public void setFixedLegNpv(double fixedLegNpv) {
		this.fixedLegNpv = fixedLegNpv;
	}

	public double getFloatingLegNpv() {
		return floatingLegNpv;
	}

	public void setFloatingLegNpv(double floatingLegNpv) {
		this.floatingLegNpv = floatingLegNpv;
	}

	public double getNpv() {
		return npv;
	}

	public void setNpv(double npv) {
		this.npv = npv;
	}

	public double getFairRate() {
		return fairRate;
	}

	public void setFairRate(double fairRate) {
		this.fairRate = fairRate;
	} 
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Each line is a fixed label followed by the double's default text, so a fair rate of
		// 0.0001 appears as 1.0E-4.
		sb.append("Price (npv): ").append(npv).append(newline);
		sb.append("Price (optionNpv): ").append(optionNPV).append(newline);
		sb.append("Floor: ").append(floor).append(newline);
		sb.append("Fixed Leg NPV: ").append(fixedLegNpv).append(newline);
		sb.append("Float Leg NPV: ").append(floatingLegNpv).append(newline);
		sb.append("Fair Rate: ").append(fairRate).append(newline);
		return sb.toString();
	}

	

}
