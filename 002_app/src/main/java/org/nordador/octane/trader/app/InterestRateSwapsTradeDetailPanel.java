/*
 * Builds a Swing form for entering or editing an interest rate swap trade and copies values
 * between that form and an InterestRateSwapsTrade. The constructor creates every input, fills most
 * drop-downs from StaticDataHelper and the rate curve list from market data read through the
 * repository, and seeds all date spinners with today's date. It then lays out three header rows
 * above two tabbed panes. If a trade is passed in, setPanelFromTrade loads it before the layout is
 * attached. Later, updateTradeFromPanel writes the current component values back onto a trade
 * object. The component fields are created once in the constructor and then shared by both copy
 * methods.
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
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.MarketDataHelper;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwapsTrade;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.joda.time.LocalDate;

/**
 * Layout is built with GroupLayout. Every component appears in both the horizontal and the
 * vertical group of its container, which GroupLayout needs in order to place it. When adding a
 * field, add it to both groups.
 */
public class InterestRateSwapsTradeDetailPanel extends TradeDetailPanel {

	// New components on top of Base Trade Fields
	protected JSpinner textFieldPaymentDate;
	/**
	 * Like the other combo fields, it is loaded from a helper array in the constructor and read
	 * and written through TradeInsertScreen.getComboString and setComboString.
	 */
	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	protected JComboBox comboBoxGenerator;
	protected JComboBox comboBoxSettlement;
	/**
	 * On save, only the entry "Sell to" (case ignored) becomes BuySell.SELLTO; any other selection
	 * becomes BUYFROM.
	 */
	protected JComboBox comboBoxBuySell;
	protected JComboBox comboBoxPymtCond;
	protected JComboBox comboBoxSettlementCurrency;

	// Additional Fields
	protected JSpinner textFieldStartDate;
	/**
	 * The spinner's value is a java.util.Date. It is converted to and from Joda LocalDate when the
	 * panel is loaded from a trade or written back to one.
	 */
	protected JSpinner textFieldMaturityDate;
	/**
	 * Free text kept next to the start date spinner. It is copied to and from the trade as is and
	 * is not derived from the spinner's date.
	 */
	protected JTextField textFieldStartDateDesc;
	protected JTextField textFieldMaturityDesc;
	/**
	 * Declared as JTextField but built as a JNumericField. Its text is read back through
	 * TradeInsertScreen.getBigDecimal.
	 */
	protected JTextField textFieldNominal;
	protected JComboBox comboBoxNominalCurrency;
	/**
	 * This is the only drop-down filled from market data through the repository; the others come
	 * from StaticDataHelper.
	 */
	protected JComboBox comboBoxRateCurve;

	// Charateristic fields
	protected JCheckBox checkBoxAmortized;
	/**
	 * Each characteristic check box maps one-to-one onto a boolean flag of the trade in both copy
	 * methods.
	 */
	protected JCheckBox checkBoxExotic;
	protected JCheckBox checkBoxFlex;
	protected JCheckBox checkBoxAdditionalflows;
	protected JCheckBox checkBoxCompute;
	protected JCheckBox checkBoxDisableCnvAdj;
	
	// Evaluation Conditions;
	protected JSpinner textFieldEvaluationDate;
	
	// Flex fields
	protected JComboBox comboBoxCalendar;
	
	// OctaneTraderRepository for retrieving Market data
	private OctaneTraderRepository repository;

	/**
	 * Create the panel.
	 */
	public InterestRateSwapsTradeDetailPanel(OctaneTraderRepository repository, InterestRateSwapsTrade trade) {
		// The repository must be stored first, because getRateCurves reads it later in this
		// constructor when the rate curve combo is built.
		this.repository = repository;
		// The same date seeds the model of all four date spinners. A new trade therefore shows
		// today for payment, start, maturity and evaluation dates.
		Date today = DateHelper.getDateOnly();
		
		// The names given with setName here and on each input let a component be identified
		// through getName. Anything that looks components up by name depends on these strings
		// staying as they are.
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		JLabel lblPortfolio = new JLabel("Portfolio");

		comboBoxPortfolio = new JComboBox();
		comboBoxPortfolio.setName("comboBoxPortfolio");
		// A DefaultComboBoxModel built from a non-empty array selects its first item. A new trade
		// therefore opens with the first portfolio chosen, and the other drop-downs behave the
		// same way.
		comboBoxPortfolio.setModel(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));

