/*
 * Builds a fixed-size trade entry form for FX deals from five bordered sub-panels, and adds
 * listeners that keep related fields in step. The constructor creates every component and sizes
 * each one with GroupLayout at its preferred size. It then places the method and detail panels in
 * a top row, above the forward, FX swap and FX spot panels. Picking a contract relabels the two
 * currency rows, and the two buy/sell boxes mirror each other. Leaving the currency 1 amount or
 * forward price field runs calc, which fills the currency 2 amount. Several fields used here, such
 * as comboBoxContract, txtFldBaseCurrencyAmount and txtFldMargin, are inherited, as are the
 * getFormattedDouble and format helpers that calc relies on.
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
import javax.swing.border.TitledBorder;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 *
 * Trade window panel. 
 * 
 * It is made up of:
 * - Method panel
 * - Detail panel containing information about portfolio, counterpart and contract.
 * - Forward panel, FXSwap panel and FXSpot panel 
 */
public class FXSpotTradeDetailViewPanel extends FXSpotTradeDetail {

	/**
	 * Flags for the method panel; the ones laid out there each sit on a row with a right-aligned
	 * label and a Details button.
	 */
	protected JCheckBox checkBoxCallable;
	protected JCheckBox checkBoxCallableHolder;
	protected JCheckBox checkBoxNonDeliverable;
	protected JCheckBox checkBoxSecondDelivery;
	protected JCheckBox checkBoxFixing;
	protected JCheckBox checkBoxProrata;
	protected JCheckBox checkBoxBacktoBack;
	
	/**
	 * Spot price, margin and net, shown side by side on the forward panel's "Spot | Mrg | Net" row
	 * as three 75-pixel numeric fields.
	 */
	protected JTextField txtFldSpotPrice;
	protected JTextField txtFldSpotMargin;
	protected JTextField txtFldSpotNet;
	
	/**
	 * Same three-column arrangement for the swap row of the forward panel.
	 */
	protected JTextField txtFldSwapPrice;
	protected JTextField txtFldSwapMargin;
	protected JTextField txtFldSwapNet;
	
	/**
	 * Forward price, margin and net; the price field feeds calc, which multiplies it by the
	 * currency 1 amount.
	 */
	protected JTextField txtFldFwdPrice;
	protected JTextField txtFldFwdMargin;
	protected JTextField txtFldFwdNet;
	
	/**
	 * Inputs of the Fx swap panel: its own portfolio box, filled from the same
	 * StaticDataHelper.getPortfolio() list as the detail panel's portfolio box, plus a swap value
	 * and a margin.
	 */
	protected JComboBox comboBoxSwapPortfolio;
	protected JTextField txtFldFxSwap;
	protected JTextField txtFldFxSwapMargin;
	
	
	/**
	 * Inputs of the Fx spot panel: a separate portfolio box, a value date spinner that starts on
	 * the constructor's date, and spot and margin fields.
	 */
	protected JComboBox comboBoxSpotPortfolio;
	protected JSpinner txtFldFxSpotValueDate;
	protected JTextField txtFldFxSpot;
	protected JTextField txtFldFxSpotMargin;
	
	
	
	/**
	 * The five bordered sub-panels; the constructor lays out each one, then places methodPanel and
	 * detailPanel on the top row of this panel's own GroupLayout and the other three below them.
	 */
	JPanel methodPanel;
	JPanel detailPanel;
	JPanel forwardPanel;
	JPanel fxSwapPanel;
	JPanel fxSpotPanel;
	
