/*
 * Builds, entirely in its constructor, a Swing entry form for a cap/floor trade: three header rows
 * (portfolio with buy/sell and an Internal box, counterparty, calendar) above two side-by-side
 * tabbed panes. The left pane holds the financial definition: generator, start and maturity dates
 * each with a free-text companion field, nominal with currency, payout, strike, volatility,
 * premium and rate curve. The right pane holds characteristic check boxes, an evaluation date and
 * an empty deal-entry tab. Combo lists come from StaticDataHelper, except the rate curves, which
 * MarketDataHelper reads through the repository passed in, so that field is set before any combo
 * is built. Inputs are exposed as protected fields, and each carries a Swing component name equal
 * to its field name.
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
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

public class CapFloorTradeDetailPanel extends TradeDetailPanel {
	/**
	 * Created as a JNumericField in the constructor but typed as JTextField, as are the nominal,
	 * premium and volatility fields, so readers see only the JTextField API unless they cast.
	 */
	protected JTextField textFieldStrike;
	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	protected JComboBox comboBoxGenerator;
	protected JComboBox comboBoxPayout;
	protected JComboBox comboBoxBuySell;
	protected JComboBox comboBoxRateCurve;
	protected JTextField textFieldVolatility;
	/**
	 * Despite the textField prefix, this and the maturity and evaluation fields are JSpinners over
	 * a SpinnerDateModel, so getValue() yields a Date rather than text.
	 */
	protected JSpinner textFieldStartDate;
	protected JSpinner textFieldMaturityDate;
	/**
	 * Free-text companions to the start and maturity spinners; nothing in this panel links their
	 * contents to the spinner dates.
	 */
	protected JTextField textFieldStartDateDesc;
	protected JTextField textFieldMaturityDesc;
	protected JTextField textFieldNominal;
	protected JTextField textFieldPremium;
	/**
	 * The six check boxes of the Characteristics tab; no listeners are added here, so their state
	 * is only read by polling these fields.
	 */
	protected JCheckBox checkBoxAmortized;
	protected JCheckBox checkBoxExotic;
	protected JCheckBox checkBoxFlex;
	protected JCheckBox checkBoxAdditionalflows;
	protected JCheckBox checkBoxCompute;
	protected JCheckBox checkBoxDisableCnvAdj;
	protected JSpinner textFieldEvaluationDate;
	protected JComboBox comboBoxCalendar;
	protected JComboBox comboBoxCurrency;
	/**
	 * Package-private and read by getRateCurves during construction, which is why the constructor
	 * assigns it before building any component.
	 */
	OctaneTraderRepository repository;
	/**
	 * Create the panel.
	 */
	public CapFloorTradeDetailPanel(OctaneTraderRepository repository) {
		this.repository = repository;
		// One Date instance seeds all three date spinners, so start, maturity and evaluation all
		// open on the same day; each spinner replaces its own model value when edited, so changing
		// one does not move the others.
		Date today = DateHelper.getDateOnly();
		// Fixed component name for the panel itself, not derived from the class.
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		
		JLabel lblPortfolio = new JLabel("Portfolio");
		
		comboBoxPortfolio = new JComboBox();
		comboBoxPortfolio.setName("comboBoxPortfolio");
		// A DefaultComboBoxModel built from an array selects its first element when the array is
		// non-empty, so each combo starts on its first static entry rather than blank.
		comboBoxPortfolio.setModel(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		
		comboBoxBuySell = new JComboBox();
		comboBoxBuySell.setName("comboBoxBuySell");
		comboBoxBuySell.setModel(new DefaultComboBoxModel(StaticDataHelper.getBuyFromSellTo()));
		
		// Kept as a local rather than a field, so once the constructor returns its selection can
		// only be reached by walking the component tree.
		JCheckBox chckbxInternal = new JCheckBox("Internal");
		
		JLabel lblCounterparty = new JLabel("Counterparty");
		
		comboBoxCounterparty = new JComboBox();
		comboBoxCounterparty.setName("comboBoxCounterparty");
		comboBoxCounterparty.setModel(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		
		JLabel lblCalendar = new JLabel("FlexCalendar");
		
		comboBoxCalendar = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");
		
		// Left pane; it gets a single tab, while the right pane built further down gets three.
		JTabbedPane tabbedPaneFinDef = new JTabbedPane(JTabbedPane.TOP);
		
		JPanel panelFinDef = new JPanel();
		tabbedPaneFinDef.addTab("Financial definition", null, panelFinDef, null);
		
		JLabel lblGenerator = new JLabel("Generator");
		
		comboBoxGenerator = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getGenerator()));
		comboBoxGenerator.setName("comboBoxGenerator");
		
		JLabel lblStartdate = new JLabel("StartDate");
		
		textFieldStartDateDesc = new JTextField();
		textFieldStartDateDesc.setName("textFieldStartDateDesc");
		textFieldStartDateDesc.setColumns(10);
		
		// Null start and end bounds leave the date unbounded, and Calendar.MONTH makes the arrow
		// buttons step a whole month: from the 15th of one month, one click up gives the 15th of
		// the next.
		textFieldStartDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		// Shows and parses a two-digit day, two-digit month and four-digit year separated by
		// slashes; DateEditor requires the spinner to already hold a SpinnerDateModel, so the
		// model has to be passed at construction as done above.
		textFieldStartDate.setEditor(new JSpinner.DateEditor(textFieldStartDate, "dd/MM/yyyy"));
		textFieldStartDate.setName("textFieldStartDate");
		
		JLabel lblMaturity = new JLabel("Maturity");
		
		textFieldMaturityDesc = new JTextField();
		textFieldMaturityDesc.setName("textFieldMaturityDesc");
		textFieldMaturityDesc.setColumns(10);
		
		textFieldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldMaturityDate.setEditor(new JSpinner.DateEditor(textFieldMaturityDate, "dd/MM/yyyy"));
		textFieldMaturityDate.setName("textFieldMaturityDate");
		
		JLabel lblNominal = new JLabel("Nominal");
		
		textFieldNominal = new JNumericField();
		textFieldNominal.setName("textFieldNominal");
		// Placed on the nominal row in the layout, directly to the right of the amount field.
		comboBoxCurrency = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
		comboBoxCurrency.setName("comboBoxCurrency");
		
		JLabel lblPremium = new JLabel("Premium");
		
		textFieldPremium = new JNumericField();
		textFieldPremium.setName("textFieldPremium");
		JLabel lblRateCurve = new JLabel("Rate curve");
		
		// Calls getRateCurves, which relies on repository having been assigned at the top of the
		// constructor.
		comboBoxRateCurve = new JComboBox(new DefaultComboBoxModel(getRateCurves()));
		comboBoxRateCurve.setName("comboBoxRateCurve");
		
		JLabel lblPayout = new JLabel("Payout");
		
		comboBoxPayout = new JComboBox();
		comboBoxPayout.setName("comboBoxPayout");

		comboBoxPayout.setModel(new DefaultComboBoxModel(StaticDataHelper.getPayout()));
		
		
		JLabel lblStrike = new JLabel("Strike");
		
		textFieldStrike = new JNumericField();
		textFieldStrike.setName("textFieldStrike");
		
		JLabel lblVolatality = new JLabel("Volatality");
		
		textFieldVolatility = new JNumericField();
		textFieldVolatility.setName("textFieldVolatility");
		
		// Each row is a sequential group with a 120-pixel label, and every row totals 320 pixels
		// (120 + 100 + 100 for start date, 120 + 140 + 60 for nominal and currency, 120 + 200 for
		// the rest). With the 15-pixel left gap and 85-pixel right gap the content spans 420,
		// inside the 430 allotted to this tab pane in the top-level layout. PREFERRED_SIZE as min
		// and max pins each component to the given width.
		GroupLayout gl_panelFinDef = new GroupLayout(panelFinDef);
		gl_panelFinDef.setHorizontalGroup(
			gl_panelFinDef.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelFinDef.createSequentialGroup()
					.addGap(15)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblGenerator, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblStartdate, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldStartDateDesc, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldStartDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblMaturity, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldMaturityDesc, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldMaturityDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblNominal, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldNominal, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCurrency, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblPayout, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPayout, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldStrike, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblVolatality, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVolatility, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldPremium, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)))
					.addGap(85))
		);
		// Nine rows of 20 pixels, each preceded by a 7-pixel gap, take 9 × 27 = 243 pixels, within
		// the 275-pixel height the tab pane gets in the top-level layout. Every component must
		// appear in both the horizontal and vertical groups or GroupLayout throws when laying out.
		gl_panelFinDef.setVerticalGroup(
			gl_panelFinDef.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelFinDef.createSequentialGroup()
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblGenerator, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblStartdate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldStartDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblMaturity, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldMaturityDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblNominal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldNominal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPayout, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPayout, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblVolatality, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldVolatility, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		panelFinDef.setLayout(gl_panelFinDef);
		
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
		
		// A size of -1 between PREFERRED_SIZE bounds fixes each box at its own preferred width, so
		// longer captions such as Additional flows widen naturally; all boxes share one left edge
		// 30 pixels in.
		GroupLayout gl_panelChars = new GroupLayout(panelChars);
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
						.addComponent(checkBoxDisableCnvAdj, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
		);
		// Six boxes of 20 pixels, each after a 15-pixel gap, stack to 6 × 35 = 210 pixels.
		gl_panelChars.setVerticalGroup(
			gl_panelChars.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelChars.createSequentialGroup()
					.addGap(15)
					.addComponent(checkBoxAmortized, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(15)
					.addComponent(checkBoxExotic, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(15)
					.addComponent(checkBoxFlex, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(15)
					.addComponent(checkBoxAdditionalflows, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(15)
					.addComponent(checkBoxCompute, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(15)
					.addComponent(checkBoxDisableCnvAdj, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
		);
		panelChars.setLayout(gl_panelChars);
		
		// Second tab of the right pane, holding only the evaluation date.
		JPanel panelEvalCond = new JPanel();
		tabbedPaneLegChars.addTab("Evaluation conditions", null, panelEvalCond, null);
		
		JLabel lblEvaluationDate = new JLabel("Evaluation Date");
		
		// Same unbounded, month-stepping model and display pattern as the start and maturity
		// spinners, seeded with the same date.
		textFieldEvaluationDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldEvaluationDate.setEditor(new JSpinner.DateEditor(textFieldEvaluationDate, "dd/MM/yyyy"));
		textFieldEvaluationDate.setName("textFieldEvaluationDate");
		
		GroupLayout gl_panelEvalCond = new GroupLayout(panelEvalCond);
		// Label and spinner both take their preferred widths, separated by 10 pixels after a
		// 30-pixel indent.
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
		
		// The Deal entry tab gets an empty panel with JPanel's default layout, so it shows
		// nothing.
		JPanel panelDealEntry = new JPanel();
		tabbedPaneLegChars.addTab("Deal entry", null, panelDealEntry, null);
		// Each header row indents 20 pixels and gives its label 100 and its combo 200 with 5
		// between; the first row also places the buy/sell combo and the Internal box. The bottom
		// row uses the default container gap, then 430 for the left pane, 30 spacing and 400 for
		// the right pane.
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
		// Three 20-pixel header rows with 7-pixel gaps take 81 pixels, so after one more 7-pixel
		// gap the panes start at 88. The left pane may grow vertically up to Short.MAX_VALUE while
		// the right pane stays fixed at 275, so on a taller panel only the left one stretches.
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
						.addComponent(tabbedPaneFinDef, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
						.addComponent(tabbedPaneLegChars, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))
					)
		);
		// GroupLayout adds each grouped component to this panel itself, so no explicit add calls
		// are needed before installing it.
		setLayout(groupLayout);

	}
	
	/**
	 * Delegates to MarketDataHelper with the repository field; because it runs from the
	 * constructor, it sees exactly the repository the caller passed in.
	 */
	private String[] getRateCurves() {
		return MarketDataHelper.getRateCurves(repository);
	}
}
