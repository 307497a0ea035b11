/*
 * Builds a Swing form for entering a vanilla option trade as a TradeDetailPanel, and derives two
 * amounts from what the user types. The constructor fills the dropdowns from StaticDataHelper and
 * from MarketDataHelper queries against the repository passed in. It then arranges every input
 * with a GroupLayout, including two nested titled panels: one of read-only result fields and one
 * of market data overrides. Focus listeners on the quantity and strike fields call calc when
 * either loses focus, and calc rewrites the base price and target fields from those two inputs.
 * The components are protected fields, so subclasses and code in the same package can read and
 * fill them.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerDateModel;
import javax.swing.border.TitledBorder;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.MarketDataHelper;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Vanilla Option
 */
public class VanillaOptionTradeDetailPanel extends TradeDetailPanel {
	
  
	/**
	 * Strike entry, a JNumericField, and one of the two inputs calc reads, so leaving this field
	 * recomputes the base price.
	 */
	protected JTextField txtFldStrike;
	/**
	 * Maturity date picker. Both date spinners start on the same date, taken once when the panel
	 * is built, and show it as dd/MM/yyyy.
	 */
	protected JSpinner txtFldMaturityDate;
	protected JSpinner txtFldSettlementDate;
	/**
	 * Overwritten by calc with quantity times strike whenever the quantity or strike field loses
	 * focus, so a value typed here by hand is replaced at the next recalculation.
	 */
	protected JTextField txtFldBasePrice;
	protected JTextField txtFldPremium;
	/**
	 * Placed beside the Flat label on the premium row of the form.
	 */
	protected JTextField txtFldSalePrice;
	/**
	 * Placed beside the Flat Margin label on the margin row.
	 */
	protected JTextField txtFldTotalAmount;
	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty; 
	protected JComboBox comboBoxContract;
	protected JComboBox comboBoxCallPut;
	protected JTextField txtFldMargin;
	protected JCheckBox checkBoxWarrant;
	/**
	 * Labelled Option Style on screen and filled from StaticDataHelper.getOptionStyle, whatever
	 * its field name says.
	 */
	protected JComboBox comboBoxBarrierStyle;
	/**
	 * Set by calc to the parsed quantity in String.valueOf double form, so a quantity read as 5
	 * shows as 5.0.
	 */
	protected JTextField txtFldTargetPrice;
	/**
	 * Buy/sell choice, laid out on the Call/Put row in front of the call/put combo. Their widths
	 * are 62 and 130 with an 8 pixel gap between them, which adds up to the 200 pixels of a
	 * standard field.
	 */
	protected JComboBox comboBoxBuySell;
	protected JComboBox comboBoxSettlementType;
	/**
	 * Quantity entry, the other input calc reads. It is the only stretchable component in the
	 * contract row of the layout.
	 */
	protected JTextField textFieldQuantity;
	/**
	 * Price and the greek fields below it are read-only and start at 0.0. Nothing in this class
	 * writes them after construction.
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
	 * Titled Results panel holding the eight read-only result fields in two rows of four.
	 */
	protected JPanel pricingPanel;
	/**
	 * Titled Market Data Overrides panel. Unlike most components here it has package access rather
	 * than protected.
	 */
	JPanel marketDataOverridePanel;
	/**
	 * Editable override input starting at 0.0. It is a plain JTextField, unlike the JNumericField
	 * trade inputs, and calc does not read it.
	 */
	protected JTextField txtSpot;
	protected JTextField txtAtmVol;
	protected JComboBox comboBoxCalendar;
	protected JComboBox comboBoxRateCurve;
	/**
	 * Filled with volatility surfaces of one fixed type, queried from the repository while the
	 * panel is built.
	 */
	protected JComboBox comboBoxFXVolCurve;
	
