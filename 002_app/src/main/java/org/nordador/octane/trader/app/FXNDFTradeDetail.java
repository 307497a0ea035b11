/*
 * Declares, as protected fields, the widgets shared by both NDF detail variants, so the insert
 * screen can read either variant through this one type. It holds no logic and assigns nothing, so
 * every field stays null until a subclass fills it.
 */
package org.nordador.octane.trader.app;

import javax.swing.JTextField;

import org.nordador.octane.trader.common.service.OctaneTraderRepository;

public class FXNDFTradeDetail extends TradeDetailPanel {
	
	protected javax.swing.JTextField txtFldStrike;
	protected JTextField txtFldMaturityDateDesc;
	/**
	 * The insert screen reads this spinner's value and turns it into a LocalDate for the maturity
	 * and settlement dates.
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
	 * The insert screen reads this field both as the trade quantity and as the base currency
	 * amount.
	 */
	protected javax.swing.JTextField txtFldBaseCurrencyAmount;
	protected javax.swing.JTextField txtFldTargetCurrencyAmount;
	protected javax.swing.JTextField txtFldMargin;
	/**
	 * Forward price, margin and net; the check-box variant keeps these values in its own fields
	 * named txtFldFwdPrice, txtFldFwdMargin and txtFldFwdNet.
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
	 * These yes/no combos hold the trade flags; the check-box variant shows the same flags as
	 * check boxes, and the insert screen converts between the two.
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

	protected javax.swing.JTextField txtSpot;
	protected javax.swing.JTextField txtAtmVol;
	protected javax.swing.JComboBox comboBoxCalendar;
	protected javax.swing.JComboBox comboBoxRateCurve;
	protected javax.swing.JComboBox comboPricingLibrary;
	protected javax.swing.JComboBox comboPricingModel;
	protected javax.swing.JComboBox comboBoxFXVolCurve;
	protected javax.swing.JComboBox comboBoxHedge;
	protected javax.swing.JComboBox comboBoxSwapType;
	protected javax.swing.JCheckBox checkBoxIndependentMargins;
	
	/**
	 * The NDF fixing date, price and currency, read by the insert screen into the trade's fixing
	 * fields.
	 */
	protected javax.swing.JSpinner txtFldNDFFixingDate;
	protected javax.swing.JTextField txtFldNDFFixingPrice;
	protected javax.swing.JComboBox comboBoxNDFFixingCurrency;
	protected javax.swing.JComboBox comboBoxArchivingGroup;
	protected javax.swing.JComboBox comboBoxArchivingColumn;
	protected javax.swing.JComboBox comboBoxNDFSplitAgainstCurrency;
	
	OctaneTraderRepository repository;

}
