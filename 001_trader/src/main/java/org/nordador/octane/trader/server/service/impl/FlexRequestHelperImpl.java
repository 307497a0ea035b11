/*
 * Turns trade records into the request messages a pricing library consumes, and assembles
 * rate-curve and volatility-surface messages from market data held in the repository. Each trade
 * method builds a fresh request, copies and converts the trade's fields, and maps text codes
 * (frequencies, day-count parts, barrier kinds, option styles, model names) to enums through the
 * private helpers near the end. The swap-style methods share one leg loop and write a normalised
 * start-date label back onto the trade they receive. The market-data methods read through the
 * injected repository, so it must be set before any of them is called.
 */
package org.nordador.octane.trader.server.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.nordador.octane.trader.common.messages.pricing.ATMSwaptionVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.BondOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.CallableBondRequest;
import org.nordador.octane.trader.common.messages.pricing.CapFloorRequest;
import org.nordador.octane.trader.common.messages.pricing.CapletVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.EquitySwapRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FxSpotForwardRequest;
import org.nordador.octane.trader.common.messages.pricing.FxTarnRequest;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.SimpleBarrierOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.VolatilityCurveMessage;
import org.nordador.octane.trader.common.messages.repository.ATMSwaptionVolatilitySurfaceModel;
import org.nordador.octane.trader.common.messages.repository.BarrierTrade;
import org.nordador.octane.trader.common.messages.repository.BondsTrade;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.CallPut;
import org.nordador.octane.trader.common.messages.repository.CallableBondTrade;
import org.nordador.octane.trader.common.messages.repository.CapFloorTrade;
import org.nordador.octane.trader.common.messages.repository.CapletVolatilitySurfaceModel;
import org.nordador.octane.trader.common.messages.repository.DoubleBarrierTrade;
import org.nordador.octane.trader.common.messages.repository.EquitySwapsTrade;
import org.nordador.octane.trader.common.messages.repository.FxMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.FxSimpleTarnTrade;
import org.nordador.octane.trader.common.messages.repository.FxSpotForwardTrade;
import org.nordador.octane.trader.common.messages.repository.IRSMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.IRVolatilitySurfaceMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwapsTrade;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwaptionTrade;
import org.nordador.octane.trader.common.messages.repository.LegDetails;
import org.nordador.octane.trader.common.messages.repository.PowerReverseDualCurrencyTrade;
import org.nordador.octane.trader.common.messages.repository.SimpleBarrierTrade;
import org.nordador.octane.trader.common.messages.repository.SimpleOptionTrade;
import org.nordador.octane.trader.common.messages.repository.VolatilitySurfaceBase;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.nordador.octane.trader.common.types.BarrierSubType;
import org.nordador.octane.trader.common.types.BarrierType;
import org.nordador.octane.trader.common.types.BusinessDayConvention;
import org.nordador.octane.trader.common.types.BuyOrSell;
import org.nordador.octane.trader.common.types.CallOrPut;
import org.nordador.octane.trader.common.types.DealType;
import org.nordador.octane.trader.common.types.DealTypeLabel;
import org.nordador.octane.trader.common.types.FrequencyUnitType;
import org.nordador.octane.trader.common.types.ModelType;
import org.nordador.octane.trader.common.types.OptionStyle;
import org.nordador.octane.trader.common.types.YieldBasisPartType;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Holds no per-call state apart from the repository, so one instance can serve many conversions;
 * the trade methods never touch the repository and work even when it is unset.
 */
public class FlexRequestHelperImpl implements FlexRequestHelper {

	/**
	 * Source of rate curves, FX rates and volatility surfaces for the market-data methods; a null
	 * value makes each of them throw NullPointerException on first use.
	 */
	private OctaneTraderRepository repository;
	
	public void setRepository(OctaneTraderRepository repository) {
		this.repository = repository;
	}
	
