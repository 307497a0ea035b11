/*
 * Carries bid and ask quotes for a currency pair and, optionally, for a second cross pair. Its
 * pair getters turn null, empty or whitespace-only values into an empty string, so readers never
 * get null, even on an instance built with the no-arg constructor. Prices are plain doubles, and
 * nothing here checks that bid is below ask.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class FxMarketDataModel implements Serializable {
	
	/** Serial Version UID */
	private static final long serialVersionUID = 187032857744331768L;
	
	private long id;
	private String currencyPair;
	private double bidPrice;
	private double askPrice;
	private String crossCurrencyPair;
	private double crossBidPrice;
	private double crossAskPrice;
	
	public FxMarketDataModel() {}
	
	/**
	 * Used for a quote with no cross pair: the cross pair becomes an empty string and both cross
	 * prices become 0.0.
	 */
	public FxMarketDataModel(String currencyPair, double bidPrice,
			double askPrice) {
		this.currencyPair = currencyPair;
		this.bidPrice = bidPrice;
		this.askPrice = askPrice;
		this.crossCurrencyPair = "";
		this.crossBidPrice = 0.0;
		this.crossAskPrice =  0.0;
	}
	
	public FxMarketDataModel(String currencyPair, double bidPrice,
			double askPrice, String crossCurrencyPair, double crossBidPrice,
			double crossAskPrice) {
		this.currencyPair = currencyPair;
		this.bidPrice = bidPrice;
		this.askPrice = askPrice;
		this.crossCurrencyPair = crossCurrencyPair;
		this.crossBidPrice = crossBidPrice;
		this.crossAskPrice = crossAskPrice;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * StringUtils.isBlank treats null, "" and "   " alike, so each of them returns "". Any other
	 * value comes back unchanged, spaces included; for example, " EURUSD" is returned as is.
	 */
	public String getCurrencyPair() {
		if(StringUtils.isBlank(currencyPair)){
			return "";
		}else{
			return currencyPair;
		}
	}

	/**
	 * Stores the value as given, so the field may hold null while getCurrencyPair reports an empty
	 * string.
	 */
	public void setCurrencyPair(String currencyPair) {
		this.currencyPair = currencyPair;
	}

	public double getBidPrice() {
		return bidPrice;
	}

	public void setBidPrice(double bidPrice) {
		this.bidPrice = bidPrice;
	}

	public double getAskPrice() {
		return askPrice;
	}

	public void setAskPrice(double askPrice) {
		this.askPrice = askPrice;
	}

	public String getCrossCurrencyPair() {
		if(StringUtils.isBlank(crossCurrencyPair)){
			return "";
		}else{
			return crossCurrencyPair;
		}
		
	}

	public void setCrossCurrencyPair(String crossCurrencyPair) {
		this.crossCurrencyPair = crossCurrencyPair;
	}

	public double getCrossBidPrice() {
		return crossBidPrice;
	}

	public void setCrossBidPrice(double crossBidPrice) {
		this.crossBidPrice = crossBidPrice;
	}

	public double getCrossAskPrice() {
		return crossAskPrice;
	}

	public void setCrossAskPrice(double crossAskPrice) {
		this.crossAskPrice = crossAskPrice;
	}
	
	
	

}
