/*
 * A serializable pricing request for an interest rate swap. It holds a fixed Leg and a floating
 * Leg, each with its own schedule settings, plus trade-level fields such as dates, notional,
 * rates, currency and model type. Callers fill it through setters, either on the legs returned by
 * the getters or by replacing whole legs. toString then writes every field as one labelled line.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.types.BusinessDayConvention;
import org.nordador.octane.trader.common.types.FrequencyUnitType;
import org.nordador.octane.trader.common.types.ModelType;
import org.nordador.octane.trader.common.types.YieldBasisPartType;
import org.nordador.octane.trader.common.utility.SystemUtils;
import org.joda.time.LocalDate;

/**
 * pricer request class. contains data needed to price the instrument
 *
 */
public class InterestRateSwapRequest extends RequestBase implements Serializable {

	/**
	 * Fixed stream identifier, so serialized requests stay readable while the class changes
	 * compatibly; changing it makes older serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 9088819360427672129L;
	/**
	 * Per-leg schedule settings; PRDCSwapRequest in the same package reuses this nested class for
	 * its own two legs.
	 */
	public static class Leg implements Serializable {
		private static final long serialVersionUID = 1802770085349743133L;
		private FrequencyUnitType frequency;
		private YieldBasisPartType yieldBasisNumerator;
		private YieldBasisPartType yieldBasisDenominator;
		/**
		 * A primitive int, so it reads 0 until set, while the other Leg fields read null.
		 */
		private int frequencyUnit;
		private BusinessDayConvention businessDayConvention;
		/**
		 * Kept as text and passed through unparsed; toString prints it verbatim.
		 */
		private String startDelayLabel;

		/**
		 * @return the frequency
		 */
		public FrequencyUnitType getFrequency() {
			return frequency;
		}
		/**
		 * @param frequency the frequency to set
		 */
		public void setFrequency(FrequencyUnitType frequency) {
			this.frequency = frequency;
		}
	
		/**
		 * @return the yieldBasisNumerator
		 */
		public YieldBasisPartType getYieldBasisNumerator() {
			return yieldBasisNumerator;
		}
		/**
		 * @param yieldBasisNumerator the yieldBasisNumerator to set
		 */
		public void setYieldBasisNumerator(YieldBasisPartType yieldBasisNumerator) {
			this.yieldBasisNumerator = yieldBasisNumerator;
		}
		/**
		 * @return the yieldBasisDenominator
		 */
		public YieldBasisPartType getYieldBasisDenominator() {
			return yieldBasisDenominator;
		}
		/**
		 * @param yieldBasisDenominator the yieldBasisDenominator to set
		 */
		public void setYieldBasisDenominator(YieldBasisPartType yieldBasisDenominator) {
			this.yieldBasisDenominator = yieldBasisDenominator;
		}
		/**
		 * @return the frequencyUnit
		 */
		public int getFrequencyUnit() {
			return frequencyUnit;
		}
		/**
		 * @param frequencyUnit the frequencyUnit to set
		 */
		public void setFrequencyUnit(int frequencyUnit) {
			this.frequencyUnit = frequencyUnit;
		}
		/**
		 * @return the businessDayConvention
		 */
		public BusinessDayConvention getBusinessDayConvention() {
			return businessDayConvention;
		}
		/**
		 * @param businessDayConvention the businessDayConvention to set
		 */
		public void setBusinessDayConvention(BusinessDayConvention businessDayConvention) {
			this.businessDayConvention = businessDayConvention;
		}

		/**
		 * @return the startDelayLabel
		 */
		public String getStartDelayLabel() {
			return startDelayLabel;
		}

		/**
		 * @param startDelayLabel the startDelayLabel to set
		 */
		public void setStartDelayLabel(String startDelayLabel) {
			this.startDelayLabel = startDelayLabel;
		}
	}