	/**
	 * Builds a vanilla interest rate swap request from the trade date, the comma-formatted nominal
	 * and the fixed and floating legs.
	 */
	@Override
	public InterestRateSwapRequest getInterestRateSwapRequest(InterestRateSwapsTrade trade) {	
		InterestRateSwapRequest request = new InterestRateSwapRequest();
		// The trade timestamp is cut to a calendar date; this date is "today" for the request and
		// the base for every leg's start delay below.
		LocalDate todayDate = new LocalDate(trade.getTradeDateTime());
		request.setTodayDate(todayDate);
		request.setCalendar(trade.getCalendar());
		request.setCurrency(trade.getSettlementCurrency());
		request.setNotional(getFormattedDouble(trade.getNominal()));
		request.setMaturityLabel(trade.getMaturityDesc().toUpperCase());
		request.setMaturityDate(trade.getMaturityDate());
		// Writes the normalised label back onto the trade before copying it, so the caller's trade
		// changes: a blank or null description becomes "0D" and "2y" becomes "2Y".
		trade.setStartDateDesc(getDateDesc(trade.getStartDateDesc()));
		request.setStart(trade.getStartDateDesc());
		// Both stay 0 when the trade has no leg of that kind; when several legs share a kind, the
		// last one in list order wins for every field.
		double interestRate = 0;
		double floatingRateSpread = 0;
		for(LegDetails legDetails : trade.getLegs()) {
			if(legDetails.isFixedRate()) {
				// Splitting by character type separates digits from letters, so "6M" gives
				// ["6","M"] and "12M" gives ["12","M"]. A frequency with no leading number makes
				// parseInt throw NumberFormatException, and one with no unit letter makes the
				// index 1 access throw ArrayIndexOutOfBoundsException.
				String[] frequency = StringUtils.splitByCharacterType(legDetails.getFrequency());
				request.getFixedLeg().setFrequencyUnit(Integer.parseInt(frequency[0]));
				request.getFixedLeg().setFrequency(getFrequencyUnitType(frequency[1]));
				request.getFixedLeg().setBusinessDayConvention(BusinessDayConvention.ModifiedFollowing);
				request.getFixedLeg().setYieldBasisNumerator(getStaticNumerator(legDetails.getNumerator()));
				request.getFixedLeg().setYieldBasisDenominator(getStaticDenominator(legDetails.getDenominator()));
				// The delay is the count of days from the trade date to the leg start, with "D"
				// appended: a trade on 2 Jan and a leg starting 4 Jan give "2D", and a leg
				// starting before the trade date gives a negative label such as "-3D".
				request.getFixedLeg().setStartDelayLabel(Days.daysBetween(todayDate,legDetails.getStartDate()).getDays()+"D");
				// On the fixed leg the leg rate is the swap's fixed coupon.
				interestRate = legDetails.getRate().doubleValue();
			} else {
				String[] frequency = StringUtils.splitByCharacterType(legDetails.getFrequency());
				request.getFloatingLeg().setFrequencyUnit(Integer.parseInt(frequency[0]));
				request.getFloatingLeg().setFrequency(getFrequencyUnitType(frequency[1]));
				request.getFloatingLeg().setBusinessDayConvention(BusinessDayConvention.ModifiedFollowing);
				request.getFloatingLeg().setYieldBasisNumerator(getStaticNumerator(legDetails.getNumerator()));
				request.getFloatingLeg().setYieldBasisDenominator(getStaticDenominator(legDetails.getDenominator()));
				request.getFloatingLeg().setStartDelayLabel(Days.daysBetween(todayDate,legDetails.getStartDate()).getDays()+"D");
				// On the floating leg the leg rate is taken as the spread over the floating index,
				// not as an absolute rate.
				floatingRateSpread = legDetails.getRate().doubleValue();
			}
		}
		request.setInterestRate(interestRate);
		request.setFloatRateSpread(floatingRateSpread);
		// The model name goes to ModelType's own lookup; what it returns for an unknown or null
		// name depends on that enum.
		request.setModelType(getPricingModelType(trade.getPricingLibModel()));
		return request;
	}

	/**
	 * Builds a swaption request: the same leg handling as the plain swap, plus volatility, strike
	 * and call/put, with the option's maturity used as the swap maturity.
	 */
	@Override
	public InterestRateSwapOptionRequest getInterestRateSwapOptionRequest(InterestRateSwaptionTrade trade) {	
		InterestRateSwapOptionRequest request = new InterestRateSwapOptionRequest();
		LocalDate todayDate = new LocalDate(trade.getTradeDateTime());
		request.setTodayDate(todayDate);
		request.setCalendar(trade.getCalendar());
		request.setNotional(getFormattedDouble(trade.getNominal()));
		request.setCurrency(trade.getNominalCurrency());
		// The option maturity description passes through getDateDesc, so a missing value becomes
		// "0D", whereas the swap and cap/floor methods upper-case the description directly and
		// throw on null.
		request.setMaturityLabel(getDateDesc(trade.getOptionMaturityDesc()));
		request.setMaturityDate(trade.getOptionMaturityDate());
		// Set to the fixed label "1Y" for every trade; nothing from the trade is read here.
		request.setOptionMaturityLabel("1Y");
		trade.setStartDateDesc(getDateDesc(trade.getStartDateDesc()));
		request.setStart(trade.getStartDateDesc());
		double interestRate = 0;
		double floatingRateSpread = 0;
		for(LegDetails legDetails : trade.getLegs()) {
			if(legDetails.isFixedRate()) {
				String[] frequency = StringUtils.splitByCharacterType(legDetails.getFrequency());
				request.getFixedLeg().setFrequencyUnit(Integer.parseInt(frequency[0]));
				request.getFixedLeg().setFrequency(getFrequencyUnitType(frequency[1]));
				request.getFixedLeg().setBusinessDayConvention(BusinessDayConvention.ModifiedFollowing);
				request.getFixedLeg().setYieldBasisNumerator(getStaticNumerator(legDetails.getNumerator()));
				request.getFixedLeg().setYieldBasisDenominator(getStaticDenominator(legDetails.getDenominator()));
				request.getFixedLeg().setStartDelayLabel(Days.daysBetween(todayDate,legDetails.getStartDate()).getDays()+"D");
				interestRate = legDetails.getRate().doubleValue();
			} else {
				String[] frequency = StringUtils.splitByCharacterType(legDetails.getFrequency());
				request.getFloatingLeg().setFrequencyUnit(Integer.parseInt(frequency[0]));
				request.getFloatingLeg().setFrequency(getFrequencyUnitType(frequency[1]));
				request.getFloatingLeg().setBusinessDayConvention(BusinessDayConvention.ModifiedFollowing);
				request.getFloatingLeg().setYieldBasisNumerator(getStaticNumerator(legDetails.getNumerator()));
				request.getFloatingLeg().setYieldBasisDenominator(getStaticDenominator(legDetails.getDenominator()));
				request.getFloatingLeg().setStartDelayLabel(Days.daysBetween(todayDate,legDetails.getStartDate()).getDays()+"D");
				floatingRateSpread = legDetails.getRate().doubleValue();
			}
		}
		request.setInterestRate(interestRate);
		request.setFloatRateSpread(floatingRateSpread);
		// Volatility and strike are not null-checked here, unlike the cap/floor method, so a trade
		// missing either throws NullPointerException.
		request.setVolatility(trade.getVolatility().doubleValue());
		request.setStrike(trade.getStrike().doubleValue());
		request.setCallPut(trade.getCallPut()==CallPut.CALL?CallOrPut.CALL:CallOrPut.PUT);
		request.setModelType(getPricingModelType(trade.getPricingLibModel()));
		return request;
	}

