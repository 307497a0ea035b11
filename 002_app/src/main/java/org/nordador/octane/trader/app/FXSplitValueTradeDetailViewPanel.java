/*
 * Builds the Swing entry form for an FX split-value trade and keeps a few of its fields in step.
 * The constructor creates the inherited component fields and arranges them with GroupLayout into
 * five bordered sub-panels: method flags, trade detail, forward pricing, primary leg and secondary
 * leg. It then places those sub-panels in two rows on this panel. Choice lists come from
 * StaticDataHelper. Listeners are attached only after layout: choosing a contract renames the two
 * currency rows, the two buy/sell boxes are kept opposite, and leaving the base amount or forward
 * price field runs calc, which writes their product into the second currency amount.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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
 * The superclass supplies the component fields, the repository field and the getFormattedDouble
 * and format helpers used below. This class creates and arranges those components and wires a few
 * of them together.
 */
public class FXSplitValueTradeDetailViewPanel extends FXSplitValueTradeDetail {

	/**
	 * Package-private references to the five sub-panels. Each is assigned once in the constructor
	 * and stays reachable after it returns, unlike the labels and buttons, which are locals.
	 */
	JPanel methodPanel ;
	JPanel detailPanel ;
	JPanel forwardPanel ;
	JPanel primaryPanel ;
	JPanel secondaryPanel ;
	
