/*
 * Persistence contract for the trader: market data, caplet and ATM swaption volatility surfaces,
 * holiday calendars, pricing library model mappings, counterparts and trades. FX, IRS, equity
 * futures, rate vol and equity vol data each follow a save-a-list, load-all, delete-one pattern,
 * while vol surfaces are saved and deleted one at a time and loaded by numeric id. Lookups by rate
 * curve, currency pair, instrument, name, typology or status return narrowed results. Trades go in
 * through a single saveTrade on the Trade supertype but come back through one typed loader per
 * trade class.
 */
package org.nordador.octane.trader.common.service;

import java.util.List;

import org.nordador.octane.trader.common.messages.repository.ATMSwaptionVolatilitySurfaceModel;
import org.nordador.octane.trader.common.messages.repository.BondsTrade;
import org.nordador.octane.trader.common.messages.repository.CapFloorTrade;
import org.nordador.octane.trader.common.messages.repository.CapletVolatilitySurfaceModel;
import org.nordador.octane.trader.common.messages.repository.Counterpart;
import org.nordador.octane.trader.common.messages.repository.DoubleBarrierTrade;
import org.nordador.octane.trader.common.messages.repository.EQDFUTMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.EquitySwapsTrade;
import org.nordador.octane.trader.common.messages.repository.EquityVolsMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.FXOutrightTrade;
import org.nordador.octane.trader.common.messages.repository.FXSwapTrade;
import org.nordador.octane.trader.common.messages.repository.FXTimeOptionTrade;
import org.nordador.octane.trader.common.messages.repository.FxMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.FxSpotForwardTrade;
import org.nordador.octane.trader.common.messages.repository.HolidayCalendarModel;
import org.nordador.octane.trader.common.messages.repository.IRSMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.IRSPricingModel;
import org.nordador.octane.trader.common.messages.repository.IdGenerator;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwapsTrade;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwaptionTrade;
import org.nordador.octane.trader.common.messages.repository.LoansTrade;
import org.nordador.octane.trader.common.messages.repository.PowerReverseDualCurrencyTrade;
import org.nordador.octane.trader.common.messages.repository.PricingLibModelMappingModel;
import org.nordador.octane.trader.common.messages.repository.RateVolsMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.SimpleBarrierTrade;
import org.nordador.octane.trader.common.messages.repository.SimpleOptionTrade;
import org.nordador.octane.trader.common.messages.repository.SwaptionsPricingModel;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.messages.repository.UserDefSimOnFlyDataModel;
import org.nordador.octane.trader.common.messages.repository.VolatilitySurfaceBase;

/**
 * No method declares a checked exception, so storage failures can only surface as unchecked
 * exceptions.
 */
public interface OctaneTraderRepository {
    
	/**
	 * IDs come back wrapped in IdGenerator; trades have their own call below rather than sharing
	 * this one.
	 */
	IdGenerator getNextID();
	IdGenerator getNextTradeID();
	
    /*
     * FX Market Data Methods
     */
    public void saveFxMarketData(List<FxMarketDataModel> fxMarketData);
    /**
     * Returns all FX rows; getFxRatesByCurrencyPair gives the view for one pair.
     */
    public List<FxMarketDataModel> loadFxMarketData();
    /**
     * Deletes one entry at a time, while saving takes a whole list.
     */
    public void deleteFxMarketData(FxMarketDataModel fxMarketData);
    
    /*
     * IRS Market Data Methods
     */
    public void saveIRSMarketData(List<IRSMarketDataModel> fxMarketData);
    /**
     * Returns all IRS rows; getIRSMarketDataByRateCurve narrows them to one rate curve name.
     */
    public List<IRSMarketDataModel> loadIRSMarketData();
    public void deleteIRSMarketData(IRSMarketDataModel irsMarketData);
    