	/**
	 * Both legs are created by the constructor. Callers can therefore configure them in place
	 * through the getters without calling the leg setters first.
	 */
	private Leg fixedLeg;
	private Leg floatingLeg;
	private LocalDate todayDate;
	private String calendar;
	/**
	 * The doubles default to 0.0, so an unset notional or rate cannot be told apart from an
	 * explicit zero.
	 */
	private double notional;
	private double interestRate;
	private String currency;
	/**
	 * The label and maturityDate below are stored independently; nothing in this class checks that
	 * they agree.
	 */
	private String maturityLabel;
	private String start;
	private LocalDate maturityDate;
	private double floatRateSpread;
	private ModelType modelType;
	public ModelType getModelType() {
		return modelType;
	}

	public void setModelType(ModelType modelType) {
		this.modelType = modelType;
	}

	/**
	 * Allocating both legs here keeps getFixedLeg() and getFloatingLeg() non-null for a new
	 * request, which toString depends on.
	 */
	public InterestRateSwapRequest() {
		fixedLeg = new Leg();
		floatingLeg = new Leg();
	}
	
	/**
	 * @return the fixedLeg
	 */
	public Leg getFixedLeg() {
		// Returns the live Leg rather than a copy, so any change made through it alters this
		// request directly.
		return fixedLeg;
	}

	/**
	 * @return the floatingLeg
	 */
	public Leg getFloatingLeg() {
		return floatingLeg;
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
	 * @return the interestRate
	 */
	public double getInterestRate() {
		return interestRate;
	}

	/**
	 * @param interestRate the interestRate to set
	 */
	public void setInterestRate(double interestRate) {
		this.interestRate = interestRate;
	}

	/**
	 * @param fixedLeg the fixedLeg to set
	 */
	public void setFixedLeg(Leg fixedLeg) {
		// Stores the caller's Leg by reference, so the caller and this request share it
		// afterwards. A null is stored as given, and toString then throws NullPointerException on
		// its first leg read.
		this.fixedLeg = fixedLeg;
	}

	/**
	 * @param floatingLeg the floatingLeg to set
	 */
	public void setFloatingLeg(Leg floatingLeg) {
		this.floatingLeg = floatingLeg;
	}

	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getMaturityLabel() {
		return maturityLabel;
	}
	public void setMaturityLabel(String maturityLabel) {
		this.maturityLabel = maturityLabel;
	}
	public LocalDate getMaturityDate() {
		return maturityDate;
	}
	public void setMaturityDate(LocalDate maturityDate) {
		this.maturityDate = maturityDate;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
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
	 * Builds one "label: value" line per field, each ended by SystemUtils.newline: the six
	 * fixed-leg lines, then the six floating-leg lines, then the trade fields.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		// Object values pass through StringBuilder.append(Object), so a null field prints as
		// "null". Doubles use Double.toString: a notional of 1000000.0 prints "notional:
		// 1000000.0", but 10000000.0 prints "1.0E7".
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
		// A Joda LocalDate prints in ISO form, for example 2-digit month and day as in yyyy-MM-dd;
		// an unset date prints "null".
		sb.append("todayDate: ").append(todayDate).append(SystemUtils.newline);
		sb.append("calendar: ").append(calendar).append(SystemUtils.newline);
		sb.append("notional: ").append(notional).append(SystemUtils.newline);
		sb.append("interestRate: ").append(interestRate).append(SystemUtils.newline);
		sb.append("currency: ").append(currency).append(SystemUtils.newline);
		sb.append("maturityLabel: ").append(maturityLabel).append(SystemUtils.newline);
		sb.append("start: ").append(start).append(SystemUtils.newline);
		sb.append("maturityDate: ").append(maturityDate).append(SystemUtils.newline);
		sb.append("floatRateSpread: ").append(floatRateSpread).append(SystemUtils.newline);
		// modelType is the last field written, so the returned text always ends with a trailing
		// newline.
		sb.append("modelType: ").append(modelType).append(SystemUtils.newline);
		return sb.toString();
	}
}