	/**
	 * Builds a cap/floor request; leg handling matches the swap methods, and missing strike and
	 * volatility default to 0.0 rather than failing.
	 */
	@Override
	public CapFloorRequest getCapFloorRequest(CapFloorTrade trade) {	
		CapFloorRequest request = new CapFloorRequest();
		LocalDate todayDate = new LocalDate(trade.getTradeDateTime());
		request.setTodayDate(todayDate);
		request.setCalendar(trade.getCalendar());
		request.setCurrency(trade.getNominalCurrency());
		request.setNotional(getFormattedDouble(trade.getNominal()));
		request.setMaturityLabel(trade.getMaturityDesc().toUpperCase());
		request.setMaturityDate(trade.getMaturityDate());
		request.setOptionMaturityLabel("1Y");
		trade.setStartDateDesc(getDateDesc(trade.getStartDateDesc()));
		request.setStart(trade.getStartDateDesc());
		double interestRate = 0;
		double floatingRateSpread = 0;
		for(LegDetails legDetails : trade.getLegs()) {
			if(legDetails.isFixedRate()) {
				String[] frequency = StringUtils.splitByCharacterType(legDetails.getFrequency());
				request.getFixedLeg().setFrequencyUnit(Integer.parseInt(frequency[0]));
				request.getFixedLeg().setFrequency(getFrequencyUnitType(frequency[1]));
				request.getFixedLeg().setBusinessDayConvention(BusinessDayConvention.ModifiedFollowing);
				request.getFixedLeg().setYieldBasisNumerator(getStaticNumerator(legDetails.getNumerator()));
				request.getFixedLeg().setYieldBasisDenominator(getStaticDenominator(legDetails.getDenominator()));
				request.getFixedLeg().setStartDelayLabel(Days.daysBetween(todayDate,legDetails.getStartDate()).getDays()+"D");
				interestRate = legDetails.getRate().doubleValue();
			} else {
				String[] frequency = StringUtils.splitByCharacterType(legDetails.getFrequency());
				request.getFloatingLeg().setFrequencyUnit(Integer.parseInt(frequency[0]));
				request.getFloatingLeg().setFrequency(getFrequencyUnitType(frequency[1]));
				request.getFloatingLeg().setBusinessDayConvention(BusinessDayConvention.ModifiedFollowing);
				request.getFloatingLeg().setYieldBasisNumerator(getStaticNumerator(legDetails.getNumerator()));
				request.getFloatingLeg().setYieldBasisDenominator(getStaticDenominator(legDetails.getDenominator()));
				request.getFloatingLeg().setStartDelayLabel(Days.daysBetween(todayDate,legDetails.getStartDate()).getDays()+"D");
				floatingRateSpread = legDetails.getRate().doubleValue();
			}
		}
		request.setInterestRate(interestRate);
		request.setFloatRateSpread(floatingRateSpread);
		request.setStrike(trade.getStrike()!=null?trade.getStrike().doubleValue():0.0);
		request.setAtmVolatility(trade.getVolatility()!=null?trade.getVolatility().doubleValue():0.0);
		// The payout type is the fixed code 1 for every cap/floor trade.
		request.setPayOutType(1); 
		request.setModelType(getPricingModelType(trade.getPricingLibModel()));
		return request;
	}

