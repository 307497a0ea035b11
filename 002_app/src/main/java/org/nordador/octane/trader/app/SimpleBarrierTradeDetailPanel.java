/*
 * Builds the Swing detail form for a simple barrier trade: static-data combo boxes, numeric and
 * date text fields, a read-only block of pricing results and a block of market-data overrides, all
 * placed with GroupLayout. The constructor creates every component, lays out both sub-panels and
 * then this panel, loads the given trade into the fields, and only then attaches focus listeners.
 * Quantity and strike are the inputs for calc, which writes the two read-only derived fields, base
 * and target. Rate-curve and volatility-surface choices come from the repository passed in, so it
 * must be stored before those lists are built.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.MarketDataHelper;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.messages.repository.OptionStyle;
import org.nordador.octane.trader.common.messages.repository.SimpleBarrierTrade;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Detail panel for one trade type; getFormattedDouble, used by calc, is called unqualified and no
 * static import supplies it, so it comes from TradeDetailPanel or one of its ancestors.
 */
public class SimpleBarrierTradeDetailPanel extends TradeDetailPanel {
	/**
	 * Numeric input for the strike; its text is one of the two inputs to calc, and losing focus
	 * reruns calc.
	 */
	protected JTextField txtFldStrike;
	protected JTextField txtFldMaturityDate;
	protected JTextField txtFldSettlementDate;
	/**
	 * Read-only; the only writer in this class is calc, which stores quantity times strike here.
	 */
	protected JTextField txtFldBasePrice;

	protected JTextField txtFldPremium;
	protected JTextField txtFldSalePrice;
	protected JTextField txtFldTotalAmount;

	/**
	 * Barrier level, shown in the same row as the strike with the sub-type combo to its right.
	 */
	protected JTextField txtFldBarrier;
	/**
	 * Its choices come from StaticDataHelper.getSimpleBarrierSubType(); setPanelFromTrade selects
	 * the trade's sub-type as the last step of loading.
	 */
	protected JComboBox comboBoxBarrierSubType;

	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	protected JComboBox comboBoxContract;

	/**
	 * Despite its field name, its component name is set to "comboBoxCallPut", so a lookup by that
	 * name finds this combo. It holds the buy/sell choices and sits under the "Call/Put" label,
	 * followed by comboBoxCallPut.
	 */
	protected JComboBox comboBoxBuySell;
	protected JTextField txtFldMargin;
	/**
	 * Shares the Warrant row with comboBoxWarrant and txtFldWarrantQty; nothing in this class
	 * reads its state.
	 */
	protected JCheckBox checkBoxWarrant;
	/**
	 * This combo gets no component name, unlike most other inputs here.
	 */
	protected JComboBox comboBoxWarrant;

	protected JComboBox comboBoxBarrierStyle;

	/**
	 * Read-only; calc copies the warrant quantity into it.
	 */
	protected JTextField txtFldTargetPrice;

	protected JTextField txtFldWindow;
	protected JTextField txtFldRebate;
	protected JTextField txtFldPaymentAt;
	protected JTextField txtFldShadowBarrier;
	/**
	 * Warrant quantity; its text is the other input to calc, and losing focus reruns calc.
	 */
	protected JTextField txtFldWarrantQty;
	/**
	 * Holds the call/put currency choices; it gets no component name, and setPanelFromTrade
	 * selects it by the label of the trade's call/put value.
	 */
	protected JComboBox comboBoxCallPut;

	/**
	 * Results fields start at "0.0" and are read-only; nothing in this class writes them after
	 * construction.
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
	 * Titled "Results" panel with its own GroupLayout holding the eight result fields in two rows
	 * of four.
	 */
	protected JPanel pricingPanel;

	/**
	 * Package-private, unlike the other components; it holds spot, ATM vol and the
	 * volatility-curve combo.
	 */
	JPanel marketDataOverridePanel;
	protected JTextField txtSpot;
	protected JTextField txtAtmVol;
	/**
	 * Barrier start and end are laid out in the main grid, not inside the market-data override
	 * panel.
	 */
	protected JTextField txtBarrierStart;
	protected JTextField txtBarrierEnd;

	protected JComboBox comboBoxCalendar;
	protected JComboBox comboBoxRateCurve;
	protected JComboBox comboBoxFXVolCurve;

	/**
	 * Source for the rate-curve and volatility-surface lists built in the constructor.
	 */
	OctaneTraderRepository repository;