	/**
	 * Create the panel.
	 */
	public FXSplitValueTradeDetailViewPanel(OctaneTraderRepository repository, String title) {
		
		
		// Stores the repository in the inherited field before any component is built. The
		// constructor itself makes no call on it.
		this.repository = repository ;
		
		// Read once here as the maturity spinner's start value, so the spinner opens on whatever
		// getDateOnly returned when the panel was constructed.
		Date today = DateHelper.getDateOnly() ;
		
		// Sets the string returned by getName. Nearly every input below is named the same way, so
		// any code that finds components by name depends on these exact strings.
		setName("TradeDetailPanel");
		// The white background is repeated on every sub-panel below, so the whole form shows as
		// one white surface.
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		
		// --------------------------------- method panel begin ---------------------------------
		methodPanel = new JPanel();
		// The empty title and null border, font and color make TitledBorder fall back to the
		// look-and-feel defaults, so it draws the default frame with no caption. The detail panel
		// uses the same border.
		methodPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		methodPanel.setBackground(Color.WHITE);

		// Labels are right-aligned and end in a space, so their text sits against the control that
		// follows in the same row.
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
		
		// Each row is a sequential group of label (100) + checkbox (25) + button (75), 200 pixels
		// in all, inside the 300-pixel slot this panel gets at top level. The rows share one
		// leading-aligned parallel group, so they start at the same left edge. The addGap calls
		// inside that parallel group take part only in its width and do not space rows apart.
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
							.addComponent(buttonProrata, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))))
		);
		// Four 20-pixel rows, each after a 2-pixel gap, give 4*20 + 4*2 = 88 pixels within the
		// 100-pixel height set at top level. GroupLayout needs every component in both the
		// horizontal and the vertical groups, or it throws when laying out, so a new control must
		// be added to both.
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
		// The layout was built with methodPanel as its host. GroupLayout rejects being installed
		// on a different container than the one passed to its constructor.
		methodPanel.setLayout(gl_methodPanel);
		// --------------------------------- method panel end ---------------------------------
		
		// --------------------------------- detail panel begin ---------------------------------
		detailPanel = new JPanel();
		// Same captionless default border as the method panel.
		detailPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		detailPanel.setBackground(Color.WHITE);

		JLabel lblContract = new JLabel("Contract ", SwingConstants.RIGHT);
		
		// Contract items are expected to be two codes joined by '/'. The listener added at the end
		// of the constructor splits the selection on the first '/' to relabel the currency rows.
		comboBoxContract = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");
		
		JLabel lblPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		
		// Every combo gets its own DefaultComboBoxModel, and each model tracks its own selection.
		// The portfolio boxes here and in the primary and secondary panels therefore select
		// independently, even though they fill from the same StaticDataHelper call.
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
		
		GroupLayout gl_detailPanel = new GroupLayout(detailPanel);
		// The portfolio, counterparty and contract rows are 100 + 300 = 400 pixels wide. The last
		// row packs six controls, 90 + 100 + 70 + 130 + 130 + 20 = 540, which is the widest row
		// and fits the 550-pixel slot given at top level.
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
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		));
		// This gives the same 88-pixel stack as the method panel: four 20-pixel rows after 2-pixel
		// gaps. Each axis is laid out on its own, so the vertical groups must hold the same
		// components as the horizontal rows, but GroupLayout does not check that they pair up.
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
						.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_detailPanel.createParallelGroup()
							.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		detailPanel.setLayout(gl_detailPanel);
		// --------------------------------- detail panel end ---------------------------------
				
		// --------------------------------- forward panel begin ---------------------------------
		forwardPanel = new JPanel(); // Forward panel
		// This panel is titled "Forward". It holds the two amounts, the maturity and the spot,
		// swap and forward price rows; calc reads two of these fields and writes one.
		forwardPanel.setBorder(new TitledBorder(null, "Forward", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		forwardPanel.setBackground(Color.WHITE);
		
		JLabel lblCur1 = new JLabel("Currency 1 ", SwingConstants.RIGHT);

		// Holds the first currency amount. calc reads it through getFormattedDouble and writes the
		// reformatted value back into it.
		txtFldBaseCurrencyAmount = new JNumericField();
		txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		
		comboBoxBuySellCur1 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		// Initial sides are set before the mirroring listeners exist, so these two selections do
		// not trigger each other and the boxes start on opposite values.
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
		
		// Both bounds are null, so any date is allowed. The arrows step the date by one calendar
		// month, and the editor shows and parses the value as dd/MM/yyyy.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, java.util.Calendar.MONTH));
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		
		// Text field shown in the 75-pixel column just left of the maturity spinner.
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");
		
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
		// The component names differ from the field names: "txtFldPrice" here, then
		// "txtFldPriceMargin" and "txtFldNet" below. Name-based lookups must use these strings.
		txtFldFwdPrice.setName("txtFldPrice");
		
		txtFldFwdMargin = new JNumericField();
		txtFldFwdMargin.setName("txtFldPriceMargin");
		
		txtFldFwdNet = new JNumericField();
		txtFldFwdNet.setName("txtFldNet");
		
		JLabel lblMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		
		// A single margin field that spans the width of the three price columns.
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");
		
		GroupLayout gl_forwardPanel = new GroupLayout(forwardPanel);
		// All seven rows come to 335 pixels: 110 + 75 + 150 for the amount and maturity rows, 110
		// + 3*75 for the three price rows, and 110 + 225 for the margin row. Their right edges
		// therefore line up inside the 350-pixel slot.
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
						
						)
		));
		// Seven 20-pixel rows after 1-pixel gaps give 147 pixels of the 225 allotted at top level.
		gl_forwardPanel.setVerticalGroup(
			gl_forwardPanel.createParallelGroup(Alignment.LEADING)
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
						)
					)
		);
		forwardPanel.setLayout(gl_forwardPanel);
		// --------------------------------- forward panel end ---------------------------------
		
		// --------------------------------- primary panel ---------------------------------
		primaryPanel = new JPanel(); // Primary panel
		// This is the primary leg: a contract row, then an "Fx spot" section and an "Fx swap"
		// section, each with portfolio, price and margin rows.
		primaryPanel.setBorder(new TitledBorder(null, "Primary", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		primaryPanel.setBackground(Color.WHITE);
		
		JLabel lblPrimaryContract = new JLabel("Contract ", SwingConstants.RIGHT);
		
		comboBoxPrimaryContract = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxPrimaryContract.setName("comboBoxPrimaryContract");
		
		// Left-aligned section heading. It occupies a row alone, so its horizontal and vertical
		// groups each hold just this one label.
		JLabel lblPrimaryFxSpot = new JLabel("Fx spot ", SwingConstants.LEFT);
		
		JLabel lblPrimarySpotPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		
		comboBoxPrimarySpotPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPrimarySpotPortfolio.setName("comboBoxPrimarySpotPortfolio");
		
		JLabel lblPrimarySpot = new JLabel("Spot ", SwingConstants.RIGHT);
		
		txtFldPrimaryFxSpot = new JNumericField();
		txtFldPrimaryFxSpot.setName("txtFldPrimaryFxSpot");
		
		JLabel lblPrimarySpotMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		
		txtFldPrimaryFxSpotMargin = new JNumericField();
		txtFldPrimaryFxSpotMargin.setName("txtFldPrimaryFxSpotMargin");
		
		JLabel lblPrimaryFxSwap = new JLabel("Fx swap ", SwingConstants.LEFT);

		JLabel lblPrimarySwapPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		
		comboBoxPrimarySwapPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPrimarySwapPortfolio.setName("comboBoxPrimarySwapPortfolio");
		
		JLabel lblPrimarySwap = new JLabel("Swap ", SwingConstants.RIGHT);
		
		txtFldPrimaryFxSwap = new JNumericField();
		txtFldPrimaryFxSwap.setName("txtFldPrimaryFxSwap");
		
		JLabel lblPrimarySwapMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		
		txtFldPrimaryFxSwapMargin = new JNumericField();
		txtFldPrimaryFxSwapMargin.setName("txtFldPrimaryFxSwapMargin");
		
		GroupLayout gl_primaryPanel = new GroupLayout(primaryPanel);
		
		// Every two-control row is 100 + 125 = 225 pixels, within a 250-pixel slot. The heading
		// rows hold only the 100-pixel label.
		gl_primaryPanel.setHorizontalGroup(
			gl_primaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_primaryPanel.createSequentialGroup()
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimaryContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPrimaryContract, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
							)
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							)
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
								.addComponent(lblPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
								.addComponent(lblPrimarySpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
								.addComponent(lblPrimarySpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldPrimaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
								.addComponent(lblPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
								.addComponent(lblPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
								.addComponent(lblPrimarySwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
								.addComponent(lblPrimarySwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldPrimaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						
						)
		));
		// Nine 20-pixel rows plus gaps of 1,2,1,1,1,2,1,1,1 pixels give 180 + 11 = 191 pixels of
		// the 225 allotted. The 2-pixel gaps before each heading set the sections apart.
		gl_primaryPanel.setVerticalGroup(
			gl_primaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_primaryPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrimaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPrimaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						)
					.addGap(2)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						)
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
							.addComponent(lblPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup()
							.addComponent(lblPrimarySpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup()
							.addComponent(lblPrimarySpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(2)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
							.addComponent(lblPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
							.addComponent(lblPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup()
							.addComponent(lblPrimarySwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup()
							.addComponent(lblPrimarySwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					
					)
		);
		primaryPanel.setLayout(gl_primaryPanel);
		// --------------------------------- primary panel ---------------------------------

		// --------------------------------- secondary panel ---------------------------------
		secondaryPanel = new JPanel(); // Secondary panel
		// The secondary leg has the same structure as the primary panel, with its own contract,
		// portfolio and price fields.
		secondaryPanel.setBorder(new TitledBorder(null, "Secondary", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		secondaryPanel.setBackground(Color.WHITE);
		
		JLabel lblSecondaryContract = new JLabel("Contract ", SwingConstants.RIGHT);
		
		comboBoxSecondaryContract = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxSecondaryContract.setName("comboBoxSecondaryContract");
		
		// The swap controls are created before the spot ones, but screen order comes only from the
		// group definitions below. Those place the spot section first, as in the primary panel.
		JLabel lblSecondaryFxSwap = new JLabel("Fx swap ", SwingConstants.LEFT);

		JLabel lblSecondarySwapPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		
		comboBoxSecondarySwapPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxSecondarySwapPortfolio.setName("comboBoxSecondarySwapPortfolio");
		
		JLabel lblSecondarySwap = new JLabel("Swap ", SwingConstants.RIGHT);
		
		txtFldSecondaryFxSwap = new JNumericField();
		txtFldSecondaryFxSwap.setName("txtFldSecondaryFxSwap");
		
		JLabel lblSecondarySwapMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		
		txtFldSecondaryFxSwapMargin = new JNumericField();
		txtFldSecondaryFxSwapMargin.setName("txtFldSecondaryFxSwapMargin");

		JLabel lblSecondaryFxSpot = new JLabel("Fx spot ", SwingConstants.LEFT);
		
		JLabel lblSecondarySpotPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		
		comboBoxSecondarySpotPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxSecondarySpotPortfolio.setName("comboBoxSecondarySpotPortfolio");
		
		JLabel lblSecondarySpot = new JLabel("Spot ", SwingConstants.RIGHT);
		
		txtFldSecondaryFxSpot = new JNumericField();
		txtFldSecondaryFxSpot.setName("txtFldSecondaryFxSpot");

		JLabel lblSecondarySpotMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		
		txtFldSecondaryFxSpotMargin = new JNumericField();
		txtFldSecondaryFxSpotMargin.setName("txtFldSecondaryFxSpotMargin");

		GroupLayout gl_secondaryPanel = new GroupLayout(secondaryPanel);
		// Same widths as the primary panel: 225-pixel rows in a 250-pixel slot.
		gl_secondaryPanel.setHorizontalGroup(
			gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_secondaryPanel.createSequentialGroup()
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondaryContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSecondaryContract, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
							)
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							)
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
								.addComponent(lblSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
								.addComponent(lblSecondarySpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
								.addComponent(lblSecondarySpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSecondaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
								.addComponent(lblSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
								.addComponent(lblSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
								.addComponent(lblSecondarySwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
								.addComponent(lblSecondarySwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSecondaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
								)
						
						)
		));
		// Same 191-pixel vertical stack as the primary panel, with 2-pixel gaps before the two
		// headings.
		gl_secondaryPanel.setVerticalGroup(
			gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_secondaryPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSecondaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSecondaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						)
					.addGap(2)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						)
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
							.addComponent(lblSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup()
							.addComponent(lblSecondarySpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup()
							.addComponent(lblSecondarySpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(2)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
							.addComponent(lblSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
							.addComponent(lblSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup()
							.addComponent(lblSecondarySwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup()
							.addComponent(lblSecondarySwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
					
					)
		);
		secondaryPanel.setLayout(gl_secondaryPanel);
		// --------------------------------- secondary panel end ---------------------------------

		GroupLayout groupLayout = new GroupLayout(this);
		// Both top-level rows start after a 40-pixel indent and total 890 pixels: 40 + 300 + 550
		// above and 40 + 350 + 250 + 250 below. The two rows therefore end at the same x.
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
							.addComponent(primaryPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
							.addComponent(secondaryPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
							)
							)
		));
		// The vertical stack is a 1-pixel gap, the 100-pixel top row, a 1-pixel gap, the 225-pixel
		// bottom row and a final 1-pixel gap, 328 pixels in all. Sub-panel heights are fixed at
		// these values, so adding rows to a sub-panel means raising its height here too.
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
						.addComponent(secondaryPanel, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
						)
					.addGap(1)
						)
		);
		// Listeners are attached only after this point, so the setup calls above, such as the
		// initial buy/sell selections, run without triggering any of them.
		setLayout(groupLayout);
		
		// Splits the selected contract at its first '/' and uses each side as a currency row
		// label: "EUR/USD" gives "EUR " and "USD ". This relies on a selection being present and
		// on it containing '/'. Until a selection action fires, the labels keep their initial
		// "Currency 1 " and "Currency 2 " text.
		comboBoxContract.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				String selectedItem = (String)cb.getSelectedItem();
				// lblCur1 and lblCur2 are constructor locals captured by this anonymous class, so
				// they must stay effectively final.
				lblCur1.setText(selectedItem.substring(0,selectedItem.indexOf('/')) + " ");
				lblCur2.setText(selectedItem.substring(selectedItem.indexOf('/')+1) + " ");
			}						
		});

		// Recalculates when the base amount loses focus, not on each keystroke. The second amount
		// therefore changes only after the user leaves the field.
		txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				calc() ;
			}
			@Override
			public void focusGained(FocusEvent e) {}
		});
		
		// Sets the other box to the opposite index: index 0 here selects index 1 there, and any
		// other index selects 0. The listener on the second box does the same in reverse, so a
		// change on either side flips its partner.
		comboBoxBuySellCur1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				comboBoxBuySellCur2.setSelectedIndex((selectedIndex == 0) ? 1 : 0);
			}						
		});

		// Mirror of the listener above, run when the second currency's side changes.
		comboBoxBuySellCur2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				comboBoxBuySellCur1.setSelectedIndex((selectedIndex == 0) ? 1 : 0);
			}						
		});
		
		// Leaving the forward price field also runs calc, because the second amount depends on
		// both the base amount and this price.
		txtFldFwdPrice.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				calc() ;
			}
			@Override
			public void focusGained(FocusEvent e) {}
		});
	}
	
	/**
	 * Computes the second currency amount as base amount times forward price; the multiplier is
	 * the forward price field, not txtFldStrike. A blank field counts as 0, so an empty price
	 * yields format(0.0). For example, 1000000 and 1.25 put format(1250000.0) in the target field.
	 * Spot, swap and margin fields take no part.
	 */
	public void calc() {
		// Whitespace-only text counts as blank and becomes "0". Any other text goes to
		// getFormattedDouble exactly as typed, so how separators or spaces are parsed is decided
		// there.
		double qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("") ? "0" : txtFldBaseCurrencyAmount.getText().toString()) ;
		double strike = getFormattedDouble(txtFldFwdPrice.getText().trim().equals("") ? "0" : txtFldFwdPrice.getText().toString()) ;

		// Both writes use the already-parsed qty. The target is written first, but reformatting
		// the base field afterwards does not feed back into this result.
		txtFldTargetCurrencyAmount.setText(format(qty*strike)) ;
		
		// Rewrites the user's entry in the inherited format, so the base field shows the same
		// formatting as the computed target amount.
		txtFldBaseCurrencyAmount.setText(format(qty));
	}
	
}
