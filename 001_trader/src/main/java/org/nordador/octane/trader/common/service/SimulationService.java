/*
 * Contract with one call that loads a market data simulation as UserDefSimOnFlyDataModel rows.
 */
package org.nordador.octane.trader.common.service;

import java.util.List;

import org.nordador.octane.trader.common.messages.repository.UserDefSimOnFlyDataModel;

public interface SimulationService {
 
    /**
     * Loads a market data simulation.
     */
    List<UserDefSimOnFlyDataModel> loadSimulation();  
}
