/*
 * Builds a Swing form for an FX option trade. It shows fixed identifier rows, currency legs,
 * strike, value and callable dates, several yes/no flags, curve and pricing choices, and read-only
 * result rows. The form's lists come from the static and market data helpers, and GroupLayout
 * arranges everything as one column of label-plus-value rows. Listeners split the chosen contract
 * into its two currency codes, keep the two buy/sell selectors opposite, and recompute the second
 * currency amount from amount times strike whenever the amount or strike field loses focus.
 * Construction ends by drawing a contract and trade id pair from the repository.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.MarketDataHelper;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.messages.repository.IdGenerator;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.nordador.octane.trader.common.types.PricingInstrument;

/**
 * Every input and result control is held in a protected field, so subclasses and package code can
 * reach it, while each label is a local of the constructor because nothing after layout refers to
 * a label again.
 */
public class FXTimeOptionDetail extends TradeDetailPanel{
	/**
	 * Read-only. The constructor's last step fills it from the id pair returned by the repository.
	 */
	protected JTextField txtFldContractID;
	/**
	 * Read-only and starts at "1". Nothing in this class changes it afterwards.
	 */
	protected JTextField txtFldContractVersion;
	/**
	 * Read-only. It is filled from the same id pair as the contract id, so the two numbers are
	 * always taken together.
	 */
	protected JTextField txtFldTradeID;

	/**
	 * Set once from the moment of construction and left editable. No timer or listener refreshes
	 * it, so it shows when the panel was built, not when the trade is saved.
	 */
	protected JTextField txtFldDate;
	/**
	 * Filled from the same captured instant as the date field, so date and time never disagree by
	 * a tick.
	 */
	protected JTextField txtFldTime;

	/**
	 * Numeric entry field. Losing focus here runs calc, so the strike feeds straight into the
	 * second currency amount.
	 */
	protected JTextField txtFldStrike;

    /**
     * Despite the name this is a date spinner, shown under the label "Value date". It starts at
     * today with no lower or upper bound, and each arrow press moves one month.
     */
    protected JSpinner txtFldMaturityDate;

	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	/**
	 * Its items are split at the first '/' by the listener added later, so every entry is expected
	 * to hold a code, a slash and a second code.
	 */
	protected JComboBox comboBoxContract;
	/**
	 * Paired with comboBoxBuySellCur2. Listeners keep the two boxes on opposite indices, so one
	 * leg is always the buy side and the other the sell side.
	 */
	protected JComboBox comboBoxBuySellCur1;
	protected JComboBox comboBoxBuySellCur2;

	/**
	 * Read-only. It holds the part of the selected contract before the '/', and only the contract
	 * listener writes it.
	 */
	protected JTextField txtFldBaseCurrency;
	/**
	 * Read-only. It holds the part of the selected contract after the '/', written by the same
	 * listener as the base code.
	 */
	protected JTextField txtFldTargetCurrency;

	/**
	 * Amount of the first currency. calc reads it, multiplies it by the strike, and writes it back
	 * in formatted form.
	 */
	protected JTextField txtFldBaseCurrencyAmount;
	/**
	 * Derived by calc as base amount times strike. It can still be typed into, but the next calc
	 * run overwrites whatever was entered.
	 */
	protected JTextField txtFldTargetCurrencyAmount;

	/**
	 * Numeric entry field with no listener in this class. Its value is only read by code outside
	 * this constructor, if at all.
	 */
	protected JTextField txtFldMargin;
	/**
	 * Registered under the component name "txtFldBasePrice", not its field name, so lookups by
	 * name must use that string.
	 */
	protected JTextField txtFldPrice;
	protected JTextField txtFldPriceMargin;
	protected JTextField txtFldNet;

	protected JComboBox comboBoxCallable;
	protected JComboBox comboBoxNonDeliverable;
	protected JComboBox comboBoxSecondDelivery;
	protected JComboBox comboBoxFixing;
	protected JComboBox comboBoxProrata;

	/**
	 * Result fields start at "0.0" and are read-only. Nothing in this class writes a computed
	 * value into them, so any pricing output has to be set from outside.
	 */
	protected JTextField textFieldPrice;
	protected JTextField textFieldGamma;
	protected JTextField textFieldVega;
	protected JTextField textFieldDelta;
	protected JTextField textFieldRho;
	protected JTextField textFieldTheta;
	protected JTextField textFieldVanna;
	protected JTextField textFieldVolga;
	
