/*
 * Serves canned pricing results for demo screens in place of a real pricing engine.
 * getSimpleBarrierResponse compares an incoming FX option request with form values held in the
 * static demoValueInput map plus fixed literals, and only on a full match copies one row of
 * barrier sensitivities, picked by the static index, into the response. Each other method builds
 * its own list of hard-coded result maps on every call and returns the entry at the given
 * position, or an all-zero map when the position is past the end. Callers must fill demoValueInput
 * and set index before asking for a barrier response.
 */
package org.nordador.octane.trader.common.service.noop;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.types.BarrierSubType;
import org.nordador.octane.trader.common.types.DealTypeLabel;
import org.nordador.octane.trader.common.types.OptionStyle;
import org.joda.time.LocalDate;

/**
 * Holds only static members, so instances carry no state and all callers share the two static
 * fields below.
 */
public class StaticDemoDataResponseHelper {
	/**
	 * Row selector that getSimpleBarrierResponse passes to
	 * getSimpleBarrierInsertDemoSensitivities; it is read at call time, so whatever value was last
	 * assigned picks the row, and a value of 8 or more yields the all-zero row.
	 */
	public static int index;
	
	/**
	 * Form values keyed by field name, read by getSimpleBarrierResponse; it must be assigned
	 * before that method runs, and every key it reads must be present, because a null map or a
	 * missing value makes the parse and upper-case calls throw.
	 */
	public static HashMap<String,String> demoValueInput;
		
	/**
	 * Does nothing; every method is static and needs no instance.
	 */
	public StaticDemoDataResponseHelper(){
		
	}
	
	// Single Barrier Demo Responses
	public static FXOptionResponse getSimpleBarrierResponse(FXOptionRequest request){	
	    // Created before the match test so the method returns a response object whether or not the
	    // request matches; on a mismatch no setter is called on it here.
	    FXOptionResponse fxOptionResponse = new FXOptionResponse();		
	    
		 // The && chain short-circuits, so the first mismatch stops evaluation and the later
		 // parses of demoValueInput values never run. Numbers are compared with ==, so the parsed
		 // text must give exactly the same double as the request, for example "1.30" parses to 1.3
		 // and matches 1.3. The call/put check upper-cases the form value, so "Call" is compared
		 // as "CALL" against the request value's string form. The spot date is checked against the
		 // same todaysDate entry as today's date, and currency, calendar and both curve names must
		 // equal the fixed literals.
		 if ( (request.getOptionStyle() == OptionStyle.American) && 
			     (request.getCallOrPut().toString().compareTo(demoValueInput.get("comboBoxBuySell").toUpperCase())==0) && 
					(request.getDealTypeLabel() == DealTypeLabel.FX_SINGLE_BARRIER) &&
					(request.getBarrierSubType() == BarrierSubType.UP_AND_OUT) &&
					(request.getNotional() == Integer.parseInt(demoValueInput.get("txtFldWarrantQty"))) &&
					(request.getSpot() == Double.parseDouble(demoValueInput.get("txtSpot"))) &&
					(request.getStrike() == Double.parseDouble(demoValueInput.get("txtFldStrike"))) &&
					(request.getBarrier() == Double.parseDouble(demoValueInput.get("txtFldBarrier"))) &&
					(request.getBaseCurrency().compareTo("EUR")==0) &&
					(request.getQuoteCurrency().compareTo("USD")==0) &&	
					(request.getTodayDate().compareTo(LocalDate.parse(demoValueInput.get("todaysDate")))==0 ) &&
					(request.getSpotDate().compareTo(LocalDate.parse(demoValueInput.get("todaysDate")))==0 ) &&
					(request.getExpiryDate().compareTo(LocalDate.parse(demoValueInput.get("maturityDate")))==0 ) &&
					(request.getSettlementDate().compareTo(LocalDate.parse(demoValueInput.get("settlementDate")))==0 ) &&
					(request.getBarStartDate().compareTo(LocalDate.parse(demoValueInput.get("barrierStartDate")))==0 ) &&
					(request.getBarEndDate().compareTo(LocalDate.parse(demoValueInput.get("barrierEndDate")))==0 ) &&
					(request.getCalendar().compareTo("UK")==0) &&
					(request.getBaseYieldCurve().compareTo("USDEUR DF")==0) &&
					(request.getQuoteYieldCurve().compareTo("USDEUR DF")==0) &&
					(request.getATMVol() == Double.parseDouble(demoValueInput.get("txtAtmVol")))){
		 
					//Static Values========================================
		 			HashMap<String,Double> demoSensitivitiesValues = getSimpleBarrierInsertDemoSensitivities(index);
							
		 			// Every barrier map built below holds all eight keys read here, so none of
		 			// these lookups returns null for any index, including the all-zero fallback.
		 			fxOptionResponse.setPrice(demoSensitivitiesValues.get("price").doubleValue());			 			
		 			fxOptionResponse.setDelta(demoSensitivitiesValues.get("delta").doubleValue());
		 			fxOptionResponse.setGamma(demoSensitivitiesValues.get("gamma").doubleValue());
		 			fxOptionResponse.setVega(demoSensitivitiesValues.get("vega").doubleValue());
		 			fxOptionResponse.setVolga(demoSensitivitiesValues.get("volga").doubleValue());
		 			fxOptionResponse.setVanna(demoSensitivitiesValues.get("vanna").doubleValue());
		 			fxOptionResponse.setRho(demoSensitivitiesValues.get("rho").doubleValue());
		 			fxOptionResponse.setTheta(demoSensitivitiesValues.get("theta").doubleValue());			
		 	 					 
	        }
		  
		 // The same object is returned on both paths, filled only when the request matched.
		 return fxOptionResponse;
	}
	