    /*
     * Caplet and ATM swaption volatility surface methods
     */
    public CapletVolatilitySurfaceModel loadCapletVolatilitySurface(long id);
    /**
     * Caplet surfaces are saved one at a time, unlike the list-based market data, and read back by
     * the numeric id given to loadCapletVolatilitySurface.
     */
    public void saveCapletVolatilitySurface(CapletVolatilitySurfaceModel surface);
    public void deleteCapletVolatilitySurface(CapletVolatilitySurfaceModel surface);
    /**
     * Typed whole-set load; getVolatilitySurfaces returns surfaces as VolatilitySurfaceBase
     * instead.
     */
    public List<CapletVolatilitySurfaceModel> loadAllCapletVolatilitySurfaces();
    /**
     * ATM swaption surfaces mirror the caplet calls: load by id, save and delete singly, load all.
     */
    public ATMSwaptionVolatilitySurfaceModel loadATMVolatilitySurface(long id);
    public void saveATMVolatilitySurface(ATMSwaptionVolatilitySurfaceModel surface);
    public void deleteATMVolatilitySurface(ATMSwaptionVolatilitySurfaceModel surface);
    public List<ATMSwaptionVolatilitySurfaceModel> loadAllATMVolatilitySurfaces();
    
 
    /*
     * Equity Futures
     */
    
    public void saveEQDFUTMarketData(List<EQDFUTMarketDataModel> ccxMarketData);
    /**
     * Returns all equity futures prices; getEquityPriceBySecurity filters them by instrument.
     */
    public List<EQDFUTMarketDataModel> loadEQDFUTMarketData();
    public void deleteEQDFUTMarketData(EQDFUTMarketDataModel ccxMarketData);
    
    /*
     * Rate Volatility Market Data Methods
     */
    public void saveRateVolsMarketData(List<RateVolsMarketDataModel> rateVolsMarketData);
    /**
     * Loader for rate vols; its name differs from the pattern of its sibling loaders, so callers
     * must use it as spelled.
     */
    public List<RateVolsMarketDataModel> loadRateVolsMarketDataModel();
    public void deleteRateVolsMarketData(RateVolsMarketDataModel rateVolsMarketData);
    
    /*
     * Equity Volatility Market Data Methods
     */
    public void saveEquityVolsMarketData(List<EquityVolsMarketDataModel> ccxMarketData);
    /**
     * Equity vols can also be narrowed by getVolsMaketDataByRateCurve, getEquityVolsByRateCurve,
     * or fetched singly by name through loadVolatility.
     */
    public List<EquityVolsMarketDataModel> loadEquityVolsMarketData();
    public void deleteEquityVolsMarketData(EquityVolsMarketDataModel ccxMarketData);
    
    /**
     * Only a loader exists for this data, with no save or delete; SimulationService.loadSimulation
     * returns the same row type.
     */
    public List<UserDefSimOnFlyDataModel> loadUserDefSimOnFlyData();

    /* Add a trade to the Octane Trader trade repository
     */
    public void saveTrade(Trade bondsTrade);
    
    /**
     * Pricing settings for swaptions and IRS are written here but have no loaders in this
     * interface.
     */
    public void saveSwaptions(SwaptionsPricingModel swaptionModel);
    public void saveIRSPricing(IRSPricingModel irsPricingLibModel);
    
    /**
     * Filters IRS market data to the rows for one rate curve name.
     */
    public List<IRSMarketDataModel> getIRSMarketDataByRateCurve(String rateCurveName);
    /**
     * Returns equity vols for a rate curve name; getEquityVolsByRateCurve has the same return type
     * but takes an instrument.
     */
    public List<EquityVolsMarketDataModel> getVolsMaketDataByRateCurve(String rateCurveName);
    
    /**
     * One typed loader per trade class follows; saveTrade writes all of them through the Trade
     * supertype.
     */
    public List<BondsTrade> loadBondTrades();
    
    /**
     * Loans can be loaded, but FlexRequestHelper declares no request builder for them.
     */
    public List<LoansTrade> loadLoanTrades();
    
