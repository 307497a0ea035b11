/*
 * Holds the price, sigma and spread returned for a bond request; only setters are defined, so code
 * using this type can fill these values but has no accessor to read them.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

public class BondOptionResponse extends ResponseBase implements Serializable {

	private static final long serialVersionUID = 5370803698731569949L;

	private double price;
	
	private double sigma;
	
	private double spread;

	public void setPrice(double price) {
		this.price = price;
	}

	public void setSigma(double sigma) {
		this.sigma = sigma;
	}

	public void setSpread(double spread) {
		this.spread = spread;
	}

	
	
}
