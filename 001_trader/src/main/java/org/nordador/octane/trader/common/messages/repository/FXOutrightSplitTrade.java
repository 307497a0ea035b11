/*
 * Extends the outright trade with a primary and a secondary contract and four priced legs: primary
 * spot, primary swap, secondary spot and secondary swap. Each leg is a triple of portfolio name,
 * rate and margin, kept in its own fields beside the inherited spot and swap rather than replacing
 * them. All fourteen fields are plain values behind a getter and setter, with no checks or derived
 * values.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

public class FXOutrightSplitTrade extends FXOutrightTrade implements Serializable {

	/**
	 * Java checks this number per class, so sharing the value with the other trade classes does
	 * not link their serialized forms.
	 */
	private static final long serialVersionUID = 4476611665784968305L;
	
	private String primaryContract;
	private String secondaryContract;
	
	private String primarySpotPortfolio;
	private BigDecimal primarySpot;
	private BigDecimal primarySpotMargin;
	
	private String primarySwapPortfolio;
	private BigDecimal primarySwap;
	private BigDecimal primarySwapMargin;
	
	private String secondarySpotPortfolio;
	private BigDecimal secondarySpot;
	private BigDecimal secondarySpotMargin;
	
	private String secondarySwapPortfolio;
	private BigDecimal secondarySwap;
	private BigDecimal secondarySwapMargin;

	public String getPrimaryContract() {
		return primaryContract;
	}

	public void setPrimaryContract(String primaryContract) {
		this.primaryContract = primaryContract;
	}

	public String getSecondaryContract() {
		return secondaryContract;
	}

	public void setSecondaryContract(String secondaryContract) {
		this.secondaryContract = secondaryContract;
	}

	public String getPrimarySpotPortfolio() {
		return primarySpotPortfolio;
	}

	public void setPrimarySpotPortfolio(String primarySpotPortfolio) {
		this.primarySpotPortfolio = primarySpotPortfolio;
	}

	/**
	 * Returns null until set, unlike the inherited getSpot, which turns an unset spot into zero.
	 * Code that sums the legs must test for null first.
	 */
	public BigDecimal getPrimarySpot() {
		return primarySpot;
	}

	public void setPrimarySpot(BigDecimal primarySpot) {
		this.primarySpot = primarySpot;
	}

	public BigDecimal getPrimarySpotMargin() {
		return primarySpotMargin;
	}

	public void setPrimarySpotMargin(BigDecimal primarySpotMargin) {
		this.primarySpotMargin = primarySpotMargin;
	}

	public String getPrimarySwapPortfolio() {
		return primarySwapPortfolio;
	}

	public void setPrimarySwapPortfolio(String primarySwapPortfolio) {
		this.primarySwapPortfolio = primarySwapPortfolio;
	}

	/**
	 * The leg swap is independent of the inherited swap; setting one leaves the other unchanged.
	 */
	public BigDecimal getPrimarySwap() {
		return primarySwap;
	}

	public void setPrimarySwap(BigDecimal primarySwap) {
		this.primarySwap = primarySwap;
	}

	public BigDecimal getPrimarySwapMargin() {
		return primarySwapMargin;
	}

	public void setPrimarySwapMargin(BigDecimal primarySwapMargin) {
		this.primarySwapMargin = primarySwapMargin;
	}

	public String getSecondarySpotPortfolio() {
		return secondarySpotPortfolio;
	}

	public void setSecondarySpotPortfolio(String secondarySpotPortfolio) {
		this.secondarySpotPortfolio = secondarySpotPortfolio;
	}

	public BigDecimal getSecondarySpot() {
		return secondarySpot;
	}

	public void setSecondarySpot(BigDecimal secondarySpot) {
		this.secondarySpot = secondarySpot;
	}

	public BigDecimal getSecondarySpotMargin() {
		return secondarySpotMargin;
	}

	public void setSecondarySpotMargin(BigDecimal secondarySpotMargin) {
		this.secondarySpotMargin = secondarySpotMargin;
	}

	public String getSecondarySwapPortfolio() {
		return secondarySwapPortfolio;
	}

	public void setSecondarySwapPortfolio(String secondarySwapPortfolio) {
		this.secondarySwapPortfolio = secondarySwapPortfolio;
	}

	public BigDecimal getSecondarySwap() {
		return secondarySwap;
	}

	public void setSecondarySwap(BigDecimal secondarySwap) {
		this.secondarySwap = secondarySwap;
	}
	
	/**
	 * Like every leg getter here, returns the stored reference. BigDecimal is immutable, so
	 * handing it to callers cannot alter this trade.
	 */
	public BigDecimal getSecondarySwapMargin() {
		return secondarySwapMargin;
	}

	public void setSecondarySwapMargin(BigDecimal secondarySwapMargin) {
		this.secondarySwapMargin = secondarySwapMargin;
	}
	
}