	/**
	 * Builds eight barrier rows plus a zero row afresh on every call, so a caller that changes the
	 * returned map does not affect later calls. Position 0 returns the first row added, not the
	 * zero map, which is kept out of the list and used only as the fallback.
	 */
	public static HashMap<String,Double> getSimpleBarrierInsertDemoSensitivities(int newIndex){
		
		// The list order set by the add calls below fixes which map each index returns.
		List<HashMap<String,Double>> demoSensitivitiesList = new LinkedList<HashMap<String,Double>>();
				
		// Fallback row with the same eight keys as the real rows, so callers can read any key
		// without a null check.
		HashMap<String,Double> demoSensitivitiesValues0 = new HashMap<String,Double>();
				demoSensitivitiesValues0.put("price"	,0.0);
				demoSensitivitiesValues0.put("delta"		,0.0);
				demoSensitivitiesValues0.put("gamma"		,0.0);
				demoSensitivitiesValues0.put("vega"		,0.0);
				demoSensitivitiesValues0.put("volga"		,0.0);
				demoSensitivitiesValues0.put("vanna"		,0.0);
				demoSensitivitiesValues0.put("rho"		,0.0);
				demoSensitivitiesValues0.put("theta"		,0.0);
				 
		HashMap<String,Double> demoSensitivitiesValues1 = new HashMap<String,Double>();
				demoSensitivitiesValues1.put("price"	,213012.54779979);
				demoSensitivitiesValues1.put("delta"	,-110.692181287602);
				demoSensitivitiesValues1.put("gamma"	,0.022857394966890000);
				demoSensitivitiesValues1.put("vega"		,2273.795265157290000000);
				demoSensitivitiesValues1.put("volga"	,170.989425445729);
				demoSensitivitiesValues1.put("vanna"	,2.098612856626920);
				demoSensitivitiesValues1.put("rho"		,-78.977056216860200);
				demoSensitivitiesValues1.put("theta"	,-83.145728119367);                        

		
		HashMap<String,Double> demoSensitivitiesValues2 = new HashMap<String,Double>();								
				demoSensitivitiesValues2.put("price"	,205012.54779979);		
				demoSensitivitiesValues2.put("delta"	,-90.692181287602);
				demoSensitivitiesValues2.put("gamma"	,0.042857394966890000);
				demoSensitivitiesValues2.put("vega"		,4373.795265157290000000);
				demoSensitivitiesValues2.put("volga"	,130.989425445729);
				demoSensitivitiesValues2.put("vanna"	,1.098612856626920);
				demoSensitivitiesValues2.put("rho"		,-88.977056216860200);
				demoSensitivitiesValues2.put("theta"	,-84.145728119367);                  
		
		
		HashMap<String,Double> demoSensitivitiesValues3 = new HashMap<String,Double>();
				demoSensitivitiesValues3.put("price"	,193012.54779979);
				demoSensitivitiesValues3.put("delta"	,-80.692181287602);
				demoSensitivitiesValues3.put("gamma"	,0.028573949668900000);
				demoSensitivitiesValues3.put("vega"		,3273.952651572900000000);
				demoSensitivitiesValues3.put("volga"	,120.989425445729);
				demoSensitivitiesValues3.put("vanna"	,3.058612856626920);
				demoSensitivitiesValues3.put("rho"		,-79.977056216860200);
				demoSensitivitiesValues3.put("theta"	,-53.145728119367);                         


		HashMap<String,Double> demoSensitivitiesValues4 = new HashMap<String,Double>();
				demoSensitivitiesValues4.put("price"	,113012.54779979);
				demoSensitivitiesValues4.put("delta"	,-130.692181287602);
				demoSensitivitiesValues4.put("gamma"	,0.042857394966890000);
				demoSensitivitiesValues4.put("vega"		,1273.995265157290000000);
				demoSensitivitiesValues4.put("volga"	,150.989425445729);
				demoSensitivitiesValues4.put("vanna"	,2.098612856626920);
				demoSensitivitiesValues4.put("rho"		,-99.977056216860200);
				demoSensitivitiesValues4.put("theta"	,-80.145728119367);                 


		HashMap<String,Double> demoSensitivitiesValues5 = new HashMap<String,Double>();
				demoSensitivitiesValues5.put("price"	,5646.54779979);
				demoSensitivitiesValues5.put("delta"	,-213.692181287602);
				demoSensitivitiesValues5.put("gamma"	,0.064827856496689000);
				demoSensitivitiesValues5.put("vega"		,1783.795265157290000000);
				demoSensitivitiesValues5.put("volga"	,264.989425445729);
				demoSensitivitiesValues5.put("vanna"	,2.056465465662692);
				demoSensitivitiesValues5.put("rho"		,-97.65654788602);
				demoSensitivitiesValues5.put("theta"	,-55.164528119367);                        

		
		// Holds the same numbers as the map at position 1, so indexes 1 and 5 give identical
		// results.
		HashMap<String,Double> demoSensitivitiesValues6 = new HashMap<String,Double>();
				demoSensitivitiesValues6.put("price"	,205012.54779979);
				demoSensitivitiesValues6.put("delta"	,-90.692181287602);
				demoSensitivitiesValues6.put("gamma"	,0.042857394966890000);
				demoSensitivitiesValues6.put("vega"		,4373.795265157290000000);
				demoSensitivitiesValues6.put("volga"	,130.989425445729);
				demoSensitivitiesValues6.put("vanna"	,1.098612856626920);
				demoSensitivitiesValues6.put("rho"		,-88.977056216860200);
				demoSensitivitiesValues6.put("theta"	,-84.145728119367);                         
		

		HashMap<String,Double> demoSensitivitiesValues7 = new HashMap<String,Double>();
				demoSensitivitiesValues7.put("price"	,18546.54779979);
				demoSensitivitiesValues7.put("delta"	,-79.692181287602);
				demoSensitivitiesValues7.put("gamma"	,0.065483949668900000);
				demoSensitivitiesValues7.put("vega"		,1875.654875485600000000);
				demoSensitivitiesValues7.put("volga"	,123.989425445729);
				demoSensitivitiesValues7.put("vanna"	,5487.0586128566265);
				demoSensitivitiesValues7.put("rho"		,-84.977056216860200);
				demoSensitivitiesValues7.put("theta"	,-54.415646874510000);                         

		
		HashMap<String,Double> demoSensitivitiesValues8 = new HashMap<String,Double>();
				demoSensitivitiesValues8.put("price"	,65494.54779979);
				demoSensitivitiesValues8.put("delta"	,-125.692181287602);
				demoSensitivitiesValues8.put("gamma"	,0.045484496689000000);
				demoSensitivitiesValues8.put("vega"		,1215.995265157290000000);
				demoSensitivitiesValues8.put("volga"	,185.989425445729);
				demoSensitivitiesValues8.put("vanna"	,2.096548926920000);
				demoSensitivitiesValues8.put("rho"		,-105.977056216860200);
				demoSensitivitiesValues8.put("theta"	,-548.145728119367);             
		
		
	    // Only maps 1 to 8 are added, giving positions 0 to 7; map 1 sits at position 0.
	    demoSensitivitiesList.add (demoSensitivitiesValues1);
	    demoSensitivitiesList.add (demoSensitivitiesValues2);
	    demoSensitivitiesList.add (demoSensitivitiesValues3);
	    demoSensitivitiesList.add (demoSensitivitiesValues4);
	    demoSensitivitiesList.add (demoSensitivitiesValues5);
	    demoSensitivitiesList.add (demoSensitivitiesValues6);
	    demoSensitivitiesList.add (demoSensitivitiesValues7);
	    demoSensitivitiesList.add (demoSensitivitiesValues8);	
	    
	    // Equivalent to newIndex < size. With 8 entries, index 7 passes (8 >= 8) and returns the
	    // last map, while index 8 fails (8 >= 9) and falls through to the zero map. A negative
	    // index such as -1 passes (8 >= 0) and makes list.get throw IndexOutOfBoundsException, and
	    // Integer.MAX_VALUE overflows newIndex + 1 to Integer.MIN_VALUE, which also passes and
	    // throws.
	    if (demoSensitivitiesList.size() >= newIndex + 1){
		return demoSensitivitiesList.get(newIndex);
		}
		else{
			// Any index from the list size upward lands here and gets the zero row instead of an
			// exception.
			return demoSensitivitiesValues0;	
		}
	}
	
