package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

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

	public double getDelta() {
		return delta;
	}

	public double getGamma() {
		return gamma;
	}

	public double getVega() {
		return vega;
	}

	public double getRho() {
		return rho;
	}

	public double getCr01() {
		return cr01;
	}

	/**
	 * A message from the pricing library that did not stop the pricing.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