	/**
	 * Numeric spot input. No listener is attached, so changing it triggers no recalculation here.
	 */
	protected JTextField txtSpot;
	protected JTextField txtAtmVol;
	
	protected JComboBox comboBoxCalendar;
	protected JComboBox comboBoxRateCurve;
	
	/**
	 * Filled from the static list of pricing libraries, independent of the instrument passed to
	 * the constructor.
	 */
	protected JComboBox comboPricingLibrary;
	/**
	 * Filled from the pricing models for the instrument given to the constructor, so panels built
	 * for different instruments can list different models.
	 */
	protected JComboBox comboPricingModel;
	
	/**
	 * Loaded from the surfaces the market data helper returns for the type string "CAPLET", read
	 * through the repository.
	 */
	protected JComboBox comboBoxFXVolCurve;
	
	/**
	 * Callable date spinner set up exactly like the value date: it starts today, is unbounded and
	 * steps a month at a time.
	 */
	protected JSpinner txtFldCallableDate;
	protected JComboBox comboBoxCallableHolder;
	
	/**
	 * Must be assigned before the constructor's helper calls, because getRateCurves,
	 * getVolatilitySurfaces and the closing getNextID call all read it.
	 */
	OctaneTraderRepository repository = null;

	/**
	 * title is shown centred in the top "Type" row. instrument only selects which pricing models
	 * the model box lists.
	 */
	public FXTimeOptionDetail(OctaneTraderRepository repository, String title, PricingInstrument instrument){				
		// This assignment comes first because later steps in the constructor pass the field to the
		// market data helper and draw ids from it.
		this.repository = repository;
		// date keeps the full current instant for the date and time text fields. today, taken from
		// DateHelper, is the start value for both date spinners.
		Date date = new Date();
		Date today = DateHelper.getDateOnly();
		
		// The panel registers under the name "TradeDetailPanel", which is the superclass's name,
		// so a lookup by that name cannot tell this panel apart from a sibling of the same base
		// type.
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		
        final JLabel  lblType            = new ETradePadLabel("Type");
        // JLabel.CENTER centres the title inside the 300-pixel cell the horizontal layout gives
        // it.
        final JLabel  lblTypeValue       = new ETradePadLabel(title, JLabel.CENTER);

        JLabel  lblContractID    = new ETradePadLabel("Contract");
		txtFldContractID         = new JTextField();
		txtFldContractID.setName("txtFldContractID");
		txtFldContractID.setEditable(false);

		// The version starts at "1" and stays read-only, so a newly built trade always shows the
		// first version.
		txtFldContractVersion    = new JTextField("1");
		txtFldContractVersion.setName("txtFldContractVersion");
		txtFldContractVersion.setEditable(false);

		final JLabel  lblTradeID         = new ETradePadLabel("Trade ID");
		txtFldTradeID                    = new JTextField();
		txtFldTradeID.setName("txtFldTradeID");
		txtFldTradeID.setEditable(false);

		final JLabel  lblDateTime        = new ETradePadLabel("Date/Time");
		txtFldDate                       = new JTextField();
		txtFldDate.setName("txtFldDate");

		// The pattern gives a two-digit day, the month's short name and a four-digit year. The
		// month name follows the default locale, because no locale is passed to SimpleDateFormat.
		SimpleDateFormat sdateformat     = new SimpleDateFormat("dd MMM yyyy");
		txtFldDate.setText(sdateformat.format(date));

		txtFldTime                       = new JTextField();
		txtFldTime.setName("txtFldTime");

		// "HH" is the 24-hour clock, so an afternoon time reads 15 rather than 03, with no AM/PM
		// marker.
		SimpleDateFormat stimeformat     = new SimpleDateFormat("HH:mm:ss");
		txtFldTime.setText(stimeformat.format(date));

		final JLabel  lblPortfolio       = new ETradePadLabel("Portfolio");
		comboBoxPortfolio                = new JComboBox();
		comboBoxPortfolio.setName("comboBoxPortfolio");
		// A DefaultComboBoxModel built from a non-empty array selects its first element, so the
		// portfolio box never opens empty unless the static list itself is empty.
		comboBoxPortfolio.setModel(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));

