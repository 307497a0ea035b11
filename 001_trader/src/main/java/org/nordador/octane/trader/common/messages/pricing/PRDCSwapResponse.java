package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.utility.SystemUtils;

public class PRDCSwapResponse extends ResponseBase implements Serializable {
	private static final long serialVersionUID = 3440034446918103093L;
	/**
	 * Static, so it is read from line.separator once at class load and is not serialized.
	 */
	private static String newline = System.getProperty("line.separator");
	private double delta;
	private double gamma;
	private double vega;
	private double theta;
	private double phi;
	private double vanna;
	private double volga;
	private double fixedLegNpv;
	private double floatingLegNpv;
	/**
	 * All results are primitive doubles that default to 0.0, so an unset value prints and reads as
	 * zero.
	 */
	private double optionPremium;
	/**
	 * @return the totalNpv
	 */
	public double getTotalNpv() {
		return totalNpv;
	}
	/**
	 * @param totalNpv the totalNpv to set
	 */
	public void setTotalNpv(double totalNpv) {
		this.totalNpv = totalNpv;
	}
	/**
	 * Declared after its accessors. Its position in the source does not affect the serialized
	 * form.
	 */
	private double totalNpv;
	
	/**
	 * @return the delta
	 */
	public double getDelta() {
		return delta;
	}
	/**
	 * @param delta the delta to set
	 */
	public void setDelta(double delta) {
		this.delta = delta;
	}
	/**
	 * @return the gamma
	 */
	public double getGamma() {
		return gamma;
	}
	/**
	 * @param gamma the gamma to set
	 */
	public void setGamma(double gamma) {
		this.gamma = gamma;
	}
	/**
	 * @return the vega
	 */
	public double getVega() {
		return vega;
	}
	/**
	 * @param vega the vega to set
	 */
	public void setVega(double vega) {
		this.vega = vega;
	}
	/**
	 * @return the theta
	 */
	public double getTheta() {
		return theta;
	}
	/**
	 * @param theta the theta to set
	 */
	public void setTheta(double theta) {
		this.theta = theta;
	}
	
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
	 * @return the phi
	 */
	public double getPhi() {
		return phi;
	}
	/**
	 * @param phi the phi to set
	 */
	public void setPhi(double phi) {
		this.phi = phi;
	}
	/**
	 * @return the vanna
	 */
	public double getVanna() {
		return vanna;
	}
	/**
	 * @param vanna the vanna to set
	 */
	public void setVanna(double vanna) {
		this.vanna = vanna;
	}
	/**
	 * @return the volga
	 */
	public double getVolga() {
		return volga;
	}
	/**
	 * @param volga the volga to set
	 */
	public void setVolga(double volga) {
		this.volga = volga;
	}
		
	/**
	 * @return the optionPremium
	 */
	public double getOptionPremium() {
		return optionPremium;
	}
	/**
	 * @param optionPremium the optionPremium to set
	 */
	public void setOptionPremium(double optionPremium) {
		this.optionPremium = optionPremium;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Greeks come first, then the error, then the NPVs and the premium. Theta can be set and
		// read but is not printed.
		StringBuilder sb = new StringBuilder();
		sb.append("PRDCSwapRequest:").append(SystemUtils.newline);
		sb.append("Delta: " + getDelta()).append(SystemUtils.newline);
		sb.append("Vega: " + getVega()).append(SystemUtils.newline);
		sb.append("Gamma: " + getGamma()).append(SystemUtils.newline);
		sb.append("PHI: " + getPhi()).append(SystemUtils.newline);
		sb.append("Vanna: " + getVanna()).append(SystemUtils.newline);
		sb.append("Volga: " + getVolga()).append(SystemUtils.newline);
		// getError() is inherited from ResponseBase. String concatenation prints a null value as
		// "null".
		sb.append("Error: " + getError()).append(SystemUtils.newline);
		// From here on, lines end with this class's own newline rather than SystemUtils.newline.
		sb.append("Coupon Leg NPV: ").append(fixedLegNpv).append(newline);
		sb.append("Funding Leg NPV: ").append(floatingLegNpv).append(newline);
		sb.append("Total NPV: ").append(totalNpv).append(newline);
		sb.append("Option Premium: ").append(optionPremium).append(newline);
		return sb.toString();
	}

}