	/**
	 * Maps a vanilla FX option trade to an option request; the quantity becomes the notional and
	 * the trade timestamp supplies both spot date and today date.
	 */
	@Override
	public FXOptionRequest getFXOptionRequest(SimpleOptionTrade trade) {
		FXOptionRequest request = new FXOptionRequest();
		request.setCallOrPut(trade.getCallPut() == CallPut.CALL?CallOrPut.CALL:CallOrPut.PUT);
		request.setOptionStyle(getOptionStyle(trade.getOptionStyle()));
		request.setNotional(trade.getQuantity().doubleValue());
		request.setSpotDate(new LocalDate(trade.getTradeDateTime()));
		request.setExpiryDate(trade.getMaturityDate());
		request.setSpot(trade.getSpot().doubleValue());
		request.setATMVol(trade.getAtmVol().doubleValue());
		request.setStrike(trade.getStrike().doubleValue());
		request.setBaseCurrency(trade.getBaseCurrency());
		request.setQuoteCurrency(trade.getTargetCurrency());
		request.setTodayDate(new LocalDate(trade.getTradeDateTime()));
		request.setSettlementDate(trade.getSettlementDate());
		request.setCalendar(trade.getCalendar());
		// The single rate curve on the trade is used as both the base-currency and the
		// quote-currency yield curve.
		request.setBaseYieldCurve(trade.getRateCurve());
		request.setQuoteYieldCurve(trade.getRateCurve());
		request.setModelType(getPricingModelType(trade.getPricingLibModel()));		
		return request;
	}
	
	/**
	 * Single-barrier variant: shares the common field mapping in getOptionRequest, then labels the
	 * request as a single barrier and adds the one barrier level.
	 */
	@Override
	public FXOptionRequest getFXBarrierRequest(SimpleBarrierTrade trade) {
		FXOptionRequest request = getOptionRequest(trade);
		request.setDealTypeLabel(DealTypeLabel.FX_SINGLE_BARRIER);
		request.setTradeType(DealType.SINGLE_BARRIER);
		request.setBarrierType(BarrierType.SINGLE_BARRIER);
		request.setBarrier(trade.getBarrier().doubleValue());
		return request;
	}

	/**
	 * Double-barrier variant: same common mapping, then adds the upper and lower barrier levels
	 * under the double-barrier labels.
	 */
	@Override
	public FXOptionRequest getFXBarrierRequest(DoubleBarrierTrade trade) {
		FXOptionRequest request = getOptionRequest(trade);
		request.setDealTypeLabel(DealTypeLabel.FX_DOUBLE_BARRIER);
		request.setTradeType(DealType.DOUBLE_BARRIER);
		request.setBarrierType(BarrierType.DOUBLE_BARRIER);
		request.setBarrierUp(trade.getBarrierUp().doubleValue());
		request.setBarrierDown(trade.getBarrierDown().doubleValue());
		return request;
	}
	
	/**
	 * Maps a target redemption forward trade; unlike the option methods it copies the premium,
	 * target settings, fixing schedule, portfolio and pricing mode.
	 */
	@Override
	public FxTarnRequest getFXSimpleTarnRequest(FxSimpleTarnTrade trade) {
		FxTarnRequest req = new FxTarnRequest();
		req.setDealTypeLabel(DealTypeLabel.FX_SIMPLE_TARN);
		req.setTradeType(DealType.FX_SIMPLE_TARN);
		// The trade id text must parse as an int, so an id such as "T-17" throws
		// NumberFormatException.
		req.setTradeId(Integer.parseInt(trade.getTradeId()));	
		// Any buy/sell value other than BUY maps to SELL; a null value throws NullPointerException
		// because equals is called on it.
		req.setBuySell(trade.getBuySell().equals(BuySell.BUY)?BuyOrSell.BUY:BuyOrSell.SELL);
        req.setCallOrPut(trade.getCallPut() == CallPut.CALL?CallOrPut.CALL:CallOrPut.PUT);
        req.setQuantity(trade.getNominal().doubleValue());
        req.setQuantityCCY(trade.getNominalCurrency());
        req.setLeveragedNotional(trade.getNotional().doubleValue());
        req.setExpiryDate(trade.getEndDate());
        req.setStrike(trade.getStrike().doubleValue());
        req.setBaseCurrency(trade.getBaseCurrency());
        req.setQuoteCurrency(trade.getTargetCurrency());
        req.setTodayDate(new LocalDate(trade.getTradeDateTime()));
        req.setPremAmount(trade.getCustomerPremium().doubleValue());
        req.setPremCcy(trade.getCustomerPremiumCCY());
        req.setPremDate(trade.getCustomerPremiumDate());
        // The tarn type is the Bank variant for every trade, whatever the trade holds.
        req.setTarnType(FxTarnRequest.TarnType.Bank);
        req.setTarget(trade.getTarget().doubleValue());
        req.setTargetQuotation(trade.getTargetQuotation());
        req.setFixingSchedule(trade.getFixingSchedule());
        req.setTargetStyle(trade.getTargetStyle());
        req.setCrossTarget(trade.getCrossTarget());
        req.setAccumStrikeMode(trade.getAccumStrikeMode());
        req.setValuationDate(trade.getValuationDate());
        req.setStartDate(trade.getStartDate());
        req.setExpiryDate(trade.getEndDate());
        // Expiry and last expiry are both the trade's end date.
        req.setLastExpiryDate(trade.getEndDate());
        req.setPortfolio(trade.getPortfolio());
        req.setModelType(getPricingModelType(trade.getPricingLibModel()));
        req.setPricingMode(trade.getPricingMode());
		return req;
	}

