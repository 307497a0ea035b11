/*
 * Builds a Swing form for entering a double-barrier trade and keeps two read-only derived figures
 * in step with what the user types. The constructor creates every widget, fills the combo boxes
 * from static-data lists and from market-data lists fetched through the injected repository, then
 * arranges the panel and its two titled sub-panels with GroupLayout. Focus listeners on the
 * warrant quantity and strike fields call calc whenever either field loses focus. calc multiplies
 * the two values into the base price and copies the quantity into the target price. The repository
 * must be set before the curve combo boxes are built, which is why it is assigned first.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.border.TitledBorder;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.MarketDataHelper;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Panel holding the inputs, the results and market-data-override sub-panels, and the calc hook for
 * one double-barrier trade; every widget field is assigned in the constructor, so none is null
 * once construction returns.
 */
public class DoubleBarrierTradeDetailPanel extends TradeDetailPanel {

	/**
	 * Main trade inputs: the numeric ones are declared as JTextField but built as JNumericField,
	 * the dates are spinners, and each combo box receives its item list once, at construction.
	 */
	protected JTextField txtFldStrike;
	/**
	 * Starts on the same day as the settlement spinner, and both step by one month per arrow
	 * click.
	 */
	protected JSpinner txtFldMaturityDate;
	protected JSpinner txtFldSettlementDate;
	/**
	 * Read-only; calc writes quantity times strike here.
	 */
	protected JTextField txtFldBasePrice;
	protected JTextField txtFldPremium;
	protected JTextField txtFldSalePrice;
	protected JTextField txtFldTotalAmount;
	protected JTextField txtFldBarrierUpper;
	protected JTextField txtFldBarrierLower;
	/**
	 * Items come from StaticDataHelper.getDoubleBarrierSubType and are shown at the end of the
	 * Barrier row.
	 */
	protected JComboBox comboBoxBarrierSubType;
	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	protected JComboBox comboBoxContract;
	/**
	 * Holds the StaticDataHelper.getCallPut list and sits first in the Call/Put row, 50 pixels
	 * wide, just left of comboBoxCallPut; its component name is "comboBoxCallPut".
	 */
	protected JComboBox comboBoxBuySell;
	protected JTextField txtFldMargin;

	/**
	 * Warrant check box and selector share the Contract row with the warrant quantity field to
	 * their right.
	 */
	protected JCheckBox checkBoxWarrant;
	protected JComboBox comboBoxWarrant;
	protected JComboBox comboBoxBarrierStyle;
	/**
	 * Read-only; calc copies the warrant quantity into it unchanged.
	 */
	protected JTextField txtFldTargetPrice;
	/**
	 * Plain text window bounds rather than date spinners; the start is prefilled with formatted
	 * date text at construction and the end starts empty.
	 */
	protected JTextField txtFldWindowStart;
	protected JTextField txtFldWindowEnd;
	protected JTextField txtFldRebate;
	protected JTextField txtFldPaymentAt;
	protected JTextField txtFldShadowBarrier;
	/**
	 * Warrant quantity; leaving this field triggers calc, and blank text counts as zero there.
	 */
	protected JTextField txtFldWarrantQty;
	protected JComboBox comboBoxCallPut;

	/**
	 * Results shown in the pricing panel; each starts as "0.0" and is read-only, so only code can
	 * change what it shows.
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
	 * Titled "Results"; it has its own GroupLayout and sits at the bottom of the main form, below
	 * the override panel.
	 */
	protected JPanel pricingPanel;
	/**
	 * Titled "Market Data Overrides"; holds spot, ATM vol and the volatility-curve selector on one
	 * row.
	 */
	JPanel marketDataOverridePanel;

	/**
	 * Override inputs prefilled with "0.0"; unlike the results fields they stay editable.
	 */
	protected JTextField txtSpot;
	protected JTextField txtAtmVol;

	/**
	 * Barrier period spinners built like the maturity and settlement spinners: start on today, no
	 * bounds, one-month step, dd/MM/yyyy editor.
	 */
	protected JSpinner txtBarrierStart;
	protected JSpinner txtBarrierEnd;

