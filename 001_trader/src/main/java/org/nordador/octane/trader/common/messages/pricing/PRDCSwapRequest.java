package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.types.CallOrPut;
import org.nordador.octane.trader.common.types.ModelType;
import org.nordador.octane.trader.common.utility.SystemUtils;
import org.joda.time.LocalDate;

/**
 * Carries the same leg, date and schedule fields as InterestRateSwapRequest without extending it,
 * and adds option, currency and FX data. It has no single interest rate or currency field; rates
 * are split into domestic and foreign.
 */
public class PRDCSwapRequest extends RequestBase implements Serializable {
	/**
	 * Changing this value makes previously serialized requests fail to deserialize. Keep it when
	 * fields change compatibly.
	 */
	private static final long serialVersionUID = 7542518555059022705L;
	/**
	 * Legs are created at declaration, so they are non-null unless a setter passes null. toString
	 * dereferences both.
	 */
	private InterestRateSwapRequest.Leg fixedLeg = new InterestRateSwapRequest.Leg();
	private InterestRateSwapRequest.Leg floatingLeg = new InterestRateSwapRequest.Leg();
	private LocalDate todayDate;
	private String calendar;
	private double notional;
	private String maturityLabel;
	private String start;
	private LocalDate maturityDate;
	private double floatRateSpread;
	private ModelType modelType;
	private double volatility;
	private CallOrPut callPut;
	private double strike;
	private String optionMaturityLabel;
	/**
	 * Defaults to 0 when never set.
	 */
	private int quality;
	private String foreignCurrency;
	private String couponCurrency;
	private String fundingCurrency;
	private double domesticInterestRate;
	private double foreignInterestRate;
	private double cap;
	private double floor;
	private double redemption;
	private LocalDate couponEndDate;
	private double fxSpot;
	private double couponIntroRate;
	/**
	 * These fields have package access, so classes in this package can read and write them without
	 * the setters. They are still serialized, and the booleans default to false.
	 */
	boolean adjustLastCoupon;
	boolean hasOption;
	boolean hasIntroPeriod;
	/**
	 * Periods are kept as plain strings; nothing here parses or checks them.
	 */
	String callNoticePeriod;
	String callPeriod;
	boolean hasNotionalEx;
	/**
	 * @return the volatility
	 */
	public double getVolatility() {
		return volatility;
	}
	/**
	 * @param volatility the volatility to set
	 */
	public void setVolatility(double volatility) {
		this.volatility = volatility;
	}
	/**
	 * @return the callPut
	 */
	public CallOrPut getCallPut() {
		return callPut;
	}
	/**
	 * @param callPut the callPut to set
	 */
	public void setCallPut(CallOrPut callPut) {
		this.callPut = callPut;
	}
	/**
	 * @return the strike
	 */
	public double getStrike() {
		return strike;
	}
	/**
	 * @param strike the strike to set
	 */
	public void setStrike(double strike) {
		this.strike = strike;
	}
	/**
	 * @return the optionMaturityLabel
	 */
	public String getOptionMaturityLabel() {
		return optionMaturityLabel;
	}
	/**
	 * @param optionMaturityLabel the optionMaturityLabel to set
	 */
	public void setOptionMaturityLabel(String optionMaturityLabel) {
		this.optionMaturityLabel = optionMaturityLabel;
	}
	/**
	 * @return the quality
	 */
	public int getQuality() {
		return quality;
	}
	/**
	 * @param quality the quality to set
	 */
	public void setQuality(int quality) {
		this.quality = quality;
	}
	/**
	 * @return the foreignCurrency
	 */
	public String getForeignCurrency() {
		return foreignCurrency;
	}
	/**
	 * @param foreignCurrency the foreignCurrency to set
	 */
	public void setForeignCurrency(String foreignCurrency) {
		this.foreignCurrency = foreignCurrency;
	}
	/**
	 * @return the couponCurrency
	 */
	public String getCouponCurrency() {
		return couponCurrency;
	}
	/**
	 * @param couponCurrency the couponCurrency to set
	 */
	public void setCouponCurrency(String couponCurrency) {
		this.couponCurrency = couponCurrency;
	}
	/**
	 * @return the fundingCurrency
	 */
	public String getFundingCurrency() {
		return fundingCurrency;
	}
	/**
	 * @param fundingCurrency the fundingCurrency to set
	 */
	public void setFundingCurrency(String fundingCurrency) {
		this.fundingCurrency = fundingCurrency;
	}
	/**
	 * @return the domesticInterestRate
	 */
	public double getDomesticInterestRate() {
		return domesticInterestRate;
	}
	/**
	 * @param domesticInterestRate the domesticInterestRate to set
	 */
	public void setDomesticInterestRate(double domesticInterestRate) {
		this.domesticInterestRate = domesticInterestRate;
	}
	/**
	 * @return the foreignInterestRate
	 */
	public double getForeignInterestRate() {
		return foreignInterestRate;
	}
	/**
	 * @param foreignInterestRate the foreignInterestRate to set
	 */
	public void setForeignInterestRate(double foreignInterestRate) {
		this.foreignInterestRate = foreignInterestRate;
	}
	
