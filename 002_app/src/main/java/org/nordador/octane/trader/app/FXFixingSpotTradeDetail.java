/*
 * Groups the Swing widgets shared by the editable and view variants of the FX fixing spot detail
 * panel, so the insert screen can read them through one type. The insert screen reads them from
 * its own package, because all the fields are protected or package-private. No field is assigned
 * here, so each one stays null until it is set elsewhere.
 */
package org.nordador.octane.trader.app;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.nordador.octane.trader.common.service.OctaneTraderRepository;

public class FXFixingSpotTradeDetail extends TradeDetailPanel{
	
	protected JTextField txtFldStrike;
	protected JTextField txtFldMaturityDateDesc;
	/**
	 * The insert screen passes this spinner's value to a Joda LocalDate constructor, so it must
	 * hold a value that constructor accepts, such as a java.util.Date.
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
	 * Yes/no combos in the editable variant; the view variant shows the same flags as check boxes,
	 * and changeLayout converts between the two.
	 */
	protected JComboBox comboBoxCallable;	
	protected JComboBox comboBoxNonDeliverable;
	protected JComboBox comboBoxSecondDelivery;
	protected JComboBox comboBoxFixing;
	protected JComboBox comboBoxProrata;
	protected JComboBox comboBoxBacktoBack;

	//Analytics for NPV
	protected JTextField textFieldPrice;
	protected JTextField textFieldGamma;
	protected JTextField textFieldVega;
	protected JTextField textFieldDelta;
	protected JTextField textFieldRho;
	protected JTextField textFieldTheta;
	protected JTextField textFieldVanna;
	protected JTextField textFieldVolga;
	
	/**
	 * Read by populateTradeFromScreen into the trade's spot and ATM vol.
	 */
	protected JTextField txtSpot;
	protected JTextField txtAtmVol;
	
	protected JComboBox comboBoxCalendar;
	protected JComboBox comboBoxRateCurve;
	protected JComboBox comboPricingLibrary;
	protected JComboBox comboPricingModel;
	protected JComboBox comboBoxFXVolCurve;

	/**
	 * Package-private, with no assignment here; the insert screen passes its own repository to the
	 * constructors of the concrete panels.
	 */
	OctaneTraderRepository repository;
}
