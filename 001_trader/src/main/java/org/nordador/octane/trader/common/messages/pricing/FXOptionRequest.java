/*
 * Carries everything needed to price one FX option as a plain mutable bean: the trade terms (call
 * or put, deal type and label, barrier kind and levels, notional, spot, strike, currency pair),
 * market inputs held by name (calendar and two yield curves) plus one at-the-money volatility, a
 * set of trade dates, premium details, and routing values such as portfolio, trade id and pricing
 * mode. Each value has its own getter and setter, and there are no checks or derived values, so a
 * caller must set every field the pricer needs before sending. It extends RequestBase and is
 * Serializable so it can travel as a message. toString renders a fixed subset of the fields, one
 * per line, for logging.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.types.BarrierSubType;
import org.nordador.octane.trader.common.types.BarrierType;
import org.nordador.octane.trader.common.types.BuyOrSell;
import org.nordador.octane.trader.common.types.CallOrPut;
import org.nordador.octane.trader.common.types.DealType;
import org.nordador.octane.trader.common.types.DealTypeLabel;
import org.nordador.octane.trader.common.types.ModelType;
import org.nordador.octane.trader.common.types.OptionStyle;
import org.nordador.octane.trader.common.types.PricingMode;
import org.nordador.octane.trader.common.utility.SystemUtils;
import org.joda.time.LocalDate;

public class FXOptionRequest extends RequestBase implements Serializable
{

	/**
	 * Fixed stream version. Payloads written before a field was added still deserialize, with the
	 * new field left at 0, false or null. Changing a field's type makes older payloads fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 7398934028409068448L;

	/**
	 * The three trade classifiers are independent; nothing checks that the call or put, the deal
	 * type and the label agree.
	 */
	private CallOrPut callOrPut;
	private DealType tradeType;
	private DealTypeLabel dealTypeLabel;

	private BarrierType barrierType;
	private BarrierSubType barrierSubType;

	/**
	 * Notional, spot and strike are raw doubles with no unit or sign checks, so an unset value
	 * reads as 0.0 and cannot be told apart from a real zero.
	 */
	private double notional;
	private double spot;
	private double strike;
	/**
	 * Single barrier level used with barrierType and barrierSubType. Double-barrier levels sit in
	 * barrierUp and barrierDown instead, and nothing links the two sets.
	 */
	private double barrier;
	private String baseCurrency;
	private String quoteCurrency;
	/**
	 * Barrier window dates stay null until set, and toString prints them as null in that case.
	 */
	private LocalDate BarStartDate;
	private LocalDate BarEndDate;

	/**
	 * Calendar and both curves are held as names only; this class neither checks nor resolves
	 * them.
	 */
	private String calendar;
	private String baseYieldCurve;
	private String quoteYieldCurve;
	/**
	 * A single volatility number rather than a surface, stored as given.
	 */
	private double ATMVol;

	/**
	 * Six dates stored side by side with no ordering enforced; for example, an expiry before the
	 * start date is accepted.
	 */
	private LocalDate valuationDate;
	private LocalDate todayDate;
	private LocalDate spotDate;
	private LocalDate startDate;
	private LocalDate expiryDate;
	private LocalDate settlementDate;

	private OptionStyle optionStyle;

	/**
	 * All five barrier and rebate values default to 0.0, so an unset double barrier reads as two
	 * levels at zero.
	 */
	private double barrierUp; // for Double Barrier Options
	private double barrierDown;
	private double rebateUp;
	private double rebateDown;
	private double rebate;

	/**
	 * Amount, currency and date of the premium are independent; premCcy is not compared with the
	 * base or quote currency.
	 */
	private double premAmount;
	private String premCcy;
	private LocalDate premDate; // Premium Payment Date

	private BuyOrSell buySell;

	/**
	 * An int id that is 0 until set, the same as a genuine id of 0.
	 */
	private int tradeId;
	/**
	 * The only field with an initializer. Requests default to SYNC, and passing null to
	 * setPricingMode replaces that default with null.
	 */
	private PricingMode pricingMode = PricingMode.SYNC;
	private String portfolio;

	/**
	 * Quantity and its currency are separate from notional and the currency pair, and nothing
	 * keeps them consistent.
	 */
	private double quantity;
	private String quantityCCY;
	/**
	 * Null unless a caller sets it, like the other enum fields.
	 */
	private ModelType modelType;
	public double getQuantity() {
		return quantity;
	}
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
	public String getQuantityCCY() {
		return quantityCCY;
	}
	public void setQuantityCCY(String quantityCCY) {
		this.quantityCCY = quantityCCY;
	}

	public OptionStyle getOptionStyle()
	{
		return optionStyle;
	}

	public void setOptionStyle(OptionStyle optionStyle)
	{
		this.optionStyle = optionStyle;
	}

	public CallOrPut getCallOrPut()
	{
		return callOrPut;
	}

	public void setCallOrPut(CallOrPut callOrPut)
	{
		this.callOrPut = callOrPut;
	}

	public DealType getTradeType()
	{
		return tradeType;
	}

	public void setTradeType(DealType tradeType)
	{
		this.tradeType = tradeType;
	}

	public BarrierSubType getBarrierSubType()
	{
		return barrierSubType;
	}

	public void setBarrierSubType(BarrierSubType barrierSubType)
	{
		this.barrierSubType = barrierSubType;
	}

	public void setNotional(double notional)
	{
		this.notional = notional;
	}

	public void setSpot(double spot)
	{
		this.spot = spot;
	}

	public void setStrike(double strike)
	{
		this.strike = strike;
	}

	public void setBarrier(double barrier)
	{
		this.barrier = barrier;
	}

	public void setBaseCurrency(String baseCurrency)
	{
		this.baseCurrency = baseCurrency;
	}

	public void setQuoteCurrency(String quoteCurrency)
	{
		this.quoteCurrency = quoteCurrency;
	}

	public double getNotional()
	{
		return notional;
	}

	public double getSpot()
	{
		return spot;
	}

	public double getStrike()
	{
		return strike;
	}

	public double getBarrier()
	{
		return barrier;
	}

	public String getBaseCurrency()
	{
		return baseCurrency;
	}

	public String getQuoteCurrency()
	{
		return quoteCurrency;
	}

	public String getCalendar()
	{
		return calendar;
	}

	public void setCalendar(String calendar)
	{
		this.calendar = calendar;
	}

	public LocalDate getBarStartDate()
	{
		return BarStartDate;
	}

	public void setBarStartDate(LocalDate barStartDate)
	{
		BarStartDate = barStartDate;
	}

	public LocalDate getBarEndDate()
	{
		return BarEndDate;
	}

	public void setBarEndDate(LocalDate barEndDate)
	{
		BarEndDate = barEndDate;
	}

	public String getBaseYieldCurve()
	{
		return baseYieldCurve;
	}

	public void setBaseYieldCurve(String baseYieldCurve)
	{
		this.baseYieldCurve = baseYieldCurve;
	}

	public String getQuoteYieldCurve()
	{
		return quoteYieldCurve;
	}

	public void setQuoteYieldCurve(String quoteYieldCurve)
	{
		this.quoteYieldCurve = quoteYieldCurve;
	}

	public double getATMVol()
	{
		return ATMVol;
	}

	public void setATMVol(double aTMVol)
	{
		ATMVol = aTMVol;
	}

	public DealTypeLabel getDealTypeLabel()
	{
		return dealTypeLabel;
	}

	public void setDealTypeLabel(DealTypeLabel dealTypeLabel)
	{
		this.dealTypeLabel = dealTypeLabel;
	}

	public BarrierType getBarrierType()
	{
		return barrierType;
	}

	public void setBarrierType(BarrierType barrierType)
	{
		this.barrierType = barrierType;
	}

	public LocalDate getTodayDate()
	{
		return todayDate;
	}

	public void setTodayDate(LocalDate todayDate)
	{
		this.todayDate = todayDate;
	}

	public LocalDate getSpotDate()
	{
		return spotDate;
	}

	public void setSpotDate(LocalDate spotDate)
	{
		this.spotDate = spotDate;
	}

	public LocalDate getExpiryDate()
	{
		return expiryDate;
	}

	public void setExpiryDate(LocalDate expiryDate)
	{
		this.expiryDate = expiryDate;
	}

	public LocalDate getSettlementDate()
	{
		return settlementDate;
	}

	public void setSettlementDate(LocalDate settlementDate)
	{
		this.settlementDate = settlementDate;
	}

	public ModelType getModelType()
	{
		return modelType;
	}

	public void setModelType(ModelType modelType)
	{
		this.modelType = modelType;
	}


	public double getBarrierUp()
	{
		return barrierUp;
	}


	public void setBarrierUp(double barrierUp)
	{
		this.barrierUp = barrierUp;
	}


	public double getBarrierDown()
	{
		return barrierDown;
	}


	public void setBarrierDown(double barrierDown)
	{
		this.barrierDown = barrierDown;
	}


	public double getRebateUp()
	{
		return rebateUp;
	}


	public void setRebateUp(double rebateUp)
	{
		this.rebateUp = rebateUp;
	}


	public double getRebateDown()
	{
		return rebateDown;
	}


	public void setRebateDown(double rebateDown)
	{
		this.rebateDown = rebateDown;
	}


	public double getRebate()
	{
		return rebate;
	}


	public void setRebate(double rebate)
	{
		this.rebate = rebate;
	}


	public int getTradeId()
	{
		return tradeId;
	}


	public void setTradeId(int tradeId)
	{
		this.tradeId = tradeId;
	}


	/**
	 * Prints 27 labelled values, each ended by SystemUtils.newline, running from callOrPut through
	 * rebate in declaration order. Null references print as "null", and doubles use Java's default
	 * form, so a notional of 10000000 appears as "Notional: 1.0E7". Some labels differ from the
	 * field names: tradeType prints as "DealType". The premium fields, buySell, tradeId,
	 * pricingMode, portfolio, quantity, modelType, valuationDate and startDate are not printed, so
	 * a field appears in logs only if a line is added here.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CallOrPut: ").append(callOrPut).append(SystemUtils.newline);
		sb.append("DealType: ").append(tradeType).append(SystemUtils.newline);
		sb.append("DealTypeLabel: ").append(dealTypeLabel).append(SystemUtils.newline);
		sb.append("BarrierType: ").append(barrierType).append(SystemUtils.newline);
		sb.append("BarrierSubType: ").append(barrierSubType).append(SystemUtils.newline);
		sb.append("Notional: ").append(notional).append(SystemUtils.newline);
		sb.append("spot: ").append(spot).append(SystemUtils.newline);
		sb.append("strike: ").append(strike).append(SystemUtils.newline);
		sb.append("barrier: ").append(barrier).append(SystemUtils.newline);
		sb.append("baseCurrency: ").append(baseCurrency).append(SystemUtils.newline);
		sb.append("quoteCurrency: ").append(quoteCurrency).append(SystemUtils.newline);
		sb.append("BarStartDate: ").append(BarStartDate).append(SystemUtils.newline);
		sb.append("BarEndDate: ").append(BarEndDate).append(SystemUtils.newline);
		sb.append("calendar: ").append(calendar).append(SystemUtils.newline);
		sb.append("baseYieldCurve: ").append(baseYieldCurve).append(SystemUtils.newline);
		sb.append("quoteYieldCurve: ").append(quoteYieldCurve).append(SystemUtils.newline);
		sb.append("ATMVol: ").append(ATMVol).append(SystemUtils.newline);
		sb.append("todayDate: ").append(todayDate).append(SystemUtils.newline);
		sb.append("spotDate: ").append(spotDate).append(SystemUtils.newline);
		sb.append("expiryDate: ").append(expiryDate).append(SystemUtils.newline);
		sb.append("settlementDate: ").append(settlementDate).append(SystemUtils.newline);
		sb.append("optionStyle: ").append(optionStyle).append(SystemUtils.newline);
		sb.append("barrier Up: ").append(barrierUp).append(SystemUtils.newline);
		sb.append("barrier Down: ").append(barrierDown).append(SystemUtils.newline);
		sb.append("barrier rebate Up: ").append(rebateUp).append(SystemUtils.newline);
		sb.append("barrier rebate Down: ").append(rebateDown).append(SystemUtils.newline);
		sb.append("rebate: ").append(rebate).append(SystemUtils.newline);
		return sb.toString();
	}

	public double getPremAmount() {
		return premAmount;
	}

	public void setPremAmount(double premAmount) {
		this.premAmount = premAmount;
	}

	public String getPremCcy() {
		return premCcy;
	}

	public void setPremCcy(String premCcy) {
		this.premCcy = premCcy;
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}

	public LocalDate getPremDate() {
		return premDate;
	}

	public void setPremDate(LocalDate premDate) {
		this.premDate = premDate;
	}

	public BuyOrSell getBuySell() {
		return buySell;
	}

	public void setBuySell(BuyOrSell buySell) {
		this.buySell = buySell;
	}

	public LocalDate getValuationDate() {
		return valuationDate;
	}

	public void setValuationDate(LocalDate valuationDate) {
		this.valuationDate = valuationDate;
	}

	public String getPortfolio() {
		return portfolio;
	}

	public void setPortfolio(String portfolio) {
		this.portfolio = portfolio;
	}

	public PricingMode getPricingMode() {
		return pricingMode;
	}

	public void setPricingMode(PricingMode pricingMode) {
		this.pricingMode = pricingMode;
	}
}
