/*
 * Builds a Swing form for entering a vanilla option trade and showing its pricing results, laid
 * out with GroupLayout as a single column of fixed-size label and value rows. The constructor
 * fills the dropdowns from static data and from market data read through the given repository, and
 * stamps the current date and time. Once the layout is set, it takes contract and trade IDs from
 * the repository. Inputs, read-only ID fields and read-only result fields are kept as protected
 * fields so subclasses and classes in the same package can read or fill them. When the quantity or
 * strike field loses focus, calc rewrites the base and target fields from those two values.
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
 * Panel subclass of TradeDetailPanel; getFormattedDouble, used by calc, is not declared in this
 * class and so comes from the superclass chain.
 */
public class VanillaOptionDetail extends TradeDetailPanel {

    /**
     * Read-only contract identifier, filled once from the repository's IdGenerator as the last
     * step of the constructor.
     */
    protected JTextField txtFldContractID;
    /**
     * Read-only version shown beside the contract ID; it starts at "1" and nothing in this class
     * changes it.
     */
    protected JTextField txtFldContractVersion;
    /**
     * Read-only trade identifier, taken from the same IdGenerator instance as the contract ID.
     */
    protected JTextField txtFldTradeID;
    /**
     * Date and time fields are filled at construction from one shared Date, and they stay
     * editable.
     */
    protected JTextField txtFldDate;
    protected JTextField txtFldTime;
    protected JTextField txtFldStrike;
    /**
     * Maturity and settlement are plain text fields, not numeric ones, and nothing in this class
     * reads or parses their contents.
     */
    protected JTextField txtFldMaturityDate;
    protected JTextField txtFldSettlementDate;
    /**
     * Overwritten by calc with quantity times strike each time quantity or strike loses focus, so
     * a value typed here by hand is lost on the next recalculation.
     */
    protected JTextField txtFldBasePrice;
    protected JTextField txtFldPremium;
    protected JTextField txtFldSalePrice;
    /**
     * Displayed under the label "Flat Margin", not "Total Amount".
     */
    protected JTextField txtFldTotalAmount;
    protected JComboBox<String> comboBoxPortfolio;
    protected JComboBox<String> comboBoxCounterparty;
    protected JComboBox<String> comboBoxContract;
    /**
     * Filled from StaticDataHelper.getCallPutCurrencyOptions and shown on the same row as the
     * buy/sell combo.
     */
    protected JComboBox<String> comboBoxCallPut;
    protected JTextField txtFldMargin;
    protected JCheckBox checkBoxWarrant;
    /**
     * Despite its name, this combo sits under the label "Option Style" and is filled from
     * StaticDataHelper.getOptionStyle.
     */
    protected JComboBox<String> comboBoxBarrierStyle;
    /**
     * Overwritten by calc with the parsed quantity whenever quantity or strike loses focus.
     */
    protected JTextField txtFldTargetPrice;
    protected JComboBox<String> comboBoxBuySell;
    protected JComboBox<String> comboBoxSettlementType;
    /**
     * Quantity shares the Warrant row, and losing focus on it triggers calc.
     */
    protected JTextField textFieldQuantity;
    /**
     * The pricing result fields start at "0.0" and are not editable; no code in this class writes
     * to them after construction.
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
    protected JComboBox<String> comboBoxCalendar;
    protected JComboBox<String> comboBoxRateCurve;
    protected JComboBox<String> comboPricingLibrary;
    protected JComboBox<String> comboPricingModel;
    /**
     * Lists the surfaces that MarketDataHelper returns for the type key "CAPLET".
     */
    protected JComboBox<String> comboBoxFXVolCurve;
    /**
     * Package-private, with no modifier. It must be assigned before getRateCurves or
     * getVolatilitySurfaces runs, because both read it.
     */
    OctaneTraderRepository repository;
    
