/*
 * Builds the Swing entry form for one FX outright trade: fixed-width labelled rows for trade
 * identifiers, portfolio and counterparty, the currency pair with buy/sell sides and amounts, a
 * spot, swap-point and price breakdown, yes/no deal flags, market-data and pricing choices, and
 * read-only result fields that start at "0.0". The constructor creates every component, places
 * them all with one GroupLayout, then wires listeners: choosing a contract splits it into two
 * currency codes, each buy/sell box flips the other, and leaving the amount or strike field runs
 * calc to set the second amount to amount times strike. The repository must be stored before the
 * lookups that read it.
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
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.MarketDataHelper;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.messages.repository.IdGenerator;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.nordador.octane.trader.common.types.PricingInstrument;

/**
 * Declares no methods for parsing or formatting numbers; getFormattedDouble and format, which calc
 * uses, are not declared here and so come from TradeDetailPanel or its ancestors. Any change to
 * their behaviour changes what calc writes back into both amount fields.
 */
public class FXOutrightDetail extends TradeDetailPanel {

    /**
     * Identifier row values: the contract and trade IDs are filled from the repository at the end
     * of the constructor and are read-only, as is the version, which always starts at "1" in this
     * form.
     */
    protected JTextField txtFldContractID;
    protected JTextField txtFldContractVersion;
    protected JTextField txtFldTradeID;
    /**
     * Date and time are both formatted once from the same Date taken at construction, so they show
     * when the panel was built, not when the trade is later used; both fields stay editable.
     */
    protected JTextField txtFldDate;
    protected JTextField txtFldTime;

    /**
     * Strike is one of the two inputs to calc; losing focus on it recomputes the second currency
     * amount.
     */
    protected JTextField txtFldStrike;
    /**
     * The value-date row pairs a free-text description field with a date spinner; nothing in this
     * class links the two or copies one into the other.
     */
    protected JTextField txtFldMaturityDateDesc;
    protected JSpinner txtFldMaturityDate;

    /**
     * Portfolio, counterparty and contract lists come from StaticDataHelper; the contract box also
     * drives the two currency-code fields through its action listener.
     */
    protected JComboBox comboBoxPortfolio;
    protected JComboBox comboBoxCounterparty;
    protected JComboBox comboBoxContract;
    /**
     * The two buy/sell boxes are kept on opposite entries by a pair of listeners that are
     * registered after their initial Sell and Buy selections.
     */
    protected JComboBox comboBoxBuySellCur1;
    protected JComboBox comboBoxBuySellCur2;

    /**
     * Currency codes are read-only and are set only by the contract listener; the amounts are
     * numeric fields, the first typed by the user and the second overwritten each time calc runs.
     */
    protected JTextField txtFldBaseCurrency;
    protected JTextField txtFldTargetCurrency;
    protected JTextField txtFldBaseCurrencyAmount;
    protected JTextField txtFldTargetCurrencyAmount;

    /**
     * Margin and the price breakdown fields are editable numeric inputs that calc neither reads
     * nor writes.
     */
    protected JTextField txtFldMargin;
    protected JTextField txtFldPrice;
    protected JTextField txtFldPriceMargin;
    protected JTextField txtFldNet;

    /**
     * Spot, swap-point and overall price each occupy one layout row holding a price, a margin and
     * a net value side by side.
     */
    protected JTextField txtFldSpotPrice;
    protected JTextField txtFldSpotMargin;
    protected JTextField txtFldSpotNet;

    protected JTextField txtFldSwapPrice;
    protected JTextField txtFldSwapMargin;
    protected JTextField txtFldSwapNet;

    /**
     * Six yes/no deal flags, each backed by its own model so that their selections are independent
     * of one another.
     */
    protected JComboBox comboBoxCallable;
    protected JComboBox comboBoxNonDeliverable;
    protected JComboBox comboBoxSecondDelivery;
    protected JComboBox comboBoxFixing;
    protected JComboBox comboBoxProrata;
    protected JComboBox comboBoxBacktoBack;

    /**
     * Result fields for the price and the Greeks; they are created read-only with the text "0.0"
     * and nothing in this class updates them afterwards.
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
     * Spot and ATM vol are numeric pricing inputs kept separate from the trade's own spot price
     * field in the breakdown rows.
     */
    protected JTextField txtSpot;
    protected JTextField txtAtmVol;

