/*
 * Builds a Swing form for entering an option trade with barrier, rebate and warrant inputs, lays
 * it out in fixed-width label and field columns, and keeps two derived read-only fields in step
 * with the inputs. The constructor fills the drop-downs from StaticDataHelper arrays and the rate
 * curve list from MarketDataHelper using the repository passed in, so the repository is stored
 * first. Four date spinners all start at one shared date-only value, while the window field gets
 * the current date as plain text. When the warrant quantity or barrier field loses focus, calc
 * parses both and writes their product to the base field and the quantity to the target field. The
 * eight pricing result fields start at 0.0, are read-only, and nothing in this class writes to
 * them.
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
 * Every input is created, named and placed by the constructor. Two focus listeners are the only
 * code this class runs after construction, and both call calc.
 */
public class FXTouchRebateOptionsTradeDetailPanel extends TradeDetailPanel {
	/**
	 * Barrier level. It is one of the two inputs calc reads, and calc reruns when this field loses
	 * focus.
	 */
	protected JTextField txtFldBarrier;
	/**
	 * Maturity and settlement spinners hold Date values shown as dd/MM/yyyy, and both start at the
	 * constructor's date-only today.
	 */
	protected JSpinner txtFldMaturityDate;
	protected JSpinner txtFldSettlementDate;
	/**
	 * Base price is not editable. In this class only calc writes it, as warrant quantity times
	 * barrier.
	 */
	protected JTextField txtFldBasePrice;
	protected JTextField txtFldPremium;
	protected JTextField txtFldFlat;
	protected JTextField txtFldFlatMargin;
	protected JComboBox comboBoxBarrierType;
	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	protected JComboBox comboBoxContract;
	protected JComboBox comboBoxBuySell;
	protected JTextField txtFldMargin;
	protected JCheckBox checkBoxWarrant;
	protected JComboBox comboBoxBarrierStyle;
	/**
	 * Target price is not editable. calc copies the parsed warrant quantity into it as text.
	 */
	protected JTextField txtFldTargetPrice;
	/**
	 * Window is a plain text field, not a spinner, so this class never parses its dd MMM yyyy
	 * text.
	 */
	protected JTextField txtFldWindow;
	protected JTextField txtFldRebate;
	protected JTextField txtFldPaymentAt;
	protected JTextField txtFldShadowBarrier;
	/**
	 * Warrant quantity, the other calc input. A blank value counts as zero there.
	 */
	protected JTextField txtFldWarrantQty;
	protected JComboBox comboBoxPayoutCurrency;
	/**
	 * Eight result fields, Price through Volga, start at 0.0, are not editable and sit in
	 * pricingPanel's own GroupLayout.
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
	 * Titled Results box, placed at the bottom of the main layout below the market data overrides
	 * box.
	 */
	protected JPanel pricingPanel;
	/**
	 * Holds only the spot and ATM vol overrides. Unlike the protected fields it is
	 * package-private, so it is visible only inside this package.
	 */
	JPanel marketDataOverridePanel;
	/**
	 * Spot and ATM vol override fields start at 0.0 and stay editable. calc does not read them.
	 */
	protected JTextField txtSpot;
	protected JTextField txtAtmVol;
	/**
	 * The barrier start and end spinners are laid out in the main form, not inside the override
	 * box, even though they are created right after it.
	 */
	protected JSpinner txtBarrierStart;
	protected JSpinner txtBarrierEnd;
	protected JComboBox comboBoxCalendar;
	protected JComboBox comboBoxRateCurve;
	/**
	 * Set first in the constructor because getRateCurves reads it while the combo boxes are being
	 * built.
	 */
	OctaneTraderRepository repository;
	
