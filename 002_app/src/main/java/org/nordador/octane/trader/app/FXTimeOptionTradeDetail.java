/*
 * Declares the widgets that both FX time option detail forms share, so the insert screen can read
 * the common trade fields through this one type whichever form is shown.
 */
package org.nordador.octane.trader.app;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * The fields are protected or package-private and have no accessors; the insert screen, in the
 * same package, reads and writes them directly.
 */
public class FXTimeOptionTradeDetail extends TradeDetailPanel {

	protected JTextField txtFldStrike;

	protected JTextField txtFldMaturityDateDesc;

	/**
	 * The insert screen reads spinner values with getValue and wraps each one in a LocalDate.
	 */
	protected JSpinner txtFldMaturityDate;

	protected JSpinner txtFldSettlementDate;

	protected JComboBox comboBoxPortfolio;

	protected JComboBox comboBoxCounterparty;

	protected JComboBox comboBoxContract;

	protected JComboBox comboBoxBarrierStyle;

	protected JComboBox comboBoxBuySellCur1;

	protected JComboBox comboBoxBuySellCur2;

	protected JComboBox comboBoxSettlementType;

	protected JTextField txtFldBaseCurrency;

	protected JTextField txtFldTargetCurrency;

	protected JTextField txtFldBaseCurrencyAmount;

	protected JTextField txtFldTargetCurrencyAmount;

	protected JTextField txtFldMargin;

	/**
	 * The edit form's single price, margin and net fields map to the spot and forward rows of the
	 * view form.
	 */
	protected JTextField txtFldPrice;

	protected JTextField txtFldPriceMargin;

	protected JTextField txtFldNet;

	protected JSpinner txtFldCallableDate;

	protected JTextField txtSpot;

	protected JTextField txtAtmVol;

	protected JComboBox comboBoxCalendar;

	protected JComboBox comboBoxRateCurve;

	protected JComboBox comboPricingLibrary;

	protected JComboBox comboPricingModel;

	protected JComboBox comboBoxFXVolCurve;

	protected JComboBox comboBoxHedge;

	protected JComboBox comboBoxSwapType;

	protected JCheckBox checkBoxIndependentMargins;

	OctaneTraderRepository repository;

}
