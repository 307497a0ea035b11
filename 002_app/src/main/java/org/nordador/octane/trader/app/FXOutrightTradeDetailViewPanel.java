/*
 * Builds the Swing form for an FX outright trade: a top row of option flags and trade detail combo
 * boxes, and a bottom row of forward, FX swap and FX spot sections, each placed with fixed pixel
 * sizes in nested GroupLayouts. The constructor creates the widgets, assigns inherited fields,
 * lays out each section, then this panel, and only then attaches listeners, so the preset
 * selections trigger none of them. Afterwards, choosing a contract relabels the two currency rows,
 * the two buy/sell combos keep opposite entries, and leaving the base amount or forward price
 * field runs calc to fill the second currency amount.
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
 * Builds and wires the view only; comboBoxContract and the other combo boxes not declared here,
 * the amount, strike, margin and maturity fields, repository, and the helpers getFormattedDouble
 * and format come from FXOutrightTradeDetail and are assigned or called here without being
 * declared.
 */
public class FXOutrightTradeDetailViewPanel extends FXOutrightTradeDetail {

	/**
	 * Option flags; Callable, Second delivery, Non deliverable and Prorata each take one
	 * methodPanel row of right-aligned label, checkbox and Details button, and each checkbox gets
	 * a component name equal to its field name.
	 */
	protected JCheckBox checkBoxCallable;
	protected JCheckBox checkBoxCallableHolder;
	protected JCheckBox checkBoxNonDeliverable;
	protected JCheckBox checkBoxSecondDelivery;
	protected JCheckBox checkBoxFixing;
	protected JCheckBox checkBoxProrata;
	protected JCheckBox checkBoxBacktoBack;
	
	/**
	 * Price, margin and net for spot, swap and forward; each triple fills one row of forwardPanel
	 * at 75 pixels per field, and only txtFldFwdPrice among them feeds calc.
	 */
	protected JTextField txtFldSpotPrice;
	protected JTextField txtFldSpotMargin;
	protected JTextField txtFldSpotNet;
	protected JTextField txtFldSwapPrice;
	protected JTextField txtFldSwapMargin;
	protected JTextField txtFldSwapNet;
	/**
	 * The forward fields are registered under the component names txtFldPrice, txtFldPriceMargin
	 * and txtFldNet rather than their field names, so anything that finds them through getName
	 * must use those strings.
	 */
	protected JTextField txtFldFwdPrice;
	protected JTextField txtFldFwdMargin;
	protected JTextField txtFldFwdNet;
	
	/**
	 * Inputs of the Fx swap section; comboBoxSwapPortfolio gets its own model, so its selection is
	 * independent of the main and spot portfolio combos.
	 */
	protected JComboBox comboBoxSwapPortfolio;	
	protected JTextField txtFldFxSwap;
	protected JTextField txtFldFxSwapMargin;
	/**
	 * Inputs of the Fx spot section; the value date spinner starts on the same date-only value as
	 * the maturity spinner.
	 */
	protected JComboBox comboBoxSpotPortfolio;	
	protected JSpinner txtFldFxSpotValueDate;
	protected JTextField txtFldFxSpot;
	protected JTextField txtFldFxSpotMargin;	

	/**
	 * Containers of the five bordered sections; this panel's own GroupLayout puts methodPanel and
	 * detailPanel in the top row and forwardPanel, fxSwapPanel and fxSpotPanel in the bottom row.
	 */
	JPanel methodPanel;
	JPanel detailPanel;
	JPanel forwardPanel;
	JPanel fxSwapPanel;
	JPanel fxSpotPanel;
	
