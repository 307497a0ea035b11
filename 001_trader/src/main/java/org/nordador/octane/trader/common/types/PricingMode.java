/*
 * Three pricing modes with int codes: SYNC is 0, and ASYNC and VAR are both 2.
 */
package org.nordador.octane.trader.common.types;

public enum PricingMode {
	SYNC(0),ASYNC(2),VAR(2);
	
	private int val;
	
	PricingMode(int val){
		this.val=val;
	}
	
	public int getValue(){
		return val;
	}
}
