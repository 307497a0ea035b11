/*
 * Supplies hard-coded choice lists for trade capture, each returned as a String array by a static
 * method with no shared state. Each call returns a newly built array, so a caller may reorder or
 * overwrite its copy without affecting what later callers receive. getDemoItemsNames picks one of
 * three demo-name arrays from a product string. getPricingModels(PricingInstrument) maps an
 * instrument to ModelType display names, and getPricingLibrary copies display names out of the
 * PricingLibrary enum. Many lists put "Select" at index 0, so code that reads a chosen index must
 * allow for that entry.
 */
package org.nordador.octane.trader.app.services;

import java.util.ArrayList;
import java.util.List;

import org.nordador.octane.trader.common.types.ModelType;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.nordador.octane.trader.common.types.PricingLibrary;

/**
 * Every member is static and no fields exist, so the methods are called on the class without
 * creating an instance.
 */
public class StaticDataHelper {
	
	/**
	 * "Select" comes before the four portfolio codes, so this five-entry list holds four real
	 * choices.
	 */
	public static String[] getPortfolio()                   { return new String[] {"Select", "HABC", "RBI", "LBG", "ABC"}; }
	public static String[] getBuyFromSellTo()               { return new String[] {"Select", "Buy from", "Sell to"}; }
	public static String[] getCounterParty()                { return new String[] {"Select", "CounterParty X", "CounterParty Y", "CounterParty Z"}; }
	/**
	 * Unlike the portfolio and counterparty lists, the calendars have no "Select" entry, so index
	 * 0 is already the "UK" calendar.
	 */
	public static String[] getCalendar()                    { return new String[] {"UK", "US", "EUR"}; }
	/**
	 * The four generator names include the three returned by getIndex, in the same order, plus
	 * "JPY TIBOR 3M".
	 */
	public static String[] getGenerator()                  { return new String[] {"EUR EURIBOR 3M", "EUR EURIBOR 6M", "JPY TIBOR 6M", "JPY TIBOR 3M"}; }
	
	public static String[] getCurrency()                    { return new String[] {"EUR", "GBP", "JPY", "USD", "CHF"}; }
	public static String[] getSettlement()                  { return new String[] {"Select", "OTC", "FTP"}; }
	public static String[] getNumerixRateCurve()            { return new String[] {"DUMMY_HC"}; }
	/**
	 * These are upper-case identifiers. getPricingModels(PricingInstrument) takes its strings from
	 * ModelType.getDisplayName() instead of from this literal list.
	 */
	public static String[] getNumerixModel()                { return new String[] {"NUMERIX_DETERMINISTIC_MODEL", "NUMERIX_HULL_WHITE_1F_MODEL", "TEST_LMM_MODEL"}; }
	
	
	
	public static String[] getPaymentConditions()           { return new String[] {"Select", "Free of payment", "Payment required"}; }
	public static String[] getIndex()           			{ return new String[] {"EUR EURIBOR 3M", "EUR EURIBOR 6M", "JPY TIBOR 6M"}; }
	public static String[] getLegFrequency()           		{ return new String[] {"3M", "6M", "1Y"}; }
	public static String[] getLegConvention()           		{ return new String[] {"STD LIN ACT/365", "STD LIN ACT/360", "STD LIN ACT/366", "STD LIN 30/365", "STD LIN 30/360"}; }
	
	public static String[] getCurrencyOption()           	{ return new String[] {"Currency"}; }
	
	/**
	 * A "Select" entry comes first, which leaves two selectable bond labels.
	 */
	public static String[] getBonds()           			{ return new String[] {"Select", "WR 9 2/3 09/13", "WR 9 2/5 09/13"}; }
	