	/**
	 * Class constructor 
	 * @param repository
	 * @param title
	 */
	public FXSpotTradeDetailViewPanel(OctaneTraderRepository repository,String title) {
		super();
		this.repository = repository;
		// One Date is the starting value of both date spinners, the forward maturity and the spot
		// value date.
		Date today  = DateHelper.getDateOnly();
		
		// Component name for lookups by name; the white background matches the one set on every
		// sub-panel below.
		this.setName("TradeDetailPanel");
		this.setBackground(Color.WHITE);
		this.setForeground(Color.BLACK);
		
		methodPanel = new JPanel();
		// A titled border with an empty title draws a frame without a caption; the detail panel
		// uses the same trick.
		methodPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		methodPanel.setBackground(Color.WHITE);
		
		// Right-aligned captions with a trailing space sit close to their inputs; the currency
		// labels keep this trailing space when the contract listener rewrites them.
		JLabel lblCallable = new JLabel("Callable ", JLabel.RIGHT);
		checkBoxCallable = new JCheckBox();
		checkBoxCallable.setName("checkBoxCallable");
		JButton buttonCallable = new JButton("Details");
		
		JLabel lblNonDeliverable = new JLabel ("Non deliverable ", JLabel.RIGHT);
		checkBoxNonDeliverable = new JCheckBox();
		checkBoxNonDeliverable.setName("checkBoxNonDeliverable");
		JButton buttonNonDeliverable = new JButton("Details");
		
		JLabel lblSecondDelivery = new JLabel ("Second delivery ", JLabel.RIGHT);
		checkBoxSecondDelivery = new JCheckBox();
		checkBoxSecondDelivery.setName("checkBoxSecondDelivery");
		JButton buttonSecondDelivery = new JButton("Details");
		
		JLabel lblProrata = new JLabel ("Prorata ", JLabel.RIGHT);
		checkBoxProrata = new JCheckBox();
		checkBoxProrata.setName("checkBoxProrata");
		JButton buttonProrata = new JButton("Details");
		
		checkBoxFixing = new JCheckBox();
		checkBoxFixing.setName("checkBoxFixing");
		checkBoxBacktoBack = new JCheckBox();
		checkBoxBacktoBack.setName("checkBoxBacktoBack");
		
		// Each of the four rows is a sequential group of a 100-pixel label, a 25-pixel checkbox
		// and a 75-pixel button, 200 in all inside the 300 pixels the outer layout gives this
		// panel. Minimum and maximum are both PREFERRED_SIZE, so each component stays fixed at the
		// middle value and never stretches.
		GroupLayout gl_methodPanel = new GroupLayout(methodPanel);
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
							.addComponent(buttonProrata, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
					)
				)
		);
		// Rows stack as a 2-pixel gap plus a 20-pixel row, four times, using 88 of the 125 pixels
		// the outer layout gives the panel; each row is a parallel group, so its label, checkbox
		// and button share one top edge.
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
						.addComponent(buttonProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
			)
		);
		methodPanel.setLayout(gl_methodPanel);
		
		detailPanel = new JPanel();
		detailPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		detailPanel.setBackground(Color.WHITE);
		
		JLabel lblContract = new JLabel ("Contract ", JLabel.RIGHT);
		// Contract strings come from StaticDataHelper.getContract(); the contract listener splits
		// the selected one at its first '/' to relabel the currency rows, so entries are expected
		// to contain that character.
		comboBoxContract = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");
		
		JLabel lblPortfolio = new JLabel ("Portfolio ", JLabel.RIGHT);
		// Portfolio and counterparty boxes are filled the same way, each from its own
		// StaticDataHelper list.
		comboBoxPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPortfolio.setName("comboBoxPortfolio");
		
		JLabel lblCounterparty = new JLabel ("Counterpart ", JLabel.RIGHT);
		comboBoxCounterparty = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		comboBoxCounterparty.setName("comboBoxCounterparty");
		
		// Three rows of a 100-pixel label and a 300-pixel combo box, 400 wide inside the 550
		// pixels the outer layout allows. These addGap calls sit inside a parallel group, where a
		// gap only adds its own width as a candidate size, so the rows are left aligned with no
		// horizontal offset; the vertical group gives the spacing between rows.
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
		            .addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
	         )
				)
		);
		// Vertical order is portfolio, counterparty, contract, each a 20-pixel row after a
		// 10-pixel gap, 90 of the panel's 125 pixels.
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
		
		forwardPanel = new JPanel();
		forwardPanel.setBorder(new TitledBorder(null, "Forward", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		forwardPanel.setBackground(Color.WHITE);
		
		JLabel lblCur1 = new JLabel ("Currency 1 ", JLabel.RIGHT);
		// Currency 1 amount; losing focus runs calc, which reads this field, writes the product
		// into the currency 2 amount, then rewrites this field through the format helper.
		txtFldBaseCurrencyAmount = new JNumericField();
		txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		comboBoxBuySellCur1 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		// Currency 1 starts on "Sell" and currency 2 on "Buy"; both are selected before the
		// mirroring listeners are added, so these first selections do not trigger each other.
		comboBoxBuySellCur1.setSelectedItem("Sell");
		comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
		txtFldBaseCurrency = new JTextField();
		txtFldBaseCurrency.setEditable(false);
		
		JLabel lblCur2 = new JLabel ("Currency 2 ", JLabel.RIGHT);
		// Currency 2 amount; calc overwrites it whenever the currency 1 amount or forward price
		// field loses focus, so a value typed here lasts only until then.
		txtFldTargetCurrencyAmount = new JNumericField();
		txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
		comboBoxBuySellCur2 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		comboBoxBuySellCur2.setSelectedItem("Buy");
		comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
		txtFldTargetCurrency = new JTextField();
		txtFldTargetCurrency.setEditable(false);
		
		txtFldStrike = new JNumericField();
		txtFldStrike.setName("txtFldStrike");
		comboBoxCalendar = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");
		
		JLabel lblMaturityDate = new JLabel ("Maturity ", JLabel.RIGHT);
		// Date spinner with no lower or upper bound; the arrows move the value by one calendar
		// month, and the editor shows and parses the dd/MM/yyyy pattern.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH)); 
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		// Text field placed between the maturity label and the spinner, 75 pixels wide, on the
		// same row.
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");
		
		JLabel lblSpotPrice = new JLabel ("Spot | Mrg | Net ", JLabel.RIGHT);
		txtFldSpotPrice = new JNumericField();
		txtFldSpotPrice.setName("txtFldSpotPrice");
		txtFldSpotMargin = new JNumericField();
		txtFldSpotMargin.setName("txtFldSpotMargin");
		txtFldSpotNet = new JNumericField();
		txtFldSpotNet.setName("txtFldSpotNet");
		
		JLabel lblSwapPrice = new JLabel ("Swap | Mrg | Net ", JLabel.RIGHT);
		txtFldSwapPrice = new JNumericField();
		txtFldSwapPrice.setName("txtFldSwapPrice");
		txtFldSwapMargin = new JNumericField();
		txtFldSwapMargin.setName("txtFldSwapMargin");
		txtFldSwapNet = new JNumericField();
		txtFldSwapNet.setName("txtFldSwapNet");
		
		JLabel lblFwdPrice = new JLabel ("Forward | Mrg | Net ", JLabel.RIGHT);
		txtFldFwdPrice = new JNumericField();
		// These three component names drop "Fwd", so code that finds them by name must use
		// "txtFldPrice", "txtFldPriceMargin" and "txtFldNet".
		txtFldFwdPrice.setName("txtFldPrice");
		txtFldFwdMargin = new JNumericField();
		txtFldFwdMargin.setName("txtFldPriceMargin");
		txtFldFwdNet = new JNumericField();
		txtFldFwdNet.setName("txtFldNet");
		
		JLabel lblMargin = new JLabel ("Margin ", JLabel.RIGHT);
		// The margin field is 225 pixels wide, the three 75-pixel price columns combined, so its
		// row ends where the price rows end.
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");
		
		// Every row totals 335 pixels inside the 350-pixel forward panel: 110+75+150 for the
		// currency and maturity rows, 110+75+75+75 for the price rows, and 110+225 for margin.
		GroupLayout gl_forwardPanel = new GroupLayout(forwardPanel);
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
		            .addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE))
	         )
				)
		);
		// Seven 20-pixel rows, each after a 1-pixel gap, take 147 of the panel's 200 pixels.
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
		
		fxSwapPanel = new JPanel();
		fxSwapPanel.setBorder(new TitledBorder(null, "Fx swap", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		fxSwapPanel.setBackground(Color.WHITE);
		
		JLabel lblSwapPortfolio = new JLabel ("Portfolio ", JLabel.RIGHT);
		// Built from the same portfolio list as comboBoxPortfolio, but with its own model, so its
		// selection is independent.
		comboBoxSwapPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxSwapPortfolio.setName("comboBoxSwapPortfolio");
		
		JLabel lblSwap = new JLabel ("Swap ", JLabel.RIGHT);
		txtFldFxSwap = new JNumericField();
		txtFldFxSwap.setName("txtFldFxSwap");
		
		JLabel lblSwapMargin = new JLabel ("Margin ", JLabel.RIGHT);
		txtFldFxSwapMargin = new JNumericField();
		txtFldFxSwapMargin.setName("txtFldFxSwapMargin");
		
		// Each row is a 100-pixel label plus a 125-pixel field, 225 pixels inside the 250-pixel
		// swap panel.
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
				         .addComponent(txtFldFxSwapMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)))
				)
		);
		// The 50-pixel gap after the portfolio row puts the Swap row at y 71 and Margin at y 92 in
		// the content area. That sits beside the Fx spot panel's Spot row at 72 and Margin at 93,
		// which reach those positions through a 30-pixel gap plus a value date row.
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
		
		fxSpotPanel = new JPanel();
		fxSpotPanel.setBorder(new TitledBorder(null, "Fx spot", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		fxSpotPanel.setBackground(Color.WHITE);
		
		JLabel lblSpotPortfolio = new JLabel ("Portfolio ", JLabel.RIGHT);
		comboBoxSpotPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxSpotPortfolio.setName("comboBoxSpotPortfolio");
		
		JLabel lblSpotValueDate = new JLabel ("Value date ", JLabel.RIGHT);
		// Built like the maturity spinner: unbounded, stepping by month, dd/MM/yyyy, starting at
		// the same constructor date.
		txtFldFxSpotValueDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH)); 
		txtFldFxSpotValueDate.setEditor(new JSpinner.DateEditor(txtFldFxSpotValueDate, "dd/MM/yyyy"));
		txtFldFxSpotValueDate.setName("txtFldFxSpotValueDate");
		
		JLabel lblSpot = new JLabel ("Spot ", JLabel.RIGHT);
		txtFldFxSpot = new JNumericField();
		txtFldFxSpot.setName("txtFldFxSpot");
		
		JLabel lblSpotMargin = new JLabel ("Margin ", JLabel.RIGHT);
		txtFldFxSpotMargin = new JNumericField();
		txtFldFxSpotMargin.setName("txtFldFxSpotMargin");
		
		// Same 100 plus 125 pixel rows as the swap panel, with one more row for the value date.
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
					.addComponent(txtFldFxSpotMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)))
				)
		);
		// Portfolio row, 30-pixel gap, then value date, spot and margin rows 1 pixel apart, 113 of
		// the 200 pixels.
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
		
		// Outer layout: both rows start 40 pixels in and reach the same 890-pixel width,
		// 40+300+550 for the method and detail panels and 40+350+250+250 for forward, swap and
		// spot.
		GroupLayout groupLayout = new GroupLayout(this);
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
							.addComponent(fxSpotPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)))
				)
		);
		// Heights are fixed at 125 for the top row and 200 for the bottom, with 1-pixel gaps
		// above, between and below, 328 pixels in all.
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
		
		// Text before the first '/' of the chosen contract goes to the currency 1 label and text
		// after it to the currency 2 label, each with a trailing space; a contract "AAA/BBB"
		// yields "AAA " and "BBB ". The listener is added after the box's initial selection, so
		// the labels read "Currency 1 " and "Currency 2 " until an action on this box.
		comboBoxContract.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				String selectedItem = (String) cb.getSelectedItem();
				lblCur1.setText(selectedItem.substring(0, selectedItem.indexOf('/'))+" ");
				lblCur2.setText(selectedItem.substring(selectedItem.indexOf('/')+1)+" ");
			}
		});
		// Leaving the currency 1 amount field triggers calc; focusGained stays empty because
		// FocusListener requires both methods.
		txtFldBaseCurrencyAmount.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}
			
		});
		// Index 0 here selects index 1 on the other box, and any other index selects 0, so with a
		// two-entry buy/sell list the boxes stay on opposite sides. Setting the partner's index
		// fires the partner's own listener, which sets this box to the index it already holds.
		comboBoxBuySellCur1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				comboBoxBuySellCur2.setSelectedIndex(selectedIndex==0?1:0);
			}
		});
		// Reverse direction of the same mirroring, so a change made on either box flips the other.
		comboBoxBuySellCur2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				comboBoxBuySellCur1.setSelectedIndex(selectedIndex==0?1:0);
			}
		});
		// Leaving the forward price field also runs calc, so the currency 2 amount follows
		// whichever of the two inputs changed last.
		txtFldFwdPrice.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}
			
		});
	}
	
	/**
	 * Recomputes the currency 2 amount as the currency 1 amount times the forward price
	 * and reformats the currency 1 amount.
	 */
	public void calc() {
		// Text that is empty or only spaces counts as "0" before parsing; any other text,
		// surrounding spaces included, goes to the inherited getFormattedDouble unchanged.
		double qty = getFormattedDouble(((txtFldBaseCurrencyAmount.getText().trim().equals(""))?"0":txtFldBaseCurrencyAmount.getText().toString()));
		// The rate comes from the forward price field, not from txtFldStrike.
		double strike = getFormattedDouble(((txtFldFwdPrice.getText().trim().equals(""))?"0":txtFldFwdPrice.getText().toString()));
		// The currency 2 amount is the quantity times the price, e.g. 1000 and 1.25 give 1250.0
		// before the inherited format renders it; a blank input on either side gives 0.
		txtFldTargetCurrencyAmount.setText(format(qty*strike));
		// Currency 1 is written back after the product, replacing what the user typed with its
		// formatted form; setText does not move focus, so this write does not set off the focus
		// listeners again.
		txtFldBaseCurrencyAmount.setText(format(qty));
	}
}
