/*
 * Bundles an ATM swaption volatility surface and a caplet volatility surface into one serializable
 * parameter message. Both are set and read through plain accessors, and toString renders them
 * under fixed headings.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.utility.SystemUtils;

public class VolatilityCurveMessage extends ParameterMessage implements Serializable {
    private static final long serialVersionUID = -6618317288844331149L;
	private ATMSwaptionVolatilitySurfaceMessage atmSwaptionVol;
	private CapletVolatilitySurfaceMessage capVol;
	
	
	public ATMSwaptionVolatilitySurfaceMessage getAtmSwaptionVol() {
		return atmSwaptionVol;
	}
	public void setAtmSwaptionVol(ATMSwaptionVolatilitySurfaceMessage atmSwaptionVol) {
		this.atmSwaptionVol = atmSwaptionVol;
	}
	public CapletVolatilitySurfaceMessage getCapVol() {
		return capVol;
	}
	public void setCapVol(CapletVolatilitySurfaceMessage capVol) {
		this.capVol = capVol;
	}
	
   // Spaces needed to pad the text of o to a width of 8 characters
   static String spacer(Object o){
        // Example: "1.5" has length 3, which gives 5 spaces; a 10-character text gives -2, which
        // is clamped to zero, so the result is empty. A null argument throws NullPointerException
        // from toString.
        int spaceCount=8-o.toString().length();
        if(spaceCount<0){
            spaceCount=0;
        }
     StringBuffer outputBuffer = new StringBuffer(spaceCount);
     for(int i=0;i<spaceCount;i++){
         outputBuffer.append(" ");
     }
    return outputBuffer.toString();
}
	
	
	@Override
	public String toString() {
	    // A surface that was never set appears as the text null under its heading.
	    StringBuilder sb = new StringBuilder();
	    sb.append("ATM Swaption Volatility Surface").append(SystemUtils.newline);
	    sb.append(atmSwaptionVol).append(SystemUtils.newline);
	    sb.append("Caplet Volatility Surface").append(SystemUtils.newline);
	    sb.append(capVol).append(SystemUtils.newline);
	    return sb.toString();
	}
	
	
	
}
