package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.utility.SystemUtils;

/**
 * Present value and sensitivities of a callable bond.
 */
public class CallableBondResponse extends ResponseBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private double pv;
	private double delta;
	private double gamma;
	private double vega;
	private double rho;
	private double cr01;
	private String errorMessage;

	public double getPv() {
		return pv;
	}

	public void setPv(double pv) {
		this.pv = pv;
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

	public double getCr01() {
		return cr01;
	}

	public void setCr01(double cr01) {
		this.cr01 = cr01;
	}

	/**
	 * A message from the pricing library that did not stop the pricing.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Pv: ").append(pv).append(SystemUtils.newline);
		sb.append("Delta: ").append(delta).append(SystemUtils.newline);
		sb.append("Gamma: ").append(gamma).append(SystemUtils.newline);
		sb.append("Vega: ").append(vega).append(SystemUtils.newline);
		sb.append("Rho: ").append(rho).append(SystemUtils.newline);
		sb.append("Cr01: ").append(cr01).append(SystemUtils.newline);
		sb.append("Error Message: ").append(errorMessage).append(SystemUtils.newline);
		sb.append("Error: " + getError()).append(SystemUtils.newline);
		return sb.toString();
	}
}
