/*
 * Bundles the inputs for pricing a bond: identification, dates, coupon schedule, curve and
 * calendar names, trade direction and model. Fields are set one at a time through setters, with no
 * validation or defaulting, so any field left unset stays null, zero or false. Several fields have
 * only setters, and underlying and notional are public, so they can also be written directly.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.types.BuyOrSell;
import org.nordador.octane.trader.common.types.DealType;
import org.nordador.octane.trader.common.types.DealTypeLabel;
import org.nordador.octane.trader.common.types.FrequencyUnitType;
import org.nordador.octane.trader.common.types.ModelType;
import org.nordador.octane.trader.common.types.PricingMode;
import org.nordador.octane.trader.common.types.YieldBasisPartType;
import org.joda.time.LocalDate;

/**
 * Pricing request for a bond, used for PricingInstrument.Bond in batch requests.
 */
public class BondOptionRequest extends RequestBase implements Serializable {

	private static final long serialVersionUID = -7040710482109102984L;
	
	
	private String dealId;
	
	private DealTypeLabel dealTypeLabel;
	
	private DealType tradeType;
	
	private ModelType modelType;
	
	/**
	 * A plain integer code; the class gives no meaning to its values.
	 */
	private int instrument;
	
	public String underlying;
		
	/**
	 * Being an int, notional is capped at 2,147,483,647, so a notional of 3,000,000,000 cannot be
	 * stored and would overflow if computed in int arithmetic.
	 */
	public int notional;
	
	/**
	 * Kept next to cleanPrice; the class does not derive either value from the other.
	 */
	private boolean dirtyPrice;
	
	private double cleanPrice;
	
	/**
	 * Joda LocalDate values carry a date with no time or zone, and nothing here checks that
	 * startDate precedes endDate or where valueDate and paymentDate fall.
	 */
	private LocalDate valueDate;
	
	private LocalDate startDate;
	
	private LocalDate endDate;
	
	private LocalDate paymentDate;
	
	private double coupon;
	
	/**
	 * A count read together with couponFrequencyUnit; neither is checked for zero or negative
	 * values.
	 */
	private int couponFrequency;
	
	private FrequencyUnitType couponFrequencyUnit;
	
	/**
	 * The curve and calendar are referenced by name strings rather than objects, so this request
	 * does not check that a named curve or calendar exists.
	 */
	private String domesticYieldCurve;
	
	private BuyOrSell buyOrSell;
	
	private YieldBasisPartType dayCountBasis;
	
	/**
	 * Kept separate from notional; both are int and the class does not relate them to each other.
	 */
	private int quantity;
	
	private String currency;
	
	private LocalDate todayDate;
	
	private String calendar;
	
	/**
	 * Left null unless set, like every other reference field here.
	 */
	private PricingMode pricingMode;
		
	public void setInstrument(int instrument) {
		this.instrument = instrument;
	}
	
	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}
	
	public void setNotional(int notional) {
		this.notional = notional;
	}
	
	public void setDirtyPrice(boolean dirtyPrice) {
		this.dirtyPrice = dirtyPrice;
	}
	
	public void setCleanPrice(double cleanPrice) {
		this.cleanPrice = cleanPrice;
	}
	
	public void setValueDate(LocalDate valueDate) {
		this.valueDate = valueDate;
	}
	
	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}
	
	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}
	
	public void setCoupon(double coupon) {
		this.coupon = coupon;
	}
	
	public void setCouponFrequency(int couponFrequency) {
		this.couponFrequency = couponFrequency;
	}
	
	public void setCouponFrequencyUnit(FrequencyUnitType couponFrequencyUnit) {
		this.couponFrequencyUnit = couponFrequencyUnit;
	}
	
	public void setDomesticYieldCurve(String domesticYieldCurve) {
		this.domesticYieldCurve = domesticYieldCurve;
	}
	
	public void setBuyOrSell(BuyOrSell buyOrSell) {
		this.buyOrSell = buyOrSell;
	}
	
	public void setDayCountBasis(YieldBasisPartType dayCountBasis) {
		this.dayCountBasis = dayCountBasis;
	}

	public DealTypeLabel getDealTypeLabel() {
		return dealTypeLabel;
	}

	public void setDealTypeLabel(DealTypeLabel dealTypeLabel) {
		this.dealTypeLabel = dealTypeLabel;
	}

	public DealType getTradeType() {
		return tradeType;
	}

	public void setTradeType(DealType tradeType) {
		this.tradeType = tradeType;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public ModelType getModelType() {
		return modelType;
	}

	public void setModelType(ModelType modelType) {
		this.modelType = modelType;
	}

	public LocalDate getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(LocalDate paymentDate) {
		this.paymentDate = paymentDate;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public LocalDate getTodayDate() {
		return todayDate;
	}

	public void setTodayDate(LocalDate todayDate) {
		this.todayDate = todayDate;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	public BuyOrSell getBuyOrSell() {
		return buyOrSell;
	}

	public double getCoupon() {
		return coupon;
	}

	public String getDealId() {
		return dealId;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public PricingMode getPricingMode() {
		return pricingMode;
	}

	public void setPricingMode(PricingMode pricingMode) {
		this.pricingMode = pricingMode;
	}

	/**
	 * Returns the public field, which callers may also read or assign directly.
	 */
	public String getUnderlying() {
		return underlying;
	}


	
}