	/**
	 * Maps a callable bond trade; the start, maturity and payment values are each wrapped in a new
	 * LocalDate, and the trade's yield becomes the coupon.
	 */
	@Override
	public CallableBondRequest getCallableBondRequest(
			CallableBondTrade trade) {
		CallableBondRequest req = new CallableBondRequest();	
		req.setDealId(trade.getTradeId());
		req.setDealTypeLabel(DealTypeLabel.CALLABLE_BOND);
		req.setTradeType(DealType.CALLABLE_BOND);
		req.setModelType(getPricingModelType(trade.getPricingLibModel()));
		req.setBuyOrSell(trade.getBuySell()==BuySell.BUY?BuyOrSell.BUY:BuyOrSell.SELL);
		req.setCleanPrice(trade.getCleanPrice().doubleValue());
		// intValue drops any fraction, so a quantity of 10.7 is sent as 10.
		req.setQuantity(trade.getQuantity().intValue());
		req.setUnderlying(trade.getBond());
		req.setModelType(getPricingModelType(trade.getPricingLibModel()));
		req.setStartDate(new LocalDate(trade.getStartDate()));
		req.setEndDate(new LocalDate(trade.getMaturityDate()));
		req.setPaymentDate(new LocalDate(trade.getPaymnetDate()));
		req.setCurrency(trade.getCurrency());
		req.setTodayDate(new LocalDate(trade.getTradeDateTime()));
		req.setCalendar(trade.getCalendar());
		req.setCoupon(trade.getYield().doubleValue());
		req.setPricingMode(trade.getPricingMode());
		return req;
	}

	/**
	 * Fills the fields that single and double barrier requests share; both public barrier methods
	 * call it first and then overwrite only the barrier-specific labels and levels.
	 */
	private FXOptionRequest getOptionRequest(BarrierTrade trade) {
		FXOptionRequest request = new FXOptionRequest();
		request.setOptionStyle(getOptionStyle(trade.getOptionStyle()));
		request.setCallOrPut(trade.getCallPut()==CallPut.CALL?CallOrPut.CALL:CallOrPut.PUT);
		request.setBarrierSubType(getBarrierSubType(trade.getBarrierSubType()));
		// For barrier trades the notional comes from the warrant quantity rather than a plain
		// quantity field.
		request.setNotional(trade.getWarrantQuantity().doubleValue());
		request.setSpot(trade.getSpot().doubleValue());
		request.setSpotDate(new LocalDate(trade.getTradeDateTime()));
		request.setExpiryDate(trade.getMaturityDate());
		request.setATMVol(trade.getAtmVol().doubleValue());
		request.setStrike(trade.getStrike().doubleValue());
		request.setBaseCurrency(trade.getBaseCurrency());
		request.setQuoteCurrency(trade.getTargetCurrency());
		request.setTodayDate(new LocalDate(trade.getTradeDateTime()));
		request.setSettlementDate(trade.getSettlementDate());
		request.setBarStartDate(trade.getBarrierStartDate());
		request.setBarEndDate(trade.getBarrierEndDate());
		request.setCalendar(trade.getCalendar());
		request.setBaseYieldCurve(trade.getRateCurve());
		request.setQuoteYieldCurve(trade.getRateCurve());
		request.setModelType(getPricingModelType(trade.getPricingLibModel()));
		return request;
	}

	/**
	 * Returns an empty request; the trade argument is not read.
	 */
	@Override
	public BondOptionRequest getBondsRequest(BondsTrade trade) {
		return new BondOptionRequest();
	}

	/**
	 * Returns an empty request; the trade argument is not read.
	 */
	@Override
	public EquitySwapRequest getEquitySwapsTrade(EquitySwapsTrade trade) {
		return new EquitySwapRequest();
	}

	/**
	 * Returns an empty request; the trade argument is not read.
	 */
	@Override
	public FxSpotForwardRequest getFxSpotForwardRequest(FxSpotForwardTrade trade) {
		return new FxSpotForwardRequest();
	}

	/**
	 * Returns an empty request; the trade argument is not read.
	 */
	@Override
	public SimpleBarrierOptionRequest getSimpleBarrierOptionRequest(SimpleBarrierTrade trade) {
		return new SimpleBarrierOptionRequest();
	}

