/*
 * Adds the same two contracts and four priced legs as the outright split classes, but on top of
 * the spot trade record instead of the outright one. The legs are primary spot, primary swap,
 * secondary spot and secondary swap, each with a portfolio name, rate and margin. All fourteen
 * fields are plain values behind getters and setters with no checks, so any of them reads as null
 * until its setter runs.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

public class FXSpotSplitTrade extends FXSpotTrade implements Serializable {

	/**
	 * Checked per class, so this value guards only streams written from this class.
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
	 * Returns null until set, so a calculation on the leg must check for null before calling
	 * BigDecimal methods on it.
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
	 * The swap legs are held in this spot-based record as well, each with its own portfolio and
	 * margin. Nothing links a swap to its spot leg, so each must be set separately.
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

	/**
	 * Margins are kept next to their rates and never combined here. Summing a leg's rate and
	 * margin is left to callers.
	 */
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
	 * Returns the stored reference unchanged. BigDecimal is immutable, so sharing it with callers
	 * cannot change the trade.
	 */
	public BigDecimal getSecondarySwapMargin() {
		return secondarySwapMargin;
	}

	public void setSecondarySwapMargin(BigDecimal secondarySwapMargin) {
		this.secondarySwapMargin = secondarySwapMargin;
	}
	
}