	/**
	 * @return the cap
	 */
	public double getCap() {
		return cap;
	}
	/**
	 * @param cap the cap to set
	 */
	public void setCap(double cap) {
		this.cap = cap;
	}
	/**
	 * @return the floor
	 */
	public double getFloor() {
		return floor;
	}
	/**
	 * @param floor the floor to set
	 */
	public void setFloor(double floor) {
		this.floor = floor;
	}
	
	/**
	 * @return the couponIntroRate
	 */
	public double getCouponIntroRate() {
		return couponIntroRate;
	}
	/**
	 * @param couponIntroRate the couponIntroRate to set
	 */
	public void setCouponIntroRate(double couponIntroRate) {
		this.couponIntroRate = couponIntroRate;
	}
	public double getRedemption() {
		return redemption;
	}
	public void setRedemption(double redemption) {
		this.redemption = redemption;
	}
	/**
	 * @return the couponEndDate
	 */
	public LocalDate getCouponEndDate() {
		return couponEndDate;
	}
	/**
	 * @param couponEndDate the couponEndDate to set
	 */
	public void setCouponEndDate(LocalDate couponEndDate) {
		this.couponEndDate = couponEndDate;
	}
	/**
	 * @return the fxSpot
	 */
	public double getFxSpot() {
		return fxSpot;
	}
	/**
	 * @param fxSpot the fxSpot to set
	 */
	public void setFxSpot(double fxSpot) {
		this.fxSpot = fxSpot;
	}
	/**
	 * @return the fixedLeg
	 */
	public InterestRateSwapRequest.Leg getFixedLeg() {
		// Returns the stored Leg itself, so edits through it change this request.
		return fixedLeg;
	}
	/**
	 * @param fixedLeg the fixedLeg to set
	 */
	public void setFixedLeg(InterestRateSwapRequest.Leg fixedLeg) {
		// Stores the given reference. A Leg passed to another request as well is shared by both,
		// and passing null breaks toString.
		this.fixedLeg = fixedLeg;
	}
	/**
	 * @return the floatingLeg
	 */
	public InterestRateSwapRequest.Leg getFloatingLeg() {
		return floatingLeg;
	}
	/**
	 * @param floatingLeg the floatingLeg to set
	 */
	public void setFloatingLeg(InterestRateSwapRequest.Leg floatingLeg) {
		this.floatingLeg = floatingLeg;
	}
	/**
	 * @return the todayDate
	 */
	public LocalDate getTodayDate() {
		return todayDate;
	}
	/**
	 * @param todayDate the todayDate to set
	 */
	public void setTodayDate(LocalDate todayDate) {
		this.todayDate = todayDate;
	}
	/**
	 * @return the calendar
	 */
	public String getCalendar() {
		return calendar;
	}
	/**
	 * @param calendar the calendar to set
	 */
	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}
	/**
	 * @return the notional
	 */
	public double getNotional() {
		return notional;
	}
	/**
	 * @param notional the notional to set
	 */
	public void setNotional(double notional) {
		this.notional = notional;
	}
	/**
	 * @return the maturityLabel
	 */
	public String getMaturityLabel() {
		return maturityLabel;
	}
	/**
	 * @param maturityLabel the maturityLabel to set
	 */
	public void setMaturityLabel(String maturityLabel) {
		this.maturityLabel = maturityLabel;
	}
	/**
	 * @return the start
	 */
	public String getStart() {
		return start;
	}
	/**
	 * @param start the start to set
	 */
	public void setStart(String start) {
		this.start = start;
	}
	/**
	 * @return the maturityDate
	 */
	public LocalDate getMaturityDate() {
		return maturityDate;
	}
	/**
	 * @param maturityDate the maturityDate to set
	 */
	public void setMaturityDate(LocalDate maturityDate) {
		this.maturityDate = maturityDate;
	}
	/**
	 * @return the floatRateSpread
	 */
	public double getFloatRateSpread() {
		return floatRateSpread;
	}
	/**
	 * @param floatRateSpread the floatRateSpread to set
	 */
	public void setFloatRateSpread(double floatRateSpread) {
		this.floatRateSpread = floatRateSpread;
	}
	/**
	 * @return the modelType
	 */
	public ModelType getModelType() {
		return modelType;
	}
	/**
	 * @param modelType the modelType to set
	 */
	public void setModelType(ModelType modelType) {
		this.modelType = modelType;
	}
	
	/**
	 * @return the adjustLastCoupon
	 */
	public boolean isAdjustLastCoupon() {
		return adjustLastCoupon;
	}
	/**
	 * @param adjustLastCoupon the adjustLastCoupon to set
	 */
	public void setAdjustLastCoupon(boolean adjustLastCoupon) {
		this.adjustLastCoupon = adjustLastCoupon;
	}
	
	/**
	 * @return the hasOption
	 */
	public boolean isHasOption() {
		return hasOption;
	}
	/**
	 * @param hasOption the hasOption to set
	 */
	public void setHasOption(boolean hasOption) {
		this.hasOption = hasOption;
	}
	/**
	 * @return the hasIntroPeriod
	 */
	public boolean isHasIntroPeriod() {
		return hasIntroPeriod;
	}
	/**
	 * @param hasIntroPeriod the hasIntroPeriod to set
	 */
	public void setHasIntroPeriod(boolean hasIntroPeriod) {
		this.hasIntroPeriod = hasIntroPeriod;
	}
	/**
	 * @return the callNoticePeriod
	 */
	public String getCallNoticePeriod() {
		return callNoticePeriod;
	}
	/**
	 * @param callNoticePeriod the callNoticePeriod to set
	 */
	public void setCallNoticePeriod(String callNoticePeriod) {
		this.callNoticePeriod = callNoticePeriod;
	}
	/**
	 * @return the callPeriod
	 */
	public String getCallPeriod() {
		return callPeriod;
	}
	/**
	 * @param callPeriod the callPeriod to set
	 */
	public void setCallPeriod(String callPeriod) {
		this.callPeriod = callPeriod;
	}
	/**
	 * @return the hasNotionalEx
	 */
	public boolean isHasNotionalEx() {
		return hasNotionalEx;
	}
	/**
	 * @param hasNotionalEx the hasNotionalEx to set
	 */
	public void setHasNotionalEx(boolean hasNotionalEx) {
		this.hasNotionalEx = hasNotionalEx;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Labels are shortened, so log searches must use these labels, e.g. "fixedLeg-BasisDen",
		// rather than the field names.
		sb.append("fixedLeg-FreqUnit: ").append(fixedLeg.getFrequencyUnit()).append(SystemUtils.newline);
		sb.append("fixedLeg-Frequency: ").append(fixedLeg.getFrequency()).append(SystemUtils.newline);
		sb.append("fixedLeg-StartDelay: ").append(fixedLeg.getStartDelayLabel()).append(SystemUtils.newline);
		sb.append("fixedLeg-BusinessDayConvention: ").append(fixedLeg.getBusinessDayConvention()).append(SystemUtils.newline);
		sb.append("fixedLeg-BasisDen: ").append(fixedLeg.getYieldBasisDenominator()).append(SystemUtils.newline);
		sb.append("fixedLeg-BasisNum: ").append(fixedLeg.getYieldBasisNumerator()).append(SystemUtils.newline);
		sb.append("floatingLeg-FreqUnit: ").append(floatingLeg.getFrequencyUnit()).append(SystemUtils.newline);
		sb.append("floatingLeg-Frequency: ").append(floatingLeg.getFrequency()).append(SystemUtils.newline);
		sb.append("floatingLeg-StartDelay: ").append(floatingLeg.getStartDelayLabel()).append(SystemUtils.newline);
		sb.append("floatingLeg-BusinessDayConvention: ").append(floatingLeg.getBusinessDayConvention()).append(SystemUtils.newline);
		sb.append("floatingLeg-BasisDen: ").append(floatingLeg.getYieldBasisDenominator()).append(SystemUtils.newline);
		sb.append("floatingLeg-BasisNum: ").append(floatingLeg.getYieldBasisNumerator()).append(SystemUtils.newline);
		sb.append("todayDate: ").append(todayDate).append(SystemUtils.newline);
		sb.append("calendar: ").append(calendar).append(SystemUtils.newline);
		sb.append("notional: ").append(notional).append(SystemUtils.newline);
		sb.append("couponIntroRate: ").append(couponIntroRate).append(SystemUtils.newline);
		sb.append("maturityLabel: ").append(maturityLabel).append(SystemUtils.newline);
		sb.append("start: ").append(start).append(SystemUtils.newline);
		sb.append("maturityDate: ").append(maturityDate).append(SystemUtils.newline);
		sb.append("floatRateSpread: ").append(floatRateSpread).append(SystemUtils.newline);
		sb.append("modelType: ").append(modelType).append(SystemUtils.newline);
		sb.append("optionMaturityLabel: ").append(optionMaturityLabel).append(SystemUtils.newline);
		sb.append("volatility: ").append(volatility).append(SystemUtils.newline);
		sb.append("callPut: ").append(callPut).append(SystemUtils.newline);
		sb.append("strike: ").append(strike).append(SystemUtils.newline);
		sb.append("domesticInterestRate: ").append(domesticInterestRate).append(SystemUtils.newline);
		sb.append("foreignInterestRate: ").append(foreignInterestRate).append(SystemUtils.newline);
		sb.append("couponIntroRate: ").append(getCouponIntroRate()).append(SystemUtils.newline);
		sb.append("couponEndDate: ").append(couponEndDate).append(SystemUtils.newline);
		sb.append("foreignCurrency: ").append(foreignCurrency).append(SystemUtils.newline);
		sb.append("fundingCurrency: ").append(fundingCurrency).append(SystemUtils.newline);
		sb.append("couponCurrency: ").append(couponCurrency).append(SystemUtils.newline);
		sb.append("fxSpot: ").append(fxSpot).append(SystemUtils.newline);
		sb.append("cap: ").append(cap).append(SystemUtils.newline);
		sb.append("floor: ").append(floor).append(SystemUtils.newline);
		sb.append("adjustLastCoupon: ").append(adjustLastCoupon).append(SystemUtils.newline);
		sb.append("hasOption: ").append(hasOption).append(SystemUtils.newline);
		sb.append("hasIntroPeriod: ").append(hasIntroPeriod).append(SystemUtils.newline);
		sb.append("callNoticePeriod: ").append(callNoticePeriod).append(SystemUtils.newline);
		sb.append("callPeriod: ").append(callPeriod).append(SystemUtils.newline);
		// Labelled "notionalEx" rather than hasNotionalEx.
		sb.append("notionalEx: ").append(hasNotionalEx).append(SystemUtils.newline);
		
		return sb.toString();
	}
	
}