	/**
	 * Same structure and bounds check as the single-barrier method but with four rows, so indexes
	 * 0 to 3 return data and 4 or more return the zero row. The four rows carry the same numbers
	 * as positions 0 to 3 of getSimpleBarrierInsertDemoSensitivities.
	 */
	public static HashMap<String,Double> getDoubleBarrierInsertDemoSensitivities(int newIndex){
		
		List<HashMap<String,Double>> demoSensitivitiesList = new LinkedList<HashMap<String,Double>>();
				
		// Zero fallback with the same eight keys as the data rows below.
		HashMap<String,Double> demoSensitivitiesValues0 = new HashMap<String,Double>();
				demoSensitivitiesValues0.put("price"	,0.0);
				demoSensitivitiesValues0.put("delta"		,0.0);
				demoSensitivitiesValues0.put("gamma"		,0.0);
				demoSensitivitiesValues0.put("vega"		,0.0);
				demoSensitivitiesValues0.put("volga"		,0.0);
				demoSensitivitiesValues0.put("vanna"		,0.0);
				demoSensitivitiesValues0.put("rho"		,0.0);
				demoSensitivitiesValues0.put("theta"		,0.0);
				 
		HashMap<String,Double> demoSensitivitiesValues1 = new HashMap<String,Double>();
				demoSensitivitiesValues1.put("price"	,213012.54779979);
				demoSensitivitiesValues1.put("delta"	,-110.692181287602);
				demoSensitivitiesValues1.put("gamma"	,0.022857394966890000);
				demoSensitivitiesValues1.put("vega"		,2273.795265157290000000);
				demoSensitivitiesValues1.put("volga"	,170.989425445729);
				demoSensitivitiesValues1.put("vanna"	,2.098612856626920);
				demoSensitivitiesValues1.put("rho"		,-78.977056216860200);
				demoSensitivitiesValues1.put("theta"	,-83.145728119367);                        

		
		HashMap<String,Double> demoSensitivitiesValues2 = new HashMap<String,Double>();								
				demoSensitivitiesValues2.put("price"	,205012.54779979);		
				demoSensitivitiesValues2.put("delta"	,-90.692181287602);
				demoSensitivitiesValues2.put("gamma"	,0.042857394966890000);
				demoSensitivitiesValues2.put("vega"		,4373.795265157290000000);
				demoSensitivitiesValues2.put("volga"	,130.989425445729);
				demoSensitivitiesValues2.put("vanna"	,1.098612856626920);
				demoSensitivitiesValues2.put("rho"		,-88.977056216860200);
				demoSensitivitiesValues2.put("theta"	,-84.145728119367);                  
		
		
		HashMap<String,Double> demoSensitivitiesValues3 = new HashMap<String,Double>();
		        demoSensitivitiesValues3.put("price"	,193012.54779979);
				demoSensitivitiesValues3.put("delta"	,-80.692181287602);
				demoSensitivitiesValues3.put("gamma"	,0.028573949668900000);
				demoSensitivitiesValues3.put("vega"		,3273.952651572900000000);
				demoSensitivitiesValues3.put("volga"	,120.989425445729);
				demoSensitivitiesValues3.put("vanna"	,3.058612856626920);
				demoSensitivitiesValues3.put("rho"		,-79.977056216860200);
				demoSensitivitiesValues3.put("theta"	,-53.145728119367);                         


		HashMap<String,Double> demoSensitivitiesValues4 = new HashMap<String,Double>();
		        demoSensitivitiesValues4.put("price"	,113012.54779979);
				demoSensitivitiesValues4.put("delta"	,-130.692181287602);
				demoSensitivitiesValues4.put("gamma"	,0.042857394966890000);
				demoSensitivitiesValues4.put("vega"		,1273.995265157290000000);
				demoSensitivitiesValues4.put("volga"	,150.989425445729);
				demoSensitivitiesValues4.put("vanna"	,2.098612856626920);
				demoSensitivitiesValues4.put("rho"		,-99.977056216860200);
				demoSensitivitiesValues4.put("theta"	,-80.145728119367);                 


	    // Four rows at positions 0 to 3; the zero map is not added.
	    demoSensitivitiesList.add (demoSensitivitiesValues1);
	    demoSensitivitiesList.add (demoSensitivitiesValues2);
	    demoSensitivitiesList.add (demoSensitivitiesValues3);
	    demoSensitivitiesList.add (demoSensitivitiesValues4);
	   
	    
	    // With 4 entries, index 3 passes (4 >= 4) and index 4 fails (4 >= 5) and returns the zero
	    // map; a negative index makes list.get throw.
	    if (demoSensitivitiesList.size() >= newIndex + 1){
		    return demoSensitivitiesList.get(newIndex);
		}
	    else{
	    	return demoSensitivitiesValues0;	
	    }
	}
	
