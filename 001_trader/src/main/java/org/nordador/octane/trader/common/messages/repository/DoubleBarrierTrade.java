package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Barrier option with an upper and a lower barrier, each with its own window.
 */
@XmlRootElement(name = "trade")
public class DoubleBarrierTrade extends BarrierTrade implements Serializable {

	private static final long serialVersionUID = 1L;

	private BigDecimal barrierUp;
	private BigDecimal barrierDown;
	private String windowStart;
	private String windowEnd;

	public BigDecimal getBarrierUp() {
		return barrierUp;
	}

	public void setBarrierUp(BigDecimal barrierUp) {
		this.barrierUp = barrierUp;
	}

	public BigDecimal getBarrierDown() {
		return barrierDown;
	}

	public void setBarrierDown(BigDecimal barrierDown) {
		this.barrierDown = barrierDown;
	}

	public String getWindowStart() {
		return windowStart;
	}

	public void setWindowStart(String windowStart) {
		this.windowStart = windowStart;
	}

	public String getWindowEnd() {
		return windowEnd;
	}

	public void setWindowEnd(String windowEnd) {
		this.windowEnd = windowEnd;
	}
}