	/**
	 * The calendar list comes from static data; the rate-curve and volatility lists come from the
	 * repository through MarketDataHelper.
	 */
	protected JComboBox comboBoxCalendar;
	protected JComboBox comboBoxRateCurve;
	protected JComboBox comboBoxFXVolCurve;

	/**
	 * Source for the market-data lists; getRateCurves and getVolatilitySurfaces pass it to
	 * MarketDataHelper.
	 */
	OctaneTraderRepository repository;

	/**
	 * Creates and lays out every widget, loads the combo-box lists and wires the two focus
	 * listeners; it performs no pricing itself.
	 */
	public DoubleBarrierTradeDetailPanel(OctaneTraderRepository repository) {
		// Must come before the getRateCurves and getVolatilitySurfaces calls further down, since
		// both hand this field to MarketDataHelper.
		this.repository = repository;
		// One Date value seeds all four date spinners, so they all open on the same day.
		Date today = DateHelper.getDateOnly();
		// The component name is the base-class name, not this class's, so a lookup by
		// "TradeDetailPanel" finds this panel.
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		JLabel lblPortfolio = new JLabel("Portfolio");

		comboBoxPortfolio = new JComboBox();
		comboBoxPortfolio.setName("comboBoxPortfolio");
		// DefaultComboBoxModel copies the returned array into its own list and preselects the
		// first item if there is one; an empty array leaves nothing selected.
		comboBoxPortfolio.setModel(new DefaultComboBoxModel(StaticDataHelper
				.getPortfolio()));

		JLabel lblCounterparty = new JLabel("Counterparty");

		comboBoxCounterparty = new JComboBox();
		comboBoxCounterparty.setName("comboBoxCounterparty");
		comboBoxCounterparty.setModel(new DefaultComboBoxModel(StaticDataHelper
				.getCounterParty()));

		JLabel lblContract = new JLabel("Contract");

		// Model passed through the constructor instead of setModel; the result is the same.
		comboBoxContract = new JComboBox(new DefaultComboBoxModel(
				StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");

		JLabel lblWarrant = new JLabel("Warrant");

		// Empty caption because the "Warrant" label beside it names the box.
		checkBoxWarrant = new JCheckBox("");
		checkBoxWarrant.setName("checkBoxWarrant");

		// Warrant choices from static data, shown 167 pixels wide directly after the check box.
		comboBoxWarrant = new JComboBox(new DefaultComboBoxModel(
				StaticDataHelper.getWarrant()));

		JLabel lblCallPut = new JLabel("Call/Put");

		comboBoxBuySell = new JComboBox();
		// The name differs from the field name, so a lookup by the name "comboBoxCallPut" returns
		// this box, not the field called comboBoxCallPut.
		comboBoxBuySell.setName("comboBoxCallPut");
		comboBoxBuySell.setModel(new DefaultComboBoxModel(StaticDataHelper
				.getCallPut()));

		JLabel lblStrike = new JLabel("Strike");

		// Leaving this field triggers calc, which uses the strike as a multiplier.
		txtFldStrike = new JNumericField();
		txtFldStrike.setName("txtFldStrike");

		JLabel lblSettlementDate = new JLabel("Settlement");

		// Null minimum and maximum let any date through; Calendar.MONTH makes each arrow click
		// move one month.
		txtFldSettlementDate = new JSpinner(new SpinnerDateModel(today, null,
				null, Calendar.MONTH));
		// Shows and parses dates as two-digit day, two-digit month and four-digit year separated
		// by slashes.
		txtFldSettlementDate.setEditor(new JSpinner.DateEditor(
				txtFldSettlementDate, "dd/MM/yyyy"));
		txtFldSettlementDate.setName("txtFldSettlementDate");

		JLabel lblMaturityDate = new JLabel("Maturity/Cut");

		JLabel lblBase = new JLabel("Base");

		txtFldBasePrice = new JNumericField();
		txtFldBasePrice.setName("txtFldBasePrice");
		// Read-only because calc fills it with quantity times strike.
		txtFldBasePrice.setEditable(false);

		JLabel lblMargin = new JLabel("Margin");

		// Stays editable, unlike base and target; nothing in this file writes to it.
		txtFldMargin = new JNumericField();

		txtFldMargin.setName("txtFldMargin");

		JLabel lblPremium = new JLabel("Premium");

		txtFldPremium = new JNumericField();
		txtFldPremium.setName("txtFldPremium");

		// Same spinner setup as settlement: starts on today, unbounded, one-month step.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null,
				null, Calendar.MONTH));
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(
				txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");

		JLabel lblFlat = new JLabel("Flat");

		txtFldSalePrice = new JNumericField();
		txtFldSalePrice.setName("txtFldSalePrice");

		JLabel lblFlatMargin = new JLabel("Flat Margin");

		txtFldTotalAmount = new JNumericField();
		txtFldTotalAmount.setName("txtFldTotalAmount");

		JLabel lblBarrier = new JLabel("Barrier");

		txtFldBarrierUpper = new JNumericField();
		txtFldBarrierUpper.setName("txtFldBarrierUpper");

		txtFldBarrierLower = new JNumericField();
		txtFldBarrierLower.setName("txtFldBarrierLower");

		// Shares the Barrier row with the upper and lower barrier fields, placed 10 pixels after
		// the lower one.
		comboBoxBarrierSubType = new JComboBox(new DefaultComboBoxModel(
				StaticDataHelper.getDoubleBarrierSubType()));
		comboBoxBarrierSubType.setName("comboBoxBarrierSubType");

		JLabel lblTarget = new JLabel("Target");

		txtFldTargetPrice = new JNumericField();
		txtFldTargetPrice.setName("txtFldTargetPrice");
		// Read-only because calc sets it to the quantity.
		txtFldTargetPrice.setEditable(false);

		JLabel lblBarrierStyle = new JLabel("Barrier style");

		comboBoxBarrierStyle = new JComboBox(new DefaultComboBoxModel(
				StaticDataHelper.getOptionStyle()));
		comboBoxBarrierStyle.setName("comboBoxBarrierStyle");

		JLabel labelWindow = new JLabel("Window");

		// Plain JTextField rather than JNumericField; it is prefilled below with formatted date
		// text.
		txtFldWindowStart = new JTextField();
		txtFldWindowStart.setName("txtFldWindowStart");

		txtFldWindowEnd = new JTextField();
		txtFldWindowEnd.setName("txtFldWindowEnd");

		// Pattern is day, abbreviated month name and four-digit year in the default locale, unlike
		// the slash-separated pattern of the spinners.
		SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");

		// Formats a fresh new Date() instead of the today value used by the spinners; only the
		// start field gets a value.
		txtFldWindowStart.setText(sdateformat.format(new Date()));

		JLabel labelRebate = new JLabel("Rebate");

		txtFldRebate = new JNumericField();
		txtFldRebate.setName("txtFldRebate");

		JLabel labelPaymentAt = new JLabel("Payment at");

		txtFldPaymentAt = new JTextField();
		txtFldPaymentAt.setName("txtFldPaymentAt");
		// Columns only feed the preferred width, and the layout below fixes this field at 200
		// pixels anyway.
		txtFldPaymentAt.setColumns(10);

		JLabel labelShadowBarrier = new JLabel("Shadow barrier");

		txtFldShadowBarrier = new JTextField();
		txtFldShadowBarrier.setName("txtFldShadowBarrier");
		txtFldShadowBarrier.setColumns(10);

		// Leaving this field triggers calc; its value ends up in both base and target.
		txtFldWarrantQty = new JNumericField();
		txtFldWarrantQty.setName("txtFldWarrantQty");

		// Shown 148 pixels wide after a 2-pixel gap from the 50-pixel buy/sell box, so 50 + 2 +
		// 148 fills the same 200-pixel column as the other fields.
		comboBoxCallPut = new JComboBox(new DefaultComboBoxModel(
				StaticDataHelper.getCallPutCurrencyOptions()));

		JLabel lblCalendar = new JLabel("Calendar");

		comboBoxCalendar = new JComboBox();
		comboBoxCalendar.setModel(new DefaultComboBoxModel(StaticDataHelper
				.getCalendar()));
		// Named so lookups by component name can find it; the list comes from
		// StaticDataHelper.getCalendar.
		comboBoxCalendar.setName("comboBoxCalendar");

		JLabel lblRateCurve = new JLabel("RateCurve");

		// Runs a repository-backed lookup while the panel is being built; any exception it throws
		// propagates out of the constructor.
		comboBoxRateCurve = new JComboBox(new DefaultComboBoxModel(
				getRateCurves()));
		comboBoxRateCurve.setName("comboBoxRateCurve");

		JLabel lblFXVolCurve = new JLabel("Volatality Curve");

		// Only volatility surfaces of type "CAPLET" are offered here.
		comboBoxFXVolCurve = new JComboBox(new DefaultComboBoxModel(
				getVolatilitySurfaces("CAPLET")));
		comboBoxFXVolCurve.setName("comboBoxFXVolCurve");

		/**
		 * Price Panel
		 */
		pricingPanel = new JPanel();
		// Null border and null font and colour arguments let TitledBorder fall back to the
		// look-and-feel defaults.
		pricingPanel.setBorder(new TitledBorder(null, "Results",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));

		pricingPanel.setBackground(Color.WHITE);
		pricingPanel.setForeground(Color.BLACK);

		JLabel lblPrice = new JLabel("Price");

		// Starts at "0.0" and is read-only; nothing in this file writes to it after construction,
		// and the same holds for the other result fields below.
		textFieldPrice = new JTextField("0.0");
		textFieldPrice.setName("textFieldPrice");
		textFieldPrice.setEditable(false);

		JLabel lblGamma = new JLabel("Gamma");

		textFieldGamma = new JTextField("0.0");
		textFieldGamma.setName("textFieldGamma");
		textFieldGamma.setEditable(false);

		JLabel lblVega = new JLabel("Vega");

		textFieldVega = new JTextField("0.0");
		textFieldVega.setName("textFieldVega");
		textFieldVega.setEditable(false);

		JLabel lblDelta = new JLabel("Delta");

		textFieldDelta = new JTextField("0.0");
		textFieldDelta.setName("textFieldDelta");
		textFieldDelta.setEditable(false);

		JLabel lblRho = new JLabel("Rho");

		textFieldRho = new JTextField("0.0");
		textFieldRho.setName("textFieldRho");
		textFieldRho.setEditable(false);

		JLabel lblTheta = new JLabel("Theta");

		textFieldTheta = new JTextField("0.0");
		textFieldTheta.setName("textFieldTheta");
		textFieldTheta.setEditable(false);

		JLabel lblVanna = new JLabel("Vanna");

		textFieldVanna = new JTextField("0.0");
		textFieldVanna.setName("textFieldVanna");
		textFieldVanna.setEditable(false);

		JLabel lblVolga = new JLabel("Volga");

		textFieldVolga = new JTextField("0.0");
		textFieldVolga.setName("textFieldVolga");
		textFieldVolga.setEditable(false);

		marketDataOverridePanel = new JPanel();
		marketDataOverridePanel.setBorder(new TitledBorder(null,
				"Market Data Overrides", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		// White background to match the main panel and the results panel.
		marketDataOverridePanel.setBackground(Color.WHITE);
		JLabel lblSpot = new JLabel("Spot");

		// Editable override prefilled with "0.0"; nothing in this file reads it back.
		txtSpot = new JTextField("0.0");
		txtSpot.setName("txtSpot");

		JLabel lblATMVol = new JLabel("ATM Vol");

		txtAtmVol = new JTextField("0.0");
		txtAtmVol.setName("txtAtmVol");

		JLabel lblBarrierStart = new JLabel("Barrier Start");

		// Same unbounded, one-month-step setup as the other date spinners.
		txtBarrierStart = new JSpinner(new SpinnerDateModel(today, null, null,
				Calendar.MONTH));
		txtBarrierStart.setEditor(new JSpinner.DateEditor(txtBarrierStart,
				"dd/MM/yyyy"));
		txtBarrierStart.setName("txtBarrierStart");

		JLabel lblBarrierEnd = new JLabel("Barrier End");

		txtBarrierEnd = new JSpinner(new SpinnerDateModel(today, null, null,
				Calendar.MONTH));
		txtBarrierEnd.setEditor(new JSpinner.DateEditor(txtBarrierEnd,
				"dd/MM/yyyy"));
		txtBarrierEnd.setName("txtBarrierEnd");

		// Built with this panel as host, and installed by setLayout(groupLayout) at the end. Most
		// horizontal rows are gap 10, label 100, gap 10, field 200, gap 80, label 120, gap 20,
		// field, so right-hand labels start at 10+100+10+200+80 = 400 and right-hand fields at
		// 400+120+20 = 540. The Portfolio row also reaches 540, using a 100-pixel label and a
		// 40-pixel gap, and the Barrier Start row keeps its spinner at 120 through 10+92+18.
		GroupLayout groupLayout = new GroupLayout(this);
		// Barrier row: upper at 540 and lower at 640, each 100 wide, then gap 10 and sub-type at
		// 750; Window start and end sit at 540 and 640 the same way. The Call/Put row is
		// 100+10+50+2+148+80+120+20+200 = 730 wide, putting rebate at 540, and warrant quantity
		// follows at 10+730+10 = 750. That block and the override panel share a non-resizable
		// group, so the override panel, whose maximum is Short.MAX_VALUE, stretches to the block's
		// width.
		groupLayout
				.setHorizontalGroup(groupLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								groupLayout
										.createParallelGroup(Alignment.LEADING)
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblPortfolio,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addGap(10)
														.addComponent(
																comboBoxPortfolio,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE)
														.addGap(80)
														.addComponent(
																lblCounterparty,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addGap(40)
														.addComponent(
																comboBoxCounterparty,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblStrike,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addGap(10)
														.addComponent(
																txtFldStrike,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE)
														.addGap(80)
														.addComponent(
																lblBarrier,
																GroupLayout.PREFERRED_SIZE,
																120,
																GroupLayout.PREFERRED_SIZE)
														.addGap(20)
														.addComponent(
																txtFldBarrierUpper,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldBarrierLower,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addGap(10)
														.addComponent(
																comboBoxBarrierSubType,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblMaturityDate,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addGap(10)
														.addComponent(
																txtFldMaturityDate,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE)
														.addGap(80)
														.addComponent(
																lblBarrierStyle,
																GroupLayout.PREFERRED_SIZE,
																120,
																GroupLayout.PREFERRED_SIZE)
														.addGap(20)
														.addComponent(
																comboBoxBarrierStyle,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblSettlementDate,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addGap(10)
														.addComponent(
																txtFldSettlementDate,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE)
														.addGap(80)
														.addComponent(
																labelWindow,
																GroupLayout.PREFERRED_SIZE,
																120,
																GroupLayout.PREFERRED_SIZE)
														.addGap(20)
														.addComponent(
																txtFldWindowStart,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldWindowEnd,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblBase,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addGap(10)
														.addComponent(
																txtFldBasePrice,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE)
														.addGap(80)
														.addComponent(
																labelPaymentAt,
																GroupLayout.PREFERRED_SIZE,
																120,
																GroupLayout.PREFERRED_SIZE)
														.addGap(20)
														.addComponent(
																txtFldPaymentAt,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblTarget,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addGap(10)
														.addComponent(
																txtFldTargetPrice,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE)
														.addGap(80)
														.addComponent(
																labelShadowBarrier,
																GroupLayout.PREFERRED_SIZE,
																120,
																GroupLayout.PREFERRED_SIZE)
														.addGap(20)
														.addComponent(
																txtFldShadowBarrier,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblBarrierStart,
																GroupLayout.PREFERRED_SIZE,
																92,
																GroupLayout.PREFERRED_SIZE)
														.addGap(18)
														.addComponent(
																txtBarrierStart,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE)
														.addGap(80)
														.addComponent(
																lblBarrierEnd,
																GroupLayout.PREFERRED_SIZE,
																120,
																GroupLayout.PREFERRED_SIZE)
														.addGap(20)
														.addComponent(
																txtBarrierEnd,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblPremium,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addGap(10)
														.addComponent(
																txtFldPremium,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE)
														.addGap(80)
														.addComponent(
																lblFlat,
																GroupLayout.PREFERRED_SIZE,
																120,
																GroupLayout.PREFERRED_SIZE)
														.addGap(20)
														.addComponent(
																txtFldSalePrice,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblMargin,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addGap(10)
														.addComponent(
																txtFldMargin,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE)
														.addGap(80)
														.addComponent(
																lblFlatMargin,
																GroupLayout.PREFERRED_SIZE,
																120,
																GroupLayout.PREFERRED_SIZE)
														.addGap(20)
														.addComponent(
																txtFldTotalAmount,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblCalendar,
																GroupLayout.PREFERRED_SIZE,
																100,
																GroupLayout.PREFERRED_SIZE)
														.addGap(10)
														.addComponent(
																comboBoxCalendar,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE)
														.addGap(80)
														.addComponent(
																lblRateCurve,
																GroupLayout.PREFERRED_SIZE,
																120,
																GroupLayout.PREFERRED_SIZE)
														.addGap(20)
														.addComponent(
																comboBoxRateCurve,
																GroupLayout.PREFERRED_SIZE,
																200,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addContainerGap()
														.addComponent(
																pricingPanel,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING,
																false)
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addComponent(
																				marketDataOverridePanel,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE))
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addGap(10)
																		.addGroup(
																				groupLayout
																						.createParallelGroup(
																								Alignment.TRAILING)
																						.addGroup(
																								groupLayout
																										.createSequentialGroup()
																										.addComponent(
																												lblCallPut,
																												GroupLayout.PREFERRED_SIZE,
																												100,
																												GroupLayout.PREFERRED_SIZE)
																										.addGap(10)
																										.addComponent(
																												comboBoxBuySell,
																												GroupLayout.PREFERRED_SIZE,
																												50,
																												GroupLayout.PREFERRED_SIZE)
																										.addGap(2)
																										.addComponent(
																												comboBoxCallPut,
																												GroupLayout.PREFERRED_SIZE,
																												148,
																												GroupLayout.PREFERRED_SIZE)
																										.addGap(80)
																										.addComponent(
																												labelRebate,
																												GroupLayout.PREFERRED_SIZE,
																												120,
																												GroupLayout.PREFERRED_SIZE)
																										.addGap(20)
																										.addComponent(
																												txtFldRebate,
																												GroupLayout.PREFERRED_SIZE,
																												200,
																												GroupLayout.PREFERRED_SIZE))
																						.addGroup(
																								Alignment.LEADING,
																								groupLayout
																										.createSequentialGroup()
																										.addComponent(
																												lblContract,
																												GroupLayout.PREFERRED_SIZE,
																												100,
																												GroupLayout.PREFERRED_SIZE)
																										.addGap(10)
																										.addComponent(
																												comboBoxContract,
																												GroupLayout.PREFERRED_SIZE,
																												200,
																												GroupLayout.PREFERRED_SIZE)
																										.addGap(80)
																										.addComponent(
																												lblWarrant,
																												GroupLayout.PREFERRED_SIZE,
																												100,
																												GroupLayout.PREFERRED_SIZE)
																										.addGap(40)
																										.addComponent(
																												checkBoxWarrant,
																												GroupLayout.PREFERRED_SIZE,
																												28,
																												GroupLayout.PREFERRED_SIZE)
																										.addGap(2)
																										.addComponent(
																												comboBoxWarrant,
																												GroupLayout.PREFERRED_SIZE,
																												167,
																												GroupLayout.PREFERRED_SIZE)))
																		.addGap(10)
																		.addComponent(
																				txtFldWarrantQty,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)))));
		// Twelve rows, Portfolio down to Calendar, each a parallel group of 20-pixel-tall
		// components, each row preceded by a 7-pixel gap and followed by one more: 7 + 12 × (20 +
		// 7) = 331, so the override panel starts at y 331 and the results panel follows it with no
		// gap. This group alone sets top-to-bottom order.
		groupLayout
				.setVerticalGroup(groupLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								groupLayout
										.createSequentialGroup()
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblPortfolio,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxPortfolio,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																lblCounterparty,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxCounterparty,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblContract,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxContract,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																lblWarrant,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																checkBoxWarrant,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxWarrant,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldWarrantQty,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblCallPut,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxBuySell,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxCallPut,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																labelRebate,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldRebate,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblStrike,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldStrike,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																lblBarrier,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldBarrierUpper,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldBarrierLower,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxBarrierSubType,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblMaturityDate,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldMaturityDate,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																lblBarrierStyle,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxBarrierStyle,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblSettlementDate,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldSettlementDate,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																labelWindow,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldWindowStart,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldWindowEnd,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(lblBase,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldBasePrice,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																labelPaymentAt,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldPaymentAt,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblTarget,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldTargetPrice,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																labelShadowBarrier,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldShadowBarrier,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblBarrierStart,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtBarrierStart,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																lblBarrierEnd,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtBarrierEnd,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblPremium,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldPremium,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(lblFlat,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldSalePrice,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblMargin,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldMargin,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																lblFlatMargin,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldTotalAmount,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblCalendar,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxCalendar,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																lblRateCurve,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxRateCurve,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addComponent(marketDataOverridePanel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(pricingPanel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)));

		// Two rows of four label/field pairs, each label and field 100 wide with 25-pixel gaps
		// between pairs, starting 4 pixels in: 4 + 4 × 200 + 3 × 25 = 879 pixels. Price, Vega, Rho
		// and Vanna form the top row; Gamma, Delta, Theta and Volga the bottom.
		GroupLayout gl_pricingPanel = new GroupLayout(pricingPanel);
		gl_pricingPanel
				.setHorizontalGroup(gl_pricingPanel
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_pricingPanel
										.createSequentialGroup()
										.addGap(4)
										.addGroup(
												gl_pricingPanel
														.createParallelGroup(
																Alignment.LEADING)
														.addGroup(
																gl_pricingPanel
																		.createSequentialGroup()
																		.addComponent(
																				lblPrice,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				textFieldPrice,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(25)
																		.addComponent(
																				lblVega,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				textFieldVega,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(25)
																		.addComponent(
																				lblRho,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				textFieldRho,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(25)
																		.addComponent(
																				lblVanna,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				textFieldVanna,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE))
														.addGroup(
																gl_pricingPanel
																		.createSequentialGroup()
																		.addComponent(
																				lblGamma,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				textFieldGamma,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(25)
																		.addComponent(
																				lblDelta,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				textFieldDelta,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(25)
																		.addComponent(
																				lblTheta,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				textFieldTheta,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(25)
																		.addComponent(
																				lblVolga,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				textFieldVolga,
																				GroupLayout.PREFERRED_SIZE,
																				100,
																				GroupLayout.PREFERRED_SIZE)))));
		// Labels here keep their own preferred height while fields are fixed at 20; the trailing
		// 7-pixel gap leaves space under the second row inside the titled border.
		gl_pricingPanel
				.setVerticalGroup(gl_pricingPanel
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_pricingPanel
										.createSequentialGroup()
										.addGroup(
												gl_pricingPanel
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(lblPrice)
														.addComponent(
																textFieldPrice,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(lblVega)
														.addComponent(
																textFieldVega,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(lblRho)
														.addComponent(
																textFieldRho,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(lblVanna)
														.addComponent(
																textFieldVanna,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)
										.addGroup(
												gl_pricingPanel
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(lblGamma)
														.addComponent(
																textFieldGamma,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(lblDelta)
														.addComponent(
																textFieldDelta,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(lblTheta)
														.addComponent(
																textFieldTheta,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(lblVolga)
														.addComponent(
																textFieldVolga,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE))
										.addGap(7)));
		// The layout must be installed on the same panel passed to its GroupLayout constructor.
		pricingPanel.setLayout(gl_pricingPanel);
		// One row starting 4 pixels in: Spot and ATM Vol pairs of 100 + 100, then the 150-pixel
		// curve label and 200-pixel combo, with 25-pixel gaps: 4 + 200 + 25 + 200 + 25 + 350 = 804
		// pixels.
		GroupLayout gl_marketDataOverridePanel = new GroupLayout(
				marketDataOverridePanel);
		gl_marketDataOverridePanel.setHorizontalGroup(gl_marketDataOverridePanel
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl_marketDataOverridePanel.createSequentialGroup()
								.addGap(4)
								.addComponent(lblSpot,
										GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtSpot,
										GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addGap(25)
								.addComponent(lblATMVol,
										GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtAtmVol,
										GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addGap(25)
								.addComponent(lblFXVolCurve,
										GroupLayout.PREFERRED_SIZE, 150,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxFXVolCurve,
										GroupLayout.PREFERRED_SIZE, 200,
										GroupLayout.PREFERRED_SIZE)));
		// A single parallel row of 20-pixel components with no gaps, so the panel's height is that
		// row plus its titled-border insets.
		gl_marketDataOverridePanel.setVerticalGroup(gl_marketDataOverridePanel
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl_marketDataOverridePanel
								.createParallelGroup()
								.addComponent(lblSpot,
										GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtSpot,
										GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(lblATMVol,
										GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtAtmVol,
										GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(lblFXVolCurve,
										GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxFXVolCurve,
										GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)));
		marketDataOverridePanel.setLayout(gl_marketDataOverridePanel);
		// Installed last, after both sub-panels have their own layouts.
		setLayout(groupLayout);

		// Runs calc when the quantity field loses focus, so tabbing or clicking away refreshes
		// base and target; typing alone does not.
		txtFldWarrantQty.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}

			// Nothing is recomputed on entry, only on exit.
			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		// Same exit trigger for the strike field.
		txtFldStrike.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
	}

	/**
	 * Passes the stored repository to MarketDataHelper; it is called from the constructor, so it
	 * relies on repository being assigned first.
	 */
	private String[] getRateCurves() {
		return MarketDataHelper.getRateCurves(repository);
	}

	/**
	 * Same pattern with the surface type passed through; the constructor asks only for "CAPLET".
	 */
	private String[] getVolatilitySurfaces(String type) {
		return MarketDataHelper.getVolatilitySurfaces(repository, type);
	}

	/**
	 * Writes qty × strike to the base price and qty alone to the target price: quantity 1000 and
	 * strike 1.25 give base "1250.0" and target "1000.0". Both focus listeners call it, and being
	 * public it can also be called from outside.
	 */
	public void calc() {
		// Blank or whitespace-only text counts as 0; otherwise the untrimmed text goes to
		// Double.valueOf, which ignores leading and trailing whitespace, so " 5 " reads as 5.0.
		// Text that is not a number throws NumberFormatException out of calc and the calling
		// listener.
		double qty = Double
				.valueOf((txtFldWarrantQty.getText().trim().equals("")) ? "0"
						: txtFldWarrantQty.getText().toString());
		// Same parsing as the quantity; an empty strike gives a base price of 0.0 whatever the
		// quantity.
		double strike = Double
				.valueOf((txtFldStrike.getText().trim()).equals("") ? "0"
						: txtFldStrike.getText().toString());
		// String.valueOf(double) uses Java's default double text, so 2 × 3 shows "6.0", and a
		// product of ten million or more shows in exponent form, such as "1.0E7".
		txtFldBasePrice.setText(String.valueOf(qty * strike));
		// The quantity is echoed as a parsed double, so "10" in the quantity field shows as "10.0"
		// here.
		txtFldTargetPrice.setText(String.valueOf(qty));
	}
}