    /**
     * Pricing setup choices: calendar, library and model lists come from StaticDataHelper, while
     * the rate curve and volatility curve lists are fetched through the repository.
     */
    protected JComboBox comboBoxCalendar;
    protected JComboBox comboBoxRateCurve;
    protected JComboBox comboPricingLibrary;
    protected JComboBox comboPricingModel;
    protected JComboBox comboBoxFXVolCurve;

    /**
     * Package-private handle used for the curve lookups and for the next contract and trade IDs;
     * it is assigned as the constructor's first step.
     */
    OctaneTraderRepository repository;

    /**
     * The title fills the type label and the instrument selects the pricing-model list; neither is
     * stored. Steps run in a fixed order: store the repository, create and configure components,
     * install the layout, register listeners, then fetch the IDs, so each later step can rely on
     * every field already being non-null.
     */
    public FXOutrightDetail(OctaneTraderRepository repository, String title, PricingInstrument instrument) {
        // Must stay first: getRateCurves and getVolatilitySurfaces read this field further down,
        // and would otherwise hand a null repository to MarketDataHelper.
        this.repository = repository;

        // Two different values: date carries the full current time for the date and time text
        // fields, while today, from DateHelper, seeds the value-date spinner.
        Date date = new Date();
        Date today = DateHelper.getDateOnly();

        // The component name is the string "TradeDetailPanel" rather than this class's name, so
        // code that finds the panel through getName() sees that string.
        setName("TradeDetailPanel");
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);
        // Labels use ETradePadLabel; the type value label is centred and shows the caller's title
        // unchanged.
        JLabel lblType = new ETradePadLabel("Type");
        JLabel lblTypeValue = new ETradePadLabel(title, SwingConstants.CENTER);
        JLabel lblContractID = new ETradePadLabel("Contract");
        txtFldContractID = new JTextField();
        txtFldContractID.setName("txtFldContractID");
        txtFldContractID.setEditable(false);
        // Version text is fixed at "1" and read-only, so the user cannot change it from this form.
        txtFldContractVersion = new JTextField("1");
        txtFldContractVersion.setName("txtFldContractVersion");
        txtFldContractVersion.setEditable(false);
        JLabel lblTradeID = new ETradePadLabel("Trade ID");
        txtFldTradeID = new JTextField();
        txtFldTradeID.setName("txtFldTradeID");
        txtFldTradeID.setEditable(false);
        JLabel lblDateTime = new ETradePadLabel("Date/Time");
        txtFldDate = new JTextField();
        txtFldDate.setName("txtFldDate");
        // SimpleDateFormat uses the default locale, so the month part of "dd MMM yyyy" is a short
        // month name in the user's language, shown between a two-digit day and a four-digit year.
        SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");
        txtFldDate.setText(sdateformat.format(date));
        txtFldTime = new JTextField();
        txtFldTime.setName("txtFldTime");
        // HH is the 24-hour clock, so a quarter past three in the afternoon shows as 15:15:00.
        SimpleDateFormat stimeformat = new SimpleDateFormat("HH:mm:ss");
        txtFldTime.setText(stimeformat.format(date));
        JLabel lblPortfolio = new ETradePadLabel("Portfolio");
        comboBoxPortfolio = new JComboBox();
        comboBoxPortfolio.setName("comboBoxPortfolio");
        // Each list is wrapped in a fresh DefaultComboBoxModel; with a non-empty array that model
        // selects its first element, so every box starts with a selection rather than none.
        comboBoxPortfolio.setModel(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
        JLabel lblCounterparty = new ETradePadLabel("Counterpart");
        comboBoxCounterparty = new JComboBox();
        comboBoxCounterparty.setName("comboBoxCounterparty");
        comboBoxCounterparty.setModel(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
        JLabel lblContract = new ETradePadLabel("Contract");
        // The contract model is passed straight to the constructor; its first entry is selected
        // now, but the currency-code fields stay empty until the reselect that follows the
        // listener registration.
        comboBoxContract = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
        comboBoxContract.setName("comboBoxContract");
        JLabel lblCur1 = new ETradePadLabel("Currency 1");
        // JNumericField is this program's numeric text field; calc reads its text and treats blank
        // text as zero.
        txtFldBaseCurrencyAmount = new JNumericField();
        txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
        comboBoxBuySellCur1 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
        // Default sides are Sell for the first currency and Buy for the second; they are set
        // before the mirroring listeners exist, so these calls do not trigger them.
        comboBoxBuySellCur1.setSelectedItem("Sell");
        comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
        // The base and target currency code fields are the only inputs given no component name;
        // getName() returns null for them and they are filled solely by the contract listener.
        txtFldBaseCurrency = new JTextField();
        txtFldBaseCurrency.setEditable(false);
        JLabel lblCur2 = new ETradePadLabel("Currency 2");
        txtFldTargetCurrencyAmount = new JNumericField();
        txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
        comboBoxBuySellCur2 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
        // Buy here complements the Sell above; each box gets its own model from a separate
        // getBuySell call, so each keeps its own selection.
        comboBoxBuySellCur2.setSelectedItem("Buy");
        comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
        txtFldTargetCurrency = new JTextField();
        txtFldTargetCurrency.setEditable(false);
        JLabel lblStrike = new ETradePadLabel("Strike");
        // Strike is the multiplier in calc; an empty field counts as zero, which makes the second
        // amount zero as well.
        txtFldStrike = new JNumericField();
        txtFldStrike.setName("txtFldStrike");
        JLabel lblCalendar = new ETradePadLabel("Calendar");
        comboBoxCalendar = new JComboBox();
        // The calendar list is only offered for selection; nothing in this class reads the chosen
        // value.
        comboBoxCalendar.setModel(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
        comboBoxCalendar.setName("comboBoxCalendar");
        JLabel lblMargin = new ETradePadLabel("Margin");
        txtFldMargin = new JNumericField();
        txtFldMargin.setName("txtFldMargin");
        // One label covers three fields; the "|" separators in its text match the three 100-pixel
        // fields placed after it in the same row.
        JLabel lblSpotPrice = new ETradePadLabel("Spot | Mrg | Net");
        txtFldSpotPrice = new JNumericField();
        txtFldSpotPrice.setName("txtFldSpotPrice");
        txtFldSpotMargin = new JNumericField();
        txtFldSpotMargin.setName("txtFldSpotMargin");
        txtFldSpotNet = new JNumericField();
        txtFldSpotNet.setName("txtFldSpotNet");
        // Swap points use the same three-field row shape as spot, with the same 1-pixel gap after
        // the label.
        JLabel lblSwapPrice = new ETradePadLabel("Swp pts | Mrg | Net");
        txtFldSwapPrice = new JNumericField();
        txtFldSwapPrice.setName("txtFldSwapPrice");
        txtFldSwapMargin = new JNumericField();
        txtFldSwapMargin.setName("txtFldSwapMargin");
        txtFldSwapNet = new JNumericField();
        txtFldSwapNet.setName("txtFldSwapNet");
        // The overall price row has the same three 100-pixel fields as spot and swap but no gap
        // after the label, so it is one pixel narrower.
        JLabel lblNetPrice = new ETradePadLabel("Price | Mrg | Net");
        txtFldPrice = new JNumericField();
        // The component name "txtFldBasePrice" differs from the field name txtFldPrice; lookups by
        // name must use the former.
        txtFldPrice.setName("txtFldBasePrice");
        txtFldPriceMargin = new JNumericField();
        txtFldPriceMargin.setName("txtFldPriceMargin");
        txtFldNet = new JNumericField();
        txtFldNet.setName("txtFldNet");
        JLabel lblMaturityDate = new ETradePadLabel("Value date");
        // SpinnerDateModel with null start and end imposes no bounds, and Calendar.MONTH makes
        // each arrow step move the date by one month, for example from the 15th of one month to
        // the 15th of the next.
        txtFldMaturityDate = new JSpinner(
                new SpinnerDateModel(today, null, null, Calendar.MONTH));
        // The editor pattern dd/MM/yyyy differs from the dd MMM yyyy pattern of the trade date
        // field above; only the display changes, and the model still holds a Date.
        txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy")); //为设置格式显示
        txtFldMaturityDate.setName("txtFldMaturityDate");
        // Free-text description beside the spinner; nothing in this class fills or reads it.
        txtFldMaturityDateDesc = new JTextField();
        txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");
        JLabel lblRateCurve = new ETradePadLabel("RateCurve");
        // Rate curves come from the repository via getRateCurves, which is why the repository
        // field is assigned at the top of the constructor.
        comboBoxRateCurve = new JComboBox(new DefaultComboBoxModel(getRateCurves()));
        comboBoxRateCurve.setName("comboBoxRateCurve");

        JLabel lblCallable = new ETradePadLabel("Callable");
        // All six flag boxes take their list from getYesOrNo, but each has its own
        // DefaultComboBoxModel, so choosing a value in one never moves another.
        comboBoxCallable = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
        comboBoxCallable.setName("comboBoxCallable");

        JLabel lblNonDeliverable = new ETradePadLabel("Non deliverable");
        comboBoxNonDeliverable = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
        comboBoxNonDeliverable.setName("comboBoxNonDeliverable");

        JLabel lblSecondDelivery = new ETradePadLabel("Second delivery");
        comboBoxSecondDelivery = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
        comboBoxSecondDelivery.setName("comboBoxSecondDelivery");

        JLabel lblFixing = new ETradePadLabel("Fixing");
        comboBoxFixing = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
        comboBoxFixing.setName("comboBoxFixing");

        JLabel lblProrata = new ETradePadLabel("Prorata");
        comboBoxProrata = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
        comboBoxProrata.setName("comboBoxProrata");

        JLabel lblBacktoBack = new ETradePadLabel("Back to back");
        comboBoxBacktoBack = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
        comboBoxBacktoBack.setName("comboBoxBacktoBack");

        JLabel lblFXVolCurve = new ETradePadLabel("Volatality Curve");
        // The volatility list is requested for the type "CAPLET" through the repository; whatever
        // array comes back fills the box in that order.
        comboBoxFXVolCurve = new JComboBox(new DefaultComboBoxModel(getVolatilitySurfaces("CAPLET")));
        comboBoxFXVolCurve.setName("comboBoxFXVolCurve");

        JLabel lblLibrary = new ETradePadLabel("Library");
        comboPricingLibrary = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPricingLibrary()));
        // The library and model boxes are named "PricingLibrary" and "PricingModel", without the
        // combo prefix their field names carry.
        comboPricingLibrary.setName("PricingLibrary");

        JLabel lblModel = new ETradePadLabel("Model");
        // The instrument argument is used only here, to choose which pricing models the box
        // offers.
        comboPricingModel = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPricingModels(instrument)));
        comboPricingModel.setName("PricingModel");

        // This spot field is a pricing input distinct from txtFldSpotPrice in the breakdown rows;
        // calc reads neither of them.
        JLabel lblSpot = new ETradePadLabel("Spot");
        txtSpot = new JNumericField();
        txtSpot.setName("txtSpot");

        JLabel lblATMVol = new ETradePadLabel("ATM Vol");
        txtAtmVol = new JNumericField();
        txtAtmVol.setName("txtAtmVol");

        // Header row with no field; in the horizontal layout it is given the full 450-pixel width
        // of a label plus a field.
        JLabel lblResults = new ETradePadLabel("Results");

        JLabel lblPrice = new ETradePadLabel("Price");
        // Each result field starts as "0.0" and is read-only; none of them is written anywhere
        // else in this class.
        textFieldPrice = new JTextField("0.0");
        textFieldPrice.setName("textFieldPrice");
        textFieldPrice.setEditable(false);
        JLabel lblGamma = new ETradePadLabel("Gamma");
        textFieldGamma = new JTextField("0.0");
        textFieldGamma.setName("textFieldGamma");
        textFieldGamma.setEditable(false);
        JLabel lblVega = new ETradePadLabel("Vega");
        textFieldVega = new JTextField("0.0");
        textFieldVega.setName("textFieldVega");
        textFieldVega.setEditable(false);
        JLabel lblDelta = new ETradePadLabel("Delta");
        textFieldDelta = new JTextField("0.0");
        textFieldDelta.setName("textFieldDelta");
        textFieldDelta.setEditable(false);
        JLabel lblRho = new ETradePadLabel("Rho");
        textFieldRho = new JTextField("0.0");
        textFieldRho.setName("textFieldRho");
        textFieldRho.setEditable(false);
        JLabel lblTheta = new ETradePadLabel("Theta");
        textFieldTheta = new JTextField("0.0");
        textFieldTheta.setName("textFieldTheta");
        textFieldTheta.setEditable(false);
        JLabel lblVanna = new ETradePadLabel("Vanna");
        textFieldVanna = new JTextField("0.0");
        textFieldVanna.setName("textFieldVanna");
        textFieldVanna.setEditable(false);
        JLabel lblVolga = new ETradePadLabel("Volga");
        textFieldVolga = new JTextField("0.0");
        textFieldVolga.setName("textFieldVolga");
        textFieldVolga.setEditable(false);
        // One GroupLayout owns all of this panel's children. GroupLayout requires every component
        // to appear in both the horizontal and the vertical group, or it throws
        // IllegalStateException when the panel is laid out, so a new field must be added to both.
        GroupLayout groupLayout = new GroupLayout(this);
        // Every row is a sequential group inside one leading parallel group, so all rows start at
        // the left edge. PREFERRED_SIZE, n, PREFERRED_SIZE pins a width at n: labels are 150 wide
        // and most rows total 450, for example contract 150 + 200 + 100 and currency 150 + 75 +
        // 150 + 75. The first currency's amount and code use DEFAULT_SIZE as minimum, so they may
        // shrink. Row order here does not decide what sits on top.
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup()
                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblType, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblContractID, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldContractID, GroupLayout.PREFERRED_SIZE, 200,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldContractVersion, GroupLayout.PREFERRED_SIZE, 100,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblTradeID, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldTradeID, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblDateTime, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldDate, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldTime, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 100,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 200,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 75,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldBaseCurrencyAmount, GroupLayout.DEFAULT_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldBaseCurrency, GroupLayout.DEFAULT_SIZE, 75,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
                                        .addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 75,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 75,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addGap(1)
                                        .addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 100,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 100,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 100,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addGap(1)
                                        .addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 100,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 100,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 100,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 100,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 100,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 100,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblFXVolCurve, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxFXVolCurve, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblModel, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboPricingModel, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblLibrary, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboPricingLibrary, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtSpot, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblATMVol, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtAtmVol, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblResults, GroupLayout.PREFERRED_SIZE, 450,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(textFieldPrice, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblRho, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(textFieldRho, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblVanna, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(textFieldVanna, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(lblVolga, GroupLayout.PREFERRED_SIZE, 150,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 300,
                                                GroupLayout.PREFERRED_SIZE)))));

        // Vertical order decides what the user sees from top to bottom and differs from the
        // horizontal listing; for example Contract and Strike sit above the currency rows here.
        // Each row is 20 pixels tall with a 1-pixel gap after it, so 37 rows and 36 gaps make the
        // form 776 pixels high. Components share a row only when they sit in the same parallel
        // group here.
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(lblType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 20,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(1)
                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(lblContractID, GroupLayout.PREFERRED_SIZE, 20,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldContractID, GroupLayout.PREFERRED_SIZE, 20,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldContractVersion, GroupLayout.PREFERRED_SIZE, 20,
                                        GroupLayout.PREFERRED_SIZE))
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
                                .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(1)
                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(1)
                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(1)
                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addGap(1)
                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 20,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(1)
                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE,
                                                        20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE))
                                        .addGap(1)
                                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE))
                                        .addGap(1)
                                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE))
                                        .addGap(1)
                                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE))
                                        .addGap(1)
                                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE))
                                        .addGap(1)
                                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20,
                                                        GroupLayout.PREFERRED_SIZE))
                                        .addGap(1)
                                .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                        .addGap(1)        
                                .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                        .addGap(1)
                                .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                        .addGap(1)
                                .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                        .addGap(1)
                                .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                        .addGap(1)
                                .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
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
        ));

        // The layout is installed only after both groups are complete; GroupLayout adds each
        // referenced component to this panel itself, so there are no separate add calls.
        setLayout(groupLayout);

        //添加动作处理事件
        comboBoxContract.addActionListener(new ActionListener() {
            // This listener is added after the model is set, so the first contract selected at
            // construction is split by reselecting it once the listener is registered below.
            public void actionPerformed(ActionEvent e) {
                // The event source is the contract box itself, and its selected item is cast to
                // String, so the contract list must hold strings.
                JComboBox cb = (JComboBox) e.getSource();
                String selectedItem = (String)cb.getSelectedItem();
                // Only the first '/' splits the pair: "EUR/USD" gives EUR and USD, and "A/B/C"
                // would give A and B/C. An entry without '/' makes indexOf return -1 and substring
                // throw StringIndexOutOfBoundsException.
                txtFldBaseCurrency.setText(selectedItem.substring(0, selectedItem.indexOf('/')));
                // Everything after the first '/' becomes the target code, so a trailing '/' leaves
                // the target field empty.
                txtFldTargetCurrency.setText(selectedItem.substring(selectedItem.indexOf('/') + 1));
            }
        });
        // JComboBox fires an action event on setSelectedItem even when the item is unchanged,
        // which is what makes this reselect run the listener. The null check skips it when the
        // contract list is empty, where there is nothing to split.
        if (comboBoxContract.getSelectedItem() != null) {
            comboBoxContract.setSelectedItem(comboBoxContract.getSelectedItem());
        }

        // Losing focus is the only trigger for the base amount, so typing alone does not update
        // the second amount until the user moves elsewhere.
        txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
            // Gaining focus needs no action; the method exists only because FocusListener requires
            // it.
            public void focusGained(FocusEvent arg0) {
            }

            // Recalculates from the current amount and strike each time the field is left, even if
            // its text did not change.
            public void focusLost(FocusEvent arg0) {
                calc();
            }
        });

        // Each buy/sell box forces the other onto the opposite entry, so the user can change
        // either side and the other follows.
        comboBoxBuySellCur1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                JComboBox cb = (JComboBox) e.getSource();
                // The index mapping assumes a two-entry list: index 0 sends the other box to 1,
                // and any other index, including -1 for no selection, sends it to 0.
                int selectedIndex = cb.getSelectedIndex();
                // Setting the other box fires its own listener, which sets this box back to the
                // entry it already shows.
                comboBoxBuySellCur2.setSelectedIndex(selectedIndex==0? 1:0);
            }
        });

        // Mirror of the listener above in the other direction, using the same 0-to-1 and
        // otherwise-to-0 mapping.
        comboBoxBuySellCur2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                JComboBox cb = (JComboBox) e.getSource();
                int selectedIndex = cb.getSelectedIndex();
                comboBoxBuySellCur1.setSelectedIndex(selectedIndex==0? 1:0);
            }
        });

        // Strike changes also recompute, so the second amount follows whichever of its two inputs
        // the user edits.
        txtFldStrike.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent arg0) {
            }

            public void focusLost(FocusEvent arg0) {
                calc();
            }
        });

        // IDs are fetched last, once the form is complete; each construction calls getNextID
        // exactly once and takes both IDs from the same result.
        IdGenerator id = repository.getNextID();
        // The contract and trade IDs are turned into text with String.valueOf, so whatever type
        // they have is shown in its default string form.
        txtFldContractID.setText(String.valueOf(id.getContractID()));
        txtFldTradeID.setText(String.valueOf(id.getTradeID()));
    }

    /**
     * Thin wrapper that passes the stored repository to MarketDataHelper; it is called from the
     * constructor, so it depends on the field being assigned before the rate-curve box is built.
     */
    private String[] getRateCurves() {
        return MarketDataHelper.getRateCurves(repository);
    }

    /**
     * Same wrapper for volatility surfaces, forwarding the requested type unchanged along with the
     * repository.
     */
    private String[] getVolatilitySurfaces(String type) {
        return MarketDataHelper.getVolatilitySurfaces(repository, type);
    }

    /**
     * Being public, it can be called from outside as well as from the two focus listeners. It
     * reads the base amount and strike, treats blank text as 0, writes amount times strike into
     * the target amount and writes the base amount back in the panel's number format. For example,
     * amount 1000000 and strike 1.25 give 1250000 before formatting, and a blank strike gives 0.
     */
    public void calc() {
        double qty;
        // The blank check trims, but non-blank text is passed untrimmed to getFormattedDouble;
        // toString on a String returns the same text, so it adds nothing.
        qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("")?"0":txtFldBaseCurrencyAmount.getText().toString());
        // Strike follows the same rule as the amount: whitespace-only text becomes "0" before
        // parsing.
        double strike = getFormattedDouble(txtFldStrike.getText().trim().equals("")?"0":txtFldStrike.getText().toString());
        // The target amount is always overwritten here, so any value typed into it by hand is
        // replaced on the next recalculation.
        txtFldTargetCurrencyAmount.setText(format(qty * strike));
        // Writing the parsed amount back replaces what the user typed with the panel's formatted
        // number; it runs after the product is set, and both use the same parsed qty.
        txtFldBaseCurrencyAmount.setText(format(qty));
    }
}