    public List<InterestRateSwapsTrade> loadIRSTrades();
    
    public List<InterestRateSwaptionTrade> loadIRSwaptionTrades();
    
    public List<EquitySwapsTrade> loadEquitySwapTrades();
    
    public List<SimpleOptionTrade> loadSimpleOptionTrades();
    
    public List<SimpleBarrierTrade> loadSimpleBarrierTrades();
    
    public List<FxSpotForwardTrade> loadFxSpotForwardTrades();
    
    public List<CapFloorTrade> loadCapFloorTrades();
    
    public List<PowerReverseDualCurrencyTrade> loadPRDCTrades();
    
    public List<DoubleBarrierTrade> loadDoubleBarrierTrades();
    
    /**
     * FX swap, outright and time option trades also have loaders but no request builder in
     * FlexRequestHelper.
     */
    public List<FXSwapTrade> loadFXSwapTrades();
    
    public List<FXOutrightTrade> loadFXOutrightTrades();
    
    public List<FXTimeOptionTrade> loadFXTimeOptionTrades();
    
    /**
     * Returns the model that details the volatility for the surface 
     * identified by volatilityName
     */
    public EquityVolsMarketDataModel loadVolatility(String volatilityName);
    
    /**
     * Persistence of holiday calendars
     */
    public void saveHolidayCalendar(List<HolidayCalendarModel> holidayCalendar);
    
    /**
     * Returns all the holiday calendars stored.
     */
    public List<HolidayCalendarModel> loadHolidayCalendar();

    /**
     * Returns the calendar identified via the calendarName specified.
     */
    public List<HolidayCalendarModel> loadHolidayCalendar(String calendarName);
    
    /**
     * Deletes the holiday calendar entity from the repository
     */
    public void deleteHolidayCalendar(HolidayCalendarModel holidayModel);

    /**
     * Returns a list of FxMarketDataModel for the 
     * currency pair passed.
     */
    public List<FxMarketDataModel> getFxRatesByCurrencyPair(String currencyPair);
    
    /**
     * Returns a list of equity vols for the instrument passed.
     * 
     * @param instrument The instrument to return vols for.
     */
    public List<EquityVolsMarketDataModel> getEquityVolsByRateCurve(String instrument);

    /**
     * Returns a list of equity prices for the instrument passed. 
     * 
     * @param instrument
     */
    public List<EQDFUTMarketDataModel> getEquityPriceBySecurity(String instrument);

    /**
     * Saves the list of "product typology" PricingLibModel mappings.
     * 
     * @param pricingLibMappings
     */
	public void savePricingLibModelMappings(List<PricingLibModelMappingModel> pricingLibMappings);
	
	/**
	 * Returns every typology-to-model mapping stored by savePricingLibModelMappings.
	 */
	public List<PricingLibModelMappingModel> loadPricingLibModelMappings();
	
	/**
	 * Returns one mapping for a typology string, versus the full list from the loader above.
	 */
	public PricingLibModelMappingModel getPricingLibModelByTypology(String productTypology);

	/**
	 * Returns surfaces as the common VolatilitySurfaceBase type, apart from the caplet and ATM
	 * typed loaders.
	 */
	public List<VolatilitySurfaceBase> getVolatilitySurfaces();

	/**
	 * Looks a surface up by name, unlike the typed surface loaders, which use a numeric id.
	 */
	public VolatilitySurfaceBase getVolatilitySurfaceByName(String desiredSurface);
	
	/**
	 * Counterparts are saved as a list and loaded as a whole; no delete call exists for them.
	 */
	public void saveCounterpart(List<Counterpart> cpts);
	public List<Counterpart> loadCounterparts();
	
	/**
	 * Results come back as the Trade supertype, so callers needing subclass fields must downcast
	 * or use the typed loaders.
	 */
	public List<Trade> getTradesInStatus(String status);

}
