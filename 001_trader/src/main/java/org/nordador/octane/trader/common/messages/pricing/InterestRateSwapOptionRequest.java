/*
 * Adds swaption terms to a swap pricing request: an exercise date, one volatility number, call or
 * put, a strike and an option maturity label. Every added field is stored as set, with no
 * validation.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.types.CallOrPut;
import org.nordador.octane.trader.common.utility.SystemUtils;
import org.joda.time.LocalDate;

public class InterestRateSwapOptionRequest extends InterestRateSwapRequest implements Serializable
{
	private static final long serialVersionUID = 7542518555059022705L;

	private LocalDate exerciseDate;
	private double volatility;
	private CallOrPut callPut;
	private double strike;
	/**
	 * A free-text maturity stored beside exerciseDate, not derived from it, so the two can
	 * disagree.
	 */
	private String optionMaturityLabel;

	public LocalDate getExerciseDate()
	{
		return exerciseDate;
	}

	public void setExerciseDate(LocalDate exerciseDate)
	{
		this.exerciseDate = exerciseDate;
	}

	public double getVolatility()
	{
		return volatility;
	}

	public void setVolatility(double volatility)
	{
		this.volatility = volatility;
	}

	public CallOrPut getCallPut()
	{
		return callPut;
	}

	public void setCallPut(CallOrPut callPut)
	{
		this.callPut = callPut;
	}

	public double getStrike()
	{
		return strike;
	}

	public void setStrike(double strike)
	{
		this.strike = strike;
	}

	public String getOptionMaturityLabel()
	{
		return optionMaturityLabel;
	}

	public void setOptionMaturityLabel(String optionMaturityLabel)
	{
		this.optionMaturityLabel = optionMaturityLabel;
	}

	/**
	 * Starts with the parent's text and then appends the five option values one per line, so a log
	 * shows the swap fields first. A strike of 0.025 is printed as "strike: 0.025".
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append("optionMaturityLabel: ").append(optionMaturityLabel).append(SystemUtils.newline);
		sb.append("exerciseDate: ").append(exerciseDate).append(SystemUtils.newline);
		sb.append("volatility: ").append(volatility).append(SystemUtils.newline);
		sb.append("callPut: ").append(callPut).append(SystemUtils.newline);
		sb.append("strike: ").append(strike).append(SystemUtils.newline);
		return sb.toString();
	}
}