	/**
	 * Builds a power reverse dual currency swap request: shared leg handling, then currencies,
	 * domestic and foreign rates, cap, floor, call terms and the intro coupon period.
	 */
	@Override
	public PRDCSwapRequest getPRDCSwapRequest(
			PowerReverseDualCurrencyTrade trade) {
		PRDCSwapRequest request = new PRDCSwapRequest();
		LocalDate todayDate = new LocalDate(trade.getTradeDateTime());
		request.setTodayDate(todayDate);
		request.setCalendar(trade.getCalendar());
		request.setNotional(getFormattedDouble(trade.getNominal()));
		request.setMaturityLabel(trade.getMaturityDesc().toUpperCase());
		request.setMaturityDate(trade.getMaturityDate());
		request.setOptionMaturityLabel("1Y");
		trade.setStartDateDesc(getDateDesc(trade.getStartDateDesc()));
		request.setStart(trade.getStartDateDesc());
		// Only the floating leg's rate is kept, as the spread; the fixed leg sets schedule fields
		// but its rate is not copied to the request.
		double floatingRateSpread = 0;
		for(LegDetails legDetails : trade.getLegs()) {
			if(legDetails.isFixedRate()) {
				String[] frequency = StringUtils.splitByCharacterType(legDetails.getFrequency());
				request.getFixedLeg().setFrequencyUnit(Integer.parseInt(frequency[0]));
				request.getFixedLeg().setFrequency(getFrequencyUnitType(frequency[1]));
				request.getFixedLeg().setBusinessDayConvention(BusinessDayConvention.ModifiedFollowing);
				request.getFixedLeg().setYieldBasisNumerator(getStaticNumerator(legDetails.getNumerator()));
				request.getFixedLeg().setYieldBasisDenominator(getStaticDenominator(legDetails.getDenominator()));
				request.getFixedLeg().setStartDelayLabel(Days.daysBetween(todayDate,legDetails.getStartDate()).getDays()+"D");
			} else {
				String[] frequency = StringUtils.splitByCharacterType(legDetails.getFrequency());
				request.getFloatingLeg().setFrequencyUnit(Integer.parseInt(frequency[0]));
				request.getFloatingLeg().setFrequency(getFrequencyUnitType(frequency[1]));
				request.getFloatingLeg().setBusinessDayConvention(BusinessDayConvention.ModifiedFollowing);
				request.getFloatingLeg().setYieldBasisNumerator(getStaticNumerator(legDetails.getNumerator()));
				request.getFloatingLeg().setYieldBasisDenominator(getStaticDenominator(legDetails.getDenominator()));
				request.getFloatingLeg().setStartDelayLabel(Days.daysBetween(todayDate,legDetails.getStartDate()).getDays()+"D");
				floatingRateSpread = legDetails.getRate().doubleValue();
			}
		}
		request.setFloatRateSpread(floatingRateSpread);
		// Strike and intro rate default to 0.0 when absent; the domestic rate, foreign rate, cap,
		// floor and redemption have no such guard and throw NullPointerException when null.
		request.setStrike(trade.getStrike()!=null?trade.getStrike().doubleValue():0.0);
		request.setCouponIntroRate(trade.getIntroRate()!=null?trade.getIntroRate().doubleValue():0.0);
		request.setCouponEndDate(trade.getIntroEndDate());
		request.setForeignCurrency(trade.getForeignCurrency());
		request.setCouponCurrency(trade.getCouponCurrency());
		request.setFundingCurrency(trade.getFundingCurrency());
		request.setDomesticInterestRate(trade.getDomesticRate().doubleValue());
		request.setForeignInterestRate(trade.getForeignRate().doubleValue());
		request.setCap(trade.getCap().doubleValue());
		request.setFloor(trade.getFloor().doubleValue());
		request.setCallPut(trade.getCallPut()==CallPut.CALL?CallOrPut.CALL:CallOrPut.PUT);
		request.setModelType(getPricingModelType(trade.getPricingLibModel()));
		request.setCallPeriod(trade.getNonCallPeriod());
		request.setCallNoticePeriod(trade.getCallNoticePeriod());
		request.setAdjustLastCoupon(trade.isAdjustLastCoupon());
		request.setHasNotionalEx(trade.isNotionalEx());
		request.setHasIntroPeriod(trade.isIntroPeriod());
		request.setHasOption(trade.isOption());
		request.setRedemption(trade.getRedemption().doubleValue());
		request.setQuality(trade.getQuality());
		return request;
	}
	
	/**
	 * Looks up the curve's points by name and adds each maturity/rate pair to a message named
	 * after the curve.
	 */
	@Override
	public RateCurveMessage getRateCurveMessage(String rateCurve) {
		List<IRSMarketDataModel> rateCurvesList = repository.getIRSMarketDataByRateCurve(rateCurve);
		RateCurveMessage rateCurveMessage = new RateCurveMessage(rateCurve);
		// A null or empty lookup yields a message that carries only the curve name and no points,
		// so callers get no error for an unknown curve.
		if(rateCurvesList == null || rateCurvesList.size() == 0) {
			return rateCurveMessage;
		}
		for(IRSMarketDataModel point : rateCurvesList) {
			// Maturities are upper-cased, e.g. "10y" becomes "10Y", and points are added in the
			// order the repository returns them.
			rateCurveMessage.addPoint(point.getMaturity().toUpperCase(), point.getRate());
		}
		return rateCurveMessage;
	}
	
	/**
	 * Returns the first FX rate entry for the currency pair.
	 */
	public FxMarketDataModel getFxMarketDataModel(String currencyPair) {
		List<FxMarketDataModel> list = repository.getFxRatesByCurrencyPair(currencyPair);
		// An empty list throws IndexOutOfBoundsException; when several entries match, the
		// repository's ordering decides which one is returned.
		return list.get(0);	
	}
	
	/**
	 * "D" maps to DAY and "M" to MONTH, ignoring case; every other text, such as "Y" or "W", maps
	 * to YEAR.
	 */
	private FrequencyUnitType getFrequencyUnitType(String frequency) {
		return frequency.equalsIgnoreCase("D")?FrequencyUnitType.DAY:(frequency.equalsIgnoreCase("M")?FrequencyUnitType.MONTH:FrequencyUnitType.YEAR);
	}
	
