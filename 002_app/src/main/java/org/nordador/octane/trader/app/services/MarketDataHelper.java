/*
 * Collects the distinct names of the rate curves and volatility surfaces held in a repository, as
 * choice lists. Both methods return an empty array for a null repository, gather names from the
 * loaded models, and drop duplicates through a HashSet, so the order of the result is not defined.
 */
package org.nordador.octane.trader.app.services;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.nordador.octane.trader.common.messages.repository.ATMSwaptionVolatilitySurfaceModel;
import org.nordador.octane.trader.common.messages.repository.CapletVolatilitySurfaceModel;
import org.nordador.octane.trader.common.messages.repository.IRSMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.VolatilitySurfaceBase;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * A helper class to hold common logic needed for the retrieval of market data
 *
 */
public class MarketDataHelper {

	/**
	 * For example, three models with the curves A, B and A give the two names A and B, in either
	 * order.
	 */
	public static String[] getRateCurves(OctaneTraderRepository repository) {
		
		if (repository == null) {
			return new String[0];
		}
		
		List<IRSMarketDataModel> models = repository.loadIRSMarketData();
		
		List<String> originalList = new ArrayList<String>();
		
		for (IRSMarketDataModel model : models) {
			originalList.add(model.getRateCurve());
		}
		
		// A null curve name is allowed by the HashSet and stays as a single null entry.
		Set<String> set = new HashSet<String>(originalList);
		List<String> rateCurves = new ArrayList<String>(set);
		
		return rateCurves.toArray(new String[rateCurves.size()]);
		
	}
	
	/**
	 * The type is compared ignoring case: "SWAP" keeps ATM swaption surfaces and "CAPLET" keeps
	 * caplet surfaces, while null or any other type gives an empty array.
	 */
	public static String[] getVolatilitySurfaces(OctaneTraderRepository repository, String type) {
		
		if (repository == null) {
			return new String[0];
		}

		List<VolatilitySurfaceBase> models = repository.getVolatilitySurfaces();
		
		List<String> originalList = new ArrayList<String>();
		
		for (VolatilitySurfaceBase model : models) {
			if (type != null && type.equalsIgnoreCase("SWAP") && model instanceof ATMSwaptionVolatilitySurfaceModel) {
				originalList.add(model.getName());
			}
			else if (type != null && type.equalsIgnoreCase("CAPLET") && model instanceof CapletVolatilitySurfaceModel) {
				originalList.add(model.getName());
			}
		}
		
		Set<String> set = new HashSet<String>(originalList);
		List<String> volatilitySurfaces = new ArrayList<String>(set);
		
		return volatilitySurfaces.toArray(new String[volatilitySurfaces.size()]);
		
	}

	
}