        final JLabel  lblCounterparty    = new ETradePadLabel("Counterpart");
		comboBoxCounterparty             = new JComboBox();
		comboBoxCounterparty.setName("comboBoxCounterparty");
		comboBoxCounterparty.setModel(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		
		final JLabel  lblContract        = new ETradePadLabel("Contract");
		// The model is passed to the constructor, so the first contract is already selected here,
		// before any listener exists. The block after setLayout re-applies it.
		comboBoxContract                 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");

		final JLabel  lblCur1           = new ETradePadLabel("Currency 1");
		txtFldBaseCurrencyAmount        = new JNumericField();
		txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		// The default selection is set before the pairing listener is attached, so "Sell" here
		// fires nothing. If "Sell" is not in the list, the box keeps its first item.
		comboBoxBuySellCur1             = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		comboBoxBuySellCur1.setSelectedItem("Sell");
		comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
		txtFldBaseCurrency              = new JTextField();
		txtFldBaseCurrency.setEditable(false);
		
		final JLabel  lblCur2           = new ETradePadLabel("Currency 2");
		txtFldTargetCurrencyAmount      = new JNumericField();
		txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
		comboBoxBuySellCur2             = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		// "Buy" is set directly for the same reason, giving the two legs opposite starting sides
		// without help from the listeners.
		comboBoxBuySellCur2.setSelectedItem("Buy");
		comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
		txtFldTargetCurrency            = new JTextField();
		txtFldTargetCurrency.setEditable(false);
		
		final JLabel lblStrike           = new ETradePadLabel("Strike");		
		txtFldStrike                     = new JNumericField();
		txtFldStrike.setName("txtFldStrike");
		
		final JLabel lblCalendar     = new ETradePadLabel("Calendar");
		comboBoxCalendar             = new JComboBox();
		comboBoxCalendar.setModel(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");		

		final JLabel lblMargin           = new ETradePadLabel("Margin");		
		txtFldMargin                     = new JNumericField();
		txtFldMargin.setName("txtFldMargin");
		
		final JLabel lblNetPrice         = new ETradePadLabel("Price | Mrg | Net");		
		txtFldPrice                      = new JNumericField();
		txtFldPrice.setName("txtFldBasePrice");
		
		txtFldPriceMargin                     = new JNumericField();
		txtFldPriceMargin.setName("txtFldPriceMargin");
		
		txtFldNet                        = new JNumericField();
		txtFldNet.setName("txtFldNet");

		final JLabel  lblMaturityDate    = new ETradePadLabel("Value date");
		// SpinnerDateModel takes its start value, minimum, maximum and step field in that order,
		// so the two nulls leave the date unbounded in both directions.
		txtFldMaturityDate               = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		// The editor shows and parses dd/MM/yyyy, which is a different order from the "dd MMM
		// yyyy" text in the date field above.
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		
		final JLabel lblRateCurve 		 = new ETradePadLabel("RateCurve");		
		// getRateCurves reads the repository field, which is why that field is assigned at the
		// very top of the constructor.
		comboBoxRateCurve		         = new JComboBox(new DefaultComboBoxModel(getRateCurves()));
		comboBoxRateCurve.setName("comboBoxRateCurve");
		
		final JLabel  lblCallable        = new ETradePadLabel("Callable");
		comboBoxCallable                 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxCallable.setName("comboBoxCallable");
		
		final JLabel  lblCallableDateHolder  = new ETradePadLabel("Callable date | Holder");
		// Same model setup as the value date, so both spinners start on the same day and move by
		// months.
		txtFldCallableDate                   = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldCallableDate.setEditor(new JSpinner.DateEditor(txtFldCallableDate, "dd/MM/yyyy"));
		txtFldCallableDate.setName("txtFldCallableDate");
		// The holder list comes from static data. Nothing here links its choice to the Callable
		// yes/no box.
		comboBoxCallableHolder               = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getHolder()));
		comboBoxCallableHolder.setName("comboBoxCallableHolder");
		
		final JLabel  lblNonDeliverable = new ETradePadLabel("Non deliverable");
		comboBoxNonDeliverable          = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxNonDeliverable.setName("comboBoxNonDeliverable");

		final JLabel  lblSecondDelivery = new ETradePadLabel("Second delivery");
		comboBoxSecondDelivery          = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxSecondDelivery.setName("comboBoxSecondDelivery");

