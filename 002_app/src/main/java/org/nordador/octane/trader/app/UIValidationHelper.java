/*
 * Checks that the required inputs of a trade-entry form are filled in before the trade is used,
 * with one public entry point per trade detail panel type. Each entry point runs a fixed sequence
 * of field checks over the panel's public combo boxes, text fields and spinners, and most then
 * check the shared footer panel. A failed check throws a RuntimeException whose message names the
 * first empty field, so the caller must catch it to report the problem, and later fields are not
 * examined. The date-order check only shows a warning dialog and lets validation continue. When
 * nothing throws, every entry point returns true.
 */
package org.nordador.octane.trader.app;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

/**
 * Holds only static methods and no fields, so checks run from different forms share no state.
 */
public class UIValidationHelper {

	/**
	 * Bond trades need portfolio, counterparty, bond and a non-blank quantity, then the footer
	 * selections. Checks stop at the first exception, so with both portfolio and bond empty only
	 * "Please fill in 'Portfolio'" is reported.
	 */
	public static boolean validateBond(JInternalFrame parentComponent,
			BondsTradeDetailPanel detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateCombo(parentComponent, "Bond", detailPanel.comboBoxBond);
		validateTextField(parentComponent, "Quantity/Nominal",
				detailPanel.txtFldQty);
		validateFooter(parentComponent, footerPanel);
		return true;
	}

