/*
 * Builds a Swing form for entering a simple barrier trade and showing its pricing results,
 * stacking forty-three label-and-field rows with GroupLayout. The constructor fills the choice
 * lists from StaticDataHelper, asks MarketDataHelper for rate curves and volatility surfaces
 * through the shared repository, lays everything out, and finally takes a contract ID and a trade
 * ID from the repository. The only listeners this class registers run calc when the warrant
 * quantity or strike field loses focus. calc writes the quantity times the strike into the
 * read-only base field and the quantity into the read-only target field. The repository field must
 * be set before any of these lookups, because the private helpers read it.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.ETradepadComboBox;
import org.nordador.octane.trader.app.components.ETradepadNumeric;
import org.nordador.octane.trader.app.components.ETradepadText;
import org.nordador.octane.trader.app.services.MarketDataHelper;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.messages.repository.IdGenerator;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.nordador.octane.trader.common.types.PricingInstrument;

/**
 * Extends TradeDetailPanel, which supplies the getFormattedDouble used by calc. The fields are
 * protected, so code in the same package or in a subclass can read and fill them after
 * construction.
 */
public class SimpleBarrierDetail extends TradeDetailPanel {

	/**
	 * Contract ID, contract version and trade ID are all made read-only in the constructor. The
	 * two IDs are written only at the end of the constructor from repository.getNextID(), and the
	 * version starts at "1".
	 */
	protected JTextField txtFldContractID;
	protected JTextField txtFldContractVersion;
	protected JTextField txtFldTradeID;
	/**
	 * Date and time of entry are both formatted from one Date instance, so they show the same
	 * moment. Both stay editable, so the user may overwrite them.
	 */
	protected JTextField txtFldDate;
	protected JTextField txtFldTime;
	/**
	 * Strike is one of the two inputs to calc; losing focus on it recomputes the base and target
	 * fields.
	 */
	protected JTextField txtFldStrike;
	protected JTextField txtFldMaturityDate;
	protected JTextField txtFldSettlementDate;
	/**
	 * Read-only output of calc: the warrant quantity times the strike, written as a double string.
	 */
	protected JTextField txtFldBasePrice;
	protected JTextField txtFldPremium;
	protected JTextField txtFldSalePrice;
	protected JTextField txtFldTotalAmount;
	/**
	 * Barrier level input; nothing in this class reads it after construction, it is only placed in
	 * the layout.
	 */
	protected JTextField txtFldBarrier;
	/**
	 * Barrier type choices come from StaticDataHelper.getSimpleBarrierSubType().
	 */
	protected JComboBox<String> comboBoxBarrierSubType;
	protected JComboBox<String> comboBoxPortfolio;
	protected JComboBox<String> comboBoxCounterparty;
	protected JComboBox<String> comboBoxContract;
	/**
	 * Despite its name, this combo is filled from StaticDataHelper.getCallPut(). It sits on the
	 * Call/Put row, 50 pixels wide, beside comboBoxCallPut.
	 */
	protected JComboBox<String> comboBoxBuySell;
	protected JTextField txtFldMargin;
	/**
	 * Checkbox, warrant combo and warrant quantity share the single Warrant row, at widths 20, 80
	 * and 100.
	 */
	protected JCheckBox checkBoxWarrant;
	protected JComboBox<String> comboBoxWarrant;
	protected JComboBox<String> comboBoxBarrierStyle;
	/**
	 * Read-only; calc copies the warrant quantity into it unchanged.
	 */
	protected JTextField txtFldTargetPrice;
	protected JTextField txtFldWindow;
	protected JTextField txtFldRebate;
	protected JTextField txtFldPaymentAt;
	protected JTextField txtFldShadowBarrier;
	/**
	 * Warrant quantity has no label of its own and appears on the Warrant row. Losing focus on it
	 * runs calc.
	 */
	protected JTextField txtFldWarrantQty;
	/**
	 * Filled from StaticDataHelper.getCallPutCurrencyOptions() and placed 148 pixels wide on the
	 * Call/Put row.
	 */
	protected JComboBox<String> comboBoxCallPut;
	/**
	 * Pricing results: each is read-only and starts at "0.0"; the constructor only creates and
	 * places them.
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
	 * Spot and ATM volatility are editable numeric inputs on their own rows near the market data
	 * selectors.
	 */
	protected JTextField txtSpot;
	protected JTextField txtAtmVol;
	/**
	 * Barrier start and end are free-text fields with no default value.
	 */
	protected JTextField txtBarrierStart;
	protected JTextField txtBarrierEnd;
	/**
	 * Calendar and pricing library come from static lists; rate curves and volatility surfaces
	 * come from the repository through MarketDataHelper; models depend on the instrument passed to
	 * the constructor.
	 */
	protected JComboBox<String> comboBoxCalendar;
	protected JComboBox<String> comboBoxRateCurve;
	protected JComboBox<String> comboPricingLibrary;
	protected JComboBox<String> comboPricingModel;
	protected JComboBox<String> comboBoxFXVolCurve;
	