		comboBoxBuySell = new JComboBox();
		comboBoxBuySell.setName("comboBoxBuySell");
		comboBoxBuySell.setModel(new DefaultComboBoxModel(StaticDataHelper.getBuyFromSellTo()));

		// Kept only as a local variable. Its state is not filled by setPanelFromTrade and not read
		// by updateTradeFromPanel.
		JCheckBox chckbxInternal = new JCheckBox("Internal");

		JLabel lblCounterparty = new JLabel("Counterparty");

		comboBoxCounterparty = new JComboBox();
		comboBoxCounterparty.setName("comboBoxCounterparty");
		comboBoxCounterparty.setModel(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		
		JLabel lblCalendar = new JLabel("FlexCalendar");

		// Passing the model to the constructor has the same effect as the setModel call used for
		// the header combos.
		comboBoxCalendar = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");
		

		// Left-hand tabbed pane; it holds just the financial definition tab.
		JTabbedPane tabbedPaneFinDef = new JTabbedPane(JTabbedPane.TOP);
		
		JPanel panelFinDef = new JPanel();
		tabbedPaneFinDef.addTab("Financial definition", null, panelFinDef, null);
		
		JLabel lblGenerator = new JLabel("Generator");
		
		comboBoxGenerator = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getGenerator()));
		comboBoxGenerator.setName("comboBoxGenerator");
		
		JLabel lblStartdate = new JLabel("Start date");
		
		textFieldStartDateDesc = new JTextField();
		textFieldStartDateDesc.setName("textFieldStartDateDesc");
		textFieldStartDateDesc.setColumns(10);
		
		
		// The two nulls leave the date unbounded in both directions, and Calendar.MONTH is the
		// model's step field. When a month is added through Calendar, the day is clamped, so a
		// 31st of January steps to the last day of February.
		textFieldStartDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldStartDate.setEditor(new JSpinner.DateEditor(textFieldStartDate, "dd/MM/yyyy"));
		textFieldStartDate.setName("textFieldStartDate");
				
		JLabel lblMaturity = new JLabel("Maturity");
		
		textFieldMaturityDesc = new JTextField();
		textFieldMaturityDesc.setName("textFieldMaturityDesc");
		textFieldMaturityDesc.setColumns(10);
		
		// Same unbounded model and dd/MM/yyyy editor as the start date, so both dates start at
		// today.
		textFieldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldMaturityDate.setEditor(new JSpinner.DateEditor(textFieldMaturityDate, "dd/MM/yyyy"));
		textFieldMaturityDate.setName("textFieldMaturityDate");
		
		JLabel lblNominal = new JLabel("Nominal");
		
		// JNumericField is used where a JTextField is expected, so it can be stored in the
		// JTextField field and laid out like any other text field.
		textFieldNominal = new JNumericField();
		textFieldNominal.setName("textFieldNominal");
		
		
		comboBoxNominalCurrency = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
		comboBoxNominalCurrency.setName("comboBoxNominalCurrency");

		JLabel lblRateCurve = new JLabel("Rate curve");

		// This call reaches MarketDataHelper through the repository field. It only works because
		// that field was set at the top of the constructor.
		comboBoxRateCurve = new JComboBox(new DefaultComboBoxModel(getRateCurves()));
		comboBoxRateCurve.setName("comboBoxRateCurve");

		JLabel lblSettlement = new JLabel("Settlement");
		
		comboBoxSettlement = new JComboBox();
		comboBoxSettlement.setName("comboBoxSettlement");
		comboBoxSettlement.setModel(new DefaultComboBoxModel(StaticDataHelper.getSettlement()));
		
		comboBoxSettlementCurrency = new JComboBox();
		comboBoxSettlementCurrency.setName("comboBoxSettlementCurrency");
		comboBoxSettlementCurrency.setModel(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
		
		JLabel lblPaymentDate = new JLabel("Payment date");
		
		// The payment date uses the same spinner setup as the start date but is given a wider slot
		// (180) in the layout.
		textFieldPaymentDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldPaymentDate.setEditor(new JSpinner.DateEditor(textFieldPaymentDate, "dd/MM/yyyy"));
		textFieldPaymentDate.setName("textFieldPaymentDate");
		
		JLabel lblPaymentConditions = new JLabel("Payment conditions");
		
		comboBoxPymtCond = new JComboBox();
		comboBoxPymtCond.setName("comboBoxPymtCond");
		comboBoxPymtCond.setModel(new DefaultComboBoxModel(StaticDataHelper.getPaymentConditions()));
		// Horizontally, each row is a sequence starting with a 150-wide label. The fields after it
		// add up to 180: one 180 box, two 90 boxes, or 180 plus a 5 gap plus a 70 currency box.
		// The widest row, nominal, takes 15 + 150 + 180 + 5 + 70 = 420, which fits inside the 430
		// given to the tab pane.
		GroupLayout gl_panelFinDef = new GroupLayout(panelFinDef);
		gl_panelFinDef.setHorizontalGroup(
			gl_panelFinDef.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelFinDef.createSequentialGroup()
					.addGap(15)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblGenerator, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblStartdate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldStartDateDesc, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldStartDate, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblMaturity, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldMaturityDesc, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldMaturityDate, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblNominal, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldNominal, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
							.addGap(5)
							.addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblSettlement, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSettlement, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
							.addGap(5)
							.addComponent(comboBoxSettlementCurrency, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblPaymentDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldPaymentDate, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblPaymentConditions, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPymtCond, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))))
		);
		// Vertically, each row is a parallel group with 20-high fields, preceded by a 7 gap. Eight
		// rows use 8 × (7 + 20) = 216, below the 250 height given to the tab pane. A label taller
		// than 20 would make its row taller.
		gl_panelFinDef.setVerticalGroup(
			gl_panelFinDef.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelFinDef.createSequentialGroup()
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblGenerator)
						.addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblStartdate)
						.addComponent(textFieldStartDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblMaturity)
						.addComponent(textFieldMaturityDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblNominal)
						.addComponent(textFieldNominal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSettlement)
						.addComponent(comboBoxSettlement, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSettlementCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPaymentDate)
						.addComponent(textFieldPaymentDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPaymentConditions)
						.addComponent(comboBoxPymtCond, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblRateCurve)
						.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		// The layout only takes effect once it is set on the panel that was passed to the
		// GroupLayout constructor.
		panelFinDef.setLayout(gl_panelFinDef);

		// Right-hand tabbed pane with three tabs: Characteristics, Evaluation conditions and Deal
		// entry.
		JTabbedPane tabbedPaneLegChars = new JTabbedPane(JTabbedPane.TOP);
		
		JPanel panelChars = new JPanel();
		tabbedPaneLegChars.addTab("Characteristics", null, panelChars, null);
		
		checkBoxAmortized = new JCheckBox("Amortized");
		checkBoxAmortized.setName("checkBoxAmortized");
		
		checkBoxExotic = new JCheckBox("Exotic");
		checkBoxExotic.setName("checkBoxExotic");
		
		checkBoxFlex = new JCheckBox("Flex");
		checkBoxFlex.setName("checkBoxFlex");
		
		checkBoxAdditionalflows = new JCheckBox("Additional flows");
		checkBoxAdditionalflows.setName("checkBoxAdditionalflows");
		
		checkBoxCompute = new JCheckBox("Compute");
		checkBoxCompute.setName("checkBoxCompute");
		
		checkBoxDisableCnvAdj = new JCheckBox("Disable Cnv adj");
		checkBoxDisableCnvAdj.setName("checkBoxDisableCnvAdj");
		GroupLayout gl_panelChars = new GroupLayout(panelChars);
		// A size of -1 is GroupLayout.DEFAULT_SIZE. Pinned between two PREFERRED_SIZE bounds, each
		// check box keeps the width its label text needs, starting 30 in from the left.
		gl_panelChars.setHorizontalGroup(
			gl_panelChars.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelChars.createSequentialGroup()
					.addGap(30)
					.addGroup(gl_panelChars.createParallelGroup(Alignment.LEADING)
						.addComponent(checkBoxAmortized, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxExotic, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxFlex, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxAdditionalflows, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxCompute, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxDisableCnvAdj, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					)
		);
		// Check boxes are stacked one per row, each 20 high after an 11 gap, for 6 × 31 = 186 in
		// total.
		gl_panelChars.setVerticalGroup(
			gl_panelChars.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelChars.createSequentialGroup()
					.addGap(11)
					.addComponent(checkBoxAmortized, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(11)
					.addComponent(checkBoxExotic, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(11)
					.addComponent(checkBoxFlex, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(11)
					.addComponent(checkBoxAdditionalflows, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(11)
					.addComponent(checkBoxCompute, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(11)
					.addComponent(checkBoxDisableCnvAdj, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
		);
		panelChars.setLayout(gl_panelChars);
		
		JPanel panelEvalCond = new JPanel();
		tabbedPaneLegChars.addTab("Evaluation conditions", null, panelEvalCond, null);
		
		JLabel lblEvaluationDate = new JLabel("Evaluation Date");
		
		// The evaluation date spinner uses the same unbounded, month-stepping model seeded with
		// today.
		textFieldEvaluationDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldEvaluationDate.setEditor(new JSpinner.DateEditor(textFieldEvaluationDate, "dd/MM/yyyy"));
		textFieldEvaluationDate.setName("textFieldEvaluationDate");

		GroupLayout gl_panelEvalCond = new GroupLayout(panelEvalCond);
		// The label and spinner both use their preferred widths, separated by a 10 gap after a 30
		// indent.
		gl_panelEvalCond.setHorizontalGroup(
			gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelEvalCond.createSequentialGroup()
					.addGap(30)
					.addComponent(lblEvaluationDate, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
					.addGap(10)
					.addComponent(textFieldEvaluationDate, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
		);
		gl_panelEvalCond.setVerticalGroup(
			gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelEvalCond.createSequentialGroup()
					.addGap(14)
					.addGroup(gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
						.addComponent(lblEvaluationDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldEvaluationDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		panelEvalCond.setLayout(gl_panelEvalCond);
		
		// The Deal entry tab holds a panel with no components or layout of its own.
		JPanel panelDealEntry = new JPanel();
		tabbedPaneLegChars.addTab("Deal entry", null, panelDealEntry, null);

		// The outer layout is for this panel. The three header rows start 20 in, with a 100-wide
		// label, a 5 gap and a 200-wide combo. The bottom row puts the 430-wide financial pane and
		// the 400-wide characteristics pane side by side with a 30 gap.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(20)
					.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
					.addGap(20)
					.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
					.addGap(40)
					.addComponent(chckbxInternal, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(20)
					.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(20)
					.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(tabbedPaneFinDef, GroupLayout.PREFERRED_SIZE, 430, GroupLayout.PREFERRED_SIZE)
					.addGap(30)
					.addComponent(tabbedPaneLegChars, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE))
		);
		// Header rows are 20 high with 7 gaps. The financial pane is fixed at 250 high, while the
		// right-hand pane takes its default height.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(chckbxInternal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(tabbedPaneFinDef, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
						.addComponent(tabbedPaneLegChars, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
		);
		
		// With a null trade, every field keeps its default: today for the dates and the first item
		// for each populated combo. Loading only sets component values, so it can run before the
		// layout is attached.
		if( trade != null )
			setPanelFromTrade(trade);
		setLayout(groupLayout);
	}

	/**
	 * Returns whatever rate curve names MarketDataHelper produces from the repository. These
	 * become the items of the rate curve combo.
	 */
	private String[] getRateCurves() {
		return MarketDataHelper.getRateCurves(repository);
	}

	/**
	 * Copies each trade value into its component. A null date is skipped, so that spinner keeps
	 * its default of today rather than being cleared. Only updateTradeFromPanel reverses this
	 * mapping, so a new trade field needs handling in both methods.
	 */
	private void setPanelFromTrade(InterestRateSwapsTrade trade) {
		TradeInsertScreen.setComboString(comboBoxPortfolio, trade.getPortfolio());
		TradeInsertScreen.setComboString(comboBoxCounterparty, trade.getCounterParty());
		TradeInsertScreen.setComboString(comboBoxGenerator, trade.getGenerator());
		// A null direction is passed on as a null label instead of dereferencing the enum. When
		// saving, only an entry equal to "Sell to" maps back to SELLTO, so the displayed label
		// decides whether the direction survives a load and save.
		String buysell = (trade.getBuySell() != null) ? trade.getBuySell().label() : null;
		TradeInsertScreen.setComboString(comboBoxBuySell, buysell);
		// The nominal goes in as text. On save it is parsed again through getBigDecimal and stored
		// as that number's string form.
		TradeInsertScreen.setString(textFieldNominal, trade.getNominal());
		TradeInsertScreen.setComboString(comboBoxNominalCurrency, trade.getNominalCurrency());
		TradeInsertScreen.setComboString(comboBoxSettlement, trade.getSettlement());
		// Joda's LocalDate.toDate gives midnight of that day in the default time zone, which is
		// what the spinner's date model expects.
		if(trade.getPaymnetDate() != null)
			textFieldPaymentDate.setValue(trade.getPaymnetDate().toDate());
		TradeInsertScreen.setComboString(comboBoxSettlementCurrency, trade.getSettlementCurrency());
		TradeInsertScreen.setComboString(comboBoxPymtCond, trade.getPaymentCondition());
		if(trade.getStartDate() != null)
			textFieldStartDate.setValue(trade.getStartDate().toDate());
		if(trade.getMaturityDate() != null)
			textFieldMaturityDate.setValue(trade.getMaturityDate().toDate());
		textFieldStartDateDesc.setText(trade.getStartDateDesc());
		textFieldMaturityDesc.setText(trade.getMaturityDesc());
		TradeInsertScreen.setComboString(comboBoxCalendar, trade.getCalendar());
		checkBoxAmortized.setSelected(trade.isAmortized());
		checkBoxExotic.setSelected(trade.isExotic());
		checkBoxFlex.setSelected(trade.isFlex());
		checkBoxAdditionalflows.setSelected(trade.isAdditionalflows());
		checkBoxCompute.setSelected(trade.isCompute());
		checkBoxDisableCnvAdj.setSelected(trade.isDisableCnvAdj());
		if(trade.getEvaluationDate() != null)
			textFieldEvaluationDate.setValue(trade.getEvaluationDate().toDate());
		TradeInsertScreen.setComboString(comboBoxRateCurve, trade.getRateCurve());
	}

	/**
	 * Mutates the given trade in place and does nothing for null. Every field listed here is
	 * overwritten from the panel, so editing a trade means calling this on the object to be saved.
	 * Dates are always set, because each spinner model holds a non-null Date. A trade whose dates
	 * were null when loaded therefore gets today's date, or whatever the user picked.
	 */
	public void updateTradeFromPanel(InterestRateSwapsTrade trade) {
		if(trade == null)
			return;
		
		trade.setPortfolio(TradeInsertScreen.getComboString(comboBoxPortfolio));
		trade.setCounterParty(TradeInsertScreen.getComboString(comboBoxCounterparty));
		trade.setGenerator(TradeInsertScreen.getComboString(comboBoxGenerator));
		
		// Putting the literal first means a null selection does not throw. It simply falls through
		// to BUYFROM.
		if ("Sell to".equalsIgnoreCase(TradeInsertScreen.getComboString(comboBoxBuySell))) { 
			trade.setBuySell(BuySell.SELLTO);
		} else { 
			trade.setBuySell(BuySell.BUYFROM);
		}
		// The string form of the parsed BigDecimal is stored, not the raw text. Whatever
		// normalising getBigDecimal does is applied before the value reaches the trade.
		trade.setNominal(TradeInsertScreen.getBigDecimal(textFieldNominal).toString());
		trade.setNominalCurrency(TradeInsertScreen.getComboString(comboBoxNominalCurrency));
		trade.setSettlement(TradeInsertScreen.getComboString(comboBoxSettlement));
		// Joda builds the LocalDate from the spinner's java.util.Date in the default time zone.
		// This mirrors the toDate conversion used when loading, so an unchanged date reads back as
		// the same day.
		trade.setPaymnetDate(new LocalDate(textFieldPaymentDate.getValue()));
		trade.setSettlementCurrency(TradeInsertScreen.getComboString(comboBoxSettlementCurrency));
		trade.setPaymentCondition(TradeInsertScreen.getComboString(comboBoxPymtCond));
		trade.setStartDate(new LocalDate(textFieldStartDate.getValue()));
		trade.setMaturityDate(new LocalDate(textFieldMaturityDate.getValue()));
		// The description fields are copied as typed, with no check against the neighbouring date
		// spinner.
		trade.setStartDateDesc(textFieldStartDateDesc.getText().toString());
		trade.setMaturityDesc(textFieldMaturityDesc.getText().toString());
		trade.setCalendar(TradeInsertScreen.getComboString(comboBoxCalendar));
		// Unlike the combos, check box states need no helper: isSelected is copied straight onto
		// the matching flag.
		trade.setAmortized(checkBoxAmortized.isSelected());
		trade.setExotic(checkBoxExotic.isSelected());
		trade.setFlex(checkBoxFlex.isSelected());
		trade.setAdditionalflows(checkBoxAdditionalflows.isSelected());
		trade.setCompute(checkBoxCompute.isSelected());
		trade.setDisableCnvAdj(checkBoxDisableCnvAdj.isSelected());
		// The evaluation date is saved the same way as the other dates, so it is always non-null
		// after this call.
		trade.setEvaluationDate(new LocalDate(textFieldEvaluationDate.getValue()));
		// Stores the selected rate curve name. Whether it still exists in market data is not
		// checked here.
		trade.setRateCurve(TradeInsertScreen.getComboString(comboBoxRateCurve));
	}
}
