/*
 * Builds the entry form for an FX outright trade: a white panel of labelled rows whose combo boxes
 * are filled from StaticDataHelper lists and whose widgets are stored in fields inherited from
 * FXOutrightTradeDetail. The constructor creates every widget, places them with a GroupLayout, and
 * only then wires the listeners, so no behaviour runs while the widgets are being set up. Choosing
 * a contract splits its "BASE/TARGET" text into the two read-only currency fields. The two
 * buy/sell boxes are kept opposite to each other. Leaving the base amount or strike field runs
 * calc, which writes amount times strike into the second currency amount.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Declares no fields of its own: the repository and every widget assigned in the constructor are
 * inherited from FXOutrightTradeDetail, and calc is the only method added besides the constructor.
 */
public class FXOutrightTradeDetailPanel extends FXOutrightTradeDetail {


	/**
	 * Create the panel.
	 */
	public FXOutrightTradeDetailPanel(OctaneTraderRepository repository, String title) {
		
		// Stored in the inherited field; neither the constructor nor calc reads it again after
		// this assignment.
		this.repository = repository;
		// Start value of the value-date spinner below. It is taken once at construction, so the
		// spinner's default never moves forward while the panel stays open.
		Date today = DateHelper.getDateOnly();
		
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		// Each row pairs a fixed-width ETradePadLabel caption with one or more value widgets; the
		// pairing is made only by the GroupLayout further down.
		JLabel lblType = new ETradePadLabel("Product");
		// The product row shows the caller's title argument, centred, as a plain label, so the
		// product name cannot be changed from this panel.
		JLabel lblTypeValue = new ETradePadLabel(title, JLabel.CENTER);
		
		
		JLabel lblContract = new ETradePadLabel("Contract");
		// Each combo box wraps the array from StaticDataHelper in its own DefaultComboBoxModel,
		// which selects the first entry when the array is non-empty; the guarded re-selection
		// after the contract listener relies on this.
		comboBoxContract = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");
		
		JLabel lblPortfolio = new ETradePadLabel("Portfolio");
		comboBoxPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPortfolio.setName("comboBoxPortfolio");
		
		JLabel lblCounterparty = new ETradePadLabel("Counterpart");
		comboBoxCounterparty = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		comboBoxCounterparty.setName("comboBoxCounterparty");

		// Currency 1 row: buy/sell choice, amount, and the base currency code taken from the
		// contract.
		JLabel lblCur1 = new ETradePadLabel("Currency 1");
		txtFldBaseCurrencyAmount = new JNumericField();
		txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		// The buy/sell pair starts as Sell on currency 1 and Buy on currency 2. These selections
		// are made before the mirroring listeners exist, so they do not trigger each other; if the
		// list has no matching entry the call leaves the first entry selected.
		comboBoxBuySellCur1 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		comboBoxBuySellCur1.setSelectedItem("Sell");		
		comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
		// Read-only, because the contract listener alone fills it from the selected contract.
		txtFldBaseCurrency = new JTextField();
		txtFldBaseCurrency.setEditable(false);

		// Currency 2 row: its amount is overwritten by calc from the currency 1 amount and the
		// strike.
		JLabel lblCur2 = new ETradePadLabel("Currency 2");
		txtFldTargetCurrencyAmount = new JNumericField();
		txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
		comboBoxBuySellCur2 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		comboBoxBuySellCur2.setSelectedItem("Buy");
		comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
		// Read-only for the same reason as the base currency field: the contract listener writes
		// the part after the '/'.
		txtFldTargetCurrency = new JTextField();
		txtFldTargetCurrency.setEditable(false);		
		
		JLabel lblStrike = new ETradePadLabel("Strike");
		// calc reads the strike as the rate that turns the currency 1 amount into the currency 2
		// amount.
		txtFldStrike = new JNumericField();
		txtFldStrike.setName("txtFldStrike");
		
		JLabel lblCalendar = new ETradePadLabel("Calendar");
		comboBoxCalendar = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");

		// None of the margin, spot, swap or price fields created from here on takes part in calc
		// or in any listener set up in this constructor.
		JLabel lblMargin = new ETradePadLabel("Margin");
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");

		// The caption names three columns; spot price, spot margin and spot net each get 100
		// pixels, so together they match the 300-pixel width of single-value rows.
		JLabel lblSpotPrice = new ETradePadLabel("Spot | Mrg | Net");
		txtFldSpotPrice = new JNumericField();
		txtFldSpotPrice.setName("txtFldSpotPrice");
		txtFldSpotMargin = new JNumericField();
		txtFldSpotMargin.setName("txtFldSpotMargin");
		txtFldSpotNet = new JNumericField();
		txtFldSpotNet.setName("txtFldSpotNet");

		// Same three-column split as the spot row, for swap points, their margin and the net.
		JLabel lblSwapPrice = new ETradePadLabel("Swp pts | Mrg | Net");
		txtFldSwapPrice = new JNumericField();
		txtFldSwapPrice.setName("txtFldSwapPrice");
		txtFldSwapMargin = new JNumericField();
		txtFldSwapMargin.setName("txtFldSwapMargin");
		txtFldSwapNet = new JNumericField();
		txtFldSwapNet.setName("txtFldSwapNet");
		
		// Price, margin and net columns laid out like the spot and swap rows.
		JLabel lblNetPrice = new ETradePadLabel("Price | Mrg | Net");
		txtFldPrice = new JNumericField();
		txtFldPrice.setName("txtFldPrice");
		txtFldPriceMargin = new JNumericField();
		txtFldPriceMargin.setName("txtFldPriceMargin");
		txtFldNet = new JNumericField();
		txtFldNet.setName("txtFldNet");
		
		// Value date row: a free-text description next to a date spinner.
		JLabel lblMaturityDate = new ETradePadLabel("Value date");
		// The null arguments leave the date without a lower or upper bound, and Calendar.MONTH
		// makes a month the default step of the spinner arrows.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		// The editor both shows and parses dates as dd/MM/yyyy, so the 15th of March is typed as
		// 15/03/ followed by the year.
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		// Free-text companion to the value date; no code in this class keeps it in step with the
		// spinner.
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");

		JLabel lblCallable = new ETradePadLabel("Callable");
		// The six yes/no rows from here to back-to-back each get their own model built from a
		// fresh getYesOrNo call, so a selection in one box does not move the others.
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

		JLabel lblOutrightHedge = new ETradePadLabel("Outright hedge");
		// The hedge and swap type rows draw on their own StaticDataHelper lists rather than the
		// yes/no list.
		comboBoxHedge = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getHedge()));
		comboBoxHedge.setName("comboBoxHedge");

		JLabel lblSwapType = new ETradePadLabel("Swap type");
		comboBoxSwapType = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getSwapType()));
		comboBoxSwapType.setName("comboBoxSwapType");

		JLabel lblIndependentMargins = new ETradePadLabel("Independent margins");
		// Plain checkbox with no listener; its state is only read by code that reads the inherited
		// field.
		checkBoxIndependentMargins = new JCheckBox();
		checkBoxIndependentMargins.setName("checkBoxIndependentMargins");
		
		// GroupLayout needs every component added on both axes, or layout fails. The horizontal
		// group is a parallel group of rows, so the order of rows in it does not change where they
		// appear. Each row is a 150-pixel label, a 1-pixel gap, then value widgets totalling 300
		// pixels: 75+150+75 for the currency rows, three times 100 for the price rows, and 100+200
		// for the value date.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addGap(1)
							.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addGap(1)
							.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addGap(1)
							.addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1)
								.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)							
								.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1)
								.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)								
								.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1)
								.addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1)
								.addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1)
								.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))	
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))	
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))	
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))	
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))	
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))	
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))	
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))	
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)))));		
		// The vertical sequence alone fixes the top-to-bottom order. That is why the value date
		// appears above the spot and swap rows here even though the horizontal group lists it
		// after them. Each of the 22 rows is 20 pixels high with a 1-pixel gap after it, giving
		// 462 pixels in all.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)								
							.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))		
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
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
								.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))		
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))		
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))		
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(1)));
		// The contract listener is attached after this point. The model's initial selection
		// therefore fires nothing, so it is re-applied once the listener is attached.
		setLayout(groupLayout);
		
		// Split the "BASE/TARGET" contract into its two currencies
		comboBoxContract.addActionListener(new ActionListener() {			
			// For "EUR/USD", indexOf('/') is 3: the base field gets substring(0, 3), "EUR", and
			// the target field gets substring(4), "USD". Each contract entry must contain a '/',
			// because without one indexOf returns -1 and substring(0, -1) throws.
			@Override
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>)e.getSource();				
				// Relies on the contract entries being Strings; any other element type would fail
				// this cast. A null selection would fail at the indexOf call that follows.
				String selectedItem = (String)cb.getSelectedItem();	
				txtFldBaseCurrency.setText(selectedItem.substring(0, selectedItem.indexOf('/')));
				// Everything after the first '/' goes to the target, so "A/B/C" gives base "A" and
				// target "B/C".
				txtFldTargetCurrency.setText(selectedItem.substring(selectedItem.indexOf('/')+1));
			}
		});
		// The selection is null only when the contract list was empty; skipping the call then
		// keeps the listener from working on a null selection.
		if (comboBoxContract.getSelectedItem() != null) {
			// Re-selecting the current item leaves the model unchanged, but JComboBox still fires
			// an action event, which runs the listener above and fills both currency fields.
			comboBoxContract.setSelectedItem(comboBoxContract.getSelectedItem());
		}
		
		// Recalculation is tied to focus loss rather than to each keystroke, so the target amount
		// updates only once the user leaves the base amount field.
		txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {			
			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}			
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		});
		// Keeps the two sides opposite by index: index 0 in one box forces index 1 in the other,
		// and any other index forces 0. For example, moving currency 1 to index 0 sets currency 2
		// to index 1. The buy/sell list must hold at least two entries, or setSelectedIndex(1)
		// throws.
		comboBoxBuySellCur1.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>)e.getSource();				
				int selectedIndex = cb.getSelectedIndex();
				// This call fires the second box's listener, which sets this box back to the index
				// it already holds. JComboBox does not fire again for a box whose action event is
				// still being delivered, so the exchange stops after one round.
				comboBoxBuySellCur2.setSelectedIndex(selectedIndex == 0 ? 1 : 0);
				
			}
		});
		// Same rule in the other direction, so the user may change either side first and the other
		// follows.
		comboBoxBuySellCur2.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>)e.getSource();				
				int selectedIndex = cb.getSelectedIndex();				
				comboBoxBuySellCur1.setSelectedIndex(selectedIndex == 0 ? 1 : 0);
				
			}
		});

		// Leaving the strike field also runs calc, so a change to either input refreshes the
		// target amount. Editing the target amount itself triggers nothing, and the next calc
		// overwrites it.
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
	 * Derives the currency 2 amount as currency 1 amount times strike: 1000000 and 1.25 give
	 * 1250000. Both amounts are then written back through format. It ignores the buy/sell choices
	 * and every margin field, and it discards whatever was typed into the target amount.
	 */
	public void calc()
	{
		// Blank or whitespace-only text is read as "0", so an empty field gives a target of 0
		// instead of parsing an empty string; non-blank text is passed on untrimmed.
		double qty = this.getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("") ? "0" : txtFldBaseCurrencyAmount.getText().toString());
		double strike = this.getFormattedDouble(txtFldStrike.getText().trim().equals("") ? "0" : txtFldStrike.getText().toString());
		// The target is written from the raw product first; the base is written back afterwards so
		// that it shows in the same format as the target.
		txtFldTargetCurrencyAmount.setText(format(qty * strike));
		txtFldBaseCurrencyAmount.setText(format(qty));
	}
		

}
