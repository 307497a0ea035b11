/*
 * Pairs each pricing model constant with a display name, and finds a constant from that name by a
 * linear search over values().
 */
package org.nordador.octane.trader.common.types;

public enum ModelType {

	TEST_LMM_MODEL("Test LMM Model"),
	TEST_HULL_WHITE_MODEL("Test Hull White Model"),
	TEST_LSV_MODEL("Test LSV Model"),
	NUMERIX_BS_MODEL("Numerix Black Scholes Model"),
	NUMERIX_DETERMINISTIC_MODEL("Numerix Deterministic"),
	NUMERIX_HULL_WHITE_1F_MODEL("Numerix Hull White 1F"),
	NUMERIX_ANALYTICAL_MODEL("Numerix Analytical"),
	NUMERIX_HULL_WHITE_MC_MODEL("Numerix Hull White MC"),
	NUMERIX_SLV_MODEL("Numerix SLV Model"),
	NUMERIX_HULL_WHITE_2F_MODEL("Numerix HW2F Model");
	
	private String displayName;
	
	private ModelType(String name){
		this.displayName = name;
	}
	
	public String getDisplayName(){
		 return this.displayName;
	}
	
	/**
	 * The match is exact and case-sensitive, and a null or unknown name returns null rather than
	 * throwing, so callers must check the result.
	 */
	public static ModelType getModelTypeByName(String name){		
		for(ModelType modelType : ModelType.values()){				
			if(name != null && modelType.displayName.equals(name)){
				return modelType;
			}						
		}			
		return null;	
	}
	
	 
	
	
}
