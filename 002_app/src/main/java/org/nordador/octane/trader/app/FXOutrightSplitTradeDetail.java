/*
 * Holds the widget references that both detail forms share, so the insert screen can read either
 * form through one type. There is no constructor or initializer here, so each field stays null
 * unless a subclass assigns it. Fields are protected, which also gives the screen in this package
 * direct access. The six trade flags exist twice, as Yes/No combo boxes for the combo-box form and
 * as check boxes for the check-box form; each form fills only its own set.
 */
package org.nordador.octane.trader.app;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.nordador.octane.trader.common.service.OctaneTraderRepository;

public class FXOutrightSplitTradeDetail extends TradeDetailPanel{

	protected JTextField txtFldStrike;
	protected JTextField txtFldMaturityDateDesc;
	/**
	 * The screen reads this spinner's value with getValue and copies it between forms with
	 * setValue.
	 */
	protected JSpinner txtFldMaturityDate;
	protected JSpinner txtFldSettlementDate;
	
	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	protected JComboBox comboBoxContract;
	protected JComboBox comboBoxBarrierStyle;
	
	/**
	 * The text of comboBoxBuySellCur1 sets the trade's buy/sell side; comboBoxBuySellCur2 is only
	 * copied between forms.
	 */
	protected JComboBox comboBoxBuySellCur1;
	protected JComboBox comboBoxBuySellCur2;
	protected JComboBox comboBoxSettlementType;
	protected JTextField txtFldBaseCurrency;
	protected JTextField txtFldTargetCurrency;
	/**
	 * The screen reads this amount into both the trade quantity and the base currency amount.
	 */
	protected JTextField txtFldBaseCurrencyAmount;
	protected JTextField txtFldTargetCurrencyAmount;
	protected JTextField txtFldMargin;
	/**
	 * These three correspond to txtFldFwdPrice, txtFldFwdMargin and txtFldFwdNet when values move
	 * between forms.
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
	 * These Yes/No combos supply the flags on the combo-box form; the check boxes further down
	 * carry the same flags on the check-box form.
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
	
		
	
	/**
	 * These are read into the trade's spot and ATM volatility properties.
	 */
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
	 * The contract combos and the leg fields below are read into the trade's primary and secondary
	 * properties, but they are not copied when the forms are swapped.
	 */
	protected JComboBox comboBoxPrimaryContract;
	protected JComboBox comboBoxSecondaryContract;

	/******************************************************************
	 * 
	 * FX Outright Split specific objects 
	 * 
	 ******************************************************************/
	protected JCheckBox checkBoxCallable;
	protected JCheckBox checkBoxCallableHolder;
	protected JCheckBox checkBoxNonDeliverable;
	protected JCheckBox checkBoxSecondDelivery;
	protected JCheckBox checkBoxFixing;
	protected JCheckBox checkBoxProrata;
	protected JCheckBox checkBoxBacktoBack;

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
	
	/**
	 * Package-private and not assigned here; the screen passes its own repository to the panel
	 * constructors instead.
	 */
	OctaneTraderRepository repository;
	
}
