/*
 * Returns a spot or forward pricing result as a price and a delta on top of ResponseBase, filled
 * through setters.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

public class FxSpotForwardResponse extends ResponseBase implements Serializable
{

	private static final long serialVersionUID = -6062798358362741717L;
	private double price;
	private double delta;

	public void setPrice(double price)
	{
		this.price = price;
	}

	public void setDelta(double delta)
	{
		this.delta = delta;
	}

}
