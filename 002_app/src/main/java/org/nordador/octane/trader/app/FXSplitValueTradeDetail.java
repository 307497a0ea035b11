/*
 * Declares the widgets shared by the editable and view forms of the FX split value detail panel,
 * with no behaviour of its own. The insert screen reads these fields directly, since they are
 * visible within the package. The editable form is read through its Yes/No combo boxes and the
 * view form through its check boxes. Some values move between differently named fields when the
 * screen swaps forms.
 */
package org.nordador.octane.trader.app;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.nordador.octane.trader.common.service.OctaneTraderRepository;

public class FXSplitValueTradeDetail extends TradeDetailPanel {
	protected JTextField txtFldStrike;
	protected JTextField txtFldMaturityDateDesc;
	/**
	 * This spinner's value sets both the maturity date and the settlement date when a trade is
	 * filled from the screen.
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
	 * These three map to txtFldFwdPrice, txtFldFwdMargin and txtFldFwdNet when values are copied
	 * between panel forms.
	 */
	protected JTextField txtFldPrice;
	protected JTextField txtFldPriceMargin;
	protected JTextField txtFldNet;
	
	protected JTextField txtFldSpotPrice;
	protected JTextField txtFldSpotMargin;
	protected JTextField txtFldSpotNet;
	
	protected JTextField txtFldSwapPrice;
	protected JTextField txtFldSwapMargin;
	protected JTextField txtFldSwapNet;

	/**
	 * The screen reads these Yes/No combo boxes only while the editable form is installed.
	 */
	protected JComboBox comboBoxCallable;
	protected JComboBox comboBoxNonDeliverable;
	protected JComboBox comboBoxSecondDelivery;
	protected JComboBox comboBoxFixing;
	protected JComboBox comboBoxProrata;
	protected JComboBox comboBoxBacktoBack;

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
	
	protected JComboBox comboBoxPrimaryContract;
	protected JComboBox comboBoxSecondaryContract;
	
	/**
	 * The screen reads these check boxes only while the view form is installed.
	 * checkBoxCallableHolder is not read by the screen.
	 */
	protected JCheckBox checkBoxCallable;
	protected JCheckBox checkBoxCallableHolder;	
	protected JCheckBox checkBoxNonDeliverable;
	protected JCheckBox checkBoxSecondDelivery;
	protected JCheckBox checkBoxFixing;
	protected JCheckBox checkBoxProrata;
	protected JCheckBox checkBoxBacktoBack;

	/**
	 * These hold the forward price, margin and net in the view form, in the place of the
	 * txtFldPrice trio.
	 */
	protected JTextField txtFldFwdPrice;
	protected JTextField txtFldFwdMargin;
	protected JTextField txtFldFwdNet;
	
	protected JComboBox comboBoxPrimarySwapPortfolio;
	protected JTextField txtFldPrimaryFxSwap;
	protected JTextField txtFldPrimaryFxSwapMargin;
	
	protected JComboBox comboBoxPrimarySpotPortfolio;
	protected JSpinner txtFldPrimaryFxSpotValueDate;
	protected JTextField txtFldPrimaryFxSpot;
	protected JTextField txtFldPrimaryFxSpotMargin;
	
	protected JComboBox comboBoxSecondarySwapPortfolio;
	protected JTextField txtFldSecondaryFxSwap;
	protected JTextField txtFldSecondaryFxSwapMargin;
	
	protected JComboBox comboBoxSecondarySpotPortfolio;
	protected JSpinner txtFldSecondaryFxSpotValueDate;
	protected JTextField txtFldSecondaryFxSpot;
	protected JTextField txtFldSecondaryFxSpotMargin;
	
	OctaneTraderRepository repository;

}