	/**
	 * Stores the repository, then builds the top sections before the bottom ones; listeners are
	 * added only after this.setLayout, so the Sell and Buy presets and each combo's initial
	 * selection fire no handler.
	 */
	public FXOutrightTradeDetailViewPanel(OctaneTraderRepository repository, String title) {
		this.repository = repository;
		// One date-only value serves as the start value of both date spinners, so the maturity and
		// spot value date open on the same day.
		Date today = DateHelper.getDateOnly();
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		methodPanel = new JPanel();
		// An empty-titled TitledBorder draws just the frame, matching the titled frames of the
		// bottom sections.
		methodPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		methodPanel.setBackground(Color.WHITE);

		JLabel lblCallable = new JLabel("Callable ", SwingConstants.RIGHT);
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

		// ------------ Left panel -------------------------
		GroupLayout gl_methodPanel = new GroupLayout(methodPanel);
		// Each of the four option rows is a sequential group of label 100, checkbox 25 and button
		// 75 pixels, 200 in all inside the 300-pixel methodPanel; setting min and max to
		// PREFERRED_SIZE pins each component to that width. Gaps added to a parallel group sit
		// beside the rows rather than between them, so they shift no row sideways.
		gl_methodPanel.setHorizontalGroup(gl_methodPanel.createParallelGroup(Alignment.LEADING).addGroup(gl_methodPanel.createSequentialGroup()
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
				)));
		// Vertically the rows stack as gap 2, row 20, gap 2, row 20 and so on, ending at
		// 2+20+2+20+2+20+2+20 = 88 pixels, inside the 125-pixel height given to methodPanel. Every
		// component must appear in both the horizontal and the vertical group, or GroupLayout
		// throws when the panel is laid out.
		gl_methodPanel.setVerticalGroup(gl_methodPanel.createParallelGroup(Alignment.LEADING).addGroup(gl_methodPanel.createSequentialGroup()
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
		));
		// GroupLayout adds each component referenced in its groups to the host container itself,
		// which is why these widgets need no add calls.
		methodPanel.setLayout(gl_methodPanel);
		
		detailPanel = new JPanel();
		detailPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		detailPanel.setBackground(Color.WHITE);
		
		JLabel lblContract = new JLabel("Contract ", SwingConstants.RIGHT);
		// The combo wraps what StaticDataHelper.getContract returns in a fresh
		// DefaultComboBoxModel; the contract listener below casts the selection to String and
		// splits it at '/', so every entry must be a String containing a slash.
		comboBoxContract = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");

		JLabel lblPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		// The main, swap and spot portfolio combos each get their own model from separate
		// getPortfolio calls, so selecting in one never changes another.
		comboBoxPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPortfolio.setName("comboBoxPortfolio");
		
		JLabel lblCounterparty = new JLabel("Counterpart ", SwingConstants.RIGHT);
		comboBoxCounterparty = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		comboBoxCounterparty.setName("comboBoxCounterparty");
		
