/*
 * Builds a fixed-size Swing form for an FX trade made of a forward leg, an fx swap leg and an fx
 * spot leg, plus a block of method check boxes and a block for portfolio, counterparty and
 * contract. The constructor creates every control and fills the selection lists from
 * StaticDataHelper. It then arranges five sub-panels with GroupLayout and attaches listeners last,
 * so no handler runs while the form is being built. Many of the controls are fields declared in
 * the superclass, and this constructor is what assigns them. After that everything is event
 * driven: picking a contract relabels the two currency rows, the two buy/sell boxes are kept
 * opposite, and leaving the base amount or forward price field runs calc, which sets the second
 * currency amount to base amount times forward price.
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Panel that declares the extra controls this screen needs and builds the whole screen in its
 * constructor. The contract, portfolio, counterparty, amount, buy/sell, maturity and margin
 * controls, together with getFormattedDouble and format, are not declared here; they come from the
 * superclass, and the constructor must assign them before any listener reads them.
 */
public class FXFixingSpotTradeDetailViewPanel extends FXFixingSpotTradeDetail {
		/** Method panel items */
		protected JCheckBox checkBoxCallable;
		protected JCheckBox checkBoxCallableHolder;
		/**
		 * Each method check box gets a component name through setName, and that name equals its
		 * field name, so code that finds components by name can use the field name.
		 */
		protected JCheckBox checkBoxNonDeliverable;
		protected JCheckBox checkBoxSecondDelivery;
		protected JCheckBox checkBoxFixing;
		protected JCheckBox checkBoxProrata;
		protected JCheckBox checkBoxBacktoBack;
		
		/** Forward, fx swap and fx spot panel items */
		protected JTextField txtFldSpotPrice;
		/**
		 * Spot, swap and forward each get a price, margin and net field, laid out as three
		 * 75-pixel columns on one forward-panel row.
		 */
		protected JTextField txtFldSpotMargin;
		protected JTextField txtFldSpotNet;
		protected JTextField txtFldSwapPrice;
		protected JTextField txtFldSwapMargin;
		protected JTextField txtFldSwapNet;
		protected JTextField txtFldFwdPrice;
		protected JTextField txtFldFwdMargin;
		protected JTextField txtFldFwdNet;
		/**
		 * Portfolio choice for the fx swap leg, filled from the same StaticDataHelper.getPortfolio
		 * list as the main portfolio box but selected on its own.
		 */
		protected JComboBox comboBoxSwapPortfolio;
		protected JTextField txtFldFxSwap;
		protected JTextField txtFldFxSwapMargin;
		protected JComboBox comboBoxSpotPortfolio;
		/**
		 * Despite the txtFld prefix this is a date spinner, not a text field; read it through its
		 * model value, not as text.
		 */
		protected JSpinner txtFldFxSpotValueDate;
		protected JTextField txtFldFxSpot;
		protected JTextField txtFldFxSpotMargin;
		
