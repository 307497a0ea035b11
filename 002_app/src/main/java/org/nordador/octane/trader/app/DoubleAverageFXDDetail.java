/*
 * Builds the entry form for one double-average FX trade as a Swing panel, and does all of its work
 * in the constructor. The constructor creates a label plus one or more input components for each
 * of 32 rows, and fills the drop-downs from StaticDataHelper lists; the pricing-model list depends
 * on the instrument passed in. It then arranges the rows with a GroupLayout into a fixed
 * 350-pixel-wide column and finally asks the repository for the next ID pair to show as contract
 * and trade ID. The inputs live in protected fields, so code holding the panel can read what the
 * user entered after construction.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.messages.repository.IdGenerator;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.nordador.octane.trader.common.types.PricingInstrument;

/**
 * Panel whose only behaviour is its construction. Every field below is assigned in the
 * constructor, so none of them is null once it returns; the repository-driven ID fill happens
 * last, after all components exist and the layout is installed.
 */
public class DoubleAverageFXDDetail extends TradeDetailPanel {

	/**
	 * Shows the contract ID taken from the repository's IdGenerator. It is read-only, so the value
	 * set at the end of the constructor cannot be typed over.
	 */
	protected JTextField txtFldContractID;
	/**
	 * Starts at "1" and is read-only; nothing in this class changes it after construction. It
	 * shares the contract row, to the right of the contract ID.
	 */
	protected JTextField txtFldContractVersion;
	/**
	 * Read-only. Filled with the trade ID from the same IdGenerator object as the contract ID, so
	 * the two values shown always come from a single getNextID call.
	 */
	protected JTextField txtFldTradeID;
	/**
	 * The date and time fields both hold the creation instant, formatted once as text. Unlike the
	 * ID fields they stay editable, and nothing refreshes them, so an open panel keeps the time at
	 * which it was built.
	 */
	protected JTextField txtFldDate;
	protected JTextField txtFldTime;
	/**
	 * Offers the contract list from StaticDataHelper.getContract(); the selection starts on
	 * whatever entry that list puts first.
	 */
	protected JComboBox comboBoxInstrument;
	/**
	 * Unlike the other combo boxes, this one is not given a StaticDataHelper list.
	 */
	protected JComboBox comboBoxRiskInstrument;
	protected JComboBox comboBoxBuySell;
	/**
	 * Currency of the traded nominal; shares the nominal row, to the right of the amount field.
	 */
	protected JComboBox comboBoxNominalCurrency;
	protected JComboBox comboBoxCallPut;
	/**
	 * Filled from the same currency list as the nominal currency box, but through its own model,
	 * so the two selections are independent.
	 */
	protected JComboBox comboBoxPayout;
	protected JComboBox comboBoxAsianType;
	protected JComboBox comboBoxSpotSchedule;
	protected JComboBox comboBoxSpotArchiving;
	protected JComboBox comboBoxStrikeSchedule;
	protected JComboBox comboBoxStrikeArchiving;
	/**
	 * Choice list from StaticDataHelper.getHedgeType(); like every other combo box here it is
	 * built once and not refilled.
	 */
	protected JComboBox comboBoxHedgeType;
	/**
	 * Models come from StaticDataHelper.getPricingModels(instrument), so this is the one list that
	 * varies with the constructor argument.
	 */
	protected JComboBox comboBoxPricingModel;
	protected JComboBox comboBoxPricingLibrary;
	/**
	 * Free-text expiry entry, shown in the same row as the expiry date spinner; nothing in this
	 * class links the two values.
	 */
	protected JTextField textFieldExpiry;
	/**
	 * Date spinners for expiry and for the spot and strike start and end dates. All of them start
	 * at DateHelper.getDateOnly(), step by one calendar month and display dd/MM/yyyy.
	 */
	protected JSpinner textFieldExpiryDate;
	/**
	 * Declared as JTextField but created as a JNumericField, like the other amount and market-data
	 * fields, so callers read it through the plain text API.
	 */
	protected JTextField textFieldTradedNominal;
	protected JTextField textFieldSpot;
	protected JTextField textFieldStrike;
	protected JTextField textFieldSpotDetails;
	protected JSpinner textFieldSpotStartDate;
	protected JSpinner textFieldSpotEndDate;
	protected JTextField textFieldStrikeDetails;
	protected JSpinner textFieldStrikeStartDate;
	protected JSpinner textFieldStrikeEndDate;
	/**
	 * Numeric entry field; it sits after the strike averaging rows and before the hedge type.
	 */
	protected JTextField textFieldDaroDetails;
	/**
	 * Market spot, swap, forward and volatility inputs, each a JNumericField placed in its own row
	 * near the bottom of the form.
	 */
	protected JTextField textFieldMarketSpot;
	protected JTextField textFieldMarketSwap;
	protected JTextField textFieldMarketForward;
	protected JTextField textFieldMarketVolatality;
	