	/**
	 * "ACT" maps to ACT; "30" and every other value map to _30. A null argument throws
	 * NullPointerException.
	 */
	private YieldBasisPartType getStaticNumerator(String numerator) {
		if(numerator.equalsIgnoreCase("ACT")) {
			return YieldBasisPartType.ACT;
		} else if(numerator.equalsIgnoreCase("30")) {
			return YieldBasisPartType._30;
		}
		return YieldBasisPartType._30;
	}
	
	/**
	 * Recognises 366, 365, 364 and 360; any other text falls back to _360. A null argument throws
	 * NullPointerException.
	 */
	private YieldBasisPartType getStaticDenominator(String denominator) {
		if(denominator.equalsIgnoreCase("366")) {
			return YieldBasisPartType._366;
		} else if(denominator.equalsIgnoreCase("365")) {
			return YieldBasisPartType._365;
		} else if(denominator.equalsIgnoreCase("364")) {
			return YieldBasisPartType._364;
		} else if(denominator.equalsIgnoreCase("360")) {
			return YieldBasisPartType._360;
		}
		return YieldBasisPartType._360;
	}
	
	private ModelType getPricingModelType(String model) {
		return ModelType.getModelTypeByName(model);
	}
	
	/**
	 * Matches the display texts case-insensitively; unrecognised text gives UP_AND_OUT and null
	 * throws NullPointerException.
	 */
	private BarrierSubType getBarrierSubType(String type) {
		if(type.equalsIgnoreCase("Up and In")) {
			return BarrierSubType.UP_AND_IN;
		} else if(type.equalsIgnoreCase("Up and Out")) {
			return BarrierSubType.UP_AND_OUT;
		} else if(type.equalsIgnoreCase("Down and In")) {
			return BarrierSubType.DOWN_AND_IN;
		} else if(type.equalsIgnoreCase("Down and Out")) {
			return BarrierSubType.DOWN_AND_OUT;
		} else if(type.equalsIgnoreCase("In")) {
			return BarrierSubType.IN;
		} else if(type.equalsIgnoreCase("Out")) {
			return BarrierSubType.OUT;
		} 
		return BarrierSubType.UP_AND_OUT;
	}
	
	/**
	 * Null, empty or all-whitespace text becomes "0D"; other text is upper-cased without trimming,
	 * so " 2y" becomes " 2Y".
	 */
	private String getDateDesc(String dateDesc) {
		return dateDesc != null && dateDesc.trim().length() != 0?dateDesc.toUpperCase():"0D";
	}
	
	/**
	 * Strips thousands separators before parsing, so "1,250,000" becomes 1250000.0; text that
	 * still fails to parse throws NumberFormatException and null throws NullPointerException.
	 */
	private Double getFormattedDouble(String value) {
		return Double.valueOf(value.replaceAll(",", ""));
	}
	
	/**
	 * Converts the repository's option style enum to the pricing enum; only AMERICAN maps to
	 * American, and every other value, null included, maps to European.
	 */
	private OptionStyle getOptionStyle(org.nordador.octane.trader.common.messages.repository.OptionStyle optionStyle) {
		return optionStyle == org.nordador.octane.trader.common.messages.repository.OptionStyle.AMERICAN?OptionStyle.American:OptionStyle.European;
	}

