/*
 * Holds a swaption volatility matrix with a label array for each axis and renders it as a text
 * table. The setters keep the caller's array references and the getters return those same arrays,
 * so changing an array after setting it changes the message and its printed output.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.utility.SystemUtils;

/**
 * ATM swaption implied volatility matrix for a single currency.
 * 
 * dataPoints is indexed as [option maturity][swap maturity]; toString prints
 * the option maturities as column headers and one row per swap maturity.
 */
public class ATMSwaptionVolatilitySurfaceMessage implements Serializable {
	
	private static final long serialVersionUID = -2982547464409005661L;
	
	private String[] optionMaturityLabels;
	
	private String[] swapMaturityLabels;
	
	private double[][] dataPoints;

	public String[] getOptionMaturityLabels() {
		return optionMaturityLabels;
	}

	public void setOptionMaturityLabels(String[] optionMaturityLabels) {
		this.optionMaturityLabels = optionMaturityLabels;
	}

	public String[] getSwapMaturityLabels() {
		return swapMaturityLabels;
	}

	public void setSwapMaturityLabels(String[] swapMaturityLabels) {
		this.swapMaturityLabels = swapMaturityLabels;
	}

	public double[][] getDataPoints() {
		return dataPoints;
	}

	public void setDataPoints(double[][] dataPoints) {
		this.dataPoints = dataPoints;
	}
	
    @Override
    public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append( VolatilityCurveMessage.spacer("") );
         
         // The header row starts with spacer("") where the row labels will go, then prints each
         // option label followed by its own spacer.
         for(int i=0; i<optionMaturityLabels.length; i++) {
        	 sb.append( optionMaturityLabels[i] ).append( VolatilityCurveMessage.spacer( optionMaturityLabels[i] ) );
         }
         
         sb.append( SystemUtils.newline );
         for(int i=0; i<swapMaturityLabels.length; i++) {
        	 sb.append( swapMaturityLabels[i] ).append( VolatilityCurveMessage.spacer( swapMaturityLabels[i] ) );
        	 for(int j=0; j<optionMaturityLabels.length; j++) {
        		 // The indices are reversed relative to the loop nesting: row i is a swap maturity
        		 // and column j is an option maturity. With 2 option labels and 3 swap labels this
        		 // prints 3 rows of 2 values, so dataPoints must be at least 2 by 3. A shorter
        		 // array, or any null array, throws.
        		 sb.append( dataPoints[j][i] ).append( VolatilityCurveMessage.spacer( dataPoints[j][i] ) );
        	 }
        	 sb.append( SystemUtils.newline );
         }
         
         return sb.toString();
    }
    

}
