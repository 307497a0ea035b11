/*
 * Declares, without creating them, the widgets shared by the editable and view detail panels for
 * an FX spot split trade, so the insert screen can read them through one base type. The screen
 * reads these protected fields directly, which works because it sits in the same package. Each
 * trade flag exists in two forms here: a yes/no combo used by the editable panel and a check box
 * used by the view panel. No field is assigned in this class.
 */
package org.nordador.octane.trader.app;

import org.nordador.octane.trader.common.service.OctaneTraderRepository;

public class FXSpotSplitTradeDetail extends TradeDetailPanel {

	protected javax.swing.JTextField txtFldStrike;

	protected javax.swing.JTextField txtFldMaturityDateDesc;
	/**
	 * The spinner's value is passed to a Joda LocalDate for both the maturity and the settlement
	 * date of the trade.
	 */
	protected javax.swing.JSpinner txtFldMaturityDate;
	protected javax.swing.JSpinner txtFldSettlementDate;
	protected javax.swing.JComboBox comboBoxPortfolio;
	protected javax.swing.JComboBox comboBoxCounterparty;
	protected javax.swing.JComboBox comboBoxContract;
	protected javax.swing.JComboBox comboBoxBarrierStyle;
	protected javax.swing.JComboBox comboBoxBuySellCur1;
	protected javax.swing.JComboBox comboBoxBuySellCur2;
	protected javax.swing.JComboBox comboBoxSettlementType;
	protected javax.swing.JTextField txtFldBaseCurrency;
	protected javax.swing.JTextField txtFldTargetCurrency;
	/**
	 * populateTradeFromScreen reads this into both the quantity and the base currency amount.
	 */
	protected javax.swing.JTextField txtFldBaseCurrencyAmount;
	protected javax.swing.JTextField txtFldTargetCurrencyAmount;
	protected javax.swing.JTextField txtFldMargin;
	/**
	 * In the editable panel these carry the forward price, margin and net, which
	 * transferModelValues maps onto the txtFldFwd fields below.
	 */
	protected javax.swing.JTextField txtFldPrice;
	protected javax.swing.JTextField txtFldPriceMargin;
	protected javax.swing.JTextField txtFldNet;

	protected javax.swing.JTextField txtFldSpotPrice;
	protected javax.swing.JTextField txtFldSpotMargin;
	protected javax.swing.JTextField txtFldSpotNet;

	protected javax.swing.JTextField txtFldSwapPrice;
	protected javax.swing.JTextField txtFldSwapMargin;
	protected javax.swing.JTextField txtFldSwapNet;

	/**
	 * Editable-panel flags, read as yes/no booleans; each maps one-to-one onto the check box of
	 * the same suffix.
	 */
	protected javax.swing.JComboBox comboBoxCallable;
	protected javax.swing.JComboBox comboBoxNonDeliverable;
	protected javax.swing.JComboBox comboBoxSecondDelivery;
	protected javax.swing.JComboBox comboBoxFixing;
	protected javax.swing.JComboBox comboBoxProrata;
	protected javax.swing.JComboBox comboBoxBacktoBack;
	protected javax.swing.JTextField textFieldPrice;
	protected javax.swing.JTextField textFieldGamma;
	protected javax.swing.JTextField textFieldVega;
	protected javax.swing.JTextField textFieldDelta;
	protected javax.swing.JTextField textFieldRho;
	protected javax.swing.JTextField textFieldTheta;
	protected javax.swing.JTextField textFieldVanna;
	protected javax.swing.JTextField textFieldVolga;

	/**
	 * Read into the trade's spot and ATM vol fields, together with the vol curve combo.
	 */
	protected javax.swing.JTextField txtSpot;
	protected javax.swing.JTextField txtAtmVol;

	protected javax.swing.JComboBox comboBoxCalendar;
	protected javax.swing.JComboBox comboBoxRateCurve;

	protected javax.swing.JComboBox comboPricingLibrary;
	protected javax.swing.JComboBox comboPricingModel;
	protected javax.swing.JComboBox comboBoxFXVolCurve;
	protected javax.swing.JComboBox comboBoxPrimaryContract;

	protected javax.swing.JComboBox comboBoxSecondaryContract;

	/**
	 * View-panel flags, read with isChecked when the view panel is current.
	 */
	protected javax.swing.JCheckBox checkBoxCallable;
	protected javax.swing.JCheckBox checkBoxCallableHolder;
	protected javax.swing.JCheckBox checkBoxNonDeliverable;
	protected javax.swing.JCheckBox checkBoxSecondDelivery;
	protected javax.swing.JCheckBox checkBoxFixing;
	protected javax.swing.JCheckBox checkBoxProrata;
	protected javax.swing.JCheckBox checkBoxBacktoBack;

	protected javax.swing.JTextField txtFldFwdPrice;
	protected javax.swing.JTextField txtFldFwdMargin;
	protected javax.swing.JTextField txtFldFwdNet;

	/**
	 * The primary and secondary leg widgets are read into the trade but are left out of
	 * transferModelValues, so they are not copied when the detail panel is swapped.
	 */
	protected javax.swing.JComboBox comboBoxPrimarySwapPortfolio;
	protected javax.swing.JTextField txtFldPrimaryFxSwap;
	protected javax.swing.JTextField txtFldPrimaryFxSwapMargin;

	protected javax.swing.JComboBox comboBoxPrimarySpotPortfolio;
	protected javax.swing.JSpinner txtFldPrimaryFxSpotValueDate;
	protected javax.swing.JTextField txtFldPrimaryFxSpot;
	protected javax.swing.JTextField txtFldPrimaryFxSpotMargin;

	protected javax.swing.JComboBox comboBoxSecondarySwapPortfolio;
	protected javax.swing.JTextField txtFldSecondaryFxSwap;
	protected javax.swing.JTextField txtFldSecondaryFxSwapMargin;

	protected javax.swing.JComboBox comboBoxSecondarySpotPortfolio;
	protected javax.swing.JSpinner txtFldSecondaryFxSpotValueDate;
	protected javax.swing.JTextField txtFldSecondaryFxSpot;
	protected javax.swing.JTextField txtFldSecondaryFxSpotMargin;

	/**
	 * Not assigned here.
	 */
	OctaneTraderRepository repository;
}