	public static String[] getSourceTrader()                { return new String[] {"IBB Trader", "System"}; }
	public static String[] getPricingMode()                 { return new String[] {"SYNC", "ASYNC", "VAR"}; }
	/**
	 * Delegating keeps destination traders identical to source traders. Because getSourceTrader
	 * builds a new array on each call, the two results are still separate objects.
	 */
	public static String[] getDestinationTrader()           { return getSourceTrader();  }
	public static String[] getStrategy()                    { return new String[] {"Principal", "Sample Strategy"}; }
	public static String[] getEntity()                      { return new String[] {"LBG", "IBB FM"}; }
	public static String[] getLegalEntity()                 { return new String[] {"LBG LE", "IBB LE"}; }
	public static String[] getCallPut()                     { return new String[] {"Call", "Put"}; }
	public static String[] getBuySell()                     { return new String[] {"Buy", "Sell"}; }
	public static String[] getOptionStyle()                 { return new String[] {"American", "European"}; }
	/**
	 * getWarrant lists the same four currency pairs in the same order, separated by a space
	 * instead of "/". getQuotation instead starts with "EUR-USD" rather than a EUR/CHF pair.
	 */
	public static String[] getContract()                    { return new String[] {"EUR/CHF", "GBP/USD", "JPY/USD", "USD/EUR"}; }
	/**
	 * Twelve entries: each of the pairs CHF/EUR, EUR/USD and JPY/USD gets four labels, covering
	 * both put/call orders and both currency orders, e.g. "Put CHF/Call EUR", "Call CHF/Put EUR",
	 * "Put EUR/Call CHF" and "Call EUR/Put CHF".
	 */
	public static String[] getCallPutCurrencyOptions()      { return new String[] {"Put CHF/Call EUR", "Put EUR/Call USD", "Put JPY/Call USD", "Call CHF/Put EUR", "Call EUR/Put USD", "Call JPY/Put USD", "Put EUR/Call CHF", "Put USD/Call EUR", "Put USD/Call JPY", "Call EUR/Put CHF", "Call USD/Put EUR", "Call USD/Put JPY" }; }
	public static String[] getWarrant()                     { return new String[] {"EUR CHF", "GBP USD", "JPY USD", "USD EUR"}; }
	public static String[] getQuotation()                   { return new String[] {"EUR-USD", "GBP-USD", "JPY-USD", "USD-EUR"}; }
	
	public static String[] getSettlementTypes()             { return new String[] {"Cash", "Delivery"}; }
	public static String[] getCalcSchedule()                { return new String[] {"Driving schedule"}; }
	/**
	 * Payment offsets run forward from +1 to +5 open days. getScheduleFixingDays mirrors them,
	 * running backward from -1 to -5.
	 */
	public static String[] getSchedulePaymentDays()         { return new String[] {"+1 OPEN DAYS", "+2 OPEN DAYS", "+3 OPEN DAYS", "+4 OPEN DAYS", "+5 OPEN DAYS"}; }
	public static String[] getScheduleFixingDays()          { return new String[] {"-1 OPEN DAYS", "-2 OPEN DAYS", "-3 OPEN DAYS", "-4 OPEN DAYS", "-5 OPEN DAYS"}; }
	
	/**
	 * Holds the same four labels as getSampleDemoItemsNames, but in a separately built array.
	 */
	public static String[] getSimpleBarrierInsertDemoCompboBoxValues(){ return new String[] {"Demo Values 1", "Demo Values 2", "Demo Values 3", "Demo Values 4"}; }
	public static String[] getTradePurpose()       { return new String[] {"Contract"}; }
	public static String[] getOriginEvent()       { return new String[] {"None"}; }
	
	
	
	
	public static String[] getPayout()                      { return new String[] {"Cap", "Floor","Rate"}; }
	public static String[] getLegType()                     { return new String[] {"Fixed Leg", "Floting Leg"}; }
	public static String[] getLeg()                         { return new String[] {"Pay", "Receive"}; }
	
	public static String[] getTradeTypologies()             { return new String[] {"Asian FX Options", "Bonds", "Cap/Floor", "Callable Bond", "Convertible Bonds", "Double Average FXD", "Double Barrier FX Options", "EQD Asian Options", "EQD Barrier Options", "EQD Flex Options", "EQD Listed Options", "EQD OTC Options", "EQD Ratchet Options", "EQD Warrants", "Equities", "Equity Forwards", "Equity Futures", "Equity Swaps", "Fixing Spot", "Flexible FX Options", "FX Futures", "FX Outright", "FX Outright Split", "FX Simple Tarn", "FX Spot-Forwards", "FX Swap", "FX Time Option", "FX Touch Rebate Options", "Indexed Bonds", "Interest Rate Swaps", "Interest Rate Swaption", "IRD Warrants", "Loans/Deposits", "Long Futures", "Non-Deliverable Forward", "Power Reverse Dual Currency", "Short Futures", "Simple Barrier FX Options", "Simple Cash Flows", "Simple FX Options", "Split Value", "Spot", "Spot Split",  "Touch FX Rebates"}; }
	/**
	 * Every entry here also appears in getTradeTypologies; this is a 24-entry subset of that list.
	 */
	public static String[] getActiveTradeTypologies()             { return new String[] { "Bonds", "Callable Bond", "Cap/Floor", "Double Barrier FX Options", "Equity Swaps", "Fixing Spot", "Flexible FX Options", "FX Outright","FX Outright Split", "FX Swap", "FX Spot-Forwards", "FX Simple Tarn", "FX Time Option", "FX Touch Rebate Options","Interest Rate Swaps","Interest Rate Swaption", "Loans/Deposits",  "Non-Deliverable Forward", "Power Reverse Dual Currency",  "Simple Barrier FX Options",  "Simple FX Options", "Split Value", "Spot", "Spot Split" }; }
	
	
	//Change number and name below to display the desired sample items
	public static String[] getDemoItemsNames(String product) {
		// Each comparison calls equals on the literal, so a null product is never dereferenced and
		// falls through to the generic demo names. The two product strings are spelled exactly as
		// in getTradeTypologies, and any other spelling or case also gets the generic names. For
		// example, "Simple Barrier FX Options" yields nine barrier names, while "Spot" yields
		// "Demo Values 1" to "Demo Values 4".
		if ("Double Barrier FX Options".equals(product)) {
			return getDoubleBarrierDemoTradeNames();
		} else if ("Simple Barrier FX Options".equals(product)) {
			return getSimpleBarrierDemoTradeNames();
		} else {
			return getSampleDemoItemsNames() ;
		}
	}
	