	/**
	 * Vanilla rows use the same eight keys as the barrier rows, so the same key names read them,
	 * but the numbers differ. Four rows cover indexes 0 to 3, and any higher index returns the
	 * zero row.
	 */
	public static HashMap<String,Double> getSimpleVanillaInsertDemoSensitivities(int newIndex){
		
		List<HashMap<String,Double>> demoSensitivitiesList = new LinkedList<HashMap<String,Double>>();
				
		// Fallback returned when newIndex is 4 or more.
		HashMap<String,Double> demoSensitivitiesValues0 = new HashMap<String,Double>();
				demoSensitivitiesValues0.put("price"	 ,0.0);
				demoSensitivitiesValues0.put("delta"	 ,0.0);
				demoSensitivitiesValues0.put("gamma"	 ,0.0);
				demoSensitivitiesValues0.put("vega"		 ,0.0);
				demoSensitivitiesValues0.put("volga"	 ,0.0);
				demoSensitivitiesValues0.put("vanna"	 ,0.0);
				demoSensitivitiesValues0.put("rho"		 ,0.0);
				demoSensitivitiesValues0.put("theta"	 ,0.0);
				 
		HashMap<String,Double> demoSensitivitiesValues1 = new HashMap<String,Double>();

				demoSensitivitiesValues1.put("price"	 ,213064.8273346507);
				demoSensitivitiesValues1.put("delta"	 ,-852376.661379769);
				demoSensitivitiesValues1.put("gamma"	 ,1358158.556046470000);
				demoSensitivitiesValues1.put("vega"		 ,198251.039044167);
				demoSensitivitiesValues1.put("volga"	 ,1726341.613388780000);
				demoSensitivitiesValues1.put("vanna"	 ,1621669.963727370000);
				demoSensitivitiesValues1.put("rho"		 ,-791669.840283354);
				demoSensitivitiesValues1.put("theta"	 ,-83.4708428908568);                        

		
		HashMap<String,Double> demoSensitivitiesValues2 = new HashMap<String,Double>();								
				demoSensitivitiesValues2.put("price"	 ,193064.8273346507);
				demoSensitivitiesValues2.put("delta"	 ,-755376.661379769);
				demoSensitivitiesValues2.put("gamma"	 ,1228158.556064700);
				demoSensitivitiesValues2.put("vega"		 ,228251.039044167);
				demoSensitivitiesValues2.put("volga"	 ,1726341.633388780);
				demoSensitivitiesValues2.put("vanna"	 ,1.195623456626920);
				demoSensitivitiesValues2.put("rho"		 ,-771869.234283354);
				demoSensitivitiesValues2.put("theta"	 ,-75.476572890856800);                  
		
		
		HashMap<String,Double> demoSensitivitiesValues3 = new HashMap<String,Double>();
				demoSensitivitiesValues3.put("price"	 ,201064.824563465080);
				demoSensitivitiesValues3.put("delta"	 ,-808376.457797690);
				demoSensitivitiesValues3.put("gamma"	 ,998158.54564647);
				demoSensitivitiesValues3.put("vega"		 ,278251.456044167);
				demoSensitivitiesValues3.put("volga"	 ,1726341.456388780000);
				demoSensitivitiesValues3.put("vanna"	 ,3.456861285662692);
				demoSensitivitiesValues3.put("rho"		 ,-791689.456833540);
				demoSensitivitiesValues3.put("theta"	 ,-77.546084289085680);                         


		HashMap<String,Double> demoSensitivitiesValues4 = new HashMap<String,Double>();
				demoSensitivitiesValues4.put("price"	 ,993064.192346507000000);
				demoSensitivitiesValues4.put("delta"	 ,-942576.652379769);
				demoSensitivitiesValues4.put("gamma"	 ,1358158.574046470000);
				demoSensitivitiesValues4.put("vega"		 ,158251.894044167);
				demoSensitivitiesValues4.put("volga"	 ,1826341.054887800000);
				demoSensitivitiesValues4.put("vanna"	 ,1.3741285662692);
				demoSensitivitiesValues4.put("rho"		 ,-801669.954283354);
				demoSensitivitiesValues4.put("theta"	 ,-90.54528908568);                 

	    // Position order follows these adds, so index 0 returns map 1.
	    demoSensitivitiesList.add (demoSensitivitiesValues1);
	    demoSensitivitiesList.add (demoSensitivitiesValues2);
	    demoSensitivitiesList.add (demoSensitivitiesValues3);
	    demoSensitivitiesList.add (demoSensitivitiesValues4);
	   
	    
	    // Holds for newIndex 0 to 3; index 4 gives 4 >= 5, false, and returns the zero map.
	    if (demoSensitivitiesList.size() >= newIndex + 1){
		    return demoSensitivitiesList.get(newIndex);
		}
	    else{
	    	return demoSensitivitiesValues0;	
	    }
	}
	
