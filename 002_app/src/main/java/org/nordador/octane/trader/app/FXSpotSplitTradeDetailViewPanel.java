/*
 * Builds the entry form for a split FX spot trade out of five framed sub-panels: method flags,
 * trade detail, forward pricing, and primary and secondary legs. Each sub-panel gets its own
 * fixed-size GroupLayout, and the sub-panels are then placed in two rows on this panel. The input
 * components are inherited fields of FXSpotSplitTradeDetail, and the choice lists come from
 * StaticDataHelper. Listeners attached at the end of construction link the form together. Choosing
 * a contract relabels the two currency rows, the two buy/sell boxes are kept pointing opposite
 * ways, and leaving the base amount or forward price field reruns calc, which writes base amount
 * times forward price into the target amount.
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
 * Only the five container panels are declared here. Every checkbox, combo box, numeric field and
 * spinner that the constructor assigns without a declaration is an inherited field, so code that
 * reads trade values works through the superclass fields. Labels and Details buttons are
 * constructor locals and cannot be reached afterwards.
 */
public class FXSpotSplitTradeDetailViewPanel extends FXSpotSplitTradeDetail {

	/**
	 * Each sub-panel is created and laid out once in the constructor. Because these fields are
	 * package-private, the finished containers stay reachable from the same package after
	 * construction.
	 */
	JPanel methodPanel;
	JPanel detailPanel;
	JPanel forwardPanel;
	JPanel primaryPanel;
	JPanel secondaryPanel;

