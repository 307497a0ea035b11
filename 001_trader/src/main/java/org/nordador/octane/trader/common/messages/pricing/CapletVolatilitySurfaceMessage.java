package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.utility.SystemUtils;

/**
 * A caplet volatility surface: maturity labels, strikes, and dataPoints indexed as
 * [maturity][strike].
 */
public class CapletVolatilitySurfaceMessage extends ParameterMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] labels;

	private double[] strikes;

	private double[][] dataPoints;

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public void setStrikes(double[] strikes) {
		this.strikes = strikes;
	}

	public void setDataPoints(double[][] dataPoints) {
		this.dataPoints = dataPoints;
	}

	/**
	 * Strikes as column headers and one row per maturity label. Throws NullPointerException if
	 * any of the three arrays is unset.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(VolatilityCurveMessage.spacer(""));
		for (int j = 0; j < strikes.length; j++) {
			sb.append(strikes[j]).append(VolatilityCurveMessage.spacer(strikes[j]));
		}
		sb.append(SystemUtils.newline);
		for (int i = 0; i < labels.length; i++) {
			sb.append(labels[i]).append(VolatilityCurveMessage.spacer(labels[i]));
			for (int j = 0; j < strikes.length; j++) {
				sb.append(dataPoints[i][j]).append(VolatilityCurveMessage.spacer(dataPoints[i][j]));
			}
			sb.append(SystemUtils.newline);
		}
		return sb.toString();
	}
}