	public static String[] getSampleDemoItemsNames() {
		return new String[] {"Demo Values 1", "Demo Values 2", "Demo Values 3", "Demo Values 4"};
	}
	
	/**
	 * Four knock-in and knock-out call and put names, returned by getDemoItemsNames for "Double
	 * Barrier FX Options".
	 */
	public static String[] getDoubleBarrierDemoTradeNames() {
		return new String[] {"Knock-In Call", "Knock-Out Call", "Knock-In Put", "Knock-Out Put"};
	}
	
	/**
	 * The eight up/down, in/out, call/put combinations plus one further entry, nine names in all.
	 */
	public static String[] getSimpleBarrierDemoTradeNames() {
		return new String[] {"Down-and-Out Call", "Down-and-In Call", "Down-and-Out Put", "Down-and-In Put", "Up-and-Out Call", "Up-and-In Call", "Up-and-Out Put", "Up-and-In Put","CAS FX Barrier" };
	}
	
	//Etradepad items
	public static String[] getETradepadActiveTradeTypologies()             { return new String[] { "Callable Bond",  "Double Average FXD", "FX Outright", "FX Tarn", "FX Time Option", "Power Reverse Dual Currency", "Simple Barrier FX Options",  "Simple FX Options", "FX Simple Tarn" }; }
	
	/**
	 * This overload takes no instrument and returns the full literal list with "NONE" first. It
	 * does not consult ModelType, unlike the overload below.
	 */
	public static String[] getPricingModels()               { return new String[] {"NONE", "Numerix Black Scholes Model", "Numerix Deterministic", "Numerix Hull White 1F", "Numerix Hull White 2F", "Numerix Analytical", "Test LMM Model", "Test LSV Model", "Numerix SLV Model", "Numerix Hull White MC"  }; }
	
	/**
	 * A switch on an enum dereferences its argument, so a null instrument throws
	 * NullPointerException before any case is tried; instrument must be non-null.
	 */
	public static String[] getPricingModels(PricingInstrument instrument) {
		// Cases that offer no model return the single entry "NONE". The default branch does the
		// same, so any PricingInstrument constant without its own case also yields "NONE".
		switch(instrument) {
			case Bond:
				return new String[] {"NONE"};
			case CapFloor:
				return new String[] {ModelType.NUMERIX_DETERMINISTIC_MODEL.getDisplayName(),ModelType.NUMERIX_HULL_WHITE_1F_MODEL.getDisplayName()};
			case EquitySwap:
				return new String[] {"NONE"};
			// The FxBarrierOption, SimpleBarrierOption and DouleBarrierOption cases all return the
			// same two display names, with the LMM model first.
			case FxBarrierOption:
				return new String[] {ModelType.TEST_LMM_MODEL.getDisplayName(),ModelType.NUMERIX_BS_MODEL.getDisplayName()};
			case FxSpotForward:
				return new String[] {"NONE"};
			case FxVanillaOption:
				return new String[] {ModelType.NUMERIX_BS_MODEL.getDisplayName()};
			case InterestRateSwap:
				return new String[] {ModelType.NUMERIX_DETERMINISTIC_MODEL.getDisplayName()};
			case InterestRateSwapOption:
				return new String[] {ModelType.NUMERIX_ANALYTICAL_MODEL.getDisplayName()};
			case SimpleBarrierOption:
				return new String[] {ModelType.TEST_LMM_MODEL.getDisplayName(), ModelType.NUMERIX_BS_MODEL.getDisplayName()};
			case PowerReverseDualCurrency:
				return new String[] {ModelType.NUMERIX_HULL_WHITE_MC_MODEL.getDisplayName()};
			case DoubleAverageFXD:
				return new String[] {"NONE"};			
			case FxFlexOption:
				return new String[] {"NONE"};
			case DouleBarrierOption:
				return new String[] {ModelType.TEST_LMM_MODEL.getDisplayName(), ModelType.NUMERIX_BS_MODEL.getDisplayName()};
			case FxTouchRebateOption:
				return new String[] {"NONE"};
			default:
				return new String[] {"NONE"};
			
		}
	}
	