	/**
	 * Source for the rate curve and volatility surface names. It must be set before the combos
	 * that query it are created.
	 */
	OctaneTraderRepository repository;
	
	
	/**
	 * Create the panel.
	 */
	public VanillaOptionTradeDetailPanel(OctaneTraderRepository repository) {
		// Assigned first because getRateCurves and getVolatilitySurfaces, called further down this
		// constructor, read this field. Moving the assignment below them would hand
		// MarketDataHelper a null repository.
		this.repository = repository;
		
		// Read once and shared as the start value of both date spinners, so they open on the same
		// day.
		Date today = DateHelper.getDateOnly();
		this.setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		JLabel lblPortfolio = new JLabel("Portfolio");
		comboBoxPortfolio = new JComboBox();
		comboBoxPortfolio.setName("comboBoxPortfolio");
		// DefaultComboBoxModel copies the array into its own list. The entries therefore reflect
		// the static data at construction, and showing later changes takes a new model.
		comboBoxPortfolio.setModel(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));

		JLabel lblCounterparty = new JLabel("Counterparty");
		comboBoxCounterparty = new JComboBox();
		comboBoxCounterparty.setName("comboBoxCounterparty");
		comboBoxCounterparty.setModel(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
  	
		JLabel lblContract = new JLabel("Contract");
		comboBoxContract = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");

		JLabel lblWarrant = new JLabel("Warrant");
		// The check box carries empty text. The separate Warrant label laid out beside it names
		// it.
		checkBoxWarrant = new JCheckBox("");
		checkBoxWarrant.setName("checkBoxWarrant");
		JLabel lblCallPut = new JLabel("Call/Put");	
		
		comboBoxBuySell = new JComboBox();
		comboBoxBuySell.setName("comboBoxBuySell");
		comboBoxBuySell.setModel(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		
		comboBoxCallPut = new JComboBox();
		comboBoxCallPut.setName("comboBoxCallPut");
		comboBoxCallPut.setModel(new DefaultComboBoxModel(StaticDataHelper.getCallPutCurrencyOptions()));

		JLabel lblStrike = new JLabel("Strike");
		txtFldStrike = new JNumericField();
		txtFldStrike.setName("txtFldStrike");

		JLabel lblCalendar = new JLabel("Calendar");
		comboBoxCalendar = new JComboBox();
		comboBoxCalendar.setModel(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");
		
				
		JLabel lblSettlementDate = new JLabel("Settlement");
		// Both bounds are null, so any date is accepted. Calendar.MONTH is only the model's
		// starting step field: the DateEditor moves the stepped field to whichever part of the
		// date holds the caret.
		txtFldSettlementDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		// The pattern sets the format used both to show the date and to read a typed date back
		// into the model.
		txtFldSettlementDate.setEditor(new JSpinner.DateEditor(txtFldSettlementDate, "dd/MM/yyyy"));
		txtFldSettlementDate.setName("txtFldSettlementDate");


		
		JLabel lblMaturityDate = new JLabel("Maturity/Cut");

		JLabel lblRateCurve = new JLabel("RateCurve");
		// getRateCurves reads this.repository, so this line depends on the assignment at the top
		// of the constructor.
		comboBoxRateCurve = new JComboBox(new DefaultComboBoxModel(getRateCurves()));
		comboBoxRateCurve.setName("comboBoxRateCurve");
		
		JLabel lblBase = new JLabel("Base");
		JLabel lblMargin = new JLabel("Margin");
		JLabel lblPremium = new JLabel("Premium");
		// Configured like the settlement spinner: same start date, no bounds, same dd/MM/yyyy
		// editor.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");

		txtFldBasePrice = new JNumericField();
		txtFldBasePrice.setName("txtFldBasePrice");
		txtFldPremium = new JNumericField();
		txtFldPremium.setName("txtFldPremium");
		JLabel lblFlat = new JLabel("Flat");
	
		txtFldSalePrice = new JNumericField();
		txtFldSalePrice.setName("txtFldSalePrice");
		JLabel lblFlatMargin = new JLabel("Flat Margin");
		
		txtFldTotalAmount = new JNumericField();
		txtFldTotalAmount.setName("txtFldTotalAmount");
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");
		txtFldTargetPrice = new JNumericField();
		txtFldTargetPrice.setName("txtFldTargetPrice");
		JLabel lblTarget = new JLabel("Target");
		
		JLabel lblOptionStyle = new JLabel("Option Style");
		comboBoxBarrierStyle = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getOptionStyle()));
		comboBoxBarrierStyle.setName("comboBoxBarrierStyle");

		JLabel lblSettlementType = new JLabel("Settlement Type");
		comboBoxSettlementType = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getSettlementTypes()));
		comboBoxSettlementType.setName("comboBoxSettlementType");
		
		textFieldQuantity = new JNumericField();
		textFieldQuantity.setName("textFieldQuantity");
		// Ten columns only sets the preferred width. In the main layout this field may grow to the
		// shared width of the contract and call/put rows.
		textFieldQuantity.setColumns(10);
		

		
		JLabel lblFXVolCurve = new JLabel("Volatality Curve");
		// Surfaces are requested with one fixed type string, and no other type is offered in this
		// combo.
		comboBoxFXVolCurve = new JComboBox(new DefaultComboBoxModel(getVolatilitySurfaces("CAPLET")));
		comboBoxFXVolCurve.setName("comboBoxFXVolCurve");
		
		pricingPanel = new JPanel();
		// A null border argument makes TitledBorder use the look and feel's default border, with
		// the title at the leading top edge.
		pricingPanel.setBorder(new TitledBorder(null, "Results", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		pricingPanel.setBackground(Color.WHITE);
		pricingPanel.setForeground(Color.BLACK);
		
		JLabel lblPrice = new JLabel("Price");
		textFieldPrice = new JTextField("0.0");
		textFieldPrice.setName("textFieldPrice");
		// Non-editable: the value can still be selected and copied but not typed over.
		textFieldPrice.setEditable(false);
		
		JLabel lblGamma = new JLabel("Gamma");
		textFieldGamma  = new JTextField("0.0");
		textFieldGamma.setName("textFieldGamma");
		textFieldGamma.setEditable(false);
		
		JLabel lblVega = new JLabel("Vega");
		textFieldVega    = new JTextField("0.0");
		textFieldVega.setName("textFieldVega");
		textFieldVega.setEditable(false);
		
		JLabel lblDelta = new JLabel("Delta");
		textFieldDelta   = new JTextField("0.0");
		textFieldDelta.setName("textFieldDelta");
		textFieldDelta.setEditable(false);
		
		JLabel lblRho = new JLabel("Rho");
		textFieldRho     = new JTextField("0.0");
		textFieldRho.setName("textFieldRho");
		textFieldRho.setEditable(false);
		
		JLabel lblTheta = new JLabel("Theta");
		textFieldTheta   = new JTextField("0.0");
		textFieldTheta.setName("textFieldTheta");
		textFieldTheta.setEditable(false);
		
		JLabel lblVanna = new JLabel("Vanna");
		textFieldVanna   = new JTextField("0.0");
		textFieldVanna.setName("textFieldVanna");
		textFieldVanna.setEditable(false);
		
		JLabel lblVolga = new JLabel("Volga");
		textFieldVolga   = new JTextField("0.0");
		textFieldVolga.setName("textFieldVolga");
		textFieldVolga.setEditable(false);
		


		// GroupLayout needs every component placed in both the horizontal and the vertical group.
		// Leaving one out of either dimension makes layout fail with an IllegalStateException, so
		// a new result field must be added to both.
		GroupLayout gl_pricingPanel = new GroupLayout(pricingPanel);
		// Each label/value pair is 50 plus 150 pixels wide, with 25 between pairs, so a row spans
		// 4 + 4 × 200 + 3 × 25 = 879 pixels. The first row holds Price, Vega, Rho and Vanna, and
		// the second holds Gamma, Delta, Theta and Volga.
		gl_pricingPanel.setHorizontalGroup(
			gl_pricingPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pricingPanel.createSequentialGroup()
					.addGap(4)
					.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_pricingPanel.createSequentialGroup()
							.addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblRho, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldRho, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblVanna, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVanna, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_pricingPanel.createSequentialGroup()
							.addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(lblVolga, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))))
		);
		// Each row is 20 pixels tall, with 7 between the rows and 7 below the second, so the two
		// sequences stack in the same order as in the horizontal group.
		gl_pricingPanel.setVerticalGroup(
			gl_pricingPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pricingPanel.createSequentialGroup()
					.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblRho, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldRho, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblVanna, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldVanna, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblVolga, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7))
		);
		pricingPanel.setLayout(gl_pricingPanel);
		
		marketDataOverridePanel = new JPanel();
		marketDataOverridePanel.setBorder(new TitledBorder(null, "Market Data Overrides", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		marketDataOverridePanel.setBackground(Color.WHITE);
		
		JLabel lblSpot = new JLabel("Spot");
		// Override inputs start at 0.0. Neither calc nor the focus listeners read them.
		txtSpot = new JTextField("0.0");
		txtSpot.setName("txtSpot");
		JLabel lblATMVol = new JLabel("ATM Vol");
		txtAtmVol = new JTextField("0.0");
		txtAtmVol.setName("txtAtmVol");
		GroupLayout gl_marketDataOverridePanel = new GroupLayout(marketDataOverridePanel);
		// One row: Spot and ATM Vol pairs at 100 + 100 each with 25 pixel gaps, then the
		// volatility label at 150 and its combo at 200. That makes the row 4 + 200 + 25 + 200 + 25
		// + 350 = 804 pixels wide.
		gl_marketDataOverridePanel.setHorizontalGroup(
			gl_marketDataOverridePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_marketDataOverridePanel.createSequentialGroup()
					.addGap(4)
					.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addGap(25)
					.addComponent(lblATMVol, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtAtmVol, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addGap(25)
					.addComponent(lblFXVolCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
					.addComponent(comboBoxFXVolCurve, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
		);
		// Vertically the row is a single parallel group with no gaps, so every item sits at the
		// top edge of the panel at 20 pixels high.
		gl_marketDataOverridePanel.setVerticalGroup(
			gl_marketDataOverridePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_marketDataOverridePanel.createParallelGroup(Alignment.LEADING)
					.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)			
					.addComponent(txtSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblATMVol, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtAtmVol, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblFXVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)	
					.addComponent(comboBoxFXVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
		);
		marketDataOverridePanel.setLayout(gl_marketDataOverridePanel);
				
		// Main form layout. Each full row is a 100 pixel label, a 10 gap and a 200 field, then an
		// 80 gap, a 140 pixel label column and another 200 field, all inside a 10 pixel left
		// margin.
		GroupLayout groupLayout = new GroupLayout(this);
		// Right-hand labels are 120 wide plus a 20 gap, while Counterparty and Warrant are 100
		// plus 40. Both add up to 140, so right-hand fields start at 10 + 100 + 10 + 200 + 80 +
		// 140 = 540 and the columns line up; keep that sum when resizing a label. The contract and
		// call/put rows share a non-resizable parallel group, and within it the quantity field is
		// the only piece that can stretch. The pricing panel may stretch wider but not shrink
		// below its preferred width.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(10)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addGap(80)
							.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(40)
							.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addGap(80)
							.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addGap(20)
							.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addGap(80)
							.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addGap(20)
							.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblSettlementDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(txtFldSettlementDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addGap(80)
							.addComponent(lblSettlementType, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addGap(20)
							.addComponent(comboBoxSettlementType, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblBase, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(txtFldBasePrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblTarget, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(txtFldTargetPrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(txtFldPremium, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addGap(80)
							.addComponent(lblFlat, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addGap(20)
							.addComponent(txtFldSalePrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(pricingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGroup(groupLayout.createSequentialGroup()
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(marketDataOverridePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addGap(80)
							.addComponent(lblFlatMargin, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addGap(20)
							.addComponent(txtFldTotalAmount, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
							.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addGap(10)
								.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
								.addGap(80)
								.addComponent(lblWarrant, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addGap(40)
								.addComponent(checkBoxWarrant, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
								.addGap(18)
								.addComponent(textFieldQuantity, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
							.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
								.addComponent(lblCallPut, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addGap(10)
								.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
								.addGap(8)
								.addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
								.addGap(80)
								.addComponent(lblOptionStyle, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
								.addGap(20)
								.addComponent(comboBoxBarrierStyle, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)))))
		);
		// The vertical sequence sets the on-screen order, which differs from the horizontal
		// listing. The contract and call/put rows come right after portfolio, and the market data
		// panel sits directly above the results panel. Ten 20 pixel rows, each preceded by a 7
		// pixel gap, plus one more gap put the top of the market data panel at 11 × 7 + 10 × 20 =
		// 277 pixels. Both panels are held at their preferred height.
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
						.addComponent(textFieldQuantity, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCallPut, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblOptionStyle, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBarrierStyle, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSettlementDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSettlementDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblSettlementType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSettlementType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblBase, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldBasePrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTarget, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldTargetPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblFlat, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSalePrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblFlatMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldTotalAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					
					
					.addComponent(marketDataOverridePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(pricingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		// A GroupLayout is bound to the container it was created with, so this instance can only
		// serve this panel.
		setLayout(groupLayout);

		// Only quantity and strike trigger recalculation, and only when focus leaves them. Setting
		// their text from code does not call calc.
		textFieldQuantity.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// Focus events arrive on the event dispatch thread, so calc can update the text
				// fields directly from here.
				calc();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
			
		});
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
	 * Get rate curve names from the repository.
	 */
	private String[] getRateCurves() {
		// Returns the rate curve names MarketDataHelper finds in the repository field. Because the
		// constructor calls it, the result depends on repository being assigned first.
		return MarketDataHelper.getRateCurves(repository);
	}
	
	/**
	 * Get volatility surface names of the given type from the repository.
	 */
	private String[] getVolatilitySurfaces(String type) {
		// Passes the requested surface type straight through to MarketDataHelper together with the
		// repository field.
		return MarketDataHelper.getVolatilitySurfaces(repository, type);
	}
	
	
	/**
	 * Recomputes the base price as quantity × strike and copies the quantity into the target
	 * field. A blank or whitespace-only input counts as "0"; other text goes to the inherited
	 * getFormattedDouble. If that method reads "100" and "1.25" as those numbers, the base becomes
	 * 125.0 and the target 100.0, because String.valueOf writes doubles with a decimal point.
	 * Being public, it can also be called from outside to force the same recalculation.
	 */
	public void calc() {
		// A blank quantity becomes "0", so an empty field gives a base price of 0.0 instead of
		// sending empty text to the parser.
		double qty = getFormattedDouble(textFieldQuantity.getText().trim().equals("") ? "0" : textFieldQuantity.getText().toString());
		double strike = getFormattedDouble((txtFldStrike.getText().trim().equals("") ? "0" : txtFldStrike.getText().toString()));
		// The product is a double, so String.valueOf switches to exponent form at ten million and
		// above; for example, 10000000 shows as 1.0E7.
		txtFldBasePrice.setText(String.valueOf(qty*strike));
		// The target field receives the quantity itself, not a price. For example, a quantity read
		// as 5 writes 5.0.
		txtFldTargetPrice.setText(String.valueOf(qty));
	}
}