	/**
	 * Package-private reference to the repository passed to the constructor. In this class it is
	 * used only once, at the end of the constructor, to draw the next ID pair.
	 */
	OctaneTraderRepository repository;
	
	/**
	 * Takes the repository that supplies IDs, the text shown in the Type row, and the instrument
	 * that selects which pricing models are offered. Each construction consumes one ID pair from
	 * the repository, because getNextID is called unconditionally at the end.
	 */
	public DoubleAverageFXDDetail(OctaneTraderRepository repository, String title, PricingInstrument instrument) {
		this.repository = repository;
		
		// Constructor - setup window properties
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		// The full current instant, used only to fill the date and time text fields below.
		Date date = new Date();
		// A second value, from DateHelper, seeds every date spinner. The spinners therefore start
		// from it, while the date and time text fields show the raw current moment.
		Date today = DateHelper.getDateOnly();
		
		// Labels
		JLabel lblType = new ETradePadLabel("Type");		
		// The Type row shows the caller's title, centred, instead of a fixed caption.
		JLabel lblTypeValue = new ETradePadLabel(title,JLabel.CENTER);
		JLabel lblContractID = new ETradePadLabel("Contract");
		JLabel lblTradeID = new ETradePadLabel("Trade ID");
		JLabel lblDateTime = new ETradePadLabel("Date/Time");
		JLabel lblInstrument = new ETradePadLabel("Instrument");
		JLabel lblRiskInstrument = new ETradePadLabel("Risk instrument");
		JLabel lblBuySell = new ETradePadLabel("Buy/Sell");
		JLabel lblExpiry = new ETradePadLabel("Expiry");
		JLabel labelTradeNominal = new ETradePadLabel("Traded nominal");
		JLabel lblCallput = new ETradePadLabel("Call/Put");
		JLabel lblPayout = new ETradePadLabel("Payout");
		JLabel lblAsianType = new ETradePadLabel("Asian type");
		JLabel lblSpot = new ETradePadLabel("Spot");
		JLabel lblStrike = new ETradePadLabel("Strike");
		JLabel lblSpotDetails = new ETradePadLabel("Spot details");
		JLabel lblSpotStartDate = new ETradePadLabel("Spot Start Date");
		JLabel lblSpotEndDate = new ETradePadLabel("Spot End Date");
		JLabel lblSpotSchedule = new ETradePadLabel("Spot Schedule");
		JLabel lblSpotArchiving = new ETradePadLabel("Spot Archiving");
		JLabel lblStrikeDetails = new ETradePadLabel("Strike Avg");
		JLabel lblStrikeStartDate = new ETradePadLabel("Strike Start Date");
		JLabel lblStrikeEndDate = new ETradePadLabel("Strike End Date");
		JLabel lblStrikeSchedule = new ETradePadLabel("Strike Schedule");
		JLabel lblStrikeArchiving = new ETradePadLabel("Strike Archiving");
		JLabel lblDaroDetails = new ETradePadLabel("Daro Details");
		JLabel lblHedgeType = new ETradePadLabel("Hedge type");
		JLabel lblMarketSpot = new ETradePadLabel("Market Spot");
		JLabel lblMarketSwap = new ETradePadLabel("Market Swap");
		JLabel lblMarketForward = new ETradePadLabel("Market Forward");
		JLabel lblMarketVolatality = new ETradePadLabel("Market Volatality");
		JLabel lblPricingLibrary = new ETradePadLabel("Library");
		JLabel lblPricingModel = new ETradePadLabel("Model");
		
		
		// Instantiate components
		txtFldContractID = new JTextField();
		txtFldContractID.setName("txtFldContractID");
		// The ID fields are read-only because their content comes from the repository, not from
		// the user.
		txtFldContractID.setEditable(false);
		
		// Version defaults to "1" when the panel is created and is not editable.
		txtFldContractVersion = new JTextField("1");
		txtFldContractVersion.setName("txtFldContractVersion");
		txtFldContractVersion.setEditable(false);
		
		// Left empty here; the trade ID is written only after the layout is built, in the last
		// step of the constructor.
		txtFldTradeID = new JTextField();
		txtFldTradeID.setName("txtFldTradeID");
		txtFldTradeID.setEditable(false);
		
		txtFldDate = new JTextField();
		txtFldDate.setName("txtFldDate");
		// SimpleDateFormat uses the default locale, so the MMM month abbreviation follows the
		// machine's language setting. The date spinners use the all-numeric dd/MM/yyyy pattern
		// instead, so the two kinds of date display differ.
		SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");
		txtFldDate.setText(sdateformat.format(date));
		
		txtFldTime = new JTextField();
		txtFldTime.setName("txtFldTime");
		// HH is the 24-hour clock (0 to 23), so afternoon times carry no AM/PM marker; the value
		// is fixed at the seconds of the construction instant.
		SimpleDateFormat stimeformat = new SimpleDateFormat("HH:mm:ss");	
		txtFldTime.setText(stimeformat.format(date));
				
		// Each combo box gets its own DefaultComboBoxModel built from a StaticDataHelper list.
		// Selecting an item in one box therefore never moves the selection in another, even where
		// two boxes share a source list.
		comboBoxInstrument = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		// Built with an empty default model, and no items are added to it anywhere in this
		// constructor.
		comboBoxRiskInstrument = new JComboBox();
		comboBoxBuySell = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		textFieldExpiry = new JTextField();
		
		// Null minimum and maximum leave the spinner unbounded. The MONTH calendar field makes
		// each arrow press move the value by one calendar month instead of one day. The DateEditor
		// set next only works on a spinner whose model is a SpinnerDateModel, so the model must be
		// in place before the editor.
		textFieldExpiryDate = new JSpinner(new SpinnerDateModel(today, null, null, GregorianCalendar.MONTH));
		textFieldExpiryDate.setEditor(new JSpinner.DateEditor(textFieldExpiryDate, "dd/MM/yyyy"));
		// setName gives the component a name that can be looked up through Component.getName. Only
		// the ID, date, time and date-spinner components are named here; the combo boxes and
		// numeric fields are not.
		textFieldExpiryDate.setName("textFieldExpiryDate");
				
		// A numeric entry component stored in a JTextField-typed field, so any text-field code can
		// read or set its contents.
		textFieldTradedNominal = new JNumericField();
		
		comboBoxNominalCurrency = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
		// The call/put choices come from StaticDataHelper's currency-based option list rather than
		// a plain call/put pair. The payout box below reuses the general currency list.
		comboBoxCallPut = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCallPutCurrencyOptions()));
		comboBoxPayout = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
		// Choice list from StaticDataHelper.getAsianType(), shown in its own row between payout
		// and spot.
		comboBoxAsianType = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getAsianType()));
		textFieldSpot = new JNumericField();
		textFieldStrike = new JNumericField();
		textFieldSpotDetails = new JNumericField();
		
		// Spot averaging window: start and end spinners are built exactly like the expiry spinner,
		// so both open on the same starting day.
		textFieldSpotStartDate = new JSpinner(new SpinnerDateModel(today, null, null, GregorianCalendar.MONTH));
		textFieldSpotStartDate.setEditor(new JSpinner.DateEditor(textFieldSpotStartDate, "dd/MM/yyyy"));
		textFieldSpotStartDate.setName("textFieldSpotStartDate");

		textFieldSpotEndDate = new JSpinner(new SpinnerDateModel(today, null, null, GregorianCalendar.MONTH));
		textFieldSpotEndDate.setEditor(new JSpinner.DateEditor(textFieldSpotEndDate, "dd/MM/yyyy"));
		textFieldSpotEndDate.setName("textFieldSpotEndDate");
		
		// Spot and strike each get their own schedule and archiving boxes, built from the same two
		// lists, so the two averaging legs can be set separately.
		comboBoxSpotSchedule = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getSchedule()));
		comboBoxSpotArchiving = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getArchiving()));
		// Labelled "Strike Avg" on screen, although the field name says details; the label text is
		// what users see.
		textFieldStrikeDetails = new JNumericField();
		
		// Strike averaging window: start and end spinners are built the same way as the spot ones,
		// with their own models so the dates move independently.
		textFieldStrikeStartDate = new JSpinner(new SpinnerDateModel(today, null, null, GregorianCalendar.MONTH));
		textFieldStrikeStartDate.setEditor(new JSpinner.DateEditor(textFieldStrikeStartDate, "dd/MM/yyyy"));
		textFieldStrikeStartDate.setName("textFieldStrikeStartDate");
		
		textFieldStrikeEndDate = new JSpinner(new SpinnerDateModel(today, null, null, GregorianCalendar.MONTH));
		textFieldStrikeEndDate.setEditor(new JSpinner.DateEditor(textFieldStrikeEndDate, "dd/MM/yyyy"));
		textFieldStrikeEndDate.setName("textFieldStrikeEndDate");
		
		comboBoxStrikeSchedule = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getSchedule()));
		comboBoxStrikeArchiving = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getArchiving()));
		// Numeric field for the row labelled "Daro Details", placed between the strike archiving
		// and hedge type rows.
		textFieldDaroDetails = new JNumericField();
		comboBoxHedgeType = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getHedgeType()));
		textFieldMarketSpot = new JNumericField();
		textFieldMarketSwap = new JNumericField();
		textFieldMarketForward = new JNumericField();
		textFieldMarketVolatality = new JNumericField();
		// Library and model are separate boxes. The library list is fixed, while the model list,
		// built on the next line, depends on the instrument.
		comboBoxPricingLibrary = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPricingLibrary()));
		comboBoxPricingModel = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPricingModels(instrument)));
				
		//Adjust layout
		GroupLayout groupLayout = new GroupLayout(this);
		// Horizontal layout: each row is a sequential group of a 150-pixel label followed by
		// fixed-width components, and every row adds up to 350 pixels. For example, the contract
		// row is 150 + 150 + 50, the date/time row is 150 + 100 + 100, the expiry row is 150 + 80
		// + 120, and two-piece rows are 150 + 200, so the right edges line up. Passing
		// PREFERRED_SIZE as both minimum and maximum pins each component to the given width, so
		// the form does not stretch when the panel is resized.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(groupLayout.createSequentialGroup()

					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										  .addGroup(groupLayout.createSequentialGroup()
												    .addComponent(lblType,GroupLayout.PREFERRED_SIZE, 150,GroupLayout.PREFERRED_SIZE)
												    .addComponent(lblTypeValue,GroupLayout.PREFERRED_SIZE, 200,GroupLayout.PREFERRED_SIZE))							 							   
			 						             .addGroup(groupLayout.createSequentialGroup()
												   .addComponent(lblContractID, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												   .addComponent(txtFldContractID, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												   .addComponent(txtFldContractVersion, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												   .addComponent(lblTradeID, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												   .addComponent(txtFldTradeID, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												   .addComponent(lblDateTime, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												   .addComponent(txtFldDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
												   .addComponent(txtFldTime, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblInstrument, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxInstrument, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblRiskInstrument, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxRiskInstrument, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblBuySell, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblExpiry, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldExpiry, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldExpiryDate, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(labelTradeNominal, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldTradedNominal, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))							
								     	.addGroup(groupLayout.createSequentialGroup()
										         .addComponent(lblCallput, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												 .addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
										         .addComponent(lblPayout, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												 .addComponent(comboBoxPayout, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
										         .addComponent(lblAsianType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												 .addComponent(comboBoxAsianType, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
										         .addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												 .addComponent(textFieldSpot, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
										         .addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												 .addComponent(textFieldStrike, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblSpotDetails, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldSpotDetails, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblSpotStartDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldSpotStartDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblSpotEndDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldSpotEndDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblSpotSchedule, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxSpotSchedule, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblSpotArchiving, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxSpotArchiving, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))		
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblStrikeDetails, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldStrikeDetails, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))		
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblStrikeStartDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldStrikeStartDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))		
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblStrikeEndDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldStrikeEndDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))		
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblStrikeSchedule, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxStrikeSchedule, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))		
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblStrikeArchiving, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxStrikeArchiving, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))		
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblDaroDetails, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldDaroDetails, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))		
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblHedgeType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxHedgeType, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))																	
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblMarketSpot, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldMarketSpot, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblMarketSwap, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldMarketSwap, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblMarketForward, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldMarketForward, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))			
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblMarketVolatality, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(textFieldMarketVolatality, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))					
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblPricingLibrary, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxPricingLibrary, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblPricingModel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxPricingModel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
											))));



		// Vertical layout: rows stack in the same order as the horizontal groups, each 20 pixels
		// high with a 1-pixel gap between rows, giving 32 × 20 + 31 × 1 = 671 pixels. GroupLayout
		// requires every component to appear in both the horizontal and vertical groups, so a new
		// field must be added to both, or layout throws an IllegalStateException. Rows mix
		// BASELINE, LEADING and TRAILING alignment; since every component is pinned to 20 pixels,
		// LEADING and TRAILING place a row's pieces identically.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()					
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					    		.addComponent(lblContractID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(txtFldContractID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(txtFldContractVersion, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					    		.addComponent(lblTradeID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(txtFldTradeID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lblDateTime, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldTime, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					    .addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblInstrument, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxInstrument, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblRiskInstrument, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxRiskInstrument, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblBuySell, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					    		.addComponent(lblExpiry, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(textFieldExpiry, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(textFieldExpiryDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					    .addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					    		.addComponent(labelTradeNominal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(textFieldTradedNominal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
					 	.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					    		.addComponent(lblCallput, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					    .addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					    		.addComponent(lblPayout, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(comboBoxPayout, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					    .addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					    		.addComponent(lblAsianType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(comboBoxAsianType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					    .addGap(1)									    		
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					    		.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(textFieldSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					    .addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					    		.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(textFieldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					    .addGap(1)
					    .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					    		.addComponent(lblSpotDetails, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					    		.addComponent(textFieldSpotDetails, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					    .addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblSpotStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldSpotStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(lblSpotEndDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldSpotEndDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblSpotSchedule, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxSpotSchedule, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblSpotArchiving, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxSpotArchiving, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblStrikeDetails, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldStrikeDetails, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblStrikeStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldStrikeStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblStrikeEndDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldStrikeEndDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblStrikeSchedule, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxStrikeSchedule, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblStrikeArchiving, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxStrikeArchiving, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblDaroDetails, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldDaroDetails, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblHedgeType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxHedgeType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblMarketSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldMarketSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblMarketSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldMarketSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblMarketForward, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldMarketForward, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblMarketVolatality, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldMarketVolatality, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblPricingLibrary, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxPricingLibrary, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblPricingModel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxPricingModel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				    ));
		
		// GroupLayout adds every component named in its groups to this panel itself, which is why
		// there are no explicit add calls. Installing it as the layout manager makes those groups
		// take effect.
		setLayout(groupLayout);
		

		
		// Generate Trade ID and Contract ID
		IdGenerator id = repository.getNextID();		
		// getNextID is called once and both IDs are read from the returned object, so the contract
		// and trade ID shown belong to the same pair. String.valueOf converts them to text for the
		// read-only fields.
		txtFldContractID.setText(String.valueOf(id.getContractID()));
		// Running this after the layout means the ID fields already sit on the panel when they
		// receive their text; if the repository call throws, construction fails and no panel is
		// returned.
		txtFldTradeID.setText(String.valueOf(id.getTradeID()));	
		
	}
}
