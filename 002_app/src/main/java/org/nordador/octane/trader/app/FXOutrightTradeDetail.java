/*
 * Declares, as protected fields, the Swing components an FX outright trade form is built from,
 * along with a repository reference. Subclasses create and lay out these components. The class
 * adds no methods of its own, and all behaviour comes from TradeDetailPanel.
 */
package org.nordador.octane.trader.app;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.nordador.octane.trader.common.service.OctaneTraderRepository;

@SuppressWarnings("serial")
public class FXOutrightTradeDetail extends TradeDetailPanel {
	protected JTextField txtFldStrike;
	protected JTextField txtFldMaturityDateDesc;
	/**
	 * Dates are held in spinners, so their values are read from the spinner model rather than as
	 * text.
	 */
	protected JSpinner txtFldMaturityDate;
	protected JSpinner txtFldSettlementDate;
	/**
	 * The combo boxes are raw-typed, so getSelectedItem returns Object and each reader casts to
	 * the item type it expects.
	 */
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
	protected JTextField txtFldPrice;
	protected JTextField txtFldPriceMargin;
	protected JTextField txtFldNet;
	protected JTextField txtFldSpotPrice;	
	protected JTextField txtFldSpotMargin;
	protected JTextField txtFldSpotNet;
	protected JTextField txtFldSwapPrice;	
	protected JTextField txtFldSwapMargin;
	protected JTextField txtFldSwapNet;
	protected JComboBox comboBoxCallable;
	protected JComboBox comboBoxNonDeliverable;
	protected JComboBox comboBoxSecondDelivery;
	protected JComboBox comboBoxFixing;
	protected JComboBox comboBoxProrata;
	protected JComboBox comboBoxBacktoBack;
	
	/**
	 * A second group of text fields, named after pricing outputs, separate from the trade-entry
	 * txtFld fields. Because they are typed as JTextField, any JTextField subclass can be stored
	 * in them.
	 */
	protected JTextField textFieldPrice;
	protected JTextField textFieldGamma;
	protected JTextField textFieldVega;
	protected JTextField textFieldDelta;
	protected JTextField textFieldRho;
	protected JTextField textFieldTheta;
	protected JTextField textFieldVanna;
	protected JTextField textFieldVolga;	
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
	
	/**
	 * Package-private, unlike the components: only classes in this package, whether subclasses or
	 * not, can reach it.
	 */
	OctaneTraderRepository repository;

}