	/**
	 * Create the panel.
	 */
	public FXSpotSplitTradeDetailViewPanel(OctaneTraderRepository repository, String title) {
		// The repository is kept in the inherited field; nothing else in this constructor uses it.
		this.repository = repository;
		// Serves only as the starting value of the maturity spinner further down.
		Date today = DateHelper.getDateOnly();

		// This is the value getName returns for the whole panel. Most inputs below also get a name
		// matching their field name, but the forward price row does not.
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		methodPanel = new JPanel();
		// With an empty title the border draws only a frame with no caption. The null border and
		// null font arguments make TitledBorder fall back to the look-and-feel defaults.
		methodPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		methodPanel.setBackground(Color.WHITE);

		// Labels are right-aligned and end with a space, so their text sits close to the control
		// placed directly to their right in the same row.
		JLabel lblCallable = new JLabel("Callable ", JLabel.RIGHT);
		// The checkbox itself is an inherited field. Only the label and the Details button are
		// local to the constructor.
		checkBoxCallable = new JCheckBox();
		checkBoxCallable.setName("checkBoxCallable");
		JButton buttonCallable = new JButton("Details");

		JLabel lblNonDeliverable = new JLabel("Non deliverable ", JLabel.RIGHT);
		checkBoxNonDeliverable = new JCheckBox();
		checkBoxNonDeliverable.setName("checkBoxNonDeliverable");
		JButton buttonNonDeliverable = new JButton("Details");

		JLabel lblSecondDelivery = new JLabel("Second delivery ", JLabel.RIGHT);
		checkBoxSecondDelivery = new JCheckBox();
		checkBoxSecondDelivery.setName("checkBoxSecondDelivery");
		JButton buttonSecondDelivery = new JButton("Details");

		JLabel lblProrata = new JLabel("Prorata ", JLabel.RIGHT);
		checkBoxProrata = new JCheckBox();
		checkBoxProrata.setName("checkBoxProrata");
		JButton buttonProrata = new JButton("Details");

		checkBoxFixing = new JCheckBox();
		checkBoxFixing.setName("checkBoxFixing");

		checkBoxBacktoBack = new JCheckBox();
		checkBoxBacktoBack.setName("checkBoxBacktoBack");

		// Each method row is a label 100 px wide, a checkbox 25 px and a Details button 75 px, so
		// 200 px in all, inside the 300 px the outer layout gives this panel. Passing
		// PREFERRED_SIZE as both minimum and maximum pins every component at the middle number, so
		// nothing stretches when the window is resized.
		GroupLayout gl_methodPanel = new GroupLayout(methodPanel);
		// The rows show Callable, Second delivery, Non deliverable, then Prorata, which is not the
		// order the components were created in; the order in these groups decides the display. A
		// gap added inside a parallel group does not space rows apart horizontally. It only sets a
		// minimum width that the wider rows already exceed.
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
		// Stacks the four rows at 20 px each with a 2 px gap before each row: 4*20 + 4*2 = 88 px,
		// within the 100 px height the outer layout assigns. GroupLayout needs every component in
		// both the horizontal and the vertical group and throws when laying out if one is missing,
		// so a new row must be added to both.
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
		// The layout was constructed for methodPanel and must be installed on that same container.
		// GroupLayout rejects laying out any other container.
		methodPanel.setLayout(gl_methodPanel);

		detailPanel = new JPanel();
		detailPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		detailPanel.setBackground(Color.WHITE);

		JLabel lblContract = new JLabel("Contract ", JLabel.RIGHT);
		// Contract choices come from static data. The listener attached at the end of the
		// constructor splits the selected entry at '/' to relabel the two currency rows, so each
		// entry needs that shape.
		comboBoxContract = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");

		JLabel lblPortfolio = new JLabel("Portfolio ", JLabel.RIGHT);
		// Portfolio choices come from the same static source as the primary and secondary
		// portfolio boxes, but each box gets its own model, so their selections are independent.
		comboBoxPortfolio = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPortfolio.setName("comboBoxPortfolio");

		JLabel lblCounterparty = new JLabel("Counterpart ", JLabel.RIGHT);
		// The label says "Counterpart" while the component name is "comboBoxCounterparty"; getName
		// returns the latter.
		comboBoxCounterparty = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		comboBoxCounterparty.setName("comboBoxCounterparty");

		GroupLayout gl_detailPanel = new GroupLayout(detailPanel);
		// Each detail row is a 100 px label plus a 300 px combo box, 400 px in all, inside the 550
		// px panel. The 10 px gaps sit in a parallel group, so they only set a minimum width and
		// add no spacing between rows.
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
		// Rows run Portfolio, Counterparty, Contract, at 20 px each with 2 px gaps: 3*20 + 3*2 =
		// 66 px, within the 100 px height the outer layout gives this panel.
		gl_detailPanel.setVerticalGroup(
			gl_detailPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_detailPanel.createSequentialGroup()
					.addGap(2)
					.addGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_detailPanel.createParallelGroup()
						.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_detailPanel.createParallelGroup()
						.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		detailPanel.setLayout(gl_detailPanel);

		forwardPanel = new JPanel();
		// Unlike the method and detail panels, this one carries a visible "Forward" caption in its
		// border.
		forwardPanel.setBorder(new TitledBorder(null, "Forward", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		forwardPanel.setBackground(Color.WHITE);

		JLabel lblCur1 = new JLabel("Currency 1 ", JLabel.RIGHT);
		// When this field loses focus, calc runs and rewrites this field's own text in the
		// formatted form, as well as filling the target amount.
		txtFldBaseCurrencyAmount = new JNumericField();
		txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		comboBoxBuySellCur1 = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		// Sell is chosen before any listener is attached, so this does not flip
		// comboBoxBuySellCur2. The second box is set to Buy directly below to match.
		comboBoxBuySellCur1.setSelectedItem("Sell");
		comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
		txtFldBaseCurrency = new JTextField();
		// The currency code fields are read-only for the user; only code can change their text.
		txtFldBaseCurrency.setEditable(false);

		JLabel lblCur2 = new JLabel("Currency 2 ", JLabel.RIGHT);
		// calc overwrites this field's text every time the base amount or forward price field
		// loses focus, so a value typed here is replaced on the next calc.
		txtFldTargetCurrencyAmount = new JNumericField();
		txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
		comboBoxBuySellCur2 = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		comboBoxBuySellCur2.setSelectedItem("Buy");
		comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
		txtFldTargetCurrency = new JTextField();
		txtFldTargetCurrency.setEditable(false);

		txtFldStrike = new JNumericField();
		txtFldStrike.setName("txtFldStrike");
		comboBoxCalendar = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");

		JLabel lblMaturityDate = new JLabel("Maturity ", JLabel.RIGHT);
		// A SpinnerDateModel with null minimum and maximum has no bounds. It starts at today, and
		// the arrow buttons step the date by one month.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		// The editor shows and parses dates as two-digit day, two-digit month and four-digit year
		// separated by slashes. Text that does not match this pattern is not accepted by the
		// editor.
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		// Shown at 75 px to the left of the 150 px date spinner on the Maturity row. Its text is
		// entirely separate from the spinner's value.
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");

		// The label covers three columns on its row: price, margin and net. In this class the
		// three fields are independent inputs; nothing here derives the net value from the other
		// two.
		JLabel lblSpotPrice = new JLabel("Spot | Mrg | Net ", JLabel.RIGHT);
		txtFldSpotPrice = new JNumericField();
		txtFldSpotPrice.setName("txtFldSpotPrice");
		txtFldSpotMargin = new JNumericField();
		txtFldSpotMargin.setName("txtFldSpotMargin");
		txtFldSpotNet = new JNumericField();
		txtFldSpotNet.setName("txtFldSpotNet");

		JLabel lblSwapPrice = new JLabel("Swap | Mrg | Net ", JLabel.RIGHT);
		txtFldSwapPrice = new JNumericField();
		txtFldSwapPrice.setName("txtFldSwapPrice");
		txtFldSwapMargin = new JNumericField();
		txtFldSwapMargin.setName("txtFldSwapMargin");
		txtFldSwapNet = new JNumericField();
		txtFldSwapNet.setName("txtFldSwapNet");

		JLabel lblFwdPrice = new JLabel("Forward | Mrg | Net ", JLabel.RIGHT);
		// The component names here are "txtFldPrice", "txtFldPriceMargin" and "txtFldNet", not the
		// field names, so anything that finds components through getName must use these strings.
		// This field is the one calc reads as the rate.
		txtFldFwdPrice = new JNumericField();
		txtFldFwdPrice.setName("txtFldPrice");
		txtFldFwdMargin = new JNumericField();
		txtFldFwdMargin.setName("txtFldPriceMargin");
		txtFldFwdNet = new JNumericField();
		txtFldFwdNet.setName("txtFldNet");

		JLabel lblMargin = new JLabel("Margin ", JLabel.RIGHT);
		// This single margin field spans 225 px, the width of three 75 px columns, so its right
		// edge lines up with the Net column above it.
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");
		
		// Every forward row adds up to 335 px: 110 + 75 + 150 for the currency and maturity rows,
		// 110 + 3*75 for the three price rows, and 110 + 225 for the margin row. That fits the 350
		// px the outer layout gives this panel and keeps all right edges aligned.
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
							.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE))))
		);
		// Seven rows of 20 px with a 1 px gap before each: 7*20 + 7 = 147 px, within the panel's
		// 225 px height, leaving room below for the border and its caption.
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

		// Same framed white style as the other sub-panels, with the caption "Primary".
		primaryPanel = new JPanel();
		primaryPanel.setBorder(new TitledBorder(null, "Primary", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		primaryPanel.setBackground(Color.WHITE);

		JLabel lblPrimaryContract = new JLabel("Contract ", JLabel.RIGHT);
		comboBoxPrimaryContract = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxPrimaryContract.setName("comboBoxPrimaryContract");

		// A left-aligned section caption that sits alone on its row in the label column. It
		// introduces the portfolio, spot and margin rows below it.
		JLabel lblPrimaryFxSpot = new JLabel("Fx spot ", JLabel.LEFT);

		JLabel lblPrimarySpotPortfolio = new JLabel("Portfolio ", JLabel.RIGHT);
		comboBoxPrimarySpotPortfolio = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPrimarySpotPortfolio.setName("comboBoxPrimarySpotPortfolio");

		JLabel lblPrimarySpot = new JLabel("Spot ", JLabel.RIGHT);
		// The primary and secondary spot and swap fields stand on their own; no listener in this
		// class connects them to the forward pricing fields.
		txtFldPrimaryFxSpot = new JNumericField();
		txtFldPrimaryFxSpot.setName("txtFldPrimaryFxSpot");

		JLabel lblPrimarySpotMargin = new JLabel("Margin ", JLabel.RIGHT);
		txtFldPrimaryFxSpotMargin = new JNumericField();
		txtFldPrimaryFxSpotMargin.setName("txtFldPrimaryFxSpotMargin");

		JLabel lblPrimaryFxSwap = new JLabel("Fx swap ", JLabel.LEFT);

		JLabel lblPrimarySwapPortfolio = new JLabel("Portfolio ", JLabel.RIGHT);
		comboBoxPrimarySwapPortfolio = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPrimarySwapPortfolio.setName("comboBoxPrimarySwapPortfolio");

		JLabel lblPrimarySwap = new JLabel("Swap ", JLabel.RIGHT);
		txtFldPrimaryFxSwap = new JNumericField();
		txtFldPrimaryFxSwap.setName("txtFldPrimaryFxSwap");

		JLabel lblPrimarySwapMargin = new JLabel("Margin ", JLabel.RIGHT);
		txtFldPrimaryFxSwapMargin = new JNumericField();
		txtFldPrimaryFxSwapMargin.setName("txtFldPrimaryFxSwapMargin");
		
		// Each primary row is a 100 px label plus a 125 px control, 225 px in all, inside the 250
		// px panel. The caption rows hold only the label, so their control column stays empty.
		GroupLayout gl_primaryPanel = new GroupLayout(primaryPanel);
		gl_primaryPanel.setHorizontalGroup(
			gl_primaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_primaryPanel.createSequentialGroup()
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimaryContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPrimaryContract, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))))
		);
		// Nine 20 px rows, 180 px, plus gaps of 1,2,1,1,1,2,1,1,1 = 11 px, giving 191 px within
		// the 225 px height. The two 2 px gaps come before the caption rows to set each section
		// apart.
		gl_primaryPanel.setVerticalGroup(
			gl_primaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_primaryPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrimaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPrimaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup()
						.addComponent(lblPrimarySpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup()
						.addComponent(lblPrimarySpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldPrimaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup()
						.addComponent(lblPrimarySwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup()
						.addComponent(lblPrimarySwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldPrimaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		primaryPanel.setLayout(gl_primaryPanel);

		// Built the same way as the primary panel, with the caption "Secondary" and its own
		// component set.
		secondaryPanel = new JPanel();
		secondaryPanel.setBorder(new TitledBorder(null, "Secondary", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		secondaryPanel.setBackground(Color.WHITE);

		JLabel lblSecondaryContract = new JLabel("Contract ", JLabel.RIGHT);
		comboBoxSecondaryContract = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxSecondaryContract.setName("comboBoxSecondaryContract");

		// Created before the spot components, but the layout groups below put the spot section
		// above the swap section. Display order follows the groups, not the order of creation.
		JLabel lblSecondaryFxSwap = new JLabel("Fx swap ", JLabel.LEFT);

		JLabel lblSecondarySwapPortfolio = new JLabel("Portfolio ", JLabel.RIGHT);
		comboBoxSecondarySwapPortfolio = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxSecondarySwapPortfolio.setName("comboBoxSecondarySwapPortfolio");

		JLabel lblSecondarySwap = new JLabel("Swap ", JLabel.RIGHT);
		txtFldSecondaryFxSwap = new JNumericField();
		txtFldSecondaryFxSwap.setName("txtFldSecondaryFxSwap");

		JLabel lblSecondarySwapMargin = new JLabel("Margin ", JLabel.RIGHT);
		txtFldSecondaryFxSwapMargin = new JNumericField();
		txtFldSecondaryFxSwapMargin.setName("txtFldSecondaryFxSwapMargin");

		JLabel lblSecondaryFxSpot = new JLabel("Fx spot ", JLabel.LEFT);

		JLabel lblSecondarySpotPortfolio = new JLabel("Portfolio ", JLabel.RIGHT);
		comboBoxSecondarySpotPortfolio = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxSecondarySpotPortfolio.setName("comboBoxSecondarySpotPortfolio");

		JLabel lblSecondarySpot = new JLabel("Spot ", JLabel.RIGHT);
		txtFldSecondaryFxSpot = new JNumericField();
		txtFldSecondaryFxSpot.setName("txtFldSecondaryFxSpot");

		JLabel lblSecondarySpotMargin = new JLabel("Margin ", JLabel.RIGHT);
		txtFldSecondaryFxSpotMargin = new JNumericField();
		txtFldSecondaryFxSpotMargin.setName("txtFldSecondaryFxSpotMargin");
		
		// Same geometry as the primary panel: 100 px labels and 125 px controls, 225 px per row
		// inside 250 px.
		GroupLayout gl_secondaryPanel = new GroupLayout(secondaryPanel);
		gl_secondaryPanel.setHorizontalGroup(
			gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_secondaryPanel.createSequentialGroup()
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondaryContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSecondaryContract, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))))
		);
		// Same vertical arithmetic as the primary panel: 9*20 + 11 = 191 px within 225 px, with 2
		// px gaps before the two caption rows.
		gl_secondaryPanel.setVerticalGroup(
			gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_secondaryPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSecondaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSecondaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup()
						.addComponent(lblSecondarySpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup()
						.addComponent(lblSecondarySpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSecondaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup()
						.addComponent(lblSecondarySwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup()
						.addComponent(lblSecondarySwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSecondaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		secondaryPanel.setLayout(gl_secondaryPanel);

		// The top row is a 40 px indent, then the method panel (300) and the detail panel (550),
		// 890 px in all. The bottom row is 40 + 350 + 250 + 250, also 890 px, so both rows end at
		// the same right edge.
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
							.addComponent(primaryPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
							.addComponent(secondaryPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE))))
		);
		// Height is a 1 px gap, the 100 px top row, a 1 px gap, the 225 px bottom row, then a
		// final 1 px gap: 328 px in all. Within each row the panels share a top edge through
		// LEADING alignment.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(forwardPanel, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
						.addComponent(primaryPanel, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
						.addComponent(secondaryPanel, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE))
					.addGap(1))
		);
		setLayout(groupLayout);

		// Only the detail panel's contract box drives relabelling. The primary and secondary
		// contract boxes have no listener in this class.
		comboBoxContract.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				String selectedItem = (String) cb.getSelectedItem();
				// Everything before the first '/' becomes the first currency label, so an entry
				// such as "EUR/USD" gives "EUR ". An entry without '/' makes indexOf return -1,
				// and substring(0, -1) then throws StringIndexOutOfBoundsException.
				lblCur1.setText(selectedItem.substring(0, selectedItem.indexOf('/'))+" ");
				// Everything after the first '/' becomes the second currency label, so "EUR/USD"
				// gives "USD ". Until the first selection event, both labels keep their initial
				// "Currency 1" and "Currency 2" text.
				lblCur2.setText((selectedItem.substring(selectedItem.indexOf('/') + 1))+" ");
			}
		});

		// Only focus loss triggers a recalculation. Typing alone does not update the target amount
		// until the user leaves the field.
		txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		// Picking a side for the first currency forces the opposite side on the second, so one leg
		// is bought and the other sold.
		comboBoxBuySellCur1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				// Index 0 maps to 1, and any other index, including -1 when nothing is selected,
				// maps to 0. With a two-entry buy/sell list the boxes always end up opposite; with
				// a third entry, choosing it sets the other box to index 0.
				comboBoxBuySellCur2.setSelectedIndex((selectedIndex == 0 ? 1 : 0));
			}
		});

		// This is the mirror of the listener above, using the same index mapping so that a change
		// on either side keeps the pair opposite.
		comboBoxBuySellCur2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				// Index 0 on the second box selects index 1 on the first; any other index selects
				// index 0.
				comboBoxBuySellCur1.setSelectedIndex((selectedIndex == 0 ? 1 : 0));
			}
		});

		// Leaving the forward price field reruns calc, so a new rate immediately updates the
		// target amount from the current base amount.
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

	/**
	 * Computes the target currency amount as base amount times forward price. It also writes the
	 * base amount back in formatted form, so both fields show the inherited format's output
	 * afterwards.
	 */
	public void calc() {
		// A blank or whitespace-only field counts as "0". Any other text is passed to the
		// inherited getFormattedDouble without trimming, so parsing depends on how that method
		// handles surrounding spaces.
		double qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("") ? "0" : txtFldBaseCurrencyAmount.getText().toString());
		// The rate is taken from the forward price field (component name "txtFldPrice"), not from
		// txtFldStrike. A blank price counts as 0, which makes the target amount 0.
		double strike = getFormattedDouble(txtFldFwdPrice.getText().trim().equals("") ? "0" : txtFldFwdPrice.getText().toString());
		// For example, a base amount of 1000000 and a forward price of 1.25 give 1250000.0, which
		// the inherited format turns into the text of the target field.
		txtFldTargetCurrencyAmount.setText(format(qty * strike));
		// Writing the parsed base amount back replaces whatever was typed with format's rendering
		// of the same number, so the base and target fields are shown in one consistent style.
		txtFldBaseCurrencyAmount.setText(format(qty));
	}


}