		final JLabel  lblFixing         = new ETradePadLabel("Fixing");
		comboBoxFixing                  = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxFixing.setName("comboBoxFixing");
		
		final JLabel  lblProrata       = new ETradePadLabel("Prorata");
		comboBoxProrata                = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxProrata.setName("comboBoxProrata");
		
		final JLabel lblFXVolCurve       = new ETradePadLabel("Volatality Curve");	
		// The surface type string is fixed, so this box always lists the same category no matter
		// which instrument the panel was built for.
		comboBoxFXVolCurve = new JComboBox(new DefaultComboBoxModel(getVolatilitySurfaces("CAPLET")));
		comboBoxFXVolCurve.setName("comboBoxFXVolCurve");				

		// Pricing library
		final JLabel lblLibrary       = new ETradePadLabel("Library");			
		comboPricingLibrary = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPricingLibrary()));
		comboPricingLibrary.setName("PricingLibrary");
		
		final JLabel lblModel       = new ETradePadLabel("Model");			
		// The instrument parameter is used only here. Every other list on the panel is the same
		// for every instrument.
		comboPricingModel = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPricingModels(instrument)));
		comboPricingModel.setName("PricingModel");
		
		final JLabel lblSpot 		 = new ETradePadLabel("Spot");		
		txtSpot		                 = new JNumericField();
		txtSpot.setName("txtSpot");
		
		final JLabel lblATMVol 		 = new ETradePadLabel("ATM Vol");		
		txtAtmVol		                 = new JNumericField();
		txtAtmVol.setName("txtAtmVol");
		
		// results
		final JLabel  lblResults       = new ETradePadLabel("Results");
		final JLabel  lblPrice         = new ETradePadLabel("Price");		
		// Each result starts as the text "0.0" rather than empty, so an unpriced trade shows
		// zeros.
		textFieldPrice                 = new JTextField("0.0");
		textFieldPrice.setName("textFieldPrice");
		textFieldPrice.setEditable(false);
		
		final JLabel  lblGamma         = new ETradePadLabel("Gamma");		
		textFieldGamma                 = new JTextField("0.0");
		textFieldGamma.setName("textFieldGamma");
		textFieldGamma.setEditable(false);
		
		final JLabel  lblVega          = new ETradePadLabel("Vega");		
		textFieldVega                  = new JTextField("0.0");
		textFieldVega.setName("textFieldVega");
		textFieldVega.setEditable(false);
		
		final JLabel  lblDelta         = new ETradePadLabel("Delta");		
		textFieldDelta                 = new JTextField("0.0");
		textFieldDelta.setName("textFieldDelta");
		textFieldDelta.setEditable(false);
		
		final JLabel  lblRho           = new ETradePadLabel("Rho");		
		textFieldRho                   = new JTextField("0.0");
		textFieldRho.setName("textFieldRho");
		textFieldRho.setEditable(false);
		
		final JLabel  lblTheta         = new ETradePadLabel("Theta");		
		textFieldTheta                   = new JTextField("0.0");
		textFieldTheta.setName("textFieldTheta");
		textFieldTheta.setEditable(false);
		
		final JLabel  lblVanna         = new ETradePadLabel("Vanna");		
		textFieldVanna                   = new JTextField("0.0");
		textFieldVanna.setName("textFieldVanna");
		textFieldVanna.setEditable(false);
		
		final JLabel  lblVolga         = new ETradePadLabel("Volga");		
		textFieldVolga                   = new JTextField("0.0");
		textFieldVolga.setName("textFieldVolga");		
		textFieldVolga.setEditable(false);
		
		// No add() call appears in the constructor; components reach the panel only through these
		// layout groups. Each of them must sit in both the horizontal and the vertical group, or
		// GroupLayout rejects the layout when it is laid out.
		final GroupLayout      groupLayout  = new GroupLayout(this);
		// Horizontally every row is a sequence beginning with a 150-pixel label, inside one
		// leading-aligned parallel group, so all labels share the left edge. Value cells add up to
		// 300 pixels: the currency row gives 75 + 150 + 75, the contract row 200 + 100, and the
		// price row 100 three times. Every row is therefore 450 wide, the same as the lone Results
		// label. Row order in this group does not matter; the vertical group decides which row
		// appears where.
		groupLayout.setHorizontalGroup(groupLayout
			       .createParallelGroup(GroupLayout.Alignment.LEADING)
			       .addGroup(groupLayout.createSequentialGroup()
			                          .addGroup(
                                          groupLayout.createParallelGroup(
                                                         GroupLayout.Alignment.LEADING)
                                                         .addGroup(groupLayout.createSequentialGroup()
	                                                     .addComponent(lblType, 		 				GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(lblTypeValue, 	 			GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				                                  .addGroup(groupLayout.createSequentialGroup()
				                                         .addComponent(lblContractID, 				GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				                                         .addComponent(txtFldContractID, 		    GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
				                                         .addComponent(txtFldContractVersion,        GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
				                                  .addGroup(groupLayout.createSequentialGroup()
				                                         .addComponent(lblTradeID, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				                                         .addComponent(txtFldTradeID, 		        GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				                                  .addGroup(groupLayout.createSequentialGroup()
				                                         .addComponent(lblDateTime, 			    GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				                                         .addComponent(txtFldDate, 		            GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				                                         .addComponent(txtFldTime, 		            GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
				                                  .addGroup(groupLayout.createSequentialGroup()
				                                         .addComponent(lblPortfolio, 				GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				                                         .addComponent(comboBoxPortfolio, 		    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				                                  .addGroup(groupLayout.createSequentialGroup()
				                                         .addComponent(lblCounterparty, 		    GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				                                         .addComponent(comboBoxCounterparty, 		    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				                                  .addGroup(groupLayout.createSequentialGroup()
						                                 .addComponent(lblStrike, 	                GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						                                 .addComponent(txtFldStrike, 	            GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
					                              .addGroup(groupLayout.createSequentialGroup()
						                                 .addComponent(lblMaturityDate,             GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						                                 .addComponent(txtFldMaturityDate,             GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
					                              .addGroup(groupLayout.createSequentialGroup()
						                                 .addComponent(lblCallable, 	            GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						                                 .addComponent(comboBoxCallable, 		    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						                              .addGroup(groupLayout.createSequentialGroup()
						                            		 .addComponent(lblCallableDateHolder, 	    GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						                            		 .addComponent(txtFldCallableDate,                  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						                            		 .addComponent(comboBoxCallableHolder,            GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						                              .addGroup(groupLayout.createSequentialGroup()
								                                 .addComponent(lblNonDeliverable, 	        GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								                                 .addComponent(comboBoxNonDeliverable,        GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								                              .addGroup(groupLayout.createSequentialGroup()
								                                 .addComponent(lblSecondDelivery, 	        GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								                                 .addComponent(comboBoxSecondDelivery,        GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								                              .addGroup(groupLayout.createSequentialGroup()
								                                 .addComponent(lblFixing, 	            GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								                                 .addComponent(comboBoxFixing,                GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								                              .addGroup(groupLayout.createSequentialGroup()
								                                 .addComponent(lblProrata, 	                GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								                                 .addComponent(comboBoxProrata,                GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
																 .addGroup(groupLayout.createSequentialGroup()
						                                 .addComponent(lblContract, 	            GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						                                 .addComponent(comboBoxContract, 		    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
					                              .addGroup(groupLayout.createSequentialGroup()
					                                     .addComponent(lblCur1, 				    GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(comboBoxBuySellCur1, 	    GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(txtFldBaseCurrencyAmount,  GroupLayout.DEFAULT_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(txtFldBaseCurrency, 	    GroupLayout.DEFAULT_SIZE, 75, GroupLayout.PREFERRED_SIZE))		                                  
	                                          .addGroup(GroupLayout.Alignment.LEADING, groupLayout.createSequentialGroup()
	                        		                             .addComponent(lblCur2, 				GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
		                                                         .addComponent(comboBoxBuySellCur2, 	GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
		                                                         .addComponent(txtFldTargetCurrencyAmount,  GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
		                                                         .addComponent(txtFldTargetCurrency, 	GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
                                          .addGroup(groupLayout.createSequentialGroup()
			                                     .addComponent(lblMargin, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
			                                     .addComponent(txtFldMargin, 					GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                          .addGroup(groupLayout.createSequentialGroup()
	                                                	 .addComponent(lblNetPrice, 				GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                	 .addComponent(txtFldPrice,  				GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
	                                                	 .addComponent(txtFldPriceMargin,  				GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
	                                                	 .addComponent(txtFldNet,  					GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
		                                      .addGroup(groupLayout.createSequentialGroup()
			                                     .addComponent(lblCalendar, 				GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
			                                     .addComponent(comboBoxCalendar,                GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
			                                  .addGroup(groupLayout.createSequentialGroup()
						                                 .addComponent(lblRateCurve, 	            GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						                                 .addComponent(comboBoxRateCurve, 		    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))	
						                              .addGroup(groupLayout.createSequentialGroup()
						                                     .addComponent(lblFXVolCurve, 			    GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						   	                                 .addComponent(comboBoxFXVolCurve, 		    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))				           
				   	                                  .addGroup(groupLayout.createSequentialGroup()
			                                                 .addComponent(lblModel, 		GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
			                                                 .addComponent(comboPricingModel, 		GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))		                              		                                  
				   	                                  .addGroup(groupLayout.createSequentialGroup()
			                                                 .addComponent(lblLibrary, 		GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
			                                                 .addComponent(comboPricingLibrary, 		GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
			                                  .addGroup(groupLayout.createSequentialGroup()
			                                             .addComponent(lblSpot, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
			                                             .addComponent(txtSpot, 				GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
													      .addGroup(groupLayout.createSequentialGroup()
			                                             .addComponent(lblATMVol, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
			                                             .addComponent(txtAtmVol, 				GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                          .addGroup(groupLayout.createSequentialGroup()
			                                     .addComponent(lblResults, 					GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE))
			                                  .addGroup(groupLayout.createSequentialGroup()
	                                                     .addComponent(lblPrice, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(textFieldPrice, 				GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
	                                              .addGroup(groupLayout.createSequentialGroup()
	                                                     .addComponent(lblVega, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(textFieldVega, 				GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
	                                              .addGroup(groupLayout.createSequentialGroup()
	                                                     .addComponent(lblRho, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(textFieldRho, 				GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
	                                              .addGroup(groupLayout.createSequentialGroup()
	                                                     .addComponent(lblVanna, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(textFieldVanna, 				GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
	                                              .addGroup(groupLayout.createSequentialGroup()
	                                                     .addComponent(lblGamma, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(textFieldGamma, 				GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))		                                              
	                                              .addGroup(groupLayout.createSequentialGroup()
	                                                     .addComponent(lblDelta, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(textFieldDelta, 				GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
	                                              .addGroup(groupLayout.createSequentialGroup()
	                                                     .addComponent(lblTheta, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(textFieldTheta, 				GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))	
	                                              .addGroup(groupLayout.createSequentialGroup()
	                                                     .addComponent(lblVolga, 					GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
	                                                     .addComponent(textFieldVolga, 				GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))		                              ))

				
				);
		// Vertically each row is a parallel group of 20-pixel cells, and the sequence sets
		// on-screen order with a 1-pixel gap between rows. The 35 rows and 34 gaps make 35 × 20 +
		// 34 = 734 pixels of preferred height. No automatic gaps are enabled, so these 1-pixel
		// gaps are the only spacing.
		groupLayout.setVerticalGroup(groupLayout
			       .createParallelGroup(GroupLayout.Alignment.LEADING)
			       .addGroup(groupLayout.createSequentialGroup()
			    		          .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			    		        			.addComponent(lblType, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
			                            	.addComponent(lblTypeValue, 	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
			    		          .addGap(1)
			                      .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					                                    .addComponent(lblContractID, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					                                    .addComponent(txtFldContractID, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					                                    .addComponent(txtFldContractVersion, 	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					          .addGap(1)
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(lblTradeID, 				GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldTradeID, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					          .addGap(1)
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(lblDateTime, 				GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldDate, 				GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldTime, 				GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					          .addGap(1)
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(lblPortfolio, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(comboBoxPortfolio, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					          .addGap(1) 
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(lblCounterparty, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(comboBoxCounterparty, 	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				              .addGap(1)				
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						                   .addComponent(lblContract, 	                GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						                   .addComponent(comboBoxContract,              GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)				
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						                   .addComponent(lblStrike, 	                GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						                   .addComponent(txtFldStrike,                  GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)	                              
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					                               .addComponent(lblCur1, 				    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                   .addComponent(comboBoxBuySellCur1, 	    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                   .addComponent(txtFldBaseCurrencyAmount,  GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                   .addComponent(txtFldBaseCurrency, 	    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                              .addGap(1)
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                                           .addComponent(lblCur2, 				GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
	                                               .addComponent(comboBoxBuySellCur2, 	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
	                                               .addComponent(txtFldTargetCurrencyAmount,  GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
	                                               .addComponent(txtFldTargetCurrency, 	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                              .addGap(1)
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                                               .addComponent(lblMargin, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
	                                               .addComponent(txtFldMargin, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                              .addGap(1)
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
 	                                               .addComponent(lblNetPrice, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
 	                                               .addComponent(txtFldPrice, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
 	                                               .addComponent(txtFldPriceMargin, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
 	                                               .addComponent(txtFldNet, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                              .addGap(1)
						      .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				                                   .addComponent(lblMaturityDate, 		    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				                                   .addComponent(txtFldMaturityDate, 		    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
				              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							                       .addComponent(lblCallable, 	    	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							                       .addComponent(comboBoxCallable, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
				              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					                                .addComponent(lblCallableDateHolder, 	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					                                .addComponent(txtFldCallableDate, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					                                .addComponent(comboBoxCallableHolder, 	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
				              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										           .addComponent(lblNonDeliverable, 	    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
		                                           .addComponent(comboBoxNonDeliverable, 	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
						      .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addComponent(lblSecondDelivery, 	    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						                                           .addComponent(comboBoxSecondDelivery, 	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
									                           .addGap(1)
						      .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
									                                .addComponent(lblFixing, 	            GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									                                .addComponent(comboBoxFixing, 	        GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
						      .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
									                                .addComponent(lblProrata, 	            GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									                                .addComponent(comboBoxProrata, 	        GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                                               .addComponent(lblCalendar, 		    	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
	                                               .addComponent(comboBoxCalendar, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                              .addGap(1)
	                          .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	        						                       .addComponent(lblRateCurve, 	    	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
	        						                       .addComponent(comboBoxRateCurve, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
	                          .addGap(1)		                          
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                                               .addComponent(lblSpot, 		    	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
	                                               .addComponent(txtSpot, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
		                      .addGap(1)
		                      .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                                           .addComponent(lblATMVol, 		    	GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
		                                           .addComponent(txtAtmVol, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
	                          .addGap(1)			                          
                              .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            		                        .addComponent(lblFXVolCurve, 	        GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            		                        .addComponent(comboBoxFXVolCurve, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                              .addGap(1)
  	                          .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			                                               .addComponent(lblLibrary, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
			                                               .addComponent(comboPricingLibrary, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
		                      .addGap(1)
		                      .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								                       .addComponent(lblModel, 		    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								                       .addComponent(comboPricingModel, 		GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
		                      .addGap(1)
			                  .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				                                   .addComponent(lblResults, 				GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					          .addGap(1)
			                  .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			                                        .addComponent(lblPrice, 				GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
			                                        .addComponent(textFieldPrice, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
			                  .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			                                        .addComponent(lblVega, 					GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
			                                        .addComponent(textFieldVega, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
			                  .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						                                .addComponent(lblRho, 					GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						                                .addComponent(textFieldRho, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
			                  .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			                                        .addComponent(lblVanna, 					GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
			                                        .addComponent(textFieldVanna, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
			                  .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			                                        .addComponent(lblGamma, 					GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
			                                        .addComponent(textFieldGamma, 				GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
						      .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			                                        .addComponent(lblDelta, 					GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
			                                        .addComponent(textFieldDelta, 				GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						      .addGap(1)
						      .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			                                        .addComponent(lblTheta, 					GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
			                                        .addComponent(textFieldTheta, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))			                                        
						      .addGap(1)
						      .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			                                        .addComponent(lblVolga, 					GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
			                                        .addComponent(textFieldVolga, 			GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))			                                        
				
				);
		
		// The layout is installed only after both groups are complete. Adding rows to one group
		// and not the other makes GroupLayout fail when the panel is first laid out.
		setLayout(groupLayout);
		
		// This listener is added after the contract model has already chosen its first item, and
		// no event was fired for that choice. So that item is re-applied once it is added.
		comboBoxContract.addActionListener(new ActionListener() {
			// The selection is cut at the first '/'. For "EUR/USD" the base code becomes "EUR" and
			// the target code "USD". An item with more than one slash keeps everything after the
			// first slash as the target code, and each item must hold at least one slash for the
			// cut to work.
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				String selectedItem = (String)cb.getSelectedItem();
				txtFldBaseCurrency.setText(selectedItem.substring(0, selectedItem.indexOf('/')));
				txtFldTargetCurrency.setText(selectedItem.substring(selectedItem.indexOf('/')+1));
			}
		});
		// If the contract list is empty, no item is selected and the getter returns null. The
		// guard skips the re-apply, so the listener never runs on a null selection and both
		// currency codes stay blank.
		if (comboBoxContract.getSelectedItem() != null) {
			// Passing the current item back to setSelectedItem fires an action event even though
			// the selection does not change, which runs the listener above once and fills both
			// currency codes.
			comboBoxContract.setSelectedItem(comboBoxContract.getSelectedItem());
		}
		
		// The listener is added only after both defaults are set, so the "Sell"/"Buy" start values
		// go through without a round trip.
		comboBoxBuySellCur1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				// Index 0 in this box moves the other box to index 1, and any other index moves it
				// to 0. That other box's own listener then asks for the index this box already
				// holds, so the pair stays opposite. This relies on the buy/sell list having
				// exactly two entries.
				comboBoxBuySellCur2.setSelectedIndex(selectedIndex==0?1:0);
			}
		});		
		comboBoxBuySellCur2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				// Mirror of the first listener. Choosing index 0 here sets Currency 1 to index 1,
				// and any other index sets it to 0.
				comboBoxBuySellCur1.setSelectedIndex(selectedIndex==0?1:0);
			}
		});
		// Recalculation runs when focus leaves the amount field, not on each keystroke. Focus loss
		// can also be temporary, such as when the window is switched, and calc runs then too.
		txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
		      public void focusLost(FocusEvent ev) {
		    	 calc();
		    	
		      }

			// Gaining focus needs no action, but FocusListener requires both methods, so this one
			// is left empty.
			public void focusGained(FocusEvent e) {
			}
		});
		// Same trigger for the strike, so a change to either factor of the product refreshes the
		// second currency amount.
		txtFldStrike.addFocusListener(new FocusListener() {
		      public void focusLost(FocusEvent ev) {
		    	 calc();
		    	
		      }

			public void focusGained(FocusEvent e) {
			}
		});		
		
		// Each constructed panel asks the repository for one id pair, after the listeners and
		// layout are in place. Two panels built in turn therefore show whatever two pairs the
		// repository hands out.
		IdGenerator id = repository.getNextID();
		
		// String.valueOf turns the id into text, so the read-only field shows the value exactly as
		// the id object returns it.
		txtFldContractID.setText(String.valueOf(id.getContractID()));
		txtFldTradeID.setText(String.valueOf(id.getTradeID()));				
	}
	/**
	 * Thin wrapper that passes this panel's repository to the market data helper. It only works
	 * after the constructor has assigned the repository.
	 */
	private String[] getRateCurves() {
		return MarketDataHelper.getRateCurves(repository);
	}	
	
	/**
	 * Passes the given surface type, such as "CAPLET" from the constructor, together with the
	 * repository to the market data helper, and returns its list as-is.
	 */
	private String[] getVolatilitySurfaces(String type) {
		return MarketDataHelper.getVolatilitySurfaces(repository, type);
	}	
	/**
	 * Multiplies the base amount by the strike and writes the product into the second currency
	 * amount, then rewrites the base amount with the same formatter. With an amount of 1000 and a
	 * strike of 1.25 the target becomes the formatted form of 1250, and a blank strike turns the
	 * target into the formatted form of 0.
	 */
	public void calc() {		
        // A blank or all-space field counts as "0" before parsing. Any other text goes to
        // getFormattedDouble as typed, surrounding spaces included, since the trim is used only
        // for the blank test.
        double qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("")?"0":txtFldBaseCurrencyAmount.getText().toString()); 
        // The strike follows the same blank-means-zero rule as the amount, so clearing the strike
        // turns the target amount into zero.
        double strike = getFormattedDouble(txtFldStrike.getText().trim().equals("")?"0":txtFldStrike.getText().toString());
        // The target is written before the base is rewritten, so the product always uses the
        // amount as it was read, not its reformatted text.
        txtFldTargetCurrencyAmount.setText(format(qty*strike));  
        // Writing the base amount back replaces the user's text with the formatter's version of
        // the parsed number, so the field shows the same value calc used.
        txtFldBaseCurrencyAmount.setText(format(qty));  

	}	
}