	public static String[] getPricingLibrary() {
		List<String> libraries = new ArrayList<String>();
		// values() yields the constants in declaration order, so the libraries appear in that
		// order; an enum with no constants gives an empty array.
		for(PricingLibrary lib: PricingLibrary.values()) {
			libraries.add(lib.getDisplayName());
		}
		// Passing an array already sized to the list lets toArray fill it directly and return it
		// typed as String[].
		return libraries.toArray(new String[libraries.size()]);
	}
	
	public static String[] getHedgeType()                   { return new String[] {"No Hedge", "Hedge"}; }
	public static String[] getAsianType()                   { return new String[] {"Double average"}; }
	
	public static String[] getETradepadProducts()                   { return new String[] {"Double Average FXD"}; }
	public static String[] getSchedule()                   { return new String[] {"1M MODFOL"}; }
	public static String[] getArchiving()                   { return new String[] {"COM FX FIXINGS"}; }
	public static String[] getPayoutTypes()               { return new String[] {"Standard"}; }
	public static String[] getBarrierTypes()                   { return new String[] {"No touch up","One touch up"}; }
	public static String[] getFlexType()                   { return new String[] {"FXPlusExtr"}; }
	public static String[] getFormula()                   { return new String[] {"FXPLUS_PROD"}; }
	
	public static String[] getSimpleBarrierSubType()     { return new String[] {"Up and In", "Up and Out", "Down and In", "Down and Out"}; }
	public static String[] getDoubleBarrierSubType()     { return new String[] {"In", "Out"}; }
	
	/**
	 * Quality levels are the digits 0 to 5 held as strings, so a caller that needs a number must
	 * parse the chosen entry.
	 */
	public static String[] getQuality()                     { return new String[] {"0", "1", "2", "3", "4", "5"}; }
	
	public static String[] getBooleanOptions()           { return new String[] {"TRUE", "FALSE"}; }
	/**
	 * Unlike getBooleanOptions, which puts "TRUE" first, this list puts the negative answer "No"
	 * at index 0.
	 */
	public static String[] getYesOrNo()           { return new String[] {"No", "Yes"}; }
	public static String[] getHolder()           { return new String[] {"Ctp exercises"}; }
	public static String[] getHedge()           { return new String[] {"Select", "Full hedge"}; }
	public static String[] getSwapType()           { return new String[] {"Select", "Linked nominals"}; }
	
	public static String[] getNDFArchivingGroup()           { return new String[] {"Select", "Archive Group"}; }
	public static String[] getNDFArchivingColumn()           { return new String[] {"Select", "Archive Column"}; }
	public static String[] getTargetQuotation()           { return new String[] {"Qty-Pay", "Pay-Qty"}; }
	public static String[] getFinalSettlements()           { return new String[] {"Full Coupon", "Truncated Coupon", "No Coupon"}; }
	public static String[] getLoanNature()           { return new String[] {"Select", "Fixed rate", "Floating rate"}; }
	public static String[] getLoanPayout()           { return new String[] {"Select", "Borrow", "Lend"}; }
	public static String[] getLoanTemplateDetails()           { return new String[] {"Select", "Open", "Close"}; }
	/**
	 * Apart from "Select", these labels differ from getLegConvention, whose entries carry a "STD"
	 * prefix and include ACT/366 and 30/365.
	 */
	public static String[] getRateConventions()           { return new String[] {"Select", "LIN ACT/365", "LIN ACT/360", "30E/360", "30/360 US"}; }
	public static String[] getCouponsPayments()           { return new String[] {"Select", "Zero Coupon", "Fixed Coupon"}; }
	public static String[] getCompoundingModes()           { return new String[] {"Select", "Compounding", "No Compounding"}; }
	public static String[] getAmortizing()           { return new String[] {"Select", "None", "All"}; }
}