	/**
	 * Create the panel.
	 */
	public FXTouchRebateOptionsTradeDetailPanel(OctaneTraderRepository repository) {
		// Must run before the rate curve combo is built, because getRateCurves passes this field
		// to MarketDataHelper. Moving the assignment later would hand that call null instead of
		// the repository.
		this.repository = repository;
		
		// One date-only value is the starting date for all four spinners, so they open on the same
		// day. The window text further down is formatted from new Date() instead.
		final Date today = DateHelper.getDateOnly();
		
		this.setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		this.setForeground(Color.BLACK);
		JLabel lblPortfolio = new JLabel("Portfolio");
		
		comboBoxPortfolio = new JComboBox();
		comboBoxPortfolio.setName("comboBoxPortfolio");
		// Each drop-down is filled once here from a StaticDataHelper array wrapped in a
		// DefaultComboBoxModel. This class never refreshes these lists later.
		comboBoxPortfolio.setModel(
			new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		JLabel lblCounterparty = new JLabel("Counterparty");
		comboBoxCounterparty = new JComboBox();
		comboBoxCounterparty.setName("comboBoxCounterparty");
		comboBoxCounterparty.setModel(
			new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		JLabel lblContract = new JLabel("Contract");
		// The contract combo gets its model through the constructor rather than setModel. The
		// result is the same: a list fixed at construction.
		comboBoxContract = new JComboBox(new DefaultComboBoxModel(
				StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");
		JLabel lblWarrant = new JLabel("Warrant");
		// The warrant checkbox has no listener in this class. calc reads only the quantity field,
		// so ticking the box does not change base or target.
		checkBoxWarrant = new JCheckBox("");
		checkBoxWarrant.setName("checkBoxWarrant");
		JLabel lblPayout = new JLabel("Payout");
		
		// The buy/sell list shares the payout row with the payout currency combo. Each is 97 px
		// wide in the layout.
		comboBoxBuySell = new JComboBox();
		comboBoxBuySell.setName("comboBoxBuySell");
		comboBoxBuySell.setModel(new DefaultComboBoxModel(
				StaticDataHelper.getBuySell()));
		JLabel lblBarrier = new JLabel("Barrier");
		
		txtFldBarrier = new JNumericField();
		txtFldBarrier.setName("txtFldBarrier");
		JLabel lblSettlementDate = new JLabel("Settlement");
		
		// A SpinnerDateModel with null start and end has no bounds, so any date can be chosen.
		// Calendar.MONTH is the field the arrows step by default. The editor shows and parses
		// day/month/four-digit-year text.
		txtFldSettlementDate = new JSpinner(new SpinnerDateModel(today,null,null,Calendar.MONTH));
		txtFldSettlementDate.setEditor(new JSpinner.DateEditor(txtFldSettlementDate, "dd/MM/yyyy"));
	    txtFldSettlementDate.setName("txtFldSettlementDate");
		JLabel lblMaturityDate = new JLabel("Maturity/Cut");
		JLabel lblBase = new JLabel("Base");
		JLabel lblMargin = new JLabel("Margin");
		JLabel lblPremium = new JLabel("Premium");
		
	
		
		// Uses the same unbounded model and dd/MM/yyyy editor as the settlement spinner, starting
		// from the same today.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today,null,null,Calendar.MONTH));
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		
		txtFldBasePrice = new JNumericField();
		txtFldBasePrice.setName("txtFldBasePrice");
		// this must set from barrier and warrant
		txtFldBasePrice.setEditable(false);
		
		txtFldPremium = new JNumericField();
		txtFldPremium.setName("txtFldPremium");
		JLabel lblFlat = new JLabel("Flat");
		
		txtFldFlat = new JNumericField();
		txtFldFlat.setName("txtFldFlat");
		JLabel lblFlatMargin = new JLabel("Flat Margin");
		
		txtFldFlatMargin = new JNumericField();
		txtFldFlatMargin.setName("txtFldFlatMargin");
		JLabel lblBarrierType = new JLabel("Barrier type");
		
		comboBoxBarrierType = new JComboBox(new DefaultComboBoxModel(
				StaticDataHelper.getBarrierTypes()));
		comboBoxBarrierType.setName("comboBoxBarrierType");
		
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");
		
		txtFldTargetPrice = new JNumericField();
		txtFldTargetPrice.setName("txtFldTargetPrice");
		// this must set from warrant
		txtFldTargetPrice.setEditable(false);
		
		JLabel lblTarget = new JLabel("Target");
		JLabel lblBarrierStyle = new JLabel("Barrier style");
		
		comboBoxBarrierStyle = new JComboBox(new DefaultComboBoxModel(
				StaticDataHelper.getOptionStyle()));
		comboBoxBarrierStyle.setName("comboBoxBarrierStyle");
		
		JLabel labelWindow = new JLabel("Window");
		
		txtFldWindow = new JTextField();
		txtFldWindow.setName("txtFldWindow");
		// This is the current time formatted as day, short month name and year, held only as text.
		// It uses a different pattern from the spinners' dd/MM/yyyy, and the month name follows
		// the default locale.
		SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");
		txtFldWindow.setText(sdateformat.format(new Date()));
		
		JLabel labelRebate = new JLabel("Rebate");
		
		txtFldRebate = new JNumericField();
		txtFldRebate.setName("txtFldRebate");
		
		JLabel labelPaymentAt = new JLabel("Payment at");
		
		// Payment at and shadow barrier are plain JTextFields, not numeric fields. The layout
		// fixes their width at 200 px, so the column count does not decide their size in this
		// form.
		txtFldPaymentAt = new JTextField();
		txtFldPaymentAt.setName("txtFldPaymentAt");
		txtFldPaymentAt.setColumns(10);
		
		JLabel labelShadowBarrier = new JLabel("Shadow barrier");
		
		txtFldShadowBarrier = new JTextField();
		txtFldShadowBarrier.setName("txtFldShadowBarrier");
		txtFldShadowBarrier.setColumns(10);
		
		// calc reads this field's text as the quantity. Its focus listener is attached at the end
		// of the constructor.
		txtFldWarrantQty = new JNumericField();
		txtFldWarrantQty.setName("txtFldWarrantQty");
		
		comboBoxPayoutCurrency = new JComboBox(new DefaultComboBoxModel(
				StaticDataHelper.getCurrency()));
		comboBoxPayoutCurrency.setName("comboBoxPayoutCurrency");
		
		JLabel lblCalendar = new JLabel("Calendar");
		comboBoxCalendar = new JComboBox();
		comboBoxCalendar.setModel(new DefaultComboBoxModel(StaticDataHelper
		                           .getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");
		
		
		JLabel lblRateCurve = new JLabel("RateCurve");
		// getRateCurves reads the repository field, which is why the constructor assigns it before
		// this point.
		comboBoxRateCurve = new JComboBox(new DefaultComboBoxModel(getRateCurves()));
		comboBoxRateCurve.setName("comboBoxRateCurve");
		
		pricingPanel = new JPanel();
		// The null border and font arguments make TitledBorder fall back to the look-and-feel
		// defaults.
		pricingPanel.setBorder(new TitledBorder(null, "Results", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		pricingPanel.setBackground(Color.WHITE);
		pricingPanel.setForeground(Color.BLACK);
		
		JLabel lblPrice = new JLabel("Price");	
		// <-- initialize controls
		textFieldPrice = new JTextField("0.0");
		textFieldPrice.setName("textFieldPrice");
		// Result fields are display-only, so the user cannot type into them.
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
		// -->
		
		marketDataOverridePanel = new JPanel();
		// Override box border, built the same way as the Results border, with look-and-feel
		// defaults for the border line and font.
		marketDataOverridePanel.setBorder(new TitledBorder(null, "Market Data Overrides", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		marketDataOverridePanel.setBackground(Color.WHITE);
		
		JLabel lblSpot = new JLabel("Spot");
		
		// Override values start as the text 0.0 in plain JTextFields.
		txtSpot = new JTextField("0.0");
		txtSpot.setName("txtSpot");
		
		JLabel lblATMVol = new JLabel("ATM Vol");
		
		txtAtmVol = new JTextField("0.0");
		txtAtmVol.setName("txtAtmVol");
		
		JLabel lblBarrierStart = new JLabel("Barrier Start");
		
		// The barrier window spinners use the same unbounded model and dd/MM/yyyy editor as the
		// maturity and settlement spinners, also starting at today.
		txtBarrierStart = new JSpinner(new SpinnerDateModel(today,null,null,Calendar.MONTH));
		txtBarrierStart.setEditor(new JSpinner.DateEditor(txtBarrierStart, "dd/MM/yyyy"));
		txtBarrierStart.setName("txtBarrierStart");
		
		JLabel lblBarrierEnd = new JLabel("Barrier End");
		
		txtBarrierEnd = new JSpinner(new SpinnerDateModel(today,null,null,Calendar.MONTH));
		txtBarrierEnd.setEditor(new JSpinner.DateEditor(txtBarrierEnd, "dd/MM/yyyy"));
		txtBarrierEnd.setName("txtBarrierEnd");
		
		// Main form layout. Every component placed here must appear in both the horizontal and the
		// vertical group, or GroupLayout throws IllegalStateException when it lays out the panel.
		// Rows sit in a parallel group horizontally, so their declaration order below has no
		// effect on screen.
		GroupLayout groupLayout = new GroupLayout(this);
		// Widths are fixed so the two columns line up. A standard row is 10+100+10+200 = 320 px,
		// then an 80 px gap, then 120+20+200, ending at 740. The portfolio row uses 100+40 and the
		// barrier start row uses 92+18 in place of the usual pairs, keeping the same totals. In
		// the payout row, two 97 px combos and a 6 px gap also fill 200 px. In the contract row
		// the checkbox starts at 540 like the other right-hand fields, and the warrant quantity
		// field, with zero minimum and preferred width, stretches into whatever the group leaves.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(10)
						.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
						.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addGap(80)
						.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(40)
						.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(10)
						.addComponent(lblBarrier, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
						.addComponent(txtFldBarrier, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addGap(80)
						.addComponent(lblBarrierType, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addGap(20)
						.addComponent(comboBoxBarrierType, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(10)
						.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
						.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addGap(80)
						.addComponent(lblBarrierStyle, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addGap(20)
						.addComponent(comboBoxBarrierStyle, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(10)
						.addComponent(lblSettlementDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
						.addComponent(txtFldSettlementDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addGap(80)
						.addComponent(labelWindow, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addGap(20)
						.addComponent(txtFldWindow, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(10)
						.addComponent(lblBase, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
						.addComponent(txtFldBasePrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addGap(80)
						.addComponent(labelPaymentAt, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addGap(20)
						.addComponent(txtFldPaymentAt, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(10)
						.addComponent(lblTarget, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
						.addComponent(txtFldTargetPrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addGap(80)
						.addComponent(labelShadowBarrier, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addGap(20)
						.addComponent(txtFldShadowBarrier, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(10)
						.addComponent(lblBarrierStart, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
						.addGap(18)
						.addComponent(txtBarrierStart, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addGap(80)
						.addComponent(lblBarrierEnd, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addGap(20)
						.addComponent(txtBarrierEnd, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(10)
						.addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
						.addComponent(txtFldPremium, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addGap(80)
						.addComponent(lblFlat, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addGap(20)
						.addComponent(txtFldFlat, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(10)
						.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
						.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addGap(80)
						.addComponent(lblFlatMargin, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addGap(20)
						.addComponent(txtFldFlatMargin, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(10)
						.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
						.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addGap(80)
						.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addGap(20)
						.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(pricingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
						.addGroup(groupLayout.createSequentialGroup()
							.addContainerGap()
							.addComponent(marketDataOverridePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(10)
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblPayout, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addGap(10)
									.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
									.addGap(6)
									.addComponent(comboBoxPayoutCurrency, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
									.addGap(80)
									.addComponent(labelRebate, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
									.addGap(20)
									.addComponent(txtFldRebate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addGap(10)
									.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									.addGap(80)
									.addComponent(lblWarrant, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addGap(40)
									.addComponent(checkBoxWarrant, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
									.addGap(18)
									.addComponent(txtFldWarrantQty, 0, 0, Short.MAX_VALUE))))))
		);
		// The vertical sequence alone fixes the top-to-bottom order: portfolio, contract, payout,
		// barrier, maturity, settlement, base, target, barrier dates, premium, margin, calendar,
		// then the override box and the results box. Each row is 20 px tall with 7 px gaps, so the
		// twelfth row starts at 7 + 11 × 27 = 304 and the override box starts at 331.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblWarrant, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxWarrant, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldWarrantQty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPayout, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPayoutCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(labelRebate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldRebate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblBarrier, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldBarrier, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblBarrierType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBarrierType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblBarrierStyle, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBarrierStyle, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSettlementDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSettlementDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(labelWindow, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldWindow, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblBase, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldBasePrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(labelPaymentAt, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldPaymentAt, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTarget, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldTargetPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(labelShadowBarrier, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldShadowBarrier, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblBarrierStart, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtBarrierStart, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblBarrierEnd, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtBarrierEnd, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblFlat, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFlat, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblFlatMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFlatMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addComponent(marketDataOverridePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(pricingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		
		// The Results box gets its own GroupLayout, built on pricingPanel. pricingPanel must also
		// be the container that receives it through setLayout further down.
		GroupLayout gl_pricingPanel = new GroupLayout(pricingPanel);
		// Two rows of four label/value pairs. Each pair is 100+100 px with 25 px between pairs, so
		// a row is 4 + 4×200 + 3×25 = 879 px wide. The top row holds Price, Vega, Rho and Vanna;
		// the second holds Gamma, Delta, Theta and Volga.
		gl_pricingPanel.setHorizontalGroup(
			gl_pricingPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pricingPanel.createSequentialGroup()
					.addGap(4)
					.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_pricingPanel.createSequentialGroup()
							.addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblRho, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldRho, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblVanna, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVanna, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_pricingPanel.createSequentialGroup()
							.addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblVolga, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))))
		);
		// Labels keep their own preferred height here while the value fields are fixed at 20 px.
		// The trailing 7 px gap pads the bottom of the box.
		gl_pricingPanel.setVerticalGroup(
			gl_pricingPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pricingPanel.createSequentialGroup()
					.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrice)
						.addComponent(textFieldPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblVega)
						.addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblRho)
						.addComponent(textFieldRho, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblVanna)
						.addComponent(textFieldVanna, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblGamma)
						.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblDelta)
						.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblTheta)
						.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblVolga)
						.addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7))
		);
		// Installs the layout on the container it was built for. GroupLayout rejects use on a
		// different container than its host.
		pricingPanel.setLayout(gl_pricingPanel);
		
		// The override box is a single row: Spot, then ATM Vol, each a 100 px label plus a 100 px
		// field, 25 px apart.
		GroupLayout gl_marketDataOverridePanel = new GroupLayout(marketDataOverridePanel);
		gl_marketDataOverridePanel.setHorizontalGroup(
			gl_marketDataOverridePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_marketDataOverridePanel.createSequentialGroup()
					.addGap(4)
					.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addGap(25)
					.addComponent(lblATMVol, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtAtmVol, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
		);
		// Each component sits in its own sequential group inside one parallel group. All four
		// therefore start at the top and are 20 px tall, which keeps them on one line.
		gl_marketDataOverridePanel.setVerticalGroup(
			gl_marketDataOverridePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_marketDataOverridePanel.createSequentialGroup()
					.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGroup(gl_marketDataOverridePanel.createSequentialGroup()
					.addComponent(txtSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGroup(gl_marketDataOverridePanel.createSequentialGroup()
					.addComponent(lblATMVol, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGroup(gl_marketDataOverridePanel.createSequentialGroup()
					.addComponent(txtAtmVol, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
		);
		// As with the Results box, the layout is set on the same panel passed to its constructor.
		marketDataOverridePanel.setLayout(gl_marketDataOverridePanel);
		// Sets the main layout on this panel, the host groupLayout was created with.
		setLayout(groupLayout);
		
		// Only the warrant quantity and barrier fields trigger calc. Edits update base and target
		// when focus leaves the field, not on each keystroke.
		txtFldWarrantQty.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// The qualified this reaches the enclosing panel from the anonymous listener. calc
				// runs on the event thread that delivered the focus event.
				FXTouchRebateOptionsTradeDetailPanel.this.calc();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		// The barrier gets the same focus-lost hook, since calc depends on both values.
		txtFldBarrier.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// Exceptions thrown by calc here propagate out of the focus handler, and the
				// derived fields are left as they were.
				FXTouchRebateOptionsTradeDetailPanel.this.calc();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
	}

	/**
	 * Delegates to MarketDataHelper with the stored repository. The constructor calls it, so it
	 * sees whatever repository was passed in.
	 */
	private String[] getRateCurves() {
		return MarketDataHelper.getRateCurves(repository);		
	}
	/**
	 * Recomputes the two read-only fields from the current text of the quantity and barrier
	 * fields. It returns nothing and changes nothing else.
	 */
	public void calc() {
		// Blank or whitespace-only text counts as 0. Otherwise the untrimmed text goes to
		// Double.valueOf, which itself ignores leading and trailing whitespace. Non-numeric text
		// throws NumberFormatException before either output field is written, so both keep their
		// old values.
		double qty = Double
				.valueOf(txtFldWarrantQty.getText().trim().equals("") ? "0"
						: txtFldWarrantQty.getText().toString());
		// The barrier is parsed the same way, so a blank barrier means 0 and non-numeric text
		// throws before anything is written.
		double barrier = Double
				.valueOf(txtFldBarrier.getText().trim().equals("") ? "0"
						: txtFldBarrier.getText().toString());
		// Base is quantity times barrier, formatted by String.valueOf(double). For example,
		// quantity 1000 and barrier 1.25 give 1250.0, and a blank barrier gives 0.0.
		txtFldBasePrice.setText(String.valueOf(qty * barrier));
		// Target receives the parsed quantity, so 1000 is written back as 1000.0 and a blank
		// quantity as 0.0.
		txtFldTargetPrice.setText(String.valueOf(qty));
	}
	
	
}
