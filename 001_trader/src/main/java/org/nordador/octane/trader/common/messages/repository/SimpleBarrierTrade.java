/*
 * Extends BarrierTrade with a BigDecimal barrier and a window string, and is published to JAXB
 * under the same root element name trade as LoansTrade.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "trade")
public class SimpleBarrierTrade extends BarrierTrade implements Serializable{
	
	private static final long 		serialVersionUID = -4210272187563415328L;
	
	private BigDecimal barrier;
	private String window;
	
	
	public BigDecimal getBarrier() {
		return barrier;
	}
    public void setBarrier(BigDecimal barrier) {
		this.barrier = barrier;
	}
    
    public String getWindow() {
		return window;
	}
	public void setWindow(String window) {
		this.window = window;
	}
	
}
