/*
 * Carries a spot or forward FX trade to be priced: the currency pair, trade and delivery dates,
 * direction, notional and strike. It is a Serializable RequestBase message, and its fields are
 * written only through setters, without validation.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.types.BuyOrSell;
import org.joda.time.LocalDate;

public class FxSpotForwardRequest extends RequestBase implements Serializable
{

	private static final long serialVersionUID = -7217623892231301908L;

	private String baseCurrency;
	private String quoteCurrency;
	private LocalDate tradeDate;
	private LocalDate deliverDate;
	private BuyOrSell buyOrSell;
	/**
	 * Notional is an int, so only whole amounts up to 2,147,483,647 fit. A caller casting 3e9 from
	 * a double gets 2,147,483,647.
	 */
	private int notional;
	private double strike;

	public void setBaseCurrency(String baseCurrency)
	{
		this.baseCurrency = baseCurrency;
	}

	public void setQuoteCurrency(String quoteCurrency)
	{
		this.quoteCurrency = quoteCurrency;
	}

	public void setTradeDate(LocalDate tradeDate)
	{
		this.tradeDate = tradeDate;
	}

	public void setDeliverDate(LocalDate deliverDate)
	{
		this.deliverDate = deliverDate;
	}

	public void setBuyOrSell(BuyOrSell buyOrSell)
	{
		this.buyOrSell = buyOrSell;
	}

	public void setNotional(int notional)
	{
		this.notional = notional;
	}

	public void setStrike(double strike)
	{
		this.strike = strike;
	}
}