		/**
		 * Sub-panels kept as package-visible fields; the master layout places methodPanel and
		 * detailPanel on the top row and forwardPanel, fxSwapPanel and fxSpotPanel on the bottom
		 * row.
		 */
		JPanel methodPanel;
		JPanel detailPanel;
		JPanel forwardPanel;
		JPanel fxSwapPanel;
		JPanel fxSpotPanel;
	
	
	/**
	 * Builds, in order, the method panel, the detail panel, the forward, fx swap and fx spot
	 * panels, then the master layout, and only then adds the listeners. Each list box reads its
	 * entries from StaticDataHelper once, here, so later changes to that data do not show until a
	 * new panel is built.
	 */
	public FXFixingSpotTradeDetailViewPanel(OctaneTraderRepository repository, String title) {
		this.repository = repository;
		// One start date for both date spinners, so maturity and spot value date open on the same
		// day.
		Date today= DateHelper.getDateOnly(); 
		
	 	
		// Master panel
	
		setName("TradeDetailPanel");
		// White background and black foreground on the outer panel; each sub-panel sets its own
		// white background as well.
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		
		// Method panel and items
		
		methodPanel = new JPanel();
		
		// A TitledBorder with an empty title draws only the frame around the method block; the
		// forward, fx swap and fx spot panels use the same border with a caption.
		methodPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		methodPanel.setBackground(Color.WHITE);
		
		// Labels are right-aligned and end in a space so their text sits a little away from the
		// control to their right.
		JLabel lblCallable = new JLabel("Callable ", SwingConstants.RIGHT);
		
		// Each check box is laid out next to its label and a Details button in a 100 + 25 + 75
		// pixel row.
		checkBoxCallable = new JCheckBox();
		checkBoxCallable.setName("checkBoxCallable");
		
		JButton buttonCallable = new JButton("Details");
		
		
		JLabel lblNonDeliverable = new JLabel("Non deliverable ", SwingConstants.RIGHT);
	
		checkBoxNonDeliverable = new JCheckBox();
		checkBoxNonDeliverable.setName("checkBoxNonDeliverable");
	
		JButton buttonNonDeliverable = new JButton("Details");

		
		JLabel lblSecondDelivery = new JLabel("Second delivery ", SwingConstants.RIGHT);
		
		checkBoxSecondDelivery = new JCheckBox();
		checkBoxSecondDelivery.setName("checkBoxSecondDelivery");
		
		JButton buttonSecondDelivery = new JButton("Details");
		
		
		JLabel lblProrata = new JLabel("Prorata ", SwingConstants.RIGHT);
	
		checkBoxProrata = new JCheckBox();
		checkBoxProrata.setName("checkBoxProrata");
		
		JButton buttonProrata = new JButton("Details");

		
		checkBoxFixing = new JCheckBox();
		
		checkBoxFixing.setName("checkBoxFixing");
	
		
		checkBoxBacktoBack = new JCheckBox();
		
		checkBoxBacktoBack.setName("checkBoxBacktoBack");
		
		// In every addComponent call below, the pattern PREFERRED_SIZE, n, PREFERRED_SIZE makes
		// the minimum and maximum equal to the preferred size n, so each control keeps exactly n
		// pixels and never stretches. GroupLayout needs every component in both the horizontal and
		// the vertical group; a row added to only one of them fails when the panel is laid out.
		GroupLayout gl_methodPanel = new GroupLayout(methodPanel);
		// The rows sit in one leading-aligned parallel group, so they all start at the same x. The
		// addGap calls inside a parallel group add no space between rows; they only add a 2-pixel
		// member, and the real row spacing comes from the vertical group.
		gl_methodPanel.setHorizontalGroup(
			gl_methodPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_methodPanel.createSequentialGroup()
					.addGroup(gl_methodPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxCallable, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonCallable, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonSecondDelivery, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonNonDeliverable, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxProrata, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonProrata, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))))
		);
		// Four rows 20 pixels high, each preceded by a 2-pixel gap, use 4 × 22 = 88 pixels of the
		// 125 the master layout gives this panel.
		gl_methodPanel.setVerticalGroup(
			gl_methodPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_methodPanel.createSequentialGroup()
					.addGap(2)
					.addGroup(gl_methodPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		// The layout is installed only after both groups are defined; GroupLayout takes its rules
		// from those groups when it lays out the panel.
		methodPanel.setLayout(gl_methodPanel);
				
		// Detail panel and items
				
		detailPanel = new JPanel();
		detailPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		detailPanel.setBackground(Color.WHITE);
				
		JLabel lblContract = new JLabel("Contract ", SwingConstants.RIGHT);
	
		
		
		// Contract names are expected to look like two currencies joined by a slash, because the
		// contract listener below splits the selected text at the first slash to relabel the
		// currency rows.
		comboBoxContract = new JComboBox<String>(
				new DefaultComboBoxModel<String>(StaticDataHelper.getContract()));
		
		comboBoxContract.setName("comboBoxContract");
		
		
		JLabel lblPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
	
		// Main portfolio for the trade; the fx swap and fx spot legs have their own portfolio
		// boxes built from the same list.
		comboBoxPortfolio = new JComboBox<String>(
				new DefaultComboBoxModel<String>(StaticDataHelper.getPortfolio()));
		
		comboBoxPortfolio.setName("comboBoxPortfolio");

			
		JLabel lblCounterparty = new JLabel("Counterpart ", SwingConstants.RIGHT);
		
		comboBoxCounterparty = new JComboBox<String>(
				new DefaultComboBoxModel<String>(StaticDataHelper.getCounterParty()));
		
		comboBoxCounterparty.setName("comboBoxCounterparty");
		
		// Each detail row is a 100-pixel label and a 300-pixel list box, 400 pixels in a panel the
		// master layout makes 550 wide.
		GroupLayout gl_detailPanel = new GroupLayout(detailPanel);
		gl_detailPanel.setHorizontalGroup(
			gl_detailPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_detailPanel.createSequentialGroup()
					.addGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))))
		);
		// Three 20-pixel rows, each after a 10-pixel gap, take 90 of the 125 pixels this panel is
		// given.
		gl_detailPanel.setVerticalGroup(
			gl_detailPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_detailPanel.createSequentialGroup()
					.addGap(10)
					.addGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(10)
					.addGroup(gl_detailPanel.createParallelGroup()
						.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(10)
					.addGroup(gl_detailPanel.createParallelGroup()
						.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
				
		);
		detailPanel.setLayout(gl_detailPanel);
		
		
		// Forward panel and items
		
		forwardPanel = new JPanel();
		
		// The forward block holds the two currency amounts, the maturity, the spot, swap and
		// forward price rows, and a margin.
		forwardPanel.setBorder(new TitledBorder(null, "Forward", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		forwardPanel.setBackground(Color.WHITE);
		
		
		JLabel lblCur1 = new JLabel("Currency 1 ", SwingConstants.RIGHT);
		
		// Amount of the first currency; calc reads it as the quantity and also rewrites its text
		// in formatted form.
		txtFldBaseCurrencyAmount = new JNumericField();
		
		txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		
		// Buy/sell for currency 1 starts at "Sell" and currency 2 at "Buy". Both are set before
		// the mirroring listeners exist, so these two calls do not trigger each other; the
		// opposite pair comes from the values chosen here.
		comboBoxBuySellCur1 = new JComboBox<String>(
				new DefaultComboBoxModel<String>(StaticDataHelper.getBuySell()));
		comboBoxBuySellCur1.setSelectedItem("Sell");
		comboBoxBuySellCur1.setName("comboBoxBuySellCur1");

		// Read-only currency field for the first leg.
		txtFldBaseCurrency = new JTextField();
		txtFldBaseCurrency.setEditable(false);
		
		
		JLabel lblCur2 = new JLabel("Currency 2 ", SwingConstants.RIGHT);

		// Amount of the second currency, written by calc as base amount times forward price; any
		// value typed here is replaced the next time calc runs.
		txtFldTargetCurrencyAmount = new JNumericField();
		txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");

		comboBoxBuySellCur2 = new JComboBox<String>(
				new DefaultComboBoxModel<String>(StaticDataHelper.getBuySell()));
		comboBoxBuySellCur2.setSelectedItem("Buy");
		comboBoxBuySellCur2.setName("comboBoxBuySellCur2");

		txtFldTargetCurrency = new JTextField();
		txtFldTargetCurrency.setEditable(false);
		
		// calc does not read this strike field; its multiplier is the forward price field.
		txtFldStrike = new JNumericField();
		txtFldStrike.setName("txtFldStrike");

		comboBoxCalendar = new JComboBox<String>(new DefaultComboBoxModel<String>(
				StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");
	
		JLabel lblMaturityDate = new JLabel("Maturity ", SwingConstants.RIGHT);

	
		// The date model has no lower or upper bound, and Calendar.MONTH makes the spinner arrows
		// step one month at a time. The editor shows and parses dates as day/month/four-digit
		// year.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");

		// Text field shown beside the maturity spinner in a 75-pixel column.
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");
		
		// The label lists the three columns of its row in order: price, margin, net.
		JLabel lblSpotPrice = new JLabel("Spot | Mrg | Net ", SwingConstants.RIGHT);
		    
		txtFldSpotPrice = new JNumericField();
		txtFldSpotPrice.setName("txtFldSpotPrice");
		
		txtFldSpotMargin = new JNumericField();
		txtFldSpotMargin.setName("txtFldSpotMargin");
		
		txtFldSpotNet = new JNumericField();
		txtFldSpotNet.setName("txtFldSpotNet");
		
		
		JLabel lblSwapPrice = new JLabel("Swap | Mrg | Net ", SwingConstants.RIGHT);

		txtFldSwapPrice = new JNumericField();
		txtFldSwapPrice.setName("txtFldSwapPrice");
		
		txtFldSwapMargin = new JNumericField();
		txtFldSwapMargin.setName("txtFldSwapMargin");

		txtFldSwapNet = new JNumericField();
		txtFldSwapNet.setName("txtFldSwapNet");
			
		
		JLabel lblFwdPrice = new JLabel("Forward | Mrg | Net ", SwingConstants.RIGHT);

 	 
		txtFldFwdPrice = new JNumericField();
		// The component name differs from the field name: code that looks this field up by name
		// must use "txtFldPrice", and the margin and net fields below use "txtFldPriceMargin" and
		// "txtFldNet".
		txtFldFwdPrice.setName("txtFldPrice");

		txtFldFwdMargin = new JNumericField();
		txtFldFwdMargin.setName("txtFldPriceMargin");

		txtFldFwdNet = new JNumericField();
		txtFldFwdNet.setName("txtFldNet");
		
		
		JLabel lblMargin = new JLabel("Margin ", SwingConstants.RIGHT);

		// Single margin field spanning the three price columns: 225 = 3 × 75 pixels wide.
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");

		
		GroupLayout gl_forwardPanel = new GroupLayout(forwardPanel);
		// All forward rows add up to 335 pixels so their right edges line up: 110 + 75 + 150 for
		// the currency and maturity rows, 110 + 3 × 75 for the price rows and 110 + 225 for the
		// margin row, inside a panel 350 wide.
		gl_forwardPanel.setHorizontalGroup(
			gl_forwardPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_forwardPanel.createSequentialGroup()
					.addGroup(gl_forwardPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblFwdPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFwdPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFwdMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFwdNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE))))
						
		);
		// Seven rows of 20 pixels, each after a 1-pixel gap, need 147 pixels, which fits the 200
		// the master layout gives this panel.
		gl_forwardPanel.setVerticalGroup(
			gl_forwardPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_forwardPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblFwdPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFwdPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFwdMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFwdNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		
		forwardPanel.setLayout(gl_forwardPanel);
		
		
		// fx swap panel and items
		
		fxSwapPanel = new JPanel();
		// The fx swap block has three rows of 100-pixel label plus 125-pixel control, 225 pixels
		// in a panel 250 wide.
		fxSwapPanel.setBorder(new TitledBorder(null, "Fx swap", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		fxSwapPanel.setBackground(Color.WHITE);
	
		JLabel lblSwapPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
			
		// Portfolio for the swap leg only; selecting here does not change the main portfolio box.
		comboBoxSwapPortfolio = new JComboBox<String>(
				new DefaultComboBoxModel<String>(StaticDataHelper.getPortfolio()));
		
		comboBoxSwapPortfolio.setName("comboBoxSwapPortfolio");

		
		JLabel lblSwap = new JLabel("Swap ", SwingConstants.RIGHT);

		txtFldFxSwap = new JNumericField();
		txtFldFxSwap.setName("txtFldFxSwap");
		
		JLabel lblSwapMargin = new JLabel("Margin ", SwingConstants.RIGHT);

		txtFldFxSwapMargin = new JNumericField();
		txtFldFxSwapMargin.setName("txtFldFxSwapMargin");

		GroupLayout gl_fxSwapPanel = new GroupLayout(fxSwapPanel);
		gl_fxSwapPanel.setHorizontalGroup(
			gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_fxSwapPanel.createSequentialGroup()
					.addGroup(gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_fxSwapPanel.createSequentialGroup()
							.addComponent(lblSwapPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSwapPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_fxSwapPanel.createSequentialGroup()
							.addComponent(lblSwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFxSwap, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_fxSwapPanel.createSequentialGroup()
							.addComponent(lblSwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFxSwapMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))))
		);
		// The 50-pixel gap after the portfolio row moves the Swap row down to start at y = 1 + 20
		// + 50 = 71, leaving the space between the two rows empty.
		gl_fxSwapPanel.setVerticalGroup(
			gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_fxSwapPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(50)
					.addGroup(gl_fxSwapPanel.createParallelGroup()
						.addComponent(lblSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_fxSwapPanel.createParallelGroup()
						.addComponent(lblSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFxSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		fxSwapPanel.setLayout(gl_fxSwapPanel);
		
		// fx spot panel and items
			
		fxSpotPanel = new JPanel();
		// The fx spot block has the same 100 + 125 pixel rows as the fx swap block, with a value
		// date row added.
		fxSpotPanel.setBorder(new TitledBorder(null, "Fx spot", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		fxSpotPanel.setBackground(Color.WHITE);
		
		JLabel lblSpotPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
			
		comboBoxSpotPortfolio = new JComboBox<String>(
				new DefaultComboBoxModel<String>(StaticDataHelper.getPortfolio()));
		
		comboBoxSpotPortfolio.setName("comboBoxSpotPortfolio");

		JLabel lblSpotValueDate = new JLabel("Value date ", SwingConstants.RIGHT);
			
		// Same unbounded, month-stepping date model and day/month/year format as the maturity
		// spinner, starting from the same date.
		txtFldFxSpotValueDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldFxSpotValueDate.setEditor(new JSpinner.DateEditor(txtFldFxSpotValueDate, "dd/MM/yyyy"));
		txtFldFxSpotValueDate.setName("txtFldFxSpotValueDate");

		
		JLabel lblSpot = new JLabel("Spot ", SwingConstants.RIGHT);

		txtFldFxSpot = new JNumericField();
		txtFldFxSpot.setName("txtFldFxSpot");
		
		JLabel lblSpotMargin = new JLabel("Margin ", SwingConstants.RIGHT);

		txtFldFxSpotMargin = new JNumericField();
		txtFldFxSpotMargin.setName("txtFldFxSpotMargin");
			
		GroupLayout gl_fxSpotPanel = new GroupLayout(fxSpotPanel);
		gl_fxSpotPanel.setHorizontalGroup(
			gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_fxSpotPanel.createSequentialGroup()
					.addGroup(gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_fxSpotPanel.createSequentialGroup()
							.addComponent(lblSpotPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSpotPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_fxSpotPanel.createSequentialGroup()
							.addComponent(lblSpotValueDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFxSpotValueDate, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_fxSpotPanel.createSequentialGroup()
							.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFxSpot, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_fxSpotPanel.createSequentialGroup()
							.addComponent(lblSpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFxSpotMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))))
		);
		// Here the gap after the portfolio row is 30 pixels, so the value date row starts at y = 1
		// + 20 + 30 = 51, and the four rows end at 51 + 3 × 20 + 2 = 113, within the 200-pixel
		// height.
		gl_fxSpotPanel.setVerticalGroup(
			gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_fxSpotPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(30)
					.addGroup(gl_fxSpotPanel.createParallelGroup()
						.addComponent(lblSpotValueDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFxSpotValueDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_fxSpotPanel.createParallelGroup()
						.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_fxSpotPanel.createParallelGroup()
						.addComponent(lblSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFxSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		fxSpotPanel.setLayout(gl_fxSpotPanel);
		
		// The outer panel is laid out with its own GroupLayout, which places the five sub-panels
		// as fixed-size blocks.
		GroupLayout groupLayout = new GroupLayout(this);
		// Both rows start 40 pixels in and come to the same width: 40 + 300 + 550 = 890 for the
		// top row and 40 + 350 + 250 + 250 = 890 for the bottom row.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(40)
							.addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
							.addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(40)
							.addComponent(forwardPanel, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
							.addComponent(fxSwapPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
							.addComponent(fxSpotPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE))
						))
		);
		// The top row is 125 pixels high and the bottom row 200, with 1-pixel gaps above, between
		// and below, for 328 pixels in all.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						.addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(forwardPanel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(fxSwapPanel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(fxSpotPanel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
					.addGap(1))
		);
		this.setLayout(groupLayout);
		
		// add event listeners to update labels and recalculate amounts
		comboBoxContract.addActionListener(new ActionListener() {
			// Runs when the contract selection changes after construction; until then the currency
			// labels keep their initial "Currency 1 " and "Currency 2 " text.
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				// The selected item is cast to String; the contract model is built from
				// StaticDataHelper.getContract and is expected to hold strings.
				String selectedItem = (String) cb.getSelectedItem();
				// The text before the first slash becomes the first currency label and the text
				// after it the second, each with a trailing space. For example "EUR/USD" gives
				// "EUR " and "USD ". A name without a slash makes indexOf return -1, and
				// substring(0, -1) throws.
				lblCur1.setText(selectedItem.substring(0,selectedItem.indexOf('/'))+" ");
				lblCur2.setText(selectedItem.substring(selectedItem.indexOf('/')+1)+ " ");
	
			}
		});
		
		// When the base amount loses focus, calc recomputes the second currency amount; typing
		// alone does not trigger it.
		txtFldBaseCurrencyAmount.addFocusListener(new FocusListener(){
			@Override
			public void focusLost(FocusEvent e) {
				 calc();
				 }
			@Override
			public void focusGained(FocusEvent e) {
				
				}
		});
				
		// keep the two buy/sell selections opposite to each other
		comboBoxBuySellCur1.addActionListener(new ActionListener(){
			// Mirrors the currency 1 choice onto currency 2: index 0 in this box selects index 1
			// in the other, and any other index selects 0, so the two sides stay opposite when the
			// list holds exactly two entries.
			@Override
			public void actionPerformed(ActionEvent e) {
				 JComboBox cb = (JComboBox) e.getSource();
				 int selectedIndex = cb.getSelectedIndex();
				 comboBoxBuySellCur2.setSelectedIndex(selectedIndex==0?1:0);
				 }
		});	
		// Same rule in the other direction. Setting one box from the other's listener leaves the
		// first box on the opposite value it already holds, so the pair stays consistent whichever
		// side the user changes.
		comboBoxBuySellCur2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				 JComboBox cb = (JComboBox) e.getSource();
				 int selectedIndex = cb.getSelectedIndex();
				 comboBoxBuySellCur1.setSelectedIndex(selectedIndex==0?1:0);
				 }
		});	
		
		// Leaving the forward price field also runs calc, so changing either the quantity or the
		// rate updates the second currency amount.
		txtFldFwdPrice.addFocusListener(new FocusListener(){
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
	 * Sets the second currency amount to base amount × forward price, then rewrites the base
	 * amount through format so both show the same formatting. A blank field counts as "0". For
	 * example, base 2000 and price 1.5 give 3000.0, which is passed to format for the target
	 * field; a blank price makes the target format(0.0).
	 */
	public void calc (){
		// The blank test uses the trimmed text, while the value actually parsed is the untrimmed
		// text from getText.
		double qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("")?"0":txtFldBaseCurrencyAmount.getText().toString());
		// The multiplier comes from the forward price field, stored in a local named strike; the
		// separate txtFldStrike field plays no part here.
		double strike = getFormattedDouble(txtFldFwdPrice.getText().trim().equals("")?"0":txtFldFwdPrice.getText().toString());
		// The target amount is written before the base field is reformatted, and both writes use
		// the qty value parsed at the start.
		txtFldTargetCurrencyAmount.setText(format(qty*strike));
		// Writing the parsed quantity back through format puts blank or loosely typed input into
		// the same form as the target amount; a blank base amount becomes format(0.0).
		txtFldBaseCurrencyAmount.setText(format(qty));
		
		}
	 
	}