    /**
     * Create the panel.
     */
    public VanillaOptionDetail(OctaneTraderRepository repository, String title, PricingInstrument instrument) {
    	// Assigned first because getRateCurves and getVolatilitySurfaces read this field while the
    	// combos are built further down. If the assignment moved below them, MarketDataHelper
    	// would receive null.
    	this.repository = repository;
        // One Date instance feeds both the date and the time fields, so both show the same
        // instant.
        Date date = new Date();
        DateHelper.getDateOnly();

        // Gives the panel the component name "TradeDetailPanel", so code that searches components
        // by getName finds it under that name.
        this.setName("TradeDetailPanel");
		this.setBackground(Color.WHITE);
        this.setForeground(Color.BLACK);
        JLabel lblType = new ETradePadLabel("Type");
        // The title argument is used only here, as the centred value beside "Type".
        JLabel lblTypeValue = new ETradePadLabel(title,SwingConstants.CENTER);
        JLabel lblContractID = new ETradePadLabel("Contract");
        txtFldContractID = new ETradepadText();
        txtFldContractID.setName("txtFldContractID");
        txtFldContractID.setEditable(false);
        // The version field is built with an initial text of "1" and is then made read-only.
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
        // Pattern: two-digit day, abbreviated month name, four-digit year. SimpleDateFormat takes
        // the month name from the JVM default locale, so the text changes with locale.
        SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");
        txtFldDate.setText(sdateformat.format(date));
        txtFldTime = new ETradepadText();
        txtFldTime.setName("txtFldTime");
        // Uses 24-hour HH, so afternoon times read 13 to 23, not 1 to 11.
        SimpleDateFormat stimeformat = new SimpleDateFormat("HH:mm:ss");
        txtFldTime.setText(stimeformat.format(date));
        JLabel lblPortfolio = new ETradePadLabel("Portfolio");
        // Portfolio and counterparty choices come from static data arrays. The market-data combos
        // further down depend on the repository instead.
        comboBoxPortfolio = new ETradepadComboBox(StaticDataHelper.getPortfolio());
        comboBoxPortfolio.setName("comboBoxPortfolio");
        JLabel lblCounterparty = new ETradePadLabel("Counterparty");
        comboBoxCounterparty = new ETradepadComboBox(StaticDataHelper.getCounterParty());
        comboBoxCounterparty.setName("comboBoxCounterparty");
        JLabel lblContract = new ETradePadLabel("Contract");
        comboBoxContract = new ETradepadComboBox(StaticDataHelper.getContract());
        comboBoxContract.setName("comboBoxContract");
        JLabel lblWarrant = new ETradePadLabel("Warrant");
        checkBoxWarrant = new JCheckBox("");
        checkBoxWarrant.setName("checkBoxWarrant");
        JLabel lblCallPut = new ETradePadLabel("Call/Put");
        // The buy/sell combo shares the Call/Put row, taking the left 75 px of the 200 px value
        // column.
        comboBoxBuySell = new ETradepadComboBox (StaticDataHelper.getBuySell());
        comboBoxBuySell.setName("comboBoxBuySell");
        comboBoxCallPut = new ETradepadComboBox (StaticDataHelper.getCallPutCurrencyOptions());
        comboBoxCallPut.setName("comboBoxCallPut");
        JLabel lblStrike = new ETradePadLabel("Strike");
        // Strike is a numeric field; losing focus on it triggers calc.
        txtFldStrike = new ETradepadNumeric();
        txtFldStrike.setName("txtFldStrike");
        JLabel lblCalendar = new ETradePadLabel("Calendar");
        comboBoxCalendar = new ETradepadComboBox (StaticDataHelper.getCalendar());
        comboBoxCalendar.setName("comboBoxCalendar");
        JLabel lblSettlementDate = new ETradePadLabel("Settlement");
        txtFldSettlementDate = new ETradepadText();
        txtFldSettlementDate.setName("txtFldSettlementDate");
        JLabel lblMaturityDate = new ETradePadLabel("Maturity/Cut");
        txtFldMaturityDate = new ETradepadText();
        txtFldMaturityDate.setName("txtFldMaturityDate");
        JLabel lblRateCurve = new ETradePadLabel("RateCurve");
        // Rate curve names come from the repository through MarketDataHelper, which is why the
        // repository must already be set at this point.
        comboBoxRateCurve = new ETradepadComboBox(getRateCurves());
        comboBoxRateCurve.setName("comboBoxRateCurve");
        JLabel lblBase = new ETradePadLabel("Base");
        txtFldBasePrice = new ETradepadNumeric();
        txtFldBasePrice.setName("txtFldBasePrice");
        JLabel lblMargin = new ETradePadLabel("Margin");
        txtFldMargin = new ETradepadNumeric();
        txtFldMargin.setName("txtFldMargin");
        JLabel lblPremium = new ETradePadLabel("Premium");
        txtFldPremium = new ETradepadNumeric();
        txtFldPremium.setName("txtFldPremium");
        JLabel lblFlat = new ETradePadLabel("Flat");
        txtFldSalePrice = new ETradepadNumeric();
        txtFldSalePrice.setName("txtFldSalePrice");
        JLabel lblFlatMargin = new ETradePadLabel("Flat Margin");
        txtFldTotalAmount = new ETradepadNumeric();
        txtFldTotalAmount.setName("txtFldTotalAmount");
        JLabel lblTarget = new ETradePadLabel("Target");
        txtFldTargetPrice = new ETradepadNumeric();
        txtFldTargetPrice.setName("txtFldTargetPrice");
		JLabel lblOptionStyle = new ETradePadLabel("Option Style");
		// This field's component name is "comboBoxBarrierStyle", while its label reads "Option
		// Style"; lookups by name must use the former.
		comboBoxBarrierStyle = new ETradepadComboBox (StaticDataHelper.getOptionStyle());
		comboBoxBarrierStyle.setName("comboBoxBarrierStyle");
        JLabel lblSettlementType = new ETradePadLabel("Settlement Type");
        comboBoxSettlementType = new ETradepadComboBox (StaticDataHelper.getSettlementTypes());
        comboBoxSettlementType.setName("comboBoxSettlementType");
        textFieldQuantity = new ETradepadNumeric();
        textFieldQuantity.setName("textFieldQuantity");
        // The horizontal group below gives this field an explicit preferred width of 170, which
        // takes precedence over the width that ten columns would suggest in that row.
        textFieldQuantity.setColumns(10);
        JLabel lblFXVolCurve = new ETradePadLabel("Volatality Curve");
        // The type key "CAPLET" is passed straight through to MarketDataHelper, which decides
        // which surfaces are listed.
        comboBoxFXVolCurve = new ETradepadComboBox(getVolatilitySurfaces("CAPLET"));
        comboBoxFXVolCurve.setName("comboBoxFXVolCurve");
        JLabel lblLibrary = new ETradePadLabel("Library");
        comboPricingLibrary = new ETradepadComboBox(StaticDataHelper.getPricingLibrary());
        // Named "PricingLibrary" with no "comboBox" prefix, unlike the other combos, so name-based
        // lookups must use this exact string.
        comboPricingLibrary.setName("PricingLibrary");
        JLabel lblModel = new ETradePadLabel("Model");
        // The instrument argument is used only here, to choose which pricing models the combo
        // lists.
        comboPricingModel = new ETradepadComboBox(StaticDataHelper.getPricingModels(instrument));
        comboPricingModel.setName("PricingModel");
        JLabel lblSpot = new ETradePadLabel("Spot");
        txtSpot = new ETradepadNumeric();
        txtSpot.setName("txtSpot");
        JLabel lblATMVol = new ETradePadLabel("ATM Vol");
        txtAtmVol = new ETradepadNumeric();
        txtAtmVol.setName("txtAtmVol");
        
        // The "Results" header has its own row and is given 350 px, the full width of a 150 px
        // label plus a 200 px value.
        JLabel lblResults = new ETradePadLabel("Results");
        JLabel lblPrice = new ETradePadLabel("Price");
        // Each result field is created with "0.0" and then made read-only, so the user cannot type
        // into it.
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

        // GroupLayout requires every component to appear in both the horizontal and the vertical
        // group; one placed in only one group makes layout fail with an IllegalStateException.
        // Gaps are not auto-created, so the only spacing is the explicit one-pixel gaps.
        GroupLayout groupLayout = new GroupLayout(this);
        // Each row is a sequential group inside one parallel LEADING group, so every row starts at
        // the left edge and the order of rows here does not set their screen position. Widths add
        // up to 350 per row: 150 for the label plus 200 for the value, or a split of 200 such as
        // 150+50 for contract and version, 100+100 for date and time, 75+125 for buy/sell and
        // call/put, and 30+170 for warrant and quantity. Passing PREFERRED_SIZE as both minimum
        // and maximum pins each width.
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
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
							.addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblSettlementDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSettlementDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblSettlementType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSettlementType, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblBase, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldBasePrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblTarget, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTargetPrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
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
							.addComponent(txtFldTotalAmount, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblWarrant, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxWarrant, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldQuantity, GroupLayout.DEFAULT_SIZE, 170, GroupLayout.PREFERRED_SIZE))
						.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
							.addComponent(lblCallPut, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblOptionStyle, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBarrierStyle, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblFXVolCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxFXVolCurve, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createSequentialGroup()
                            .addComponent(lblModel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboPricingModel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                         .addGroup(groupLayout.createSequentialGroup()
                            .addComponent(lblLibrary, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboPricingLibrary, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtSpot, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblATMVol, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtAtmVol, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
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
                            .addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					))
        );
        // The vertical group sets the on-screen order. For example, Strike is listed before
        // Contract in the horizontal group but is shown below Option Style. Its 36 rows of 20 px
        // with 35 gaps of 1 px give a height of 36*20 + 35 = 755 px. A new row needs entries in
        // both groups plus a gap here.
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblContractID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldContractID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(txtFldContractVersion, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblTradeID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldTradeID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblDateTime, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldTime, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)					
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                    	.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblWarrant, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxWarrant, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldQuantity, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblCallPut, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                    	.addComponent(lblOptionStyle, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBarrierStyle, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                    	.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSettlementDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSettlementDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSettlementType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSettlementType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblBase, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldBasePrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTarget, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldTargetPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblFlat, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSalePrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblFlatMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldTotalAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblATMVol, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtAtmVol, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblFXVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxFXVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblLibrary, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboPricingLibrary, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblModel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboPricingModel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                    	.addComponent(lblResults, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblRho, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldRho, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblVanna, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldVanna, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblVolga, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                )
        );
        
       // Installed only after both axes are defined, so the layout is complete before the panel is
       // first laid out.
       this.setLayout(groupLayout);
        
       // Recalculation runs only when focus is lost. focusGained is empty but must exist because
       // FocusListener is an interface and not an adapter.
       textFieldQuantity.addFocusListener(new FocusListener() {
           
           public void focusLost(FocusEvent e) {
               calc();

           }

		public void focusGained(FocusEvent e) {				
		}			
        });
       
       // Strike has the same focus-lost hook. Only quantity and strike trigger calc, so editing
       // base or target by hand does not start a recalculation.
       txtFldStrike.addFocusListener(new FocusListener() {
           
           public void focusLost(FocusEvent e) {
               calc();
           }

		public void focusGained(FocusEvent e) {				
		}			
        });
       
       // The IDs are fetched last, once per panel created. Contract ID and trade ID both come from
       // this single IdGenerator, and String.valueOf turns each into the text shown in its
       // read-only field.
       IdGenerator id = repository.getNextID();
       txtFldContractID.setText(String.valueOf(id.getContractID()));
       txtFldTradeID.setText(String.valueOf(id.getTradeID()));       
    }
	
