/*
 * Builds the bond trade detail form: labelled combo boxes, numeric text fields and a payment-date
 * spinner. A GroupLayout arranges them into ten rows of fixed-size label and control pairs, four
 * of which hold a second pair to the right. Combo box lists are taken from StaticDataHelper once,
 * at construction. When the constructor receives a trade, setPanelFromTrade copies its values into
 * the controls after they are built. The controls are protected fields that BondsInsertScreen
 * reads directly when it turns the form back into a BondsTrade, so their names and types are
 * shared with that class.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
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

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.messages.repository.BondsTrade;

public class BondsTradeDetailPanel extends TradeDetailPanel {

	/**
	 * Numeric inputs are created as JNumericField but held as JTextField. BondsInsertScreen reads
	 * their getText, skips blank ones and parses the rest as BigDecimal.
	 */
	protected JTextField txtFldQty;
	/**
	 * Despite its prefix this is a JSpinner over a SpinnerDateModel. Its getValue is a
	 * java.util.Date, which BondsInsertScreen turns into a LocalDate.
	 */
	protected JSpinner txtFldPaymentDate;
	/**
	 * Shown under the label "Clean price". It is prefilled from getCleanPrice and read back by the
	 * insert screen into setClearingPrice.
	 */
	protected JTextField txtFldClearingPrice;
	protected JTextField txtFldYield;
	protected JTextField txtFldSalePrice;
	protected JTextField txtFldTotalAmount;
	protected JTextField txtFldDirtyPrice;

	/**
	 * Each combo box is backed by a DefaultComboBoxModel built from a StaticDataHelper list. That
	 * model selects the first entry of a non-empty list and leaves no selection for an empty one.
	 * BondsInsertScreen calls toString on the selection.
	 */
	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	protected JComboBox comboBoxBond;
	protected JComboBox comboBoxSettlement;
	/**
	 * Entries come from getBuyFromSellTo. The insert screen maps the text "Sell to" to SELLTO and
	 * everything else to BUYFROM, and the prefill sets it from BuySell.label().
	 */
	protected JComboBox comboBoxBuySell;
	protected JComboBox comboBoxPymtCond;
	protected JComboBox comboBoxCurr;
	/**
	 * Sales margin input, declared apart from the other numeric fields but built and read the same
	 * way.
	 */
	protected JTextField txtFldMargin;

	public BondsTradeDetailPanel(BondsTrade trade) {
		// Starting value of the payment-date spinner, fetched once per panel.
		Date today = DateHelper.getDateOnly();

		// Each input also gets a fixed component name equal to its field name, which
		// Component.getName returns.
		this.setName("TradeDetailPanel");
		this.setBackground(Color.WHITE);
		this.setForeground(Color.BLACK);

		JLabel lblPortfolio = new JLabel("Portfolio");
		comboBoxPortfolio = new JComboBox();
		comboBoxPortfolio.setName("comboBoxPortfolio");
		comboBoxPortfolio.setModel(new DefaultComboBoxModel(StaticDataHelper
				.getPortfolio()));

		// Creation order here does not affect placement; only the layout groups below decide where
		// each control appears.
		comboBoxBuySell = new JComboBox();
		comboBoxBuySell.setName("comboBoxBuySell");
		comboBoxBuySell
				.setModel(new DefaultComboBoxModel(StaticDataHelper
						.getBuyFromSellTo()));
		JCheckBox chckbxInternal = new JCheckBox("   Internal");

		JLabel lblCounterparty = new JLabel("Counterparty");

		JLabel lblBond = new JLabel("Bond");

		JLabel lblQuantitynominal = new JLabel("Quantity/Nominal");

		JLabel lblSettlement = new JLabel("Settlement");

		JLabel lblPaymentDate = new JLabel("Payment date");

		JLabel lblClearingPrice = new JLabel("Clean price");

		JLabel lblMargin = new JLabel("Sales margin");

		JLabel lblYield = new JLabel("Yield");

		JLabel lblCurrency = new JLabel("Currency");

		comboBoxCounterparty = new JComboBox();
		comboBoxCounterparty.setName("comboBoxCounterparty");
		comboBoxCounterparty.setModel(new DefaultComboBoxModel(StaticDataHelper
				.getCounterParty()));

		comboBoxBond = new JComboBox();
		comboBoxBond.setName("comboBoxBond");
		comboBoxBond.setModel(new DefaultComboBoxModel(StaticDataHelper
				.getBonds()));

		comboBoxSettlement = new JComboBox();
		comboBoxSettlement.setName("comboBoxSettlement");
		comboBoxSettlement.setModel(new DefaultComboBoxModel(StaticDataHelper
				.getSettlement()));

		// Because the field type is JTextField, only JTextField methods are reachable through it
		// without a cast.
		txtFldQty = new JNumericField();
		txtFldQty.setName("txtFldQty");

		// Null start and end values leave the date unbounded. Calendar.MONTH is the model's
		// calendar field for stepping, and the spinner starts at the value fetched above.
		txtFldPaymentDate = new JSpinner(new SpinnerDateModel(today, null, null
				, Calendar.MONTH));
		// The editor shows and parses dates as two-digit day, two-digit month and four-digit year,
		// separated by slashes.
		txtFldPaymentDate.setEditor(new JSpinner.DateEditor(
				txtFldPaymentDate, "dd/MM/yyyy"));
		txtFldPaymentDate.setName("txtFldPaymentDate");

		txtFldClearingPrice = new JNumericField();
		txtFldClearingPrice.setName("txtFldClearingPrice");

		txtFldYield = new JNumericField();
		txtFldYield.setName("txtFldYield");

		JLabel lblSalePrice = new JLabel("Sales price");

		txtFldSalePrice = new JNumericField();
		txtFldSalePrice.setName("txtFldSalePrice");

		comboBoxCurr = new JComboBox();
		comboBoxCurr.setName("comboBoxCurr");
		comboBoxCurr.setModel(new DefaultComboBoxModel(StaticDataHelper
				.getCurrency()));

		JLabel lblTotalAmount = new JLabel("Total amount");

		txtFldTotalAmount = new JNumericField();
		txtFldTotalAmount.setName("txtFldTotalAmount");

		JLabel lblDirtyPrice = new JLabel("Dirty price");

		txtFldDirtyPrice = new JNumericField();
		txtFldDirtyPrice.setName("txtFldDirtyPrice");

		JLabel lblPaymentConditions = new JLabel("Payment conditions");

		comboBoxPymtCond = new JComboBox();
		comboBoxPymtCond.setName("comboBoxPymtCond");
		comboBoxPymtCond
				.setModel(new DefaultComboBoxModel(StaticDataHelper
						.getPaymentConditions()));
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");

		// The layout is created with this panel as its host. GroupLayout adds each component to
		// the panel when the component first appears in a group, so there are no add calls. Every
		// component must appear in both the horizontal and the vertical groups, or GroupLayout
		// throws IllegalStateException when laying out.
		GroupLayout groupLayout = new GroupLayout(this);
		// Horizontally, after a 10-pixel margin, each row is a sequential group, and all rows
		// share one LEADING parallel group and so one left edge. PREFERRED_SIZE as minimum and
		// maximum pins each width: first-column labels 130, second-column labels 150, controls
		// 200. The second column lines up only by arithmetic, 130 + 9 + 200 + 25 = 364 past the
		// margin, so changing a gap shifts only that row. The payment-conditions row uses a
		// 10-pixel gap before its box where other rows use 9, putting that box one pixel further
		// right.
		groupLayout
				.setHorizontalGroup(groupLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								groupLayout
										.createSequentialGroup()
										.addGap(10)

										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblPortfolio,
																				GroupLayout.PREFERRED_SIZE,
																				130,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				comboBoxPortfolio,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(25)
																		.addComponent(
																				comboBoxBuySell,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(60)
																		.addComponent(
																				chckbxInternal,
																				GroupLayout.PREFERRED_SIZE,
																				130,
																				GroupLayout.PREFERRED_SIZE)

														)
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblCounterparty,
																				GroupLayout.PREFERRED_SIZE,
																				130,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				comboBoxCounterparty,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)
														)
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblBond,
																				GroupLayout.PREFERRED_SIZE,
																				130,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				comboBoxBond,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)
														)
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblQuantitynominal,
																				GroupLayout.PREFERRED_SIZE,
																				130,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				txtFldQty,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)
														)
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblSettlement,
																				GroupLayout.PREFERRED_SIZE,
																				130,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				comboBoxSettlement,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)

																		.addGap(25)
																		.addComponent(
																				lblPaymentConditions,
																				GroupLayout.PREFERRED_SIZE,
																				150,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(10)
																		.addComponent(
																				comboBoxPymtCond,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)
														)
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblPaymentDate,
																				GroupLayout.PREFERRED_SIZE,
																				130,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				txtFldPaymentDate,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)
														)
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblClearingPrice,
																				GroupLayout.PREFERRED_SIZE,
																				130,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				txtFldClearingPrice,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)

																		.addGap(25)
																		.addComponent(
																				lblDirtyPrice,
																				GroupLayout.PREFERRED_SIZE,
																				150,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				txtFldDirtyPrice,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)
														)
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblYield,
																				GroupLayout.PREFERRED_SIZE,
																				130,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				txtFldYield,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)
														)
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblMargin,
																				GroupLayout.PREFERRED_SIZE,
																				130,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				txtFldMargin,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)

																		.addGap(25)
																		.addComponent(
																				lblSalePrice,
																				GroupLayout.PREFERRED_SIZE,
																				150,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				txtFldSalePrice,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)
														)
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblCurrency,
																				GroupLayout.PREFERRED_SIZE,
																				130,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				comboBoxCurr,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)

																		.addGap(25)
																		.addComponent(
																				lblTotalAmount,
																				GroupLayout.PREFERRED_SIZE,
																				150,
																				GroupLayout.PREFERRED_SIZE)
																		.addGap(9)
																		.addComponent(
																				txtFldTotalAmount,
																				GroupLayout.PREFERRED_SIZE,
																				200,
																				GroupLayout.PREFERRED_SIZE)
														)

										)));
		// Vertically, the ten rows are parallel groups whose components are pinned to 20 pixels
		// high, separated and framed by 7-pixel gaps. That gives a preferred height of 7 + 10 × 20
		// + 9 × 7 + 7 = 277. Rows must match the horizontal rows one for one. The first row nests
		// its four components in an extra default parallel group, which places them the same way
		// as the other rows.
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
														.addGroup(
																groupLayout
																		.createParallelGroup()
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
																				comboBoxBuySell,
																				GroupLayout.PREFERRED_SIZE,
																				20,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				chckbxInternal,
																				GroupLayout.PREFERRED_SIZE,
																				20,
																				GroupLayout.PREFERRED_SIZE)

														)
										)
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblCounterparty,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxCounterparty,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
										)
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblBond,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxBond,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
										)
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblQuantitynominal,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldQty,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)

										)
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblSettlement,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxSettlement,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																lblPaymentConditions,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxPymtCond,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
										)
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblPaymentDate,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldPaymentDate,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
										)
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblClearingPrice,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldClearingPrice,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																lblDirtyPrice,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldDirtyPrice,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
										)
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblYield,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldYield,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
										)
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
																lblSalePrice,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldSalePrice,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
										)
										.addGap(7)
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblCurrency,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																comboBoxCurr,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																lblTotalAmount,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtFldTotalAmount,
																GroupLayout.PREFERRED_SIZE,
																20,
																GroupLayout.PREFERRED_SIZE)

										).addGap(7)

						));

		// The prefill runs only after every control exists, because setPanelFromTrade writes into
		// them. With a null trade, the combos keep their first entries and the spinner keeps the
		// starting date.
		if (trade != null) {
			setPanelFromTrade(trade);
		}
		
		// Installed last, the layout reports a preferred size set by its widest and tallest
		// extents. The first row's width is 10 + 130 + 9 + 200 + 25 + 200 + 60 + 130 = 764, and
		// the height is 277.
		this.setLayout(groupLayout);
	}

	/**
	 * Copies a trade into the controls through TradeInsertScreen's static setters. Numeric and
	 * date values are passed only when non-null, so a missing value leaves the control as it is.
	 * Portfolio, counterparty, bond, settlement, currency and payment condition strings are passed
	 * as they are, including null.
	 */
	private void setPanelFromTrade(BondsTrade trade) {
		TradeInsertScreen.setComboString(comboBoxPortfolio, trade.getPortfolio());
		TradeInsertScreen.setComboString(comboBoxCounterparty, trade.getCounterParty());
		TradeInsertScreen.setComboString(comboBoxBond, trade.getBond());
		// The text is BigDecimal.toString, which keeps the scale, so a quantity of 100.50 appears
		// as "100.50", not "100.5".
		if (trade.getQuantity() != null) {
			TradeInsertScreen.setString(txtFldQty, trade.getQuantity().toString());
		}
		TradeInsertScreen.setComboString(comboBoxSettlement, trade.getSettlement());
		if (trade.getPaymnetDate() != null) {
			// LocalDate.toDate gives a Date at the start of that day in the default time zone,
			// which the spinner then shows in its day/month/year format.
			TradeInsertScreen.setSpinner(txtFldPaymentDate, trade.getPaymnetDate().toDate());
		}
		if (trade.getCleanPrice() != null) {
			TradeInsertScreen.setString(txtFldClearingPrice, trade.getCleanPrice().toString());
		}
		if (trade.getYield() != null) {
			TradeInsertScreen.setString(txtFldYield, trade.getYield().toString());
		}
		if (trade.getMargin() != null) {
			TradeInsertScreen.setString(txtFldMargin, trade.getMargin().toString());
		}
		TradeInsertScreen.setComboString(comboBoxCurr, trade.getCurrency());
		// The null check is needed because label() is called on the value; the buy/sell list is
		// then set from that label text.
		if (trade.getBuySell() != null) {
			TradeInsertScreen.setComboString(comboBoxBuySell, trade.getBuySell().label());
		}
		TradeInsertScreen.setComboString(comboBoxPymtCond, trade.getPaymentCondition());
		// Dirty price, sale price and total amount are prefilled the same way. The insert screen
		// writes each back only when its text is not blank.
		if (trade.getDirtyPrice() != null) {
			TradeInsertScreen.setString(txtFldDirtyPrice, trade.getDirtyPrice().toString());
		}
		if (trade.getSalePrice() != null) {
			TradeInsertScreen.setString(txtFldSalePrice, trade.getSalePrice().toString());
		}
		if (trade.getTotalAmount() != null) {
			TradeInsertScreen.setString(txtFldTotalAmount, trade.getTotalAmount().toString());
		}
	}
	
}