	// IRS =====================================
	public static HashMap<String,Double> getIRSInsertDemoNPV(int newIndex){
		
		// Swap rows use a different key set from the option methods: npv, fixedLegNpv,
		// floatingLegNpv and fairRate, so option key names such as price return null here.
		List<HashMap<String,Double>> demoSensitivitiesList = new LinkedList<HashMap<String,Double>>();
				
		// Zero row with the four swap keys, returned for an index of 4 or more.
		HashMap<String,Double> demoSensitivitiesValues0 = new HashMap<String,Double>();
				demoSensitivitiesValues0.put("npv"	 ,0.0);
				demoSensitivitiesValues0.put("fixedLegNpv"		 ,0.0);
				demoSensitivitiesValues0.put("floatingLegNpv"		 ,0.0);
				demoSensitivitiesValues0.put("fairRate"		 ,0.0);
				 
		HashMap<String,Double> demoSensitivitiesValues1 = new HashMap<String,Double>();

				// Each row stores npv and the two leg values as separate literals; nothing here
				// derives npv from the legs, so changing one leg does not change npv.
				demoSensitivitiesValues1.put("npv"	 ,-12161.45257);
				demoSensitivitiesValues1.put("fixedLegNpv"	 ,48657.56781);
				demoSensitivitiesValues1.put("floatingLegNpv"	 ,547945.05573);
				// fairRate is 0.0 in every row of this method, including the data rows.
				demoSensitivitiesValues1.put("fairRate"		 ,0.00);
                       

		
		HashMap<String,Double> demoSensitivitiesValues2 = new HashMap<String,Double>();								
				demoSensitivitiesValues2.put("npv"	 ,-195361.38457);
				demoSensitivitiesValues2.put("fixedLegNpv"	 ,506032.46849);
				demoSensitivitiesValues2.put("floatingLegNpv"	 ,310671.08393);
				demoSensitivitiesValues2.put("fairRate"		 ,0.00);                  
		
		
		HashMap<String,Double> demoSensitivitiesValues3 = new HashMap<String,Double>();
				demoSensitivitiesValues3.put("npv"	 ,-200487.9487);
				demoSensitivitiesValues3.put("fixedLegNpv"	 ,489557.3182);
				demoSensitivitiesValues3.put("floatingLegNpv"	 ,120364.905747);
				demoSensitivitiesValues3.put("fairRate"		 ,0.00);                         


		HashMap<String,Double> demoSensitivitiesValues4 = new HashMap<String,Double>();
				demoSensitivitiesValues4.put("npv"	 ,-252548.65078);
				demoSensitivitiesValues4.put("fixedLegNpv"	 ,845657.80578);
				demoSensitivitiesValues4.put("floatingLegNpv"	 ,240578.123657);
				demoSensitivitiesValues4.put("fairRate"		 ,0.00);                 
		
		
	    // Four rows cover indexes 0 to 3 in add order.
	    demoSensitivitiesList.add (demoSensitivitiesValues1);
	    demoSensitivitiesList.add (demoSensitivitiesValues2);
	    demoSensitivitiesList.add (demoSensitivitiesValues3);
	    demoSensitivitiesList.add (demoSensitivitiesValues4);
	   
	    
	    // Same bounds rule as the other methods: index 3 returns the last row, index 4 or more the
	    // zero row, and a negative index throws.
	    if (demoSensitivitiesList.size() >= newIndex + 1){
		    return demoSensitivitiesList.get(newIndex);
		}
	    else{
	    	return demoSensitivitiesValues0;	
	    }
	}
	
	
	/**
	 * Swaption rows use their own eight keys. Their numbers repeat the vanilla rows at the same
	 * index: forwardRate holds the vanilla price, BPV the volga, normalDelta the vanna and
	 * normalVega the rho, while delta, gamma, vega and theta match directly.
	 */
	public static HashMap<String,Double> getSwaptionDemoSensitivities(int newIndex){
		 List<HashMap<String,Double>> demoSensitivitiesList = new LinkedList<HashMap<String,Double>>();
		 
		 HashMap<String,Double> demoSensitivitiesValues0 = new HashMap<String,Double>();
		   // Zero fallback carrying all eight swaption keys, including the upper-case BPV key,
		   // which lookups must spell exactly.
		   demoSensitivitiesValues0.put("forwardRate"		,0.0);
		   demoSensitivitiesValues0.put("delta"			,0.0);
		   demoSensitivitiesValues0.put("gamma"			,0.0);
		   demoSensitivitiesValues0.put("vega"			,0.0);
		   demoSensitivitiesValues0.put("BPV"		,0.0);
		   demoSensitivitiesValues0.put("normalDelta"	,0.0);
		   demoSensitivitiesValues0.put("normalVega"		,0.0);
		   demoSensitivitiesValues0.put("theta"			,0.0);
			 
			HashMap<String,Double> demoSensitivitiesValues1 = new HashMap<String,Double>();
			 demoSensitivitiesValues1.put("forwardRate"		,213064.8273346507);
			   demoSensitivitiesValues1.put("delta"			,-852376.661379769);
			   demoSensitivitiesValues1.put("gamma"			,1358158.556046470000);
			   demoSensitivitiesValues1.put("vega"			,198251.039044167);
			   demoSensitivitiesValues1.put("BPV"		,1726341.613388780000);
			   demoSensitivitiesValues1.put("normalDelta"	,1621669.963727370000);
			   demoSensitivitiesValues1.put("normalVega"		,-791669.840283354);
			   demoSensitivitiesValues1.put("theta"			,-83.4708428908568);
				 
			
			 HashMap<String,Double> demoSensitivitiesValues2 = new HashMap<String,Double>();					 
			 demoSensitivitiesValues2.put("forwardRate"		,193064.8273346507);
			   demoSensitivitiesValues2.put("delta"			,-755376.661379769);
			   demoSensitivitiesValues2.put("gamma"			,1228158.556064700);
			   demoSensitivitiesValues2.put("vega"			,228251.039044167);
			   demoSensitivitiesValues2.put("BPV"		,1726341.633388780);
			   demoSensitivitiesValues2.put("normalDelta"	,1.195623456626920);
			   demoSensitivitiesValues2.put("normalVega"		,-771869.234283354);
			   demoSensitivitiesValues2.put("theta"			,-75.476572890856800);
				 
				 
			 HashMap<String,Double> demoSensitivitiesValues3 = new HashMap<String,Double>();					 
			 demoSensitivitiesValues3.put("forwardRate"		,201064.824563465080);
			   demoSensitivitiesValues3.put("delta"			,-808376.457797690);
			   demoSensitivitiesValues3.put("gamma"			,998158.54564647);
			   demoSensitivitiesValues3.put("vega"			,278251.456044167);
			   demoSensitivitiesValues3.put("BPV"		,1726341.456388780000);
			   demoSensitivitiesValues3.put("normalDelta"	,3.456861285662692);
			   demoSensitivitiesValues3.put("normalVega"		,-791689.456833540);
			   demoSensitivitiesValues3.put("theta"			,-77.546084289085680);
				 
				HashMap<String,Double> demoSensitivitiesValues4 = new HashMap<String,Double>();
				   demoSensitivitiesValues4.put("forwardRate"		,993064.192346507000000);
				   demoSensitivitiesValues4.put("delta"		,-942576.652379769);
				   demoSensitivitiesValues4.put("gamma"		,1358158.574046470000);
				   demoSensitivitiesValues4.put("vega"		,158251.894044167);
				   demoSensitivitiesValues4.put("BPV"	,1826341.054887800000);
				   demoSensitivitiesValues4.put("normalDelta"		,1.3741285662692);
				   demoSensitivitiesValues4.put("normalVega"		,-801669.954283354);
				   demoSensitivitiesValues4.put("theta"		,-90.54528908568);                 

			 // Four rows at positions 0 to 3; the zero map stays outside the list.
			 demoSensitivitiesList.add (demoSensitivitiesValues1);
			 demoSensitivitiesList.add (demoSensitivitiesValues2);
			 demoSensitivitiesList.add (demoSensitivitiesValues3);
			 demoSensitivitiesList.add (demoSensitivitiesValues4);
			    
			 // Index 4 or more returns the zero map; a negative index makes list.get throw.
			 if (demoSensitivitiesList.size() >= newIndex + 1){
			 return demoSensitivitiesList.get(newIndex);
			  }
			 else{
				return demoSensitivitiesValues0;	 
			 }
				
	}
		