	/**
	 * Thin wrapper that passes the repository field to MarketDataHelper. It returns whatever array
	 * the helper returns, and that array becomes the combo's items.
	 */
	private String[] getRateCurves(){
		return MarketDataHelper.getRateCurves(repository);
	}

	/**
	 * Same delegation as getRateCurves, with the surface type key passed through; the constructor
	 * calls it with "CAPLET".
	 */
	private String[] getVolatilitySurfaces(String type){
		return MarketDataHelper.getVolatilitySurfaces(repository, type);
	}
	
	// Fills base (quantity * strike) and target (quantity) from the entered values
    public void calc (){
        // A blank or whitespace-only quantity becomes "0"; any other text is passed untrimmed to
        // getFormattedDouble, which does the parsing. Calling toString on a String returns the
        // same string.
        double qty = getFormattedDouble(textFieldQuantity.getText().trim().equals("") ? "0" : textFieldQuantity.getText().toString());
        // Strike gets the same blank-to-"0" handling, so an empty strike with a quantity of 1000
        // gives a base of 0.0 and a target of 1000.0.
        double strike = getFormattedDouble(txtFldStrike.getText().trim().equals("") ? "0" : txtFldStrike.getText().toString());
        
        // String.valueOf(double) formats the product. A quantity of 1000 and a strike of 1.25 give
        // "1250.0". Products of 10^7 or more switch to exponent form: a quantity of 10000 and a
        // strike of 1000 give "1.0E7".
        txtFldBasePrice.setText(String.valueOf(qty * strike));
        // The target is the parsed quantity written back as a double, so a typed "1000" shows as
        // "1000.0".
        txtFldTargetPrice.setText(String.valueOf(qty));
    }
}
