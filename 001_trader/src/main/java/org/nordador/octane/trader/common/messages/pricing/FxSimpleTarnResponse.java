package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

/**
 * Present value and greeks of an FX TARN.
 */
public class FxSimpleTarnResponse extends ResponseBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private double pv;
	private double delta;
	private double gamma;
	private double vega;
	private double volga;
	private double vanna;
	private double rho;
	private double theta;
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

	public double getVolga() {
		return volga;
	}

	public double getVanna() {
		return vanna;
	}

	public double getRho() {
		return rho;
	}

	public double getTheta() {
		return theta;
	}

	/**
	 * A message from the pricing library that did not stop the pricing.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