	/**
	 * PRDC rows carry nine keys, including fixedLegNpv and floatingLegNpv but no npv or price key,
	 * so a get for those returns null. Four rows cover indexes 0 to 3 and the zero row covers the
	 * rest.
	 */
	public static HashMap<String,Double> getPRDCDemoResponse(int newIndex){
		List<HashMap<String,Double>> demoSensitivitiesList = new LinkedList<HashMap<String,Double>>();
		
	    HashMap<String,Double> demoSensitivitiesValues0 = new HashMap<String,Double>();
		// Fallback with the same nine keys as the data rows.
		demoSensitivitiesValues0.put("fixedLegNpv"		, 0.0);
		demoSensitivitiesValues0.put("floatingLegNpv"	, 0.0);
		demoSensitivitiesValues0.put("delta"			, 0.0);
		demoSensitivitiesValues0.put("gamma"			, 0.0);
		demoSensitivitiesValues0.put("vega"				, 0.0);
		demoSensitivitiesValues0.put("volga"			, 0.0);
		demoSensitivitiesValues0.put("vanna"			, 0.0);
		demoSensitivitiesValues0.put("phi"				, 0.0);
		demoSensitivitiesValues0.put("theta"			, 0.0);
		
		 HashMap<String,Double> demoSensitivitiesValues1 = new HashMap<String,Double>();
		    // In all four data rows every sensitivity from delta to theta is 0.0 and
		    // floatingLegNpv is 3181176.26, so fixedLegNpv is the only value that changes with the
		    // index.
		    demoSensitivitiesValues1.put("fixedLegNpv"			, 17708765.61);
		    demoSensitivitiesValues1.put("floatingLegNpv"					, 3181176.26);
		    demoSensitivitiesValues1.put("delta"						, 0.0);
		    demoSensitivitiesValues1.put("gamma"						, 0.0);
		    demoSensitivitiesValues1.put("vega"							,0.0);
		    demoSensitivitiesValues1.put("volga"						,0.0);
		    demoSensitivitiesValues1.put("vanna"						,0.0);
		    demoSensitivitiesValues1.put("phi"							,0.0);
		    demoSensitivitiesValues1.put("theta"						,0.0);
		
		 HashMap<String,Double> demoSensitivitiesValues2 = new HashMap<String,Double>();
		    demoSensitivitiesValues2.put("fixedLegNpv"			, 33133.84);
		    demoSensitivitiesValues2.put("floatingLegNpv"					, 3181176.26);
		    demoSensitivitiesValues2.put("delta"						, 0.0);
		    demoSensitivitiesValues2.put("gamma"						, 0.0);
		    demoSensitivitiesValues2.put("vega"							,0.0);
		    demoSensitivitiesValues2.put("volga"						,0.0);
		    demoSensitivitiesValues2.put("vanna"						,0.0);
		    demoSensitivitiesValues2.put("phi"							,0.0);
		    demoSensitivitiesValues2.put("theta"						,0.0);
		  
		   HashMap<String,Double> demoSensitivitiesValues3 = new HashMap<String,Double>();
		      demoSensitivitiesValues3.put("fixedLegNpv"			, 708350.62);
		      demoSensitivitiesValues3.put("floatingLegNpv"					, 3181176.26);
		      demoSensitivitiesValues3.put("delta"						, 0.0);
		      demoSensitivitiesValues3.put("gamma"						, 0.0);
		      demoSensitivitiesValues3.put("vega"							, 0.0);
		      demoSensitivitiesValues3.put("volga"						, 0.0);
		      demoSensitivitiesValues3.put("vanna"						, 0.0);
		      demoSensitivitiesValues3.put("phi"							, 0.0);
		      demoSensitivitiesValues3.put("theta"						, 0.0);
		
		   HashMap<String,Double> demoSensitivitiesValues4 = new HashMap<String,Double>();
		      demoSensitivitiesValues4.put("fixedLegNpv"			, 662676.7);
		      demoSensitivitiesValues4.put("floatingLegNpv"					, 3181176.26);
		      demoSensitivitiesValues4.put("delta"						, 0.0);
		      demoSensitivitiesValues4.put("gamma"						, 0.0);
		      demoSensitivitiesValues4.put("vega"							, 0.0);
		      demoSensitivitiesValues4.put("volga"						, 0.0);
		      demoSensitivitiesValues4.put("vanna"						, 0.0);
		      demoSensitivitiesValues4.put("phi"							, 0.0);
		      demoSensitivitiesValues4.put("theta"						, 0.0);	 	
		
		   // Add order sets the index mapping: index 0 gives fixedLegNpv 17708765.61 and index 3
		   // gives 662676.7.
		   demoSensitivitiesList.add (demoSensitivitiesValues1);
		   demoSensitivitiesList.add (demoSensitivitiesValues2);
		   demoSensitivitiesList.add (demoSensitivitiesValues3);
		   demoSensitivitiesList.add (demoSensitivitiesValues4);
		   
		   // With 4 entries, index 3 passes (4 >= 4) and index 4 fails (4 >= 5), returning the
		   // all-zero map; a negative index makes list.get throw.
		   if (demoSensitivitiesList.size() >= newIndex + 1){
			return demoSensitivitiesList.get(newIndex);
			}else{
		   	return demoSensitivitiesValues0;
			}
		   	 
	}

}