	public SimpleBarrierTradeDetailPanel(
		OctaneTraderRepository repository,
		SimpleBarrierTrade trade
	) {
		super();
		// Must happen before getRateCurves and getVolatilitySurfaces run further down, because
		// both pass this field to MarketDataHelper.
		this.repository = repository;
		DateHelper.getDateOnly();
		this.setName("TradeDetailPanel");
		this.setBackground(Color.WHITE);
		this.setForeground(Color.BLACK);

		// Each label/combo pair here is filled from a StaticDataHelper list wrapped in a
		// DefaultComboBoxModel, so the first entry of each list is the initial selection.
		JLabel lblPortfolio = new JLabel("Portfolio");
		comboBoxPortfolio = new JComboBox();
		comboBoxPortfolio.setName("comboBoxPortfolio");
		comboBoxPortfolio.setModel(
			new DefaultComboBoxModel(StaticDataHelper.getPortfolio())
		);

		JLabel lblCounterparty = new JLabel("Counterparty");
		comboBoxCounterparty = new JComboBox();
		comboBoxCounterparty.setName("comboBoxCounterparty");
		comboBoxCounterparty.setModel(
			new DefaultComboBoxModel(StaticDataHelper.getCounterParty())
		);

		JLabel lblContract = new JLabel("Contract");
		comboBoxContract = new JComboBox(
			new DefaultComboBoxModel(StaticDataHelper.getContract())
		);
		comboBoxContract.setName("comboBoxContract");

		JLabel lblWarrant = new JLabel("Warrant");
		checkBoxWarrant = new JCheckBox("");
		checkBoxWarrant.setName("checkBoxWarrant");
		comboBoxWarrant = new JComboBox(
			new DefaultComboBoxModel(StaticDataHelper.getWarrant())
		);

		JLabel lblCallPut = new JLabel("Call/Put");
		comboBoxBuySell = new JComboBox();
		// This combo is the buy/sell selector; the name string is its lookup name only.
		comboBoxBuySell.setName("comboBoxCallPut");
		comboBoxBuySell.setModel(
			new DefaultComboBoxModel(StaticDataHelper.getBuySell())
		);

		JLabel lblStrike = new JLabel("Strike");
		// JNumericField is used for numeric inputs, while dates and the payment and shadow-barrier
		// fields stay plain JTextFields.
		txtFldStrike = new JNumericField();
		txtFldStrike.setName("txtFldStrike");

		JLabel lblSettlementDate = new JLabel("Settlement");
		txtFldSettlementDate = new JTextField();
		txtFldSettlementDate.setName("txtFldSettlementDate");

		JLabel lblMaturityDate = new JLabel("Maturity/Cut");

		JLabel lblBase = new JLabel("Base");
		txtFldBasePrice = new JNumericField();
		txtFldBasePrice.setName("txtFldBasePrice");
		// Derived by calc, so the user cannot edit it directly.
		txtFldBasePrice.setEditable(false);

		JLabel lblMargin = new JLabel("Margin");
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");

		JLabel lblPremium = new JLabel("Premium");
		txtFldPremium = new JNumericField();
		txtFldPremium.setName("txtFldPremium");

		txtFldMaturityDate = new JTextField();
		txtFldMaturityDate.setName("txtFldMaturityDate");

		JLabel lblFlat = new JLabel("Flat");
		txtFldSalePrice = new JNumericField();
		txtFldSalePrice.setName("txtFldSalePrice");

		JLabel lblFlatMargin = new JLabel("Flat Margin");
		txtFldTotalAmount = new JNumericField();
		txtFldTotalAmount.setName("txtFldTotalAmount");

		JLabel lblBarrier = new JLabel("Barrier");
		txtFldBarrier = new JNumericField();
		txtFldBarrier.setName("txtFldBarrier");

		comboBoxBarrierSubType = new JComboBox(
			new DefaultComboBoxModel(StaticDataHelper.getSimpleBarrierSubType())
		);
		comboBoxBarrierSubType.setName("comboBoxBarrierSubType");

		JLabel lblTarget = new JLabel("Target");
		txtFldTargetPrice = new JNumericField();
		txtFldTargetPrice.setName("txtFldTargetPrice");
		// Derived by calc from the warrant quantity, so it is not editable.
		txtFldTargetPrice.setEditable(false);

		JLabel lblBarrierStyle = new JLabel("Barrier style");
		comboBoxBarrierStyle = new JComboBox(
			new DefaultComboBoxModel(StaticDataHelper.getOptionStyle())
		);
		comboBoxBarrierStyle.setName("comboBoxBarrierStyle");

		JLabel labelWindow = new JLabel("Window");
		txtFldWindow = new JTextField();
		txtFldWindow.setName("txtFldWindow");
		// Window defaults to today's date as two-digit day, abbreviated month name and four-digit
		// year, using the default locale; setPanelFromTrade never overwrites it.
		SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");
		txtFldWindow.setText(sdateformat.format(new Date()));

		JLabel labelRebate = new JLabel("Rebate");
		txtFldRebate = new JNumericField();
		txtFldRebate.setName("txtFldRebate");

		JLabel labelPaymentAt = new JLabel("Payment at");
		txtFldPaymentAt = new JTextField();
		txtFldPaymentAt.setName("txtFldPaymentAt");
		// The column hint does not set the shown width, because the layout pins this field to 200
		// pixels by using PREFERRED_SIZE as both minimum and maximum.
		txtFldPaymentAt.setColumns(10);

		JLabel labelShadowBarrier = new JLabel("Shadow barrier");
		txtFldShadowBarrier = new JTextField();
		txtFldShadowBarrier.setName("txtFldShadowBarrier");
		txtFldShadowBarrier.setColumns(10);

		txtFldWarrantQty = new JNumericField();
		txtFldWarrantQty.setName("txtFldWarrantQty");

		// Sits between the buy/sell combo and the Rebate label in the Call/Put row.
		comboBoxCallPut = new JComboBox(
			new DefaultComboBoxModel(StaticDataHelper.getCallPutCurrencyOptions())
		);

		JLabel lblCalendar = new JLabel("Calendar");
		comboBoxCalendar = new JComboBox();
		comboBoxCalendar.setModel(
			new DefaultComboBoxModel(StaticDataHelper.getCalendar())
		);
		comboBoxCalendar.setName("comboBoxCalendar");

		JLabel lblRateCurve = new JLabel("RateCurve");
		// Calls through to MarketDataHelper with the repository stored above.
		comboBoxRateCurve = new JComboBox(
			new DefaultComboBoxModel(getRateCurves())
		);
		comboBoxRateCurve.setName("comboBoxRateCurve");

		JLabel lblFXVolCurve = new JLabel("Volatality Curve");
		// The list of surfaces is filtered by the literal type argument passed to
		// MarketDataHelper.
		comboBoxFXVolCurve = new JComboBox(
			new DefaultComboBoxModel(getVolatilitySurfaces("CAPLET"))
		);
		comboBoxFXVolCurve.setName("comboBoxFXVolCurve");

		// A null border argument to TitledBorder means the look and feel's default border is drawn
		// around the title.
		pricingPanel = new JPanel();
		pricingPanel.setBorder(
			new TitledBorder(
				null,
				"Results",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				null
			)
		);
		pricingPanel.setBackground(Color.WHITE);
		pricingPanel.setForeground(Color.BLACK);

		JLabel lblPrice = new JLabel("Price");
		// Each result field starts at the text "0.0".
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

		// Titled panel for per-trade overrides; setPanelFromTrade fills spot and ATM vol here from
		// the trade.
		marketDataOverridePanel = new JPanel();
		marketDataOverridePanel.setBorder(
			new TitledBorder(
				null,
				"Market Data Overrides",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				null
			)
		);
		marketDataOverridePanel.setBackground(Color.WHITE);

		JLabel lblSpot = new JLabel("Spot");
		// Starts at "0.0" and keeps that text when the trade has no spot.
		txtSpot = new JTextField("0.0");
		txtSpot.setName("txtSpot");

		JLabel lblATMVol = new JLabel("ATM Vol");
		txtAtmVol = new JTextField("0.0");
		txtAtmVol.setName("txtAtmVol");

		JLabel lblBarrierStart = new JLabel("Barrier Start");
		txtBarrierStart = new JTextField();
		txtBarrierStart.setName("txtBarrierStart");

		JLabel lblBarrierEnd = new JLabel("Barrier End");
		txtBarrierEnd = new JTextField();
		txtBarrierEnd.setName("txtBarrierEnd");

		// GroupLayout adds the components named in its groups to this panel itself, so no add
		// calls are needed. Every component must appear in both the horizontal and the vertical
		// group, or laying out fails with an IllegalStateException.
		GroupLayout groupLayout = new GroupLayout(this);
		// Each row is a sequential group of label, gap, field, gap, label, gap, field. Passing
		// PREFERRED_SIZE as minimum and maximum fixes each width. Worked numbers for the first
		// row: the left field starts at 10+100+10 = 120 and the second label at 120+200+80 = 400.
		// Barrier Start uses 92+18 = 110 instead of 100+10, so its field still starts at 120.
		// Counterparty, checkbox, barrier and rebate all start at 400+100+40 or 400+120+20 = 540.
		// The subtype combo and warrant quantity both start at 750.
		groupLayout.setHorizontalGroup(
			groupLayout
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
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(10)
								.addComponent(
									comboBoxPortfolio,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(80)
								.addComponent(
									lblCounterparty,
									GroupLayout.PREFERRED_SIZE,
									100,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(40)
								.addComponent(
									comboBoxCounterparty,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGroup(
							groupLayout
								.createSequentialGroup()
								.addGap(10)
								.addComponent(
									lblStrike,
									GroupLayout.PREFERRED_SIZE,
									100,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(10)
								.addComponent(
									txtFldStrike,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(80)
								.addComponent(
									lblBarrier,
									GroupLayout.PREFERRED_SIZE,
									120,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(20)
								.addComponent(
									txtFldBarrier,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(10)
								.addComponent(
									comboBoxBarrierSubType,
									GroupLayout.PREFERRED_SIZE,
									110,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGroup(
							groupLayout
								.createSequentialGroup()
								.addGap(10)
								.addComponent(
									lblMaturityDate,
									GroupLayout.PREFERRED_SIZE,
									100,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(10)
								.addComponent(
									txtFldMaturityDate,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(80)
								.addComponent(
									lblBarrierStyle,
									GroupLayout.PREFERRED_SIZE,
									120,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(20)
								.addComponent(
									comboBoxBarrierStyle,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGroup(
							groupLayout
								.createSequentialGroup()
								.addGap(10)
								.addComponent(
									lblSettlementDate,
									GroupLayout.PREFERRED_SIZE,
									100,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(10)
								.addComponent(
									txtFldSettlementDate,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(80)
								.addComponent(
									labelWindow,
									GroupLayout.PREFERRED_SIZE,
									120,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(20)
								.addComponent(
									txtFldWindow,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGroup(
							groupLayout
								.createSequentialGroup()
								.addGap(10)
								.addComponent(
									lblBase,
									GroupLayout.PREFERRED_SIZE,
									100,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(10)
								.addComponent(
									txtFldBasePrice,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(80)
								.addComponent(
									labelPaymentAt,
									GroupLayout.PREFERRED_SIZE,
									120,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(20)
								.addComponent(
									txtFldPaymentAt,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGroup(
							groupLayout
								.createSequentialGroup()
								.addGap(10)
								.addComponent(
									lblTarget,
									GroupLayout.PREFERRED_SIZE,
									100,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(10)
								.addComponent(
									txtFldTargetPrice,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(80)
								.addComponent(
									labelShadowBarrier,
									GroupLayout.PREFERRED_SIZE,
									120,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(20)
								.addComponent(
									txtFldShadowBarrier,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGroup(
							groupLayout
								.createSequentialGroup()
								.addGap(10)
								.addComponent(
									lblBarrierStart,
									GroupLayout.PREFERRED_SIZE,
									92,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(18)
								.addComponent(
									txtBarrierStart,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(80)
								.addComponent(
									lblBarrierEnd,
									GroupLayout.PREFERRED_SIZE,
									120,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(20)
								.addComponent(
									txtBarrierEnd,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGroup(
							groupLayout
								.createSequentialGroup()
								.addGap(10)
								.addComponent(
									lblPremium,
									GroupLayout.PREFERRED_SIZE,
									100,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(10)
								.addComponent(
									txtFldPremium,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(80)
								.addComponent(
									lblFlat,
									GroupLayout.PREFERRED_SIZE,
									120,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(20)
								.addComponent(
									txtFldSalePrice,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGroup(
							groupLayout
								.createSequentialGroup()
								.addGap(10)
								.addComponent(
									lblMargin,
									GroupLayout.PREFERRED_SIZE,
									100,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(10)
								.addComponent(
									txtFldMargin,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(80)
								.addComponent(
									lblFlatMargin,
									GroupLayout.PREFERRED_SIZE,
									120,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(20)
								.addComponent(
									txtFldTotalAmount,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGroup(
							groupLayout
								.createSequentialGroup()
								.addGap(10)
								.addComponent(
									lblCalendar,
									GroupLayout.PREFERRED_SIZE,
									100,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(10)
								.addComponent(
									comboBoxCalendar,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(80)
								.addComponent(
									lblRateCurve,
									GroupLayout.PREFERRED_SIZE,
									120,
									GroupLayout.PREFERRED_SIZE
								)
								.addGap(20)
								.addComponent(
									comboBoxRateCurve,
									GroupLayout.PREFERRED_SIZE,
									200,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGroup(
							groupLayout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(
									pricingPanel,
									GroupLayout.PREFERRED_SIZE,
									GroupLayout.DEFAULT_SIZE,
									Short.MAX_VALUE
								)
						)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING, false)
								.addGroup(
									groupLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(
											marketDataOverridePanel,
											GroupLayout.DEFAULT_SIZE,
											GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE
										)
								)
								.addGroup(
									groupLayout
										.createSequentialGroup()
										.addGap(10)
										.addGroup(
											groupLayout
												.createParallelGroup(Alignment.TRAILING)
												.addGroup(
													groupLayout
														.createSequentialGroup()
														.addComponent(
															lblCallPut,
															GroupLayout.PREFERRED_SIZE,
															100,
															GroupLayout.PREFERRED_SIZE
														)
														.addGap(10)
														.addComponent(
															comboBoxBuySell,
															GroupLayout.PREFERRED_SIZE,
															50,
															GroupLayout.PREFERRED_SIZE
														)
														.addGap(2)
														.addComponent(
															comboBoxCallPut,
															GroupLayout.PREFERRED_SIZE,
															148,
															GroupLayout.PREFERRED_SIZE
														)
														.addGap(80)
														.addComponent(
															labelRebate,
															GroupLayout.PREFERRED_SIZE,
															120,
															GroupLayout.PREFERRED_SIZE
														)
														.addGap(20)
														.addComponent(
															txtFldRebate,
															GroupLayout.PREFERRED_SIZE,
															200,
															GroupLayout.PREFERRED_SIZE
														)
												)
												.addGroup(
													Alignment.LEADING,
													groupLayout
														.createSequentialGroup()
														.addComponent(
															lblContract,
															GroupLayout.PREFERRED_SIZE,
															100,
															GroupLayout.PREFERRED_SIZE
														)
														.addGap(10)
														.addComponent(
															comboBoxContract,
															GroupLayout.PREFERRED_SIZE,
															200,
															GroupLayout.PREFERRED_SIZE
														)
														.addGap(80)
														.addComponent(
															lblWarrant,
															GroupLayout.PREFERRED_SIZE,
															100,
															GroupLayout.PREFERRED_SIZE
														)
														.addGap(40)
														.addComponent(
															checkBoxWarrant,
															GroupLayout.PREFERRED_SIZE,
															28,
															GroupLayout.PREFERRED_SIZE
														)
														.addGap(2)
														.addComponent(
															comboBoxWarrant,
															GroupLayout.PREFERRED_SIZE,
															167,
															GroupLayout.PREFERRED_SIZE
														)
												)
										)
										.addGap(10)
										.addComponent(
											txtFldWarrantQty,
											GroupLayout.PREFERRED_SIZE,
											110,
											GroupLayout.PREFERRED_SIZE
										)
								)
						)
				)
		);
		// The vertical sequence fixes the row order that the horizontal groups leave open:
		// portfolio, contract, call/put, strike, maturity, settlement, base, target, barrier
		// dates, premium, margin, calendar, then overrides and results. Each row is 20 high with a
		// 7 gap, so row n starts at 7 + 27 × (n − 1). The twelfth row therefore spans 304 to 324,
		// and the override panel starts at 331 with the results panel directly under it.
		groupLayout.setVerticalGroup(
			groupLayout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
					groupLayout
						.createSequentialGroup()
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblPortfolio,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									comboBoxPortfolio,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									lblCounterparty,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									comboBoxCounterparty,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblContract,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									comboBoxContract,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									lblWarrant,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									checkBoxWarrant,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									comboBoxWarrant,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldWarrantQty,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblCallPut,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									comboBoxBuySell,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									comboBoxCallPut,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									labelRebate,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldRebate,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblStrike,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldStrike,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									lblBarrier,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldBarrier,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									comboBoxBarrierSubType,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblMaturityDate,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldMaturityDate,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									lblBarrierStyle,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									comboBoxBarrierStyle,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblSettlementDate,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldSettlementDate,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									labelWindow,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldWindow,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblBase,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldBasePrice,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									labelPaymentAt,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldPaymentAt,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblTarget,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldTargetPrice,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									labelShadowBarrier,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldShadowBarrier,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblBarrierStart,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtBarrierStart,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									lblBarrierEnd,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtBarrierEnd,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblPremium,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldPremium,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									lblFlat,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldSalePrice,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblMargin,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldMargin,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									lblFlatMargin,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									txtFldTotalAmount,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							groupLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(
									lblCalendar,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									comboBoxCalendar,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									lblRateCurve,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(
									comboBoxRateCurve,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addComponent(
							marketDataOverridePanel,
							GroupLayout.PREFERRED_SIZE,
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE
						)
						.addComponent(
							pricingPanel,
							GroupLayout.PREFERRED_SIZE,
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE
						)
				)
		);

		// The results panel gets its own layout; its labels and fields are laid out in
		// pricingPanel, not this panel.
		GroupLayout gl_pricingPanel = new GroupLayout(pricingPanel);
		// Each column is a 50-wide label and a 150-wide field, followed by a 25 gap. With the
		// leading 4, fields start at 54, the second label starts at 54+150+25 = 229, and so on
		// across four columns. The two sequential groups share one parallel group, so gamma sits
		// under price, delta under vega, and so on.
		gl_pricingPanel.setHorizontalGroup(
			gl_pricingPanel
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
					gl_pricingPanel
						.createSequentialGroup()
						.addGap(4)
						.addGroup(
							gl_pricingPanel
								.createParallelGroup(Alignment.LEADING)
								.addGroup(
									gl_pricingPanel
										.createSequentialGroup()
										.addComponent(
											lblPrice,
											GroupLayout.PREFERRED_SIZE,
											50,
											GroupLayout.PREFERRED_SIZE
										)
										.addComponent(
											textFieldPrice,
											GroupLayout.PREFERRED_SIZE,
											150,
											GroupLayout.PREFERRED_SIZE
										)
										.addGap(25)
										.addComponent(
											lblVega,
											GroupLayout.PREFERRED_SIZE,
											50,
											GroupLayout.PREFERRED_SIZE
										)
										.addComponent(
											textFieldVega,
											GroupLayout.PREFERRED_SIZE,
											150,
											GroupLayout.PREFERRED_SIZE
										)
										.addGap(25)
										.addComponent(
											lblRho,
											GroupLayout.PREFERRED_SIZE,
											50,
											GroupLayout.PREFERRED_SIZE
										)
										.addComponent(
											textFieldRho,
											GroupLayout.PREFERRED_SIZE,
											150,
											GroupLayout.PREFERRED_SIZE
										)
										.addGap(25)
										.addComponent(
											lblVanna,
											GroupLayout.PREFERRED_SIZE,
											50,
											GroupLayout.PREFERRED_SIZE
										)
										.addComponent(
											textFieldVanna,
											GroupLayout.PREFERRED_SIZE,
											150,
											GroupLayout.PREFERRED_SIZE
										)
								)
								.addGroup(
									gl_pricingPanel
										.createSequentialGroup()
										.addComponent(
											lblGamma,
											GroupLayout.PREFERRED_SIZE,
											50,
											GroupLayout.PREFERRED_SIZE
										)
										.addComponent(
											textFieldGamma,
											GroupLayout.PREFERRED_SIZE,
											150,
											GroupLayout.PREFERRED_SIZE
										)
										.addGap(25)
										.addComponent(
											lblDelta,
											GroupLayout.PREFERRED_SIZE,
											50,
											GroupLayout.PREFERRED_SIZE
										)
										.addComponent(
											textFieldDelta,
											GroupLayout.PREFERRED_SIZE,
											150,
											GroupLayout.PREFERRED_SIZE
										)
										.addGap(25)
										.addComponent(
											lblTheta,
											GroupLayout.PREFERRED_SIZE,
											50,
											GroupLayout.PREFERRED_SIZE
										)
										.addComponent(
											textFieldTheta,
											GroupLayout.PREFERRED_SIZE,
											150,
											GroupLayout.PREFERRED_SIZE
										)
										.addGap(25)
										.addComponent(
											lblVolga,
											GroupLayout.PREFERRED_SIZE,
											50,
											GroupLayout.PREFERRED_SIZE
										)
										.addComponent(
											textFieldVolga,
											GroupLayout.PREFERRED_SIZE,
											150,
											GroupLayout.PREFERRED_SIZE
										)
								)
						)
				)
		);
		// Labels here keep their default heights while the fields are pinned to 20. Two rows are
		// separated by 7, with 7 more below the second row.
		gl_pricingPanel.setVerticalGroup(
			gl_pricingPanel
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
					gl_pricingPanel
						.createSequentialGroup()
						.addGroup(
							gl_pricingPanel
								.createParallelGroup(Alignment.LEADING)
								.addComponent(lblPrice)
								.addComponent(
									textFieldPrice,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(lblVega)
								.addComponent(
									textFieldVega,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(lblRho)
								.addComponent(
									textFieldRho,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(lblVanna)
								.addComponent(
									textFieldVanna,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
						.addGroup(
							gl_pricingPanel
								.createParallelGroup(Alignment.LEADING)
								.addComponent(lblGamma)
								.addComponent(
									textFieldGamma,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(lblDelta)
								.addComponent(
									textFieldDelta,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(lblTheta)
								.addComponent(
									textFieldTheta,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
								.addComponent(lblVolga)
								.addComponent(
									textFieldVolga,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE
								)
						)
						.addGap(7)
				)
		);
		// Set before this panel's own layout, so both sub-panels are ready when the outer layout
		// is installed.
		pricingPanel.setLayout(gl_pricingPanel);

		// The override panel's layout holds the spot, ATM vol and volatility-curve pairs in a
		// single row.
		GroupLayout gl_marketDataOverridePanel = new GroupLayout(
			marketDataOverridePanel
		);
		// Spot and ATM vol use 100 + 100 per pair, and the curve pair uses 150 + 200, with a 25
		// gap between pairs.
		gl_marketDataOverridePanel.setHorizontalGroup(
			gl_marketDataOverridePanel
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
					gl_marketDataOverridePanel
						.createSequentialGroup()
						.addGap(4)
						.addComponent(
							lblSpot,
							GroupLayout.PREFERRED_SIZE,
							100,
							GroupLayout.PREFERRED_SIZE
						)
						.addComponent(
							txtSpot,
							GroupLayout.PREFERRED_SIZE,
							100,
							GroupLayout.PREFERRED_SIZE
						)
						.addGap(25)
						.addComponent(
							lblATMVol,
							GroupLayout.PREFERRED_SIZE,
							100,
							GroupLayout.PREFERRED_SIZE
						)
						.addComponent(
							txtAtmVol,
							GroupLayout.PREFERRED_SIZE,
							100,
							GroupLayout.PREFERRED_SIZE
						)
						.addGap(25)
						.addComponent(
							lblFXVolCurve,
							GroupLayout.PREFERRED_SIZE,
							150,
							GroupLayout.PREFERRED_SIZE
						)
						.addComponent(
							comboBoxFXVolCurve,
							GroupLayout.PREFERRED_SIZE,
							200,
							GroupLayout.PREFERRED_SIZE
						)
				)
		);
		// A single parallel group with no gaps puts all six components in one 20-high row at the
		// panel's top inset.
		gl_marketDataOverridePanel.setVerticalGroup(
			gl_marketDataOverridePanel
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
					gl_marketDataOverridePanel
						.createParallelGroup()
						.addComponent(
							lblSpot,
							GroupLayout.PREFERRED_SIZE,
							20,
							GroupLayout.PREFERRED_SIZE
						)
						.addComponent(
							txtSpot,
							GroupLayout.PREFERRED_SIZE,
							20,
							GroupLayout.PREFERRED_SIZE
						)
						.addComponent(
							lblATMVol,
							GroupLayout.PREFERRED_SIZE,
							20,
							GroupLayout.PREFERRED_SIZE
						)
						.addComponent(
							txtAtmVol,
							GroupLayout.PREFERRED_SIZE,
							20,
							GroupLayout.PREFERRED_SIZE
						)
						.addComponent(
							lblFXVolCurve,
							GroupLayout.PREFERRED_SIZE,
							20,
							GroupLayout.PREFERRED_SIZE
						)
						.addComponent(
							comboBoxFXVolCurve,
							GroupLayout.PREFERRED_SIZE,
							20,
							GroupLayout.PREFERRED_SIZE
						)
				)
		);
		// Sub-panel layout is installed before this panel's layout, as for the results panel.
		marketDataOverridePanel.setLayout(gl_marketDataOverridePanel);
		// Installed only after both groups are complete; the fields are then filled from the
		// trade.
		this.setLayout(groupLayout);
		// Runs before the focus listeners exist, and it calls calc itself, so the derived fields
		// are correct on first display.
		setPanelFromTrade(trade);

		// Recalculates base and target whenever the quantity field loses focus. Setting text from
		// code does not fire this.
		txtFldWarrantQty.addFocusListener(
			new FocusListener() {
				public void focusLost(FocusEvent e) {
					calc();
				}

				public void focusGained(FocusEvent e) {}
			}
		);
		// The strike gets the same recalculation on focus loss. These two fields are the only
		// triggers for calc after construction.
		txtFldStrike.addFocusListener(
			new FocusListener() {
				public void focusLost(FocusEvent e) {
					calc();
				}

				public void focusGained(FocusEvent e) {}
			}
		);
	}

	/**
	 * Copies a trade into the form, then derives base and target with calc and selects the barrier
	 * sub-type last.
	 */
	private void setPanelFromTrade(SimpleBarrierTrade trade) {
		// With no trade, every field keeps its constructor default and calc is not run, so base
		// and target stay empty.
		if (trade == null) {
			return;
		}
		// Boxed numeric values are written only when present, so a missing value leaves the
		// field's earlier text, such as "0.0" for spot and ATM vol.
		if (trade.getStrike() != null) {
			TradeInsertScreen.setString(txtFldStrike, trade.getStrike().toString());
		}
		if (trade.getBarrier() != null) {
			TradeInsertScreen.setString(txtFldBarrier, trade.getBarrier().toString());
		}
		if (trade.getWarrantQuantity() != null) {
			TradeInsertScreen.setString(
				txtFldWarrantQty,
				trade.getWarrantQuantity().toString()
			);
		}

		// Date fields are passed to setDateWithDay without a null check here, unlike the numeric
		// values.
		TradeInsertScreen.setDateWithDay(txtFldMaturityDate, trade.getMaturityDate());
		TradeInsertScreen.setDateWithDay(
			txtFldSettlementDate,
			trade.getSettlementDate()
		);

		// The call/put and buy/sell values are shown by their label() text, so a combo selection
		// works only when the static list holds that same label.
		if (trade.getCallPut() != null) {
			TradeInsertScreen.setComboString(comboBoxCallPut, trade.getCallPut().label());
		}
		// String-valued trade fields go straight to setComboString with no null check here.
		TradeInsertScreen.setComboString(comboBoxContract, trade.getContract());
		if (trade.getBuySell() != null) {
			TradeInsertScreen.setComboString(comboBoxBuySell, trade.getBuySell().label());
		}
		// Any option style other than AMERICAN, including a missing one, shows as "European".
		TradeInsertScreen.setComboString(
			comboBoxBarrierStyle,
			trade.getOptionStyle() == OptionStyle.AMERICAN ? "American" : "European"
		);
		// The rebate follows the same present-only rule as the other boxed numbers.
		if (trade.getRebate() != null) {
			TradeInsertScreen.setString(txtFldRebate, trade.getRebate().toString());
		}
		TradeInsertScreen.setComboString(comboBoxWarrant, trade.getWarrant());
		TradeInsertScreen.setComboString(
			comboBoxCounterparty,
			trade.getCounterParty()
		);
		TradeInsertScreen.setComboString(comboBoxPortfolio, trade.getPortfolio());
		TradeInsertScreen.setComboString(comboBoxCalendar, trade.getCalendar());
		TradeInsertScreen.setComboString(comboBoxRateCurve, trade.getRateCurve());
		// ATM vol and spot fill the override panel fields only when the trade carries them.
		if (trade.getAtmVol() != null) {
			TradeInsertScreen.setString(txtAtmVol, trade.getAtmVol().toString());
		}
		if (trade.getSpot() != null) {
			TradeInsertScreen.setString(txtSpot, trade.getSpot().toString());
		}
		// Barrier start and end dates use the same date formatting as maturity and settlement.
		TradeInsertScreen.setDateWithDay(
			txtBarrierStart,
			trade.getBarrierStartDate()
		);
		TradeInsertScreen.setDateWithDay(txtBarrierEnd, trade.getBarrierEndDate());
		// Recomputes base and target from the just-loaded quantity and strike; with both missing,
		// both inputs count as 0.
		calc();

		// On a non-editable JComboBox, a sub-type missing from the model leaves the current
		// selection unchanged.
		comboBoxBarrierSubType.setSelectedItem(trade.getBarrierSubType());
	}

	/**
	 * The repository field must already be set when the constructor reaches the rate-curve combo.
	 */
	private String[] getRateCurves() {
		return MarketDataHelper.getRateCurves(repository);
	}

	/**
	 * The type string passes straight through to MarketDataHelper along with the repository.
	 */
	private String[] getVolatilitySurfaces(String type) {
		return MarketDataHelper.getVolatilitySurfaces(repository, type);
	}

	/**
	 * Derives the two read-only fields from warrant quantity and strike. Worked example: quantity
	 * 1000 and strike 1.25 give base "1250.0" and target "1000.0". Blank or whitespace-only inputs
	 * are replaced by "0", so an empty quantity gives base "0.0" and target "0.0".
	 */
	public void calc() {
		// Trim is used only for the blank test; non-blank text goes to getFormattedDouble
		// untrimmed.
		double qty = getFormattedDouble(
			txtFldWarrantQty.getText().trim().equals("")
				? "0"
				: txtFldWarrantQty.getText().toString()
		);
		// The strike is read the same way as the quantity, with blank input counting as "0".
		double strike = getFormattedDouble(
			txtFldStrike.getText().trim().equals("")
				? "0"
				: txtFldStrike.getText().toString()
		);
		// String.valueOf on a double always keeps a decimal part, so whole products show as, for
		// example, "1250.0".
		txtFldBasePrice.setText(String.valueOf(qty * strike));
		// Target shows the quantity itself, formatted as a double, so 1000 becomes "1000.0".
		txtFldTargetPrice.setText(String.valueOf(qty));
	}
}