	/**
	 * Builds one message holding an ATM swaption grid and a caplet grid, each found by surface
	 * name and then loaded by the surface's id.
	 */
	@Override
	public VolatilityCurveMessage getVolatilityCurveMessage(String swaptionVols, String capletVols) {
		// A name with no surface gives null, and the getId call that follows then throws
		// NullPointerException.
		VolatilitySurfaceBase swap = repository.getVolatilitySurfaceByName(swaptionVols);
		VolatilitySurfaceBase cap = repository.getVolatilitySurfaceByName(capletVols);
		ATMSwaptionVolatilitySurfaceModel swapVolsModel = repository.loadATMVolatilitySurface(swap.getId());
		CapletVolatilitySurfaceModel capVolsModel = repository.loadCapletVolatilitySurface(cap.getId());	
		VolatilityCurveMessage volatilityCurveMessage = new VolatilityCurveMessage();
		ATMSwaptionVolatilitySurfaceMessage atmSwaptionVol = new ATMSwaptionVolatilitySurfaceMessage();
		Map<Integer,String> swapMaturityLabels = new TreeMap<Integer,String>();
		Map<Integer,String> optionMaturityLabels = new TreeMap<Integer,String>();
		// Stored cells carry grid coordinates: X=0 with Y>0 is a swap maturity header, Y=0 with
		// X>0 is an option maturity header, and (0,0) is ignored. The TreeMaps order labels by
		// index whatever order the cells arrive in.
		for(IRVolatilitySurfaceMarketDataModel model : swapVolsModel.getModelData()) {
			if(model.getX() == 0 && model.getY() != 0) {
				swapMaturityLabels.put(model.getY(), model.getValue());
			} else if(model.getX() != 0 && model.getY() == 0) {
				optionMaturityLabels.put(model.getX(), model.getValue());
			}
		}
		// Each dimension is the count of header entries, not the largest index. Cells left unset
		// stay 0.0. Rows are option maturities (X) and columns swap maturities (Y).
		double[][] volatilities = new double[optionMaturityLabels.size()][swapMaturityLabels.size()];
		// Data cells are 1-based, so (X=1,Y=1) lands in [0][0]. With headers "1M","3M" and
		// "1Y","5Y", a cell (2,1) holding "12.5" fills [1][0] with 12.5; an index above its header
		// count throws ArrayIndexOutOfBoundsException.
		for(IRVolatilitySurfaceMarketDataModel model : swapVolsModel.getModelData()) {
			if(model.getX() != 0 && model.getY() != 0) {
				volatilities[model.getX()-1][model.getY()-1] = getFormattedDouble(model.getValue());
			}
		}
		// values().toArray() returns Object[], and copying with String[].class gives the typed
		// array the message setter takes, in index order.
		atmSwaptionVol.setSwapMaturityLabels(Arrays.copyOf(swapMaturityLabels.values().toArray(), swapMaturityLabels.values().toArray().length, String[].class));
		atmSwaptionVol.setOptionMaturityLabels(Arrays.copyOf(optionMaturityLabels.values().toArray(), optionMaturityLabels.values().toArray().length, String[].class));
		atmSwaptionVol.setDataPoints(volatilities);
		volatilityCurveMessage.setAtmSwaptionVol(atmSwaptionVol);
		CapletVolatilitySurfaceMessage capVol = new CapletVolatilitySurfaceMessage();
		Map<Integer,String> maturityLabels = new TreeMap<Integer,String>();
		Map<Integer,Double> strikes = new TreeMap<Integer,Double>();
		// The caplet grid uses the same coordinates, but header-row values are numeric strikes
		// parsed with comma stripping, and header-column values are maturity labels.
		for(IRVolatilitySurfaceMarketDataModel model : capVolsModel.getModelData()) {
			if(model.getX() == 0 && model.getY() != 0) {
				strikes.put(model.getY(), getFormattedDouble(model.getValue()));
			} else if(model.getX() != 0 && model.getY() == 0) {
				maturityLabels.put(model.getX(), model.getValue());
			}
		}
		volatilities = new double[maturityLabels.size()][strikes.size()];
		// Reuses the volatilities variable for a new array, so the swaption grid already stored in
		// its message is left unchanged.
		for(IRVolatilitySurfaceMarketDataModel model : capVolsModel.getModelData()) {
			if(model.getX() != 0 && model.getY() != 0) {
				volatilities[model.getX()-1][model.getY()-1] = getFormattedDouble(model.getValue());
			}
		}
		capVol.setLabels(Arrays.copyOf(maturityLabels.values().toArray(), maturityLabels.values().toArray().length, String[].class));
		// Copies the boxed strikes into a Double[] and unboxes them into the double[] the message
		// expects, keeping index order.
		capVol.setStrikes(ArrayUtils.toPrimitive(Arrays.copyOf(strikes.values().toArray(), strikes.values().toArray().length, Double[].class)));
		capVol.setDataPoints(volatilities);
		volatilityCurveMessage.setCapVol(capVol);
		return volatilityCurveMessage;
	}

	/**
	 * Builds an FX volatility surface message from a stored surface laid out like the caplet grid:
	 * strikes along the top row, maturity labels down the first column.
	 */
	@Override
	public FxVolatilitySurfaceMessage getFxVolatilitySurfaceMessage(String fxVolsSurfaceName) {
		FxVolatilitySurfaceMessage fxVolsSurfaceMessage = new FxVolatilitySurfaceMessage();
		// Looks the surface up by name and loads it by id through the caplet loader, so an unknown
		// name throws NullPointerException at getId.
		VolatilitySurfaceBase fxVolsSurface = repository.getVolatilitySurfaceByName(fxVolsSurfaceName);
		CapletVolatilitySurfaceModel fxVolsModel = repository.loadCapletVolatilitySurface(fxVolsSurface.getId());	
		Map<Integer,String> maturityLabels = new TreeMap<Integer,String>();
		Map<Integer,Double> strikes = new TreeMap<Integer,Double>();
		for(IRVolatilitySurfaceMarketDataModel model : fxVolsModel.getModelData()) {
			if(model.getX() == 0 && model.getY() != 0) {
				strikes.put(model.getY(), getFormattedDouble(model.getValue()));
			} else if(model.getX() != 0 && model.getY() == 0) {
				maturityLabels.put(model.getX(), model.getValue());
			}
		}
		// Rows follow maturity labels and columns follow strikes; cells with no stored value stay
		// 0.0.
		double[][] volatilities = new double[maturityLabels.size()][strikes.size()];
		for(IRVolatilitySurfaceMarketDataModel model : fxVolsModel.getModelData()) {
			if(model.getX() != 0 && model.getY() != 0) {
				volatilities[model.getX()-1][model.getY()-1] = getFormattedDouble(model.getValue());
			}
		}
		fxVolsSurfaceMessage.setLabels(Arrays.copyOf(maturityLabels.values().toArray(), maturityLabels.values().toArray().length, String[].class));
		fxVolsSurfaceMessage.setStrikes(ArrayUtils.toPrimitive(Arrays.copyOf(strikes.values().toArray(), strikes.values().toArray().length, Double[].class)));
		fxVolsSurfaceMessage.setDataPoints(volatilities);
		return fxVolsSurfaceMessage;
	}
}