	/**
	 * Package-private and shared with the private helpers below and with the ID request at the end
	 * of the constructor.
	 */
	OctaneTraderRepository repository;
	
	/**
	 * The title appears in the centred header as "#1 " followed by the title, and
	 * pricingInstrument picks which models the Model list offers. The repository is used during
	 * construction for curve lists, surface lists and new IDs, so a null repository makes the
	 * constructor throw at the first lookup.
	 */
	public SimpleBarrierDetail(OctaneTraderRepository repository, String title, PricingInstrument pricingInstrument )
	{
		super();
		// Stored before any component is built, because getRateCurves and getVolatilitySurfaces
		// read this field; moving this line later would hand null to MarketDataHelper.
		this.repository = repository;
		// One instant shared by the date and time fields so both describe the same moment; the
		// Window field further down formats its own new Date instead.
		Date date = new Date();
		DateHelper.getDateOnly();
		
		// Names the panel and sets a white background with black foreground for the whole form.
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		
		JLabel lblType = ETradePadLabel.newHeaderLabel("Type");
		// Header label, centred; for a title "Barrier" it reads "#1 Barrier". It is 200 pixels
		// wide next to the 150-pixel "Type" header.
		JLabel lblTypeValue = ETradePadLabel.newHeaderLabel("#1 " + title,SwingConstants.CENTER);

		JLabel lblContractID = new ETradePadLabel("Contract");
		txtFldContractID = new ETradepadText();
		txtFldContractID.setName("txtFldContractID");
		txtFldContractID.setEditable(false);
		// Version starts as "1" and is locked, like the two ID fields.
		txtFldContractVersion = new ETradepadText("1");
		txtFldContractVersion.setName("txtFldContractVersion");
		txtFldContractVersion.setEditable(false);
		
		JLabel lblTradeID = new ETradePadLabel("Trade ID");
		txtFldTradeID = new ETradepadText();
		txtFldTradeID.setName("txtFldTradeID");
		txtFldTradeID.setEditable(false);
		
		JLabel lblDateTime = new ETradePadLabel("Date/Time");
		txtFldDate = new ETradepadText();
		txtFldDate.setName("txtFldDate");
		// Pattern gives a two-digit day, the month abbreviation in the default locale, and a
		// four-digit year.
		SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");     
		txtFldDate.setText(sdateformat.format(date)); 
			
		txtFldTime = new ETradepadText();
		txtFldTime.setName("txtFldTime");
		// HH is the 24-hour clock, so an afternoon entry shows hours 12 to 23, with seconds
		// included.
		SimpleDateFormat stimeformat = new SimpleDateFormat("HH:mm:ss");     
		txtFldTime.setText(stimeformat.format(date)); 
		
		JLabel lblPortfolio = new ETradePadLabel("Portfolio");
		// Portfolio, counterparty and contract combos are each filled once here from
		// StaticDataHelper; the lists are not refreshed afterwards.
		comboBoxPortfolio = new ETradepadComboBox(StaticDataHelper.getPortfolio());
		comboBoxPortfolio.setName("comboBoxPortfolio");
		
		JLabel lblCounterparty = new ETradePadLabel("Counterparty");
		comboBoxCounterparty = new ETradepadComboBox(StaticDataHelper.getCounterParty());
		comboBoxCounterparty.setName("comboBoxCounterparty");
		
		JLabel lblContract = new ETradePadLabel("Contract");
		comboBoxContract = new ETradepadComboBox(StaticDataHelper.getContract());
		comboBoxContract.setName("comboBoxContract");
		
		JLabel lblWarrant = new ETradePadLabel("Warrant");
		// Empty caption; the "Warrant" label to its left names the row.
		checkBoxWarrant = new JCheckBox("");
		checkBoxWarrant.setName("checkBoxWarrant");
		// Warrant choices from StaticDataHelper.getWarrant(), shown 80 pixels wide between the
		// checkbox and the quantity field.
		comboBoxWarrant = new ETradepadComboBox(StaticDataHelper.getWarrant());
		comboBoxWarrant.setName("comboBoxWarrant");
		
		JLabel lblCallPut = new ETradePadLabel("Call/Put");										
		// Shown under the "Call/Put" label; the label variable is lblCallPut while the combo field
		// is comboBoxBuySell.
		comboBoxBuySell = new ETradepadComboBox(StaticDataHelper.getCallPut());
		comboBoxBuySell.setName("comboBoxBuySell");
		
		JLabel lblStrike = new ETradePadLabel("Strike");
		// Numeric field; its focus listener, added after the layout, calls calc.
		txtFldStrike = new ETradepadNumeric();
		txtFldStrike.setName("txtFldStrike");
		
		JLabel lblSettlementDate = new ETradePadLabel("Settlement");
		txtFldSettlementDate = new ETradepadText();
		txtFldSettlementDate.setName("txtFldSettlementDate");
		
		JLabel lblMaturityDate = new ETradePadLabel("Maturity/Cut");
		txtFldMaturityDate = new ETradepadText();
		txtFldMaturityDate.setName("txtFldMaturityDate");
		
		JLabel lblBase = new ETradePadLabel("Base");
		txtFldBasePrice = new ETradepadNumeric();
		txtFldBasePrice.setName("txtFldBasePrice");
		// Locked because calc owns this value; any text typed here would be overwritten on the
		// next recompute.
		txtFldBasePrice.setEditable(false);
		
		JLabel lblMargin = new ETradePadLabel("Margin");
		txtFldMargin = new ETradepadNumeric();
		txtFldMargin.setName("txtFldMargin");
		
		JLabel lblPremium = new ETradePadLabel("Premium");
		txtFldPremium = new ETradepadNumeric();
		txtFldPremium.setName("txtFldPremium");
		
		JLabel lblFlat = new ETradePadLabel("Flat");
		// Label reads "Flat" while the field is named txtFldSalePrice; the next row pairs "Flat
		// Margin" with txtFldTotalAmount.
		txtFldSalePrice = new ETradepadNumeric();
		txtFldSalePrice.setName("txtFldSalePrice");
		
		JLabel lblFlatMargin = new ETradePadLabel("Flat Margin");
		txtFldTotalAmount = new ETradepadNumeric();
		txtFldTotalAmount.setName("txtFldTotalAmount");
		
		JLabel lblBarrier = new ETradePadLabel("Barrier");
		txtFldBarrier = new ETradepadNumeric();
		txtFldBarrier.setName("txtFldBarrier");
		
		JLabel lblBarrierSubType = new ETradePadLabel("Barrier Type");
		// Barrier sub-type list from StaticDataHelper, placed on the row directly below the
		// barrier level.
		comboBoxBarrierSubType = new ETradepadComboBox(StaticDataHelper.getSimpleBarrierSubType());
		comboBoxBarrierSubType.setName("comboBoxBarrierSubType");

		JLabel lblTarget = new ETradePadLabel("Target");
		txtFldTargetPrice = new ETradepadNumeric();
		txtFldTargetPrice.setName("txtFldTargetPrice");
		// Locked because calc writes the warrant quantity here.
		txtFldTargetPrice.setEditable(false);

		JLabel lblBarrierStyle = new ETradePadLabel("Barrier style");
		// Filled from the general option style list, placed under the "Barrier style" label.
		comboBoxBarrierStyle = new ETradepadComboBox(StaticDataHelper.getOptionStyle()); 
		comboBoxBarrierStyle.setName("comboBoxBarrierStyle");
		
		JLabel labelWindow = new ETradePadLabel("Window");
		txtFldWindow = new ETradepadText();
		txtFldWindow.setName("txtFldWindow");
		// Defaults to the current date in the same pattern as txtFldDate, taken from its own new
		// Date rather than the shared instant.
		SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM yyyy");     
		txtFldWindow.setText(dateformat.format(new Date())); 

		JLabel labelRebate = new ETradePadLabel("Rebate");
		txtFldRebate = new ETradepadNumeric();
		txtFldRebate.setName("txtFldRebate");

		JLabel labelPaymentAt = new ETradePadLabel("Payment at");
		txtFldPaymentAt = new ETradepadText();
		txtFldPaymentAt.setName("txtFldPaymentAt");
		// Payment-at and shadow barrier are plain text fields; their width on screen is fixed by
		// the layout at 200 pixels.
		txtFldPaymentAt.setColumns(10);		

		JLabel labelShadowBarrier = new ETradePadLabel("Shadow barrier");
		txtFldShadowBarrier = new ETradepadText();
		txtFldShadowBarrier.setName("txtFldShadowBarrier");
		txtFldShadowBarrier.setColumns(10);		

		// Created without a label; the Warrant row's label covers it.
		txtFldWarrantQty = new ETradepadNumeric();
		txtFldWarrantQty.setName("txtFldWarrantQty");
		
		// Currency call/put choices for the second combo on the Call/Put row.
		comboBoxCallPut = new ETradepadComboBox(StaticDataHelper.getCallPutCurrencyOptions());
		comboBoxCallPut.setName("comboBoxCallPut");
		
		JLabel lblCalendar = new ETradePadLabel("Calendar");
		comboBoxCalendar = new ETradepadComboBox(StaticDataHelper.getCalendar());
		comboBoxCalendar.setName("comboBoxCalendar");
		
		JLabel lblRateCurve = new ETradePadLabel("RateCurve");
		// Rate curve names are fetched through the repository stored above; this call is why the
		// repository must be set first.
		comboBoxRateCurve = new ETradepadComboBox(getRateCurves());
		comboBoxRateCurve.setName("comboBoxRateCurve");
	
		JLabel lblBarrierStart = new ETradePadLabel("Barrier Start");
		txtBarrierStart = new ETradepadText();
		txtBarrierStart.setName("txtBarrierStart");
			
		// Barrier end follows barrier start directly in the vertical order.
		JLabel lblBarrierEnd = new ETradePadLabel("Barrier End");
		txtBarrierEnd = new ETradepadText();
		txtBarrierEnd.setName("txtBarrierEnd");
						
		JLabel lblFXVolCurve = new ETradePadLabel("Volatality Curve");
		// Asks for volatility surfaces of type "CAPLET" through the repository, even though the
		// label and field refer to an FX volatility curve.
		comboBoxFXVolCurve = new ETradepadComboBox(getVolatilitySurfaces("CAPLET"));
		comboBoxFXVolCurve.setName("comboBoxFXVolCurve");
								
		JLabel lblLibrary = new ETradePadLabel("Library");
		comboPricingLibrary = new ETradepadComboBox(StaticDataHelper.getPricingLibrary());
		// Component names for the library and model combos are "PricingLibrary" and
		// "PricingModel", not the field names, so anything that finds them by getName must use
		// those strings.
		comboPricingLibrary.setName("PricingLibrary");
							
		JLabel lblModel = new ETradePadLabel("Model");
		// The model list depends on the pricingInstrument argument, so two panels built for
		// different instruments can offer different models.
		comboPricingModel = new ETradepadComboBox(StaticDataHelper.getPricingModels(pricingInstrument));
		comboPricingModel.setName("PricingModel");			
		
		JLabel lblSpot = new ETradePadLabel("Spot");
		txtSpot = new ETradepadNumeric();
		txtSpot.setName("txtSpot");
	
		// ATM volatility input, numeric and editable, with no default value.
		JLabel lblATMVol = new ETradePadLabel("ATM Vol");
		txtAtmVol = new ETradepadNumeric();
		txtAtmVol.setName("txtAtmVol");
		
		// Results header is 350 pixels wide, the width of a 150-pixel label plus a 200-pixel
		// field, so it spans both columns.
		JLabel lblResults = ETradePadLabel.newHeaderLabel("Results");
		
		JLabel lblPrice = new ETradePadLabel("Price");
		// Each result field starts at "0.0" and is read-only; the same pattern repeats for gamma,
		// vega, delta, rho, theta, vanna and volga.
		textFieldPrice = new ETradepadText("0.0");
		textFieldPrice.setName("textFieldPrice");
		textFieldPrice.setEditable(false);
		
		JLabel lblGamma = new ETradePadLabel("Gamma");
		textFieldGamma = new ETradepadText("0.0");
		textFieldGamma.setName("textFieldGamma");
		textFieldGamma.setEditable(false);
		
		JLabel lblVega = new ETradePadLabel("Vega");
		textFieldVega = new ETradepadText("0.0");
		textFieldVega.setName("textFieldVega");
		textFieldVega.setEditable(false);
		
		JLabel lblDelta = new ETradePadLabel("Delta");
		textFieldDelta = new ETradepadText("0.0");
		textFieldDelta.setName("textFieldDelta");
		textFieldDelta.setEditable(false);
		
		JLabel lblRho = new ETradePadLabel("Rho");
		textFieldRho = new ETradepadText("0.0");
		textFieldRho.setName("textFieldRho");
		textFieldRho.setEditable(false);
		
		JLabel lblTheta = new ETradePadLabel("Theta");
		textFieldTheta = new ETradepadText("0.0");
		textFieldTheta.setName("textFieldTheta");
		textFieldTheta.setEditable(false);
		
		JLabel lblVanna = new ETradePadLabel("Vanna");
		textFieldVanna = new ETradepadText("0.0");
		textFieldVanna.setName("textFieldVanna");
		textFieldVanna.setEditable(false);
			
		JLabel lblVolga = new ETradePadLabel("Volga");
		textFieldVolga = new ETradepadText("0.0");
		textFieldVolga.setName("textFieldVolga");
		textFieldVolga.setEditable(false);
	
		// The layout is bound to this panel and must be installed on this same container, which
		// happens after both axes are defined.
		GroupLayout groupLayout = new GroupLayout(this);
		// Horizontal axis: each row is a sequential group of a 150-pixel label and a field of
		// about 200 pixels. Passing PREFERRED_SIZE as minimum and maximum pins each component to
		// its given width, so resizing the window does not stretch fields. Split rows still sum to
		// about 200: contract 150 plus 50, date and time 100 plus 100, call/put 50 plus 148,
		// warrant 20 plus 80 plus 100. Row order here does not affect the screen; the vertical
		// group sets it.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)

					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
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
									.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
							.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
								)
							.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblBarrier, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldBarrier, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
								)							
							.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblBarrierSubType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxBarrierSubType, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
								)							
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									)							
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblBarrierStyle, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBarrierStyle, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									)							
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblSettlementDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSettlementDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									)
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(labelWindow, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldWindow, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									)							
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblBase, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldBasePrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))							
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(labelPaymentAt, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPaymentAt, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									)							
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblTarget, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTargetPrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							)
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(labelShadowBarrier, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldShadowBarrier, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									)							
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblBarrierStart, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtBarrierStart, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									)							
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblBarrierEnd, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtBarrierEnd, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									)
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldPremium, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblFlat, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSalePrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblFlatMargin, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTotalAmount, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									)
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))							
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))							
							.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCallPut, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 148, GroupLayout.PREFERRED_SIZE)
								)
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(labelRebate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldRebate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									)														
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							)
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblWarrant, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxWarrant, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxWarrant, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldWarrantQty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							)

							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtSpot, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							)
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblATMVol, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtAtmVol, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							)
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblFXVolCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(comboBoxFXVolCurve, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))							
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblLibrary, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboPricingLibrary, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							)							
							.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblModel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboPricingModel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							)
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblResults, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE))
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(textFieldPrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblRho, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(textFieldRho, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))						
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblVanna, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(textFieldVanna, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))						
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))							
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblVolga, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
									.addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)))
		
		);
		// Vertical axis: forty-three rows, each 20 pixels tall, with a 1-pixel gap between rows,
		// so 43 × 20 + 42 = 902 pixels in total. This sequence decides the top-to-bottom order,
		// which differs from the horizontal listing. Every component must be added to both axes;
		// one added to only one makes GroupLayout throw when the panel is laid out.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)

				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblType,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(lblTypeValue,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblContractID,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldContractID,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldContractVersion,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblTradeID,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTradeID,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))
					.addGap(1)	
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblDateTime,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldDate,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTime,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblPortfolio,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(comboBoxPortfolio,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblCounterparty,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(comboBoxCounterparty,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblContract,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(comboBoxContract,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblWarrant,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxWarrant,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)							
							.addComponent(comboBoxWarrant,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)							
							.addComponent(txtFldWarrantQty,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))							
					.addGap(1)		
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblCallPut,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(comboBoxBuySell,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)								
					.addComponent(comboBoxCallPut,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(labelRebate,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldRebate,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblStrike,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldStrike,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblBarrier,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldBarrier,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)	
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblBarrierSubType,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(comboBoxBarrierSubType,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblMaturityDate,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldMaturityDate,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblBarrierStyle,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(comboBoxBarrierStyle,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblSettlementDate,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldSettlementDate,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))		
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(labelWindow,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldWindow,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))		
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblBase,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldBasePrice,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(labelPaymentAt,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPaymentAt,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)	
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblTarget,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldTargetPrice,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(labelShadowBarrier,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldShadowBarrier,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)				
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblBarrierStart,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtBarrierStart,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)	
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblBarrierEnd,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtBarrierEnd,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)	
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblPremium,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldPremium,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblFlat,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldSalePrice,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblMargin,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldMargin,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblFlatMargin,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldTotalAmount,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)	
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblCalendar,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
					.addComponent(comboBoxCalendar,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblRateCurve,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxRateCurve,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblSpot,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtSpot,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblATMVol,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(txtAtmVol,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblFXVolCurve,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxFXVolCurve,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLibrary,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(comboPricingLibrary,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblModel,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(comboPricingModel,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblResults,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))						
					.addGap(1)	
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblPrice,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldPrice,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblVega,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVega,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblRho,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldRho,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblVanna,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVanna,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblGamma,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldGamma,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblDelta,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldDelta,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))						
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblTheta,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldTheta,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))	
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblVolga,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVolga,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))

							
				)
		);		
		
		// Installs the layout built above; until this call the components are not attached to the
		// panel.
		this.setLayout(groupLayout);
				
		// Recomputes when the quantity field loses focus, not on each keystroke, so base and
		// target lag the typing until the user tabs or clicks away. Focus loss caused by switching
		// windows also fires this. focusGained is left empty.
		txtFldWarrantQty.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		// The strike field gets the same listener, so a change to either input recomputes both
		// outputs.
		txtFldStrike.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		// One getNextID call per panel, made after the ID fields exist so their text can be set.
		// Each panel built consumes a fresh ID object from the repository.
		IdGenerator id = repository.getNextID();
		// Contract and trade IDs are shown through String.valueOf, so whatever type they hold is
		// written as its string form.
		txtFldContractID.setText(String.valueOf(id.getContractID()));
		txtFldTradeID.setText(String.valueOf(id.getTradeID()));
				
	}
	
	/**
	 * Thin wrapper that passes the stored repository to MarketDataHelper; it is called during
	 * construction, so it depends on the repository being assigned first.
	 */
	private String[] getRateCurves(){
		return MarketDataHelper.getRateCurves(this.repository);
	}
	
	/**
	 * Passes the repository and the surface type through to MarketDataHelper; the constructor
	 * calls it with "CAPLET".
	 */
	private String[] getVolatilitySurfaces(String type) {
		return MarketDataHelper.getVolatilitySurfaces(this.repository, type);
	}
	
	/**
	 * Public, so other code can force a recompute besides the two focus listeners. It reads both
	 * inputs, turns blank text into "0", converts through the inherited getFormattedDouble, and
	 * writes the product and the quantity back to the read-only fields.
	 */
	public void calc() {
		// The blank test trims, so text of only spaces counts as "0". Any other text, including
		// leading or trailing spaces, goes to getFormattedDouble as typed.
		double qty = this.getFormattedDouble(txtFldWarrantQty.getText().trim().equals("") ? "0": txtFldWarrantQty.getText().toString());
		// Same rule for the strike: an empty strike yields 0, which makes the base 0.0 whatever
		// the quantity.
		double strike = this.getFormattedDouble(txtFldStrike.getText().trim().equals("") ? "0": txtFldStrike.getText().toString());
		// Plain double multiplication: a quantity of 10 and a strike of 1.25 give "12.5". A
		// quantity of 3 and a strike of 0.1 give "0.30000000000000004", because the result is not
		// rounded before String.valueOf.
		this.txtFldBasePrice.setText(String.valueOf(qty*strike));
		// The quantity is written back as a double string, so a quantity parsed as 10 shows as
		// "10.0" in the target field.
		this.txtFldTargetPrice.setText(String.valueOf(qty));
	}
}
