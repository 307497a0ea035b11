/*
 * Holds one schedule definition as an id plus sixteen string settings covering calculation start
 * and end, payment, fixing, deduction formula, capital schedules and single period, behind getters
 * and setters that pass values straight through. Everything except id is a String, so this class
 * does no parsing, defaulting or cross-checking.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

public class ScheduleDefinitionModel implements Serializable
{
	/**
	 * Fixed version id; changing it breaks reading previously serialized definitions.
	 */
	private static final long				serialVersionUID	= 4328183817812102634L;

	/**
	 * The fields have package-private access, so other classes in this package can read and write
	 * them directly without going through the setters.
	 */
	long id;
	String calcStartSchedule;
	String scheduleGenerator;
	/**
	 * Option and value strings come in pairs (end, payment, fixing, deduction formula); each half
	 * has its own setter and nothing keeps a pair consistent.
	 */
	String calcEndScheduleOption;
	String calcEndSchedule;
	String paymentScheduleOption;
	String paymentSchedule;
	/**
	 * Frequency is kept as text rather than a number or enum, so it passes through unparsed.
	 */
	String paymentScheduleFrequency;
	String paymentScheduleDesc;
	String fixingScheduleOption;
	String fixingSchedule;
	String  deductionFormulaOption;
	String 	deductionFormula;
	String  deductionFormulaDesc;
	String capitalSchedules;
	/**
	 * calcFollowsFixing and singlePeriod are strings rather than booleans; an unset one is null,
	 * not false.
	 */
	String  calcFollowsFixing;
	String singlePeriod;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getCalcStartSchedule() {
		return calcStartSchedule;
	}
	/**
	 * The setter parameters are spelled with underscores but map one-to-one onto the camel-case
	 * fields.
	 */
	public void setCalcStartSchedule(String calc_start_schedule) {
		this.calcStartSchedule = calc_start_schedule;
	}
	public String getScheduleGenerator() {
		return scheduleGenerator;
	}
	public void setScheduleGenerator(String schedule_generator) {
		this.scheduleGenerator = schedule_generator;
	}
	public String getCalcEndScheduleOption() {
		return calcEndScheduleOption;
	}
	public void setCalcEndScheduleOption(String calc_end_schedule_option) {
		this.calcEndScheduleOption = calc_end_schedule_option;
	}
	public String getCalcEndSchedule() {
		return calcEndSchedule;
	}
	public void setCalcEndSchedule(String calc_end_schedule) {
		this.calcEndSchedule = calc_end_schedule;
	}
	public String getPaymentScheduleOption() {
		return paymentScheduleOption;
	}
	public void setPaymentScheduleOption(String payment_schedule_option) {
		this.paymentScheduleOption = payment_schedule_option;
	}
	public String getPaymentSchedule() {
		return paymentSchedule;
	}
	public void setPaymentSchedule(String payment_schedule) {
		this.paymentSchedule = payment_schedule;
	}
	public String getPaymentScheduleFrequency() {
		return paymentScheduleFrequency;
	}
	public void setPaymentScheduleFrequency(String payment_schedule_frequency) {
		this.paymentScheduleFrequency = payment_schedule_frequency;
	}
	public String getPaymentScheduleDesc() {
		return paymentScheduleDesc;
	}
	public void setPaymentScheduleDesc(String payment_schedule_desc) {
		this.paymentScheduleDesc = payment_schedule_desc;
	}
	public String getFixingScheduleOption() {
		return fixingScheduleOption;
	}
	public void setFixingScheduleOption(String fixing_schedule_option) {
		this.fixingScheduleOption = fixing_schedule_option;
	}
	public String getFixingSchedule() {
		return fixingSchedule;
	}
	public void setFixingSchedule(String fixing_schedule) {
		this.fixingSchedule = fixing_schedule;
	}
	public String getDeductionFormulaOption() {
		return deductionFormulaOption;
	}
	public void setDeductionFormulaOption(String deduction_formula_option) {
		this.deductionFormulaOption = deduction_formula_option;
	}
	public String getDeductionFormula() {
		return deductionFormula;
	}
	public void setDeductionFormula(String deduction_formula) {
		this.deductionFormula = deduction_formula;
	}
	public String getDeductionFormulaDesc() {
		return deductionFormulaDesc;
	}
	public void setDeductionFormulaDesc(String deduction_formula_desc) {
		this.deductionFormulaDesc = deduction_formula_desc;
	}
	public String getCapitalSchedules() {
		return capitalSchedules;
	}
	public void setCapitalSchedules(String capital_schedules) {
		this.capitalSchedules = capital_schedules;
	}
	public String getCalcFollowsFixing() {
		return calcFollowsFixing;
	}
	public void setCalcFollowsFixing(String calc_follows_fixing) {
		this.calcFollowsFixing = calc_follows_fixing;
	}
	public String getSinglePeriod() {
		return singlePeriod;
	}
	public void setSinglePeriod(String single_period) {
		this.singlePeriod = single_period;
	}

	
}
