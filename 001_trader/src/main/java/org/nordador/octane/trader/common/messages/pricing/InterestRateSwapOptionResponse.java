/*
 * Holds the result of a swaption pricing: a forward rate and sensitivities (delta, gamma, vega,
 * BPV, normal delta, normal vega and theta). The error state comes from ResponseBase. Each value
 * is set one at a time by whoever builds the response and read back through its getter.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.utility.SystemUtils;

public class InterestRateSwapOptionResponse extends ResponseBase implements Serializable
{
	private static final long serialVersionUID = 3440034446918103093L;

	/**
	 * Every figure defaults to 0.0, so a sensitivity that was never set reads the same as a true
	 * zero.
	 */
	private double forwardRate;
	private double delta;
	private double gamma;
	private double vega;
	private double BPV;
	private double normalDelta;
	private double normalVega;
	private double theta;

	public double getForwardRate()
	{
		return forwardRate;
	}

	public void setForwardRate(double forwardRate)
	{
		this.forwardRate = forwardRate;
	}

	public double getDelta()
	{
		return delta;
	}

	public void setDelta(double delta)
	{
		this.delta = delta;
	}

	public double getGamma()
	{
		return gamma;
	}

	public void setGamma(double gamma)
	{
		this.gamma = gamma;
	}

	public double getVega()
	{
		return vega;
	}

	public void setVega(double vega)
	{
		this.vega = vega;
	}

	public double getBPV()
	{
		return BPV;
	}

	public void setBPV(double bPV)
	{
		BPV = bPV;
	}

	public double getNormalDelta()
	{
		return normalDelta;
	}

	public void setNormalDelta(double normalDelta)
	{
		this.normalDelta = normalDelta;
	}

	public double getNormalVega()
	{
		return normalVega;
	}

	public void setNormalVega(double normalVega)
	{
		this.normalVega = normalVega;
	}

	public double getTheta()
	{
		return theta;
	}

	public void setTheta(double theta)
	{
		this.theta = theta;
	}

	/**
	 * Lists seven figures and the inherited error, one per line, reading each through its getter,
	 * so a subclass that overrides a getter has its values printed. Theta is stored but not
	 * printed. A delta of 0.5 appears as "Delta: 0.5".
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Delta: " + getDelta()).append(SystemUtils.newline);
		sb.append("Vega: " + getVega()).append(SystemUtils.newline);
		sb.append("Gamma: " + getGamma()).append(SystemUtils.newline);
		sb.append("Forward Rate: " + getForwardRate()).append(SystemUtils.newline);
		sb.append("BPV: " + getBPV()).append(SystemUtils.newline);
		sb.append("Normal Delta: " + getNormalDelta()).append(SystemUtils.newline);
		sb.append("Normal Vega: " + getNormalVega()).append(SystemUtils.newline);
		sb.append("Error: " + getError()).append(SystemUtils.newline);
		return sb.toString();
	}
}
