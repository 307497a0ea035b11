/*
 * Pairs each pricing library constant with a display name and recovers a constant from that name.
 */
package org.nordador.octane.trader.common.types;

public enum PricingLibrary {
	
	NUMERIX("Numerix SDK - v10.0.4"),
	NOOPIMPL("Dummy Implementation"),
	QUANTLIB("quantlib-v1.2"),
	NUMERIX_CAS("Numerix CAS");
	
	private String displayName;
	
	private PricingLibrary(String name){
		this.displayName = name;
	}
	
	public String getDisplayName(){
		return this.displayName;
	}
	
	 /**
	  * Scans values() in declaration order for an exact, case-sensitive display-name match; a null
	  * name or no match returns null.
	  */
	 public static PricingLibrary getLibraryByName(String libName){
		 
		 for(PricingLibrary library : PricingLibrary.values())	{
				
				if(libName!= null && library.displayName.equals(libName)){
					return library;
				}
				
			}
			
			return null;
	  }
		
	 
}
