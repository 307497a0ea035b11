/*
 * Persists and queries the trading server's records through a Spring HibernateTemplate: market
 * data, trades, pricing models, holiday calendars, volatility surfaces, counterparts and a single
 * shared ID counter row. Almost every method hands one HQL query, load, save-or-update or delete
 * straight to the template and returns its result, so transaction and session handling come from
 * how the template is configured. The two ID methods are synchronized and read, increment, write
 * and re-read the counter row. The lookup methods differ on no match: some return an empty list,
 * some null, and loadVolatility returns a new empty model.
 */
package org.nordador.octane.trader.server.repository.impl;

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
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Implements the repository interface with one HibernateTemplate for all reads and writes; it
 * keeps no state of its own beyond that template.
 */
public class HibernateRepositoryImpl
    implements OctaneTraderRepository
{
    /**
     * Injected through setHibernateTemplate and used by every method, so it must be set before any
     * other call or a NullPointerException follows.
     */
    private HibernateTemplate template;

    /**
     * Setter used for injection; it stores the reference as given without checking for null.
     */
    public void setHibernateTemplate(final HibernateTemplate template)
    {
        this.template = template;
    }

    /**
     * Synchronized on this instance, so two calls through the same repository object cannot
     * interleave their read-increment-write of the counter row; calls through other instances or
     * processes are not covered by this lock.
     */
    @Override
    public synchronized IdGenerator getNextID()
    {
        // Creates the counter row lazily when the IdGenerator table is empty, so the first call on
        // a fresh database both seeds and advances it; the query runs twice here and again below.
        if (template.find("from IdGenerator") == null
            || template.find("from IdGenerator").size() == 0) {
            // The freshly seeded row with 1000L and 10000L is incremented below before it is
            // returned, so this method never hands out the seed values themselves.
            final IdGenerator generator = new IdGenerator( 1000L, 10000L);
            template.saveOrUpdate(generator);
        }
        // Takes the first row; the code treats the table as a single-row counter, and any extra
        // rows would be ignored.
        IdGenerator generator = (IdGenerator) template.find("from IdGenerator").get(0);
        // Both counters move together on every call, so each call consumes one contract ID and one
        // trade ID even if the caller needs only one.
        generator.setContractID(generator.getContractID()+1);
        generator.setTradeID(generator.getTradeID()+1);
        template.saveOrUpdate(generator);
        // Re-queries after saving so the caller gets the row as the template now returns it rather
        // than the local reference.
        generator = (IdGenerator) template.find("from IdGenerator").get(0);
        return generator;
    }
    
    /**
     * Advances only the trade counter, leaving the contract counter as it was, so several trades
     * can be numbered under one contract obtained from getNextID.
     */
    @Override
    public synchronized IdGenerator getNextTradeID()
    {
        // Unlike getNextID this does not seed the row, so on an empty IdGenerator table get(0)
        // throws IndexOutOfBoundsException; getNextID must have run at least once first.
        IdGenerator generator = (IdGenerator) template.find("from IdGenerator").get(0);
        generator.setTradeID(generator.getTradeID()+1);
        template.saveOrUpdate(generator);
        generator = (IdGenerator) template.find("from IdGenerator").get(0);
        return generator;
    }

    /**
     * Returns every stored FX market data row without filter or ordering.
     */
    public List<FxMarketDataModel> loadFxMarketData()
    {
        return template.find("from FxMarketDataModel");
    }

    /**
     * saveOrUpdateAll inserts new entities and updates ones that already have an identity, so the
     * same list can mix both kinds.
     */
    public void saveFxMarketData(final List<FxMarketDataModel> models)
    {
        template.saveOrUpdateAll(models);
    }

    public List<IRSMarketDataModel> loadIRSMarketData()
    {
        return template.find("from IRSMarketDataModel");
    }

    public void saveIRSMarketData(final List<IRSMarketDataModel> models)
    {
        template.saveOrUpdateAll(models);
    }

    public List<EQDFUTMarketDataModel> loadEQDFUTMarketData()
    {
        return template.find("from EQDFUTMarketDataModel");
    }

    public void saveEQDFUTMarketData(final List<EQDFUTMarketDataModel> models)
    {
        template.saveOrUpdateAll(models);
    }

    public List<RateVolsMarketDataModel> loadRateVolsMarketDataModel()
    {
        return template.find("from RateVolsMarketDataModel");
    }

    public void saveRateVolsMarketData(final List<RateVolsMarketDataModel> models)
    {
        template.saveOrUpdateAll(models);
    }

    public List<EquityVolsMarketDataModel> loadEquityVolsMarketData()
    {
        return template.find("from EquityVolsMarketDataModel");
    }

    public void saveEquityVolsMarketData(final List<EquityVolsMarketDataModel> models)
    {
        template.saveOrUpdateAll(models);
    }

    public List<UserDefSimOnFlyDataModel> loadUserDefSimOnFlyData()
    {
        return null;
    }

    /**
     * Accepts any Trade subtype, and Hibernate stores it under that subtype's mapping, which is
     * why there is one save method but a separate load method per trade type.
     */
    public void saveTrade(final Trade single)
    {
        template.saveOrUpdate(single);
    }

    public void saveIRSPricing(final IRSPricingModel irs)
    {
        template.saveOrUpdate(irs);
    }

    public void saveSwaptions(final SwaptionsPricingModel swaptions)
    {
        template.saveOrUpdate(swaptions);
    }

    /**
     * The single positional parameter is bound to rateCurve, so the value goes in as a bound
     * parameter and is not spliced into the HQL text.
     */
    @Override
    public List<IRSMarketDataModel> getIRSMarketDataByRateCurve(final String rateCurve)
    {
        return template.find("from IRSMarketDataModel irs where irs.rateCurve = ? ",rateCurve);
    }

    /**
     * Runs the same query as getEquityVolsByRateCurve and the lookup inside loadVolatility.
     */
    @Override
    public List<EquityVolsMarketDataModel> getVolsMaketDataByRateCurve(String rateCurve)
    {
        return template.find("from EquityVolsMarketDataModel evm where evm.rateCurve = ? ", rateCurve);
    }

    @Override
    public List<BondsTrade> loadBondTrades()
    {
        return template.find("from BondsTrade");
    }

    @Override
    public List<LoansTrade> loadLoanTrades()
    {
        return template.find("from LoansTrade");
    }

    @Override
    public List<InterestRateSwapsTrade> loadIRSTrades()
    {
        return template.find("from InterestRateSwapsTrade");
    }

    @Override
    public List<InterestRateSwaptionTrade> loadIRSwaptionTrades()
    {
        return template.find("from InterestRateSwaptionTrade");
    }

    @Override
    public List<EquitySwapsTrade> loadEquitySwapTrades()
    {
        return template.find("from EquitySwapsTrade");
    }

    @Override
    public List<SimpleBarrierTrade> loadSimpleBarrierTrades()
    {
        return template.find("from SimpleBarrierTrade");
    }

    @Override
    public List<SimpleOptionTrade> loadSimpleOptionTrades()
    {
        return template.find("from SimpleOptionTrade");
    }

    @Override
    public List<FxSpotForwardTrade> loadFxSpotForwardTrades()
    {
        return template.find("from FxSpotForwardTrade");
    }

    @Override
    public List<CapFloorTrade> loadCapFloorTrades() {
        return template.find("from CapFloorTrade");
    }

    @Override
    public List<PowerReverseDualCurrencyTrade> loadPRDCTrades() {
        return template.find("from PowerReverseDualCurrencyTrade");
    }

    public List<DoubleBarrierTrade> loadDoubleBarrierTrades()
    {
        return template.find("from DoubleBarrierTrade");
    }

    /**
     * Returns a single model for a curve instead of a list; with several matching rows only the
     * first from the query is used.
     */
    public EquityVolsMarketDataModel loadVolatility(String rateCurve)
    {
        List<EquityVolsMarketDataModel> list = template.find("from EquityVolsMarketDataModel evm where evm.rateCurve = ? ", rateCurve);
        if (list != null && list.size() > 0) return list.get(0);
        // On no match the caller gets a new, unsaved empty model rather than null, so callers need
        // not null-check but cannot tell a missing curve from an empty one.
        return new EquityVolsMarketDataModel();
    }

    /**
     * Ordered by zone then date, so each zone's holidays come back contiguous and in date order.
     */
    @Override
    public List<HolidayCalendarModel> loadHolidayCalendar()
    {
        return template.find("from HolidayCalendarModel order by zoneName, date");
    }

    @Override
    public void saveHolidayCalendar(List<HolidayCalendarModel> calendars)
    {
        template.saveOrUpdateAll(calendars);
    }

    /**
     * Same ordering as the unfiltered version; sorting on zoneName is redundant here because every
     * row shares the zone.
     */
    @Override
    public List<HolidayCalendarModel> loadHolidayCalendar(String zoneName)
    {
        return template.find("from HolidayCalendarModel hcm where hcm.zoneName = ? order by hcm.zoneName, hcm.date",zoneName);
    }

    /**
     * Deletes the given row only; other holiday entries for the same zone are left in place.
     */
    @Override
    public void deleteHolidayCalendar(HolidayCalendarModel calendar)
    {
        template.delete(calendar);
    }

    @Override
    public void deleteEQDFUTMarketData(EQDFUTMarketDataModel model) {
        template.delete(model);
    }

    @Override
    public void deleteFxMarketData(FxMarketDataModel model) {
        template.delete(model);
    }

    @Override
    public void deleteIRSMarketData(IRSMarketDataModel model) {
        template.delete(model);
    }

    @Override
    public void deleteRateVolsMarketData(RateVolsMarketDataModel model) {
        template.delete(model);
    }

    @Override
    public void deleteEquityVolsMarketData(EquityVolsMarketDataModel model) {
        template.delete(model);
    }

    /**
     * Matches on the exact security value and may return several rows.
     */
    @Override
    public List<EQDFUTMarketDataModel> getEquityPriceBySecurity(String security) {
        return template.find("from EQDFUTMarketDataModel efmd where efmd.security = ?", security);
    }

    @Override
    public List<EquityVolsMarketDataModel> getEquityVolsByRateCurve(String rateCurve) {
        return template.find("from EquityVolsMarketDataModel evmd where evmd.rateCurve = ?", rateCurve);
    }

    @Override
    public List<FxMarketDataModel> getFxRatesByCurrencyPair(String currencyPair) {
        return template.find("from FxMarketDataModel fxmd where fxmd.currencyPair = ? ", currencyPair);
    }

    @Override
    public List<PricingLibModelMappingModel> loadPricingLibModelMappings() {
        return template.find("from PricingLibModelMappingModel");
    }

    /**
     * Returns the first mapping for the typology, or null when none exists; duplicates for one
     * typology are not reported.
     */
    @Override
    public PricingLibModelMappingModel getPricingLibModelByTypology(String typology) {
        List<PricingLibModelMappingModel> models = template.find("from PricingLibModelMappingModel plmm where plmm.typology = ? ", typology);
        if (models != null && models.size() > 0) return models.get(0);
        return null;
    }

    @Override
    public void savePricingLibModelMappings(List<PricingLibModelMappingModel> models) {
        template.saveOrUpdateAll(models);
    }

    /**
     * Uses the template's load rather than get; in Hibernate this may return a proxy, so a missing
     * id can surface as an exception on first access instead of a null result.
     */
    @Override
    public CapletVolatilitySurfaceModel loadCapletVolatilitySurface(long id) {
        return template.load(CapletVolatilitySurfaceModel.class, id);
    }

    @Override
    public void saveCapletVolatilitySurface(CapletVolatilitySurfaceModel model) {
        template.saveOrUpdate(model);
    }

    @Override
    public void deleteCapletVolatilitySurface(CapletVolatilitySurfaceModel model) {
        
    }

    /**
     * Loads every caplet surface with no filter; large tables are returned in full.
     */
    @Override
    public List<CapletVolatilitySurfaceModel> loadAllCapletVolatilitySurfaces() {
        return template.loadAll(CapletVolatilitySurfaceModel.class);
    }

    @Override
    public ATMSwaptionVolatilitySurfaceModel loadATMVolatilitySurface(long id) {
        return template.load(ATMSwaptionVolatilitySurfaceModel.class, id);
    }

    @Override
    public void saveATMVolatilitySurface(ATMSwaptionVolatilitySurfaceModel model) {
        template.saveOrUpdate(model);
    }

    @Override
    public void deleteATMVolatilitySurface(ATMSwaptionVolatilitySurfaceModel model) {
    }

    @Override
    public List<ATMSwaptionVolatilitySurfaceModel> loadAllATMVolatilitySurfaces() {
        return template.loadAll(ATMSwaptionVolatilitySurfaceModel.class);
    }

    /**
     * Queries the base surface type, so the result may include both caplet and ATM swaption
     * surfaces as their own subclasses.
     */
    @Override
    public List<VolatilitySurfaceBase> getVolatilitySurfaces() {
        return template.loadAll(VolatilitySurfaceBase.class);
    }

    /**
     * Lookup by name returns the first match or null, the same pattern as
     * getPricingLibModelByTypology.
     */
    @Override
    public VolatilitySurfaceBase getVolatilitySurfaceByName(String name) {
        List<VolatilitySurfaceBase> models = template.find("from VolatilitySurfaceBase vsb where vsb.name = ?", name);
        if (models != null && models.size() > 0) return models.get(0);
        return null;
    }

    @Override
    public void saveCounterpart(List<Counterpart> models) {
        template.saveOrUpdateAll(models);
    }

    @Override
    public List<Counterpart> loadCounterparts() {
        return template.find("from Counterpart");
    }

    @Override
    public List<FXOutrightTrade> loadFXOutrightTrades() {
        return template.find("from FXOutrightTrade");
    }

    @Override
    public List<FXSwapTrade> loadFXSwapTrades() {
        return template.find("from FXSwapTrade");
    }

    @Override
    public List<FXTimeOptionTrade> loadFXTimeOptionTrades() {
        return template.find("from FXTimeOptionTrade");
    }
    
    /**
     * Builds one list by running a filtered query per trade type and appending the results in a
     * fixed order, so the output is grouped by type: bonds first, FX time options last.
     */
    @Override
    public List<Trade> getTradesInStatus(String status) {
        // The list returned by this first query becomes the result and is grown in place by the
        // addAll calls that follow.
        List<Trade> trades = template.find("from BondsTrade where VALIDATIONSTATUS = ?", status);
        // Each further query filters on the same validation status property; a trade type left out
        // of this sequence never appears in the result.
        trades.addAll(template.find("from LoansTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from InterestRateSwapsTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from InterestRateSwaptionTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from EquitySwapsTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from SimpleBarrierTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from SimpleOptionTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from FxSpotForwardTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from CapFloorTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from PowerReverseDualCurrencyTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from DoubleBarrierTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from FXOutrightTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from FXSwapTrade where VALIDATIONSTATUS = ?", status));
        trades.addAll(template.find("from FXTimeOptionTrade where VALIDATIONSTATUS = ?", status));
        return trades;
    }
}