		JLabel lblOutrightHedge = new JLabel("Outright hedge ", SwingConstants.RIGHT);
		comboBoxHedge = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getHedge()));
		comboBoxHedge.setName("comboBoxHedge");

		JLabel lblSwapType = new JLabel("Swap type ", SwingConstants.RIGHT);
		comboBoxSwapType = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getSwapType()));
		comboBoxSwapType.setName("comboBoxSwapType");
		
		JLabel lblIndependentMargins = new JLabel("Independent margins ", SwingConstants.RIGHT);
		checkBoxIndependentMargins = new JCheckBox();
		checkBoxIndependentMargins.setName("checkBoxIndependentMargins");
			
		// ------------ Right panel row 1 -------------------------
		GroupLayout gl_detailPanel = new GroupLayout(detailPanel);
		// Detail rows use a 100-pixel label and a 300-pixel combo, 400 in all; the last row packs
		// hedge, swap type and the independent margins checkbox into 90+100+70+130+130+20 = 540
		// pixels, just under the 550 given to detailPanel, so widening any of them needs the outer
		// width raised too.
		gl_detailPanel.setHorizontalGroup(
			gl_detailPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_detailPanel.createSequentialGroup()
					.addGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						)
		)));
		
		// Four 20-pixel rows, each after a 10-pixel gap, end at 4 x 30 = 120 pixels within the 125
		// the outer layout gives detailPanel; adding a row here means raising that height as well.
		gl_detailPanel.setVerticalGroup(
			gl_detailPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_detailPanel.createSequentialGroup()
					.addGap(10)
					.addGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					)
					.addGap(10)
					.addGroup(gl_detailPanel.createParallelGroup()
						.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					)
					.addGap(10)
					.addGroup(gl_detailPanel.createParallelGroup()
						.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					)
					.addGap(10)
					.addGroup(gl_detailPanel.createParallelGroup()
						.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				))
		);
		
					
		detailPanel.setLayout(gl_detailPanel);
				
		forwardPanel = new JPanel();
		forwardPanel.setBorder(new TitledBorder(null, "Forward", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		forwardPanel.setBackground(Color.WHITE);

		JLabel lblCur1 = new JLabel("Currency 1 ", SwingConstants.RIGHT);
		// First currency amount; calc reads this text and writes it back each time the field loses
		// focus.
		txtFldBaseCurrencyAmount = new JNumericField();
		txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		comboBoxBuySellCur1 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		// Set by item before the mirroring listeners exist, which is why the matching Buy on the
		// second combo is set explicitly rather than derived; on a non-editable combo an item
		// missing from the getBuySell list leaves the selection unchanged.
		comboBoxBuySellCur1.setSelectedItem("Sell");
		comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
		txtFldBaseCurrency = new JTextField();
		txtFldBaseCurrency.setEditable(false);
		
		JLabel lblCur2 = new JLabel("Currency 2 ", SwingConstants.RIGHT);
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

		
		JLabel lblMaturityDate = new JLabel("Maturity ", SwingConstants.RIGHT);
		// Date spinner with no lower or upper bound, starting at today's date-only value;
		// Calendar.MONTH is the model's step field, and the DateEditor shows and parses the
		// dd/MM/yyyy pattern.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		// Free-text field placed in the maturity row beside the spinner, 75 pixels wide.
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");
	
		JLabel lblSpotPrice = new JLabel("Spot | Mrg | Net ", SwingConstants.RIGHT);
		txtFldSpotPrice = new JNumericField(); txtFldSpotPrice.setName("txtFldSpotPrice");
		txtFldSpotMargin = new JNumericField(); txtFldSpotMargin.setName("txtFldSpotMargin");
		txtFldSpotNet = new JNumericField(); txtFldSpotNet.setName("txtFldSpotNet");

		JLabel lblSwapPrice = new JLabel("Swap | Mrg | Net ", SwingConstants.RIGHT);
		txtFldSwapPrice = new JNumericField(); txtFldSwapPrice.setName("txtFldSwapPrice");
		txtFldSwapMargin = new JNumericField(); txtFldSwapMargin.setName("txtFldSwapMargin");
		txtFldSwapNet = new JNumericField(); txtFldSwapNet.setName("txtFldSwapNet");
	
		JLabel lblFwdPrice = new JLabel("Forward | Mrg | Net ", SwingConstants.RIGHT);
		txtFldFwdPrice = new JNumericField(); txtFldFwdPrice.setName("txtFldPrice");
		txtFldFwdMargin = new JNumericField(); txtFldFwdMargin.setName("txtFldPriceMargin");
		txtFldFwdNet = new JNumericField(); txtFldFwdNet.setName("txtFldNet");

		JLabel lblMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		// The overall margin field spans 225 pixels, the width of the three 75-pixel price fields
		// above, so its row ends where theirs do.
		txtFldMargin = new JNumericField(); txtFldMargin.setName("txtFldMargin");

		GroupLayout gl_forwardPanel = new GroupLayout(forwardPanel);
		// Every forward row totals 335 pixels: 110 for the label plus either 75 + 150, three
		// fields of 75, or 225, which keeps the right edges aligned inside the 350-pixel
		// forwardPanel.
		gl_forwardPanel.setHorizontalGroup(
			gl_forwardPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_forwardPanel.createSequentialGroup()
					.addGroup(gl_forwardPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblFwdPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFwdPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFwdMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFwdNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
						)
				)));
		
		// Seven 20-pixel rows, each after a 1-pixel gap, take 7 x 21 = 147 pixels of the 200 given
		// to forwardPanel.
		gl_forwardPanel.setVerticalGroup(gl_forwardPanel.createParallelGroup(Alignment.LEADING)
			.addGroup(gl_forwardPanel.createSequentialGroup()
				.addGap(1)
				.addGroup(gl_forwardPanel.createParallelGroup(Alignment.LEADING)
					.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(1)
				.addGroup(gl_forwardPanel.createParallelGroup()
					.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(1)
				.addGroup(gl_forwardPanel.createParallelGroup()
					.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(1)
				.addGroup(gl_forwardPanel.createParallelGroup()
					.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(1)
				.addGroup(gl_forwardPanel.createParallelGroup()
					.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(1)
				.addGroup(gl_forwardPanel.createParallelGroup()
					.addComponent(lblFwdPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldFwdPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldFwdMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldFwdNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(1)
				.addGroup(gl_forwardPanel.createParallelGroup()
					.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				))
		);
		forwardPanel.setLayout(gl_forwardPanel);
		
		
		fxSwapPanel = new JPanel();
		fxSwapPanel.setBorder(new TitledBorder(null, "Fx swap", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		fxSwapPanel.setBackground(Color.WHITE);
		
		JLabel lblSwapPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		comboBoxSwapPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxSwapPortfolio.setName("comboBoxSwapPortfolio");
		JLabel lblSwap = new JLabel("Swap ", SwingConstants.RIGHT);
		txtFldFxSwap = new JNumericField(); txtFldFxSwap.setName("txtFldFxSwap");
		JLabel lblSwapMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		txtFldFxSwapMargin = new JNumericField(); txtFldFxSwapMargin.setName("txtFldFxSwapMargin");

		GroupLayout gl_fxSwapPanel = new GroupLayout(fxSwapPanel);
		// Both side sections use 100-pixel labels and 125-pixel inputs, 225 in all inside their
		// 250-pixel panels.
		gl_fxSwapPanel.setHorizontalGroup(
			gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_fxSwapPanel.createSequentialGroup()
					.addGroup(gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_fxSwapPanel.createSequentialGroup()
							.addComponent(lblSwapPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSwapPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(1)
						.addGroup(gl_fxSwapPanel.createSequentialGroup()
							.addComponent(lblSwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFxSwap, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(1)
						.addGroup(gl_fxSwapPanel.createSequentialGroup()
							.addComponent(lblSwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFxSwapMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
				))));
		
		// The 50-pixel gap after the portfolio row puts the Swap row at 1+20+50 = 71 pixels from
		// the top, one pixel above the Spot row of the Fx spot section, which starts at
		// 1+20+30+20+1 = 72.
		gl_fxSwapPanel.setVerticalGroup(
			gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_fxSwapPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					)
					.addGap(50)
					.addGroup(gl_fxSwapPanel.createParallelGroup()
						.addComponent(lblSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					)
					.addGap(1)
					.addGroup(gl_fxSwapPanel.createParallelGroup()
						.addComponent(lblSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFxSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				))
		);
		fxSwapPanel.setLayout(gl_fxSwapPanel);
		
		
		fxSpotPanel = new JPanel();
		fxSpotPanel.setBorder(new TitledBorder(null, "Fx spot", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		fxSpotPanel.setBackground(Color.WHITE);
		
		JLabel lblSpotPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		comboBoxSpotPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxSpotPortfolio.setName("comboBoxSpotPortfolio");
		JLabel lblSpotValueDate = new JLabel("Value date ", SwingConstants.RIGHT);
		// Same unbounded date model settings and display pattern as the maturity spinner, but a
		// separate model, so the two dates change independently.
		txtFldFxSpotValueDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldFxSpotValueDate.setEditor(new JSpinner.DateEditor(txtFldFxSpotValueDate, "dd/MM/yyyy"));
		txtFldFxSpotValueDate.setName("txtFldFxSpotValueDate");
		JLabel lblSpot = new JLabel("Spot ", SwingConstants.RIGHT);
		txtFldFxSpot = new JNumericField(); txtFldFxSpot.setName("txtFldFxSpot");
		JLabel lblSpotMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		txtFldFxSpotMargin = new JNumericField(); txtFldFxSpotMargin.setName("txtFldFxSpotMargin");
		GroupLayout gl_fxSpotPanel = new GroupLayout(fxSpotPanel);
		gl_fxSpotPanel.setHorizontalGroup(
			gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_fxSpotPanel.createSequentialGroup()
					.addGroup(gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_fxSpotPanel.createSequentialGroup()
							.addComponent(lblSpotPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSpotPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(1)
						.addGroup(gl_fxSpotPanel.createSequentialGroup()
							.addComponent(lblSpotValueDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFxSpotValueDate, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(1)
						.addGroup(gl_fxSpotPanel.createSequentialGroup()
							.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFxSpot, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						)
						.addGap(1)
						.addGroup(gl_fxSpotPanel.createSequentialGroup()
							.addComponent(lblSpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFxSpotMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
				))));
		// Here a 30-pixel gap follows the portfolio row, so value date, spot and margin rows start
		// at 51, 72 and 93 pixels and the last ends at 113.
		gl_fxSpotPanel.setVerticalGroup(
			gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_fxSpotPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					)
					.addGap(30)
					.addGroup(gl_fxSpotPanel.createParallelGroup()
						.addComponent(lblSpotValueDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFxSpotValueDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					)
					.addGap(1)
					.addGroup(gl_fxSpotPanel.createParallelGroup()
						.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					)
					.addGap(1)
					.addGroup(gl_fxSpotPanel.createParallelGroup()
						.addComponent(lblSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFxSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)

		)));
		fxSpotPanel.setLayout(gl_fxSpotPanel);
		
		GroupLayout groupLayout = new GroupLayout(this);
		// The top row is a 40-pixel gap, methodPanel 300 and detailPanel 550, and the bottom row
		// is 40 plus 350, 250 and 250; both come to 890 pixels, so the two rows share their right
		// edge.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addGroup(groupLayout.createSequentialGroup()
								.addGap(40)
								.addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
								.addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)
							)
							.addGroup(groupLayout.createSequentialGroup()
								.addGap(40)
								.addComponent(forwardPanel, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
								.addComponent(fxSwapPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
								.addComponent(fxSpotPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
				))));
		// Rows of 125 and 200 pixels with 1-pixel gaps above, between and below need 1+125+1+200+1
		// = 328 pixels of height.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
							.addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)

						)
						.addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(forwardPanel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addComponent(fxSwapPanel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addComponent(fxSpotPanel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						)

						.addGap(1))
		);
		
		
		// Installed after every section has its own layout, so the whole component tree is
		// complete before the listeners below are attached.
		this.setLayout(groupLayout);
	
		// Contract is "CUR1/CUR2"; show each side as the currency label
		comboBoxContract.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The cast needs String items and a non-null selection, and the text must contain
				// a slash: with indexOf returning -1 the first substring call throws.
				JComboBox cb = (JComboBox)e.getSource();
				String selectedItem = (String)cb.getSelectedItem();
				
				// For EUR/USD, indexOf('/') is 3, so substring(0, 3) gives EUR and substring(4)
				// gives USD, and the labels read "EUR " and "USD "; the trailing space matches the
				// padding of the other labels.
				lblCur1.setText(selectedItem.substring(0, selectedItem.indexOf('/')) + " ");
				lblCur2.setText(selectedItem.substring(selectedItem.indexOf('/') + 1) + " ");
			}
		});

		// Only losing focus recalculates, so typing alone leaves the second amount as it was; the
		// empty focusGained is needed because the full FocusListener interface is implemented.
		txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// Runs on the event dispatch thread when focus moves elsewhere, reading both
				// inputs afresh.
				calc();
				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		});
	
		// Keep the two buy/sell selections opposite to each other
		comboBoxBuySellCur1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				// Assumes the buy/sell list has two entries: index 0 maps to 1, and 1 or any other
				// index, including -1 for no selection, maps to 0. Setting the other combo fires
				// its own listener in turn, which sets this combo to the index it already holds.
				int selectedIndex = cb.getSelectedIndex();
				comboBoxBuySellCur2.setSelectedIndex(selectedIndex == 0 ? 1 : 0);
			}
		});
		
		comboBoxBuySellCur2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				// Mirror of the listener above, so whichever combo the user changes, the other
				// ends up on the opposite entry.
				comboBoxBuySellCur1.setSelectedIndex(selectedIndex == 0 ? 1 : 0);
			}
		});
		
		// The forward price is the multiplier in calc, so leaving this field also refreshes the
		// second currency amount.
		txtFldFwdPrice.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		});

	}

	// Second currency amount = first currency amount * forward price
	public void calc() {
		// Blank or whitespace-only text counts as "0"; otherwise the untrimmed text goes to the
		// inherited getFormattedDouble, whose parsing decides the value.
		double qty =   getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("") ? "0" : txtFldBaseCurrencyAmount.getText().toString());
		// The rate comes from txtFldFwdPrice, the forward price field, not from txtFldStrike.
		double strike = getFormattedDouble(txtFldFwdPrice.getText().trim().equals("") ? "0" : txtFldFwdPrice.getText().toString());
		
		// Worked case: base amount 1000 and forward price 1.25 give qty * strike = 1250.0, which
		// format turns into the second currency amount's text; if either field is blank the
		// product is 0.
		txtFldTargetCurrencyAmount.setText(format(qty * strike));
		// Writing qty back through the same format shows the first amount in the same form as the
		// second; it runs after the product, so both use the values read at the start.
		txtFldBaseCurrencyAmount.setText(format(qty));
	
	}
}
