/*
 * Extends the FX option request with the terms of a TARN trade: a target amount and how it is
 * styled and quoted, a cross target, a strike accumulation mode, a fixing schedule, a leveraged
 * notional, a last expiry date and the TARN variant. All inherited option fields and accessors
 * still apply. toString is not overridden, so the logged text shows only the parent's option
 * fields.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.joda.time.LocalDate;

public class FxTarnRequest extends FXOptionRequest implements Serializable
{
	private static final long serialVersionUID = 1L;

	private double target;
	private String targetStyle;
	private String targetQuotation;
	private String crossTarget;
	private String accumStrikeMode;

	/**
	 * The whole fixing schedule is one string; nothing here parses or validates it.
	 */
	private String fixingSchedule;
	/**
	 * Kept separate from the inherited notional; neither value is derived from the other.
	 */
	private double leveragedNotional;
	private LocalDate lastExpiryDate;

	private TarnType tarnType;

	/**
	 * Each variant carries a fixed label returned by getVal; for example, Bank gives
	 * "FX_BANK_TARN" while name() would give "Bank". Code that needs the label must call getVal.
	 */
	public enum TarnType
	{
		Simple("FX_SIMPLE_TARN"), Bank("FX_BANK_TARN"), Pivot("FX_BANK_PIVOT_TARN");

		private String val;

		private TarnType(String val)
		{
			this.val = val;
		}

		public String getVal()
		{
			return val;
		}


	}

	public String getFixingSchedule()
	{
		return fixingSchedule;
	}

	public void setFixingSchedule(String fixingSchedule)
	{
		this.fixingSchedule = fixingSchedule;
	}

	public double getTarget()
	{
		return target;
	}

	public void setTarget(double target)
	{
		this.target = target;
	}

	public String getTargetStyle()
	{
		return targetStyle;
	}

	public void setTargetStyle(String targetStyle)
	{
		this.targetStyle = targetStyle;
	}

	public String getCrossTarget()
	{
		return crossTarget;
	}

	public void setCrossTarget(String crossTarget)
	{
		this.crossTarget = crossTarget;
	}

	public String getAccumStrikeMode()
	{
		return accumStrikeMode;
	}

	public void setAccumStrikeMode(String accumStrikeMode)
	{
		this.accumStrikeMode = accumStrikeMode;
	}

	public double getLeveragedNotional()
	{
		return leveragedNotional;
	}

	public void setLeveragedNotional(double leveragedNotional)
	{
		this.leveragedNotional = leveragedNotional;
	}

	public LocalDate getLastExpiryDate()
	{
		return lastExpiryDate;
	}

	public void setLastExpiryDate(LocalDate lastExpiryDate)
	{
		this.lastExpiryDate = lastExpiryDate;
	}

	public String getTargetQuotation() {
		return targetQuotation;
	}

	public void setTargetQuotation(String targetQuotation) {
		this.targetQuotation = targetQuotation;
	}

	public TarnType getTarnType()
	{
		return tarnType;
	}

	public void setTarnType(TarnType tarnType)
	{
		this.tarnType = tarnType;
	}

}