	/**
	 * The start and maturity fields are also passed to warnIfDateAfter, which takes JSpinner, so
	 * they are spinners and the spinner overload of validateDateField is the one chosen here.
	 */
	public static boolean validateEquitySwaps(JInternalFrame parentComponent,
			EquitySwapsTradeDetailPanel detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateCombo(parentComponent, "FlexCalendar",
				detailPanel.comboBoxCalendar);
		validateCombo(parentComponent, "Generator",
				detailPanel.comboBoxGenerator);
		validateDateField(parentComponent, "Start date",
				detailPanel.textFieldStartDate);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.textFieldMaturityDate);
		// Runs only after both dates passed validateDateField, so its empty-value branch is not
		// reached from here. A start after maturity only produces a warning, and validation still
		// goes on to the nominal and the footer.
		warnIfDateAfter(parentComponent, "Start date",
				detailPanel.textFieldStartDate, "Maturity date",
				detailPanel.textFieldMaturityDate);
		validateTextField(parentComponent, "Nominal",
				detailPanel.textFieldNominal);
		validateFooter(parentComponent, footerPanel);
		return true;
	}
	
	/**
	 * Same sequence as the equity swap form: four combos, two dates, a date-order warning,
	 * nominal, then footer.
	 */
	public static boolean validateCapFloor(JInternalFrame parentComponent,
			CapFloorTradeDetailPanel detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateCombo(parentComponent, "FlexCalendar",
				detailPanel.comboBoxCalendar);
		validateCombo(parentComponent, "Generator",
				detailPanel.comboBoxGenerator);
		validateDateField(parentComponent, "Start date",
				detailPanel.textFieldStartDate);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.textFieldMaturityDate);
		warnIfDateAfter(parentComponent, "Start date",
				detailPanel.textFieldStartDate, "Maturity date",
				detailPanel.textFieldMaturityDate);
		validateTextField(parentComponent, "Nominal",
				detailPanel.textFieldNominal);
		validateFooter(parentComponent, footerPanel);
		return true;
	}
	
	/**
	 * Both dates must be present, but unlike the swap forms their order is never compared; the
	 * strike only has to be non-blank, and its content is not parsed.
	 */
	public static boolean validateFxSpotForwards(JInternalFrame parentComponent,
			FXSpotForwardsTradeDetailPanel detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateDateField(parentComponent, "Settlement date",
				detailPanel.txtFldSettlementDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		validateFooter(parentComponent, footerPanel);
		return true;
	}

	/**
	 * Only portfolio and counterparty are read from this panel, the counterparty from a field
	 * named comboBoxCounterpart; every other required input is in the footer.
	 */
	public static boolean validateFxSwap(JInternalFrame parentComponent,
			FXSwapTradeDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterpart);
		validateFooter(parentComponent, footerPanel);
		return true;
	}

	/**
	 * Same sequence as the equity swap and cap/floor forms, including the non-blocking
	 * start/maturity order warning.
	 */
	public static boolean validateInterestRateSwaps(
			JInternalFrame parentComponent,
			InterestRateSwapsTradeDetailPanel detailPanel,
			TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateCombo(parentComponent, "FlexCalendar",
				detailPanel.comboBoxCalendar);
		validateCombo(parentComponent, "Generator",
				detailPanel.comboBoxGenerator);
		validateDateField(parentComponent, "Start date",
				detailPanel.textFieldStartDate);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.textFieldMaturityDate);
		warnIfDateAfter(parentComponent, "Start date",
				detailPanel.textFieldStartDate, "Maturity date",
				detailPanel.textFieldMaturityDate);
		validateTextField(parentComponent, "Nominal",
				detailPanel.textFieldNominal);
		validateFooter(parentComponent, footerPanel);
		return true;
	}
	
	/**
	 * Both the option and the swap maturity dates must be filled, but they are not compared with
	 * each other, so no date-order warning can appear for this form.
	 */
	public static boolean validateInterestRateSwaption(
			JInternalFrame parentComponent,
			InterestRateSwaptionTradeDetailPanel detailPanel,
			TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateCombo(parentComponent, "FlexCalendar",
				detailPanel.comboBoxCalendar);
		validateCombo(parentComponent, "Generator",
				detailPanel.comboBoxGenerator);
		
		validateDateField(parentComponent, "Option maturity date",
				detailPanel.textFieldOptionMaturityDate);
		validateDateField(parentComponent, "Swap maturity date",
				detailPanel.textFieldSwapMaturityDate);
		validateTextField(parentComponent, "Nominal",
				detailPanel.textFieldNominal);
		validateFooter(parentComponent, footerPanel);
		return true;
	}

	/**
	 * Takes no footer, so trader, strategy and entity selections are not checked for this form. It
	 * is overloaded with the SimpleBarrierDetail version below, and the compiler picks one by the
	 * static type of the panel argument.
	 */
	public static boolean validateSimpleBarrier(JInternalFrame parentComponent, SimpleBarrierTradeDetailPanel detailPanel){
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateDateField(parentComponent, "Settlement date",
				detailPanel.txtFldSettlementDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		
		return true;
	}
	
	/**
	 * Accepts any panel of this type: it returns true without reading any of its fields.
	 */
	public static boolean validateFXTarnBond(JInternalFrame parentComponent, FxSimpleTarnDetail detailPanel){
		return true;
	}
	
	/**
	 * Same checks as the simple barrier forms, again with no footer argument and so no footer
	 * checks.
	 */
	public static boolean validateDoubleBarrier(JInternalFrame parentComponent, DoubleBarrierTradeDetailPanel detailPanel){
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateDateField(parentComponent, "Settlement date",
				detailPanel.txtFldSettlementDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		
		return true;
	}
	
	public static boolean validateSimpleBarrier(JInternalFrame parentComponent, SimpleBarrierDetail detailPanel){
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateDateField(parentComponent, "Settlement date",
				detailPanel.txtFldSettlementDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		
		return true;
	}
	/**
	 * FX Touch Options and Rebate Options
	 */
	public static boolean validateFXTouchRebateOptions(JInternalFrame parentComponent, FXTouchRebateOptionsTradeDetailPanel detailPanel){
		// Same checks as the barrier forms, except that the required numeric field is the barrier
		// level instead of the strike; no footer is passed, so none is checked.
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateDateField(parentComponent, "Settlement date",
				detailPanel.txtFldSettlementDate);
		validateTextField(parentComponent, "Barrier", detailPanel.txtFldBarrier);
		
		return true;
	}
	
	//vanilla option
	public static boolean validateVanillaOption(JInternalFrame parentComponent,
			VanillaOptionTradeDetailPanel detailPanel, TradeFooter footerPanel) {
		// Overloaded with the VanillaOptionDetail version further down, which runs the same
		// checks; the panel's static type decides which one is called.
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateDateField(parentComponent, "Settlement date",
				detailPanel.txtFldSettlementDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		validateFooter(parentComponent, footerPanel);
		return true;
	}

	public static boolean validateFXOutright(JInternalFrame parentComponent,
			FXOutrightTradeDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		// The FX forms from here on use the label "Counterpart", so their error text reads "Please
		// fill in 'Counterpart'" where other forms say "Counterparty".
		validateCombo(parentComponent, "Counterpart",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		validateFooter(parentComponent, footerPanel);
		return true;
	}

	public static boolean validateFXFixingSpot(JInternalFrame parentComponent,
			FXFixingSpotTradeDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterpart",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		validateFooter(parentComponent, footerPanel);
		return true;
	}

	/**
	 * From the panel, only the two combos are required here; the remaining checks come from the
	 * footer.
	 */
	public static boolean validateFXSpotSplit(JInternalFrame parentComponent,
			FXSpotSplitTradeDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterpart",
				detailPanel.comboBoxCounterparty);
		validateFooter(parentComponent, footerPanel);
		return true;
	}

	/**
	 * Same as the FX spot split form: portfolio, counterpart, then footer.
	 */
	public static boolean validateFXSpot(JInternalFrame parentComponent,
			FXSpotTradeDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterpart",
				detailPanel.comboBoxCounterparty);
		validateFooter(parentComponent, footerPanel);
		return true;
	}
	
	/**
	 * Same two panel combos as the FX spot forms, followed by the footer.
	 */
	public static boolean validateFXNDF(JInternalFrame parentComponent,
			FXNDFTradeDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterpart",
				detailPanel.comboBoxCounterparty);
		validateFooter(parentComponent, footerPanel);
		return true;
	}
	
	/**
	 * One maturity date and a non-blank strike, with no settlement date required, unlike the
	 * vanilla option forms.
	 */
	public static boolean validateFXTimeOption(JInternalFrame parentComponent, FXTimeOptionTradeDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterpart",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		validateFooter(parentComponent, footerPanel);
		return true;
	}
	
	/**
	 * Same checks as validateFXOutright, for the FXOutrightDetail panel type.
	 */
	public static boolean validateOutright(JInternalFrame parentComponent,
			FXOutrightDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterpart",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		validateFooter(parentComponent, footerPanel);
		return true;
	}
	
	/**
	 * Same sequence as the other outright forms: two combos, maturity date, strike, footer.
	 */
	public static boolean validateFXOutrightSplit(JInternalFrame parentComponent,
			FXOutrightSplitTradeDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterpart",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		validateFooter(parentComponent, footerPanel);
		return true;
	}
	
	/**
	 * Same sequence as the outright forms.
	 */
	public static boolean validateFXSplitValue(JInternalFrame parentComponent,
			FXSplitValueTradeDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterpart",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		validateFooter(parentComponent, footerPanel);
		return true;
	}
	
	/**
	 * Same checks as validateFXTimeOption, for the FXTimeOptionDetail panel type.
	 */
	public static boolean validateTimeOption(JInternalFrame parentComponent,
			FXTimeOptionDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterpart",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		validateFooter(parentComponent, footerPanel);
		return true;
	}

	/**
	 * Only portfolio and counterparty are required from the panel before the footer checks.
	 */
	public static boolean validatePRDC(JInternalFrame parentComponent, PowerReverseDualCurrencyDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateFooter(parentComponent, footerPanel);
		return true;
	} 
	
	/**
	 * Same checks as validatePRDC, for the PRDCTradeDetailPanel type.
	 */
	public static boolean validatePRDCTrade(JInternalFrame parentComponent, PRDCTradeDetailPanel detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateFooter(parentComponent, footerPanel);
		return true;
	}
	
	/**
	 * Both dates and the strike are required, matching the other vanilla option overload.
	 */
	public static boolean validateVanillaOption(JInternalFrame parentComponent, VanillaOptionDetail detailPanel, TradeFooter footerPanel) {
		validateCombo(parentComponent, "Portfolio",
				detailPanel.comboBoxPortfolio);
		validateCombo(parentComponent, "Counterparty",
				detailPanel.comboBoxCounterparty);
		validateDateField(parentComponent, "Maturity date",
				detailPanel.txtFldMaturityDate);
		validateDateField(parentComponent, "Settlement date",
				detailPanel.txtFldSettlementDate);
		validateTextField(parentComponent, "Strike", detailPanel.txtFldStrike);
		validateFooter(parentComponent, footerPanel);
		return true;
	}
	
	/**
	 * Footer fields are checked only when the footer is a TradeFooterPanel, because the combo
	 * fields are reached through that class. A null footer, or any other TradeFooter
	 * implementation, passes without checks. Otherwise the order is source trader, destination
	 * trader, strategy, entity, legal entity, and the first empty one is reported.
	 */
	private static void validateFooter(JInternalFrame parentComponent, TradeFooter tradeFooter) {
		if (tradeFooter != null && tradeFooter instanceof TradeFooterPanel) {
			TradeFooterPanel tradeFooterPanel = (TradeFooterPanel) tradeFooter;
			validateCombo(parentComponent, "Source Trader",
					tradeFooterPanel.comboSrcTrader);
			validateCombo(parentComponent, "Destination Trader",
					tradeFooterPanel.comboDestTrader);
			validateCombo(parentComponent, "Strategy",
					tradeFooterPanel.comboStrategy);
			validateCombo(parentComponent, "Entity",
					tradeFooterPanel.comboEntity);
			validateCombo(parentComponent, "Legal Entity",
					tradeFooterPanel.comboLegalEntity);
		}
	}

	/**
	 * Rejects a missing combo, no selection, or an item whose text equals "Select" in any letter
	 * case ("SELECT", "select") or is exactly empty. Unlike the text checks below, this uses an
	 * equality test, not isBlank.
	 */
	public static void validateCombo(Component parentComponent, String field,
			JComboBox comboBox) {
		if (comboBox == null || comboBox.getSelectedItem() == null
				|| comboBox.getSelectedItem().toString().equalsIgnoreCase("Select") || comboBox.getSelectedItem().toString().equalsIgnoreCase("")) {
			throw new RuntimeException("Please fill in '" + field + "'");
		}

	}

	/**
	 * isBlank rejects null, empty and whitespace-only text, so "   " fails while " 5 " passes. The
	 * text is not parsed, so a non-numeric entry such as "abc" is accepted.
	 */
	public static void validateTextField(Component parentComponent,
			String field, JTextField textField) {
		if (textField == null || textField.getText() == null
				|| StringUtils.isBlank(textField.getText().toString())) {
			throw new RuntimeException("Please fill in '" + field + "'");
		}

	}
	
	/**
	 * Passes any spinner whose current value has a non-blank string form. The value is not parsed
	 * or range-checked as a date.
	 */
	public static void validateDateField(Component parentComponent,
			String field, JSpinner spinner) {
		if (spinner == null || spinner.getValue() == null
				|| StringUtils.isBlank(spinner.getValue().toString())) {
			throw new RuntimeException("Please fill in '" + field + "'");
		}

	}
	
	/**
	 * This overload is chosen when the panel field's static type is JTextField. It applies the
	 * same isBlank rule as validateTextField and does not parse the text as a date.
	 */
	public static void validateDateField(Component parentComponent,
			String field, JTextField txtField) {
		if (txtField == null || txtField.getText() == null
				|| StringUtils.isBlank(txtField.getText().toString())) {
			throw new RuntimeException("Please fill in '" + field + "'");
		}

	}

	/**
	 * Warns instead of throwing. It returns nothing, so the caller cannot tell that a warning
	 * appeared, and validation continues. The message dialog is modal, so the calling code waits
	 * until the user dismisses it.
	 */
	public static void warnIfDateAfter(Component parentComponent, String fromDate, JSpinner from, String toDate, JSpinner to) {
		if (from == null || from.getValue() == null || to == null || to.getValue() == null || StringUtils.isBlank(from.getValue().toString()) || StringUtils.isBlank(to.getValue().toString())) {
			// Reached when either spinner or its value is missing or blank. Both labels are shown
			// because the check does not say which side is empty.
			JOptionPane.showMessageDialog(parentComponent,
					"'"+fromDate+"' or '"+toDate+"' should not be empty", "Warning Message", JOptionPane.WARNING_MESSAGE);
		} else {
			// Joda's DateTime(Object) constructor converts values such as java.util.Date or Long
			// milliseconds. A spinner value of a type it cannot convert makes it throw
			// IllegalArgumentException, which escapes like the validation failures.
			DateTime startDate = new DateTime(from.getValue());
			DateTime endDate = new DateTime(to.getValue());
			// isAfter is strict, so equal start and end raise no warning. A start one day after
			// maturity shows "'Start date' Should be before 'Maturity date'".
			if (startDate.isAfter(endDate)) {
				JOptionPane.showMessageDialog(parentComponent,
						"'"+fromDate+"' Should be before '"+toDate+"'", "Warning Message",
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	

}
