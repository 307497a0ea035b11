/*
 * Builds a fixed Swing entry form for one trade. It has three header rows (portfolio, buy/sell
 * side, counterparty, calendar) above four tabbed sections arranged as a two-by-two grid. Nearly
 * every choice list is filled once, in the constructor, from an array returned by
 * StaticDataHelper. The exceptions are the rate-curve and volatility-surface lists, which the two
 * private helpers fetch through MarketDataHelper using the stored repository, so that field must
 * be set before those lists are built. Inputs and read-only result fields are kept in protected
 * fields for later reading or writing, and the constructor registers no listeners.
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
import javax.swing.SwingConstants;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.MarketDataHelper;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * All components and layouts are created in the single constructor. A subclass constructor body
 * runs only after this one finishes, so it always sees every protected field below already
 * populated.
 */
public class PRDCTradeDetailPanel extends TradeDetailPanel {

	/**
	 * Created as a JNumericField but declared as JTextField, so code reading it through this field
	 * gets only JTextField methods unless it casts.
	 */
	protected JTextField textFieldStrike;
	/**
	 * Header and financial-definition choice lists. Each model wraps one array, and
	 * DefaultComboBoxModel selects that array's first element at construction, or nothing when the
	 * array is empty.
	 */
	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	protected JComboBox comboBoxGenerator;
	protected JComboBox comboBoxBuySell;
	/**
	 * Despite the textField prefix these two hold JSpinner date pickers. Each starts at the
	 * constructor's single today value and has no lower or upper bound.
	 */
	protected JSpinner textFieldStartDate;
	protected JSpinner textFieldMaturityDate;
	/**
	 * Free-text fields placed just left of the start and maturity spinners. Nothing in this file
	 * copies text between a string field and its spinner, so the two can disagree.
	 */
	protected JTextField textFieldStartDateString;
	protected JTextField textFieldMaturityString;
	/**
	 * Nominal amount input, a JNumericField laid out on the same row as the nominal currency
	 * combo.
	 */
	protected JTextField textFieldNominal;
	protected JComboBox comboBoxNominalCurrency;
	/**
	 * Five flags in the Characteristics tab. Each starts unchecked, the JCheckBox default, since
	 * no constructor argument selects them.
	 */
	protected JCheckBox checkBoxAmortized;
	protected JCheckBox checkBoxExotic;
	protected JCheckBox checkBoxFlex;
	protected JCheckBox checkBoxAdditionalflows;
	protected JCheckBox checkBoxCompute;
	/**
	 * Only component of the Evaluation conditions tab; built the same way as the other date
	 * spinners.
	 */
	protected JSpinner textFieldEvaluationDate;
	/**
	 * Shown in the header under the label text FlexCalendar, with its entries taken from
	 * StaticDataHelper.getCalendar().
	 */
	protected JComboBox comboBoxCalendar;

	/**
	 * Rate, cap and floor inputs in the user definable block. All four are created as
	 * JNumericField, unlike the two period fields further down.
	 */
	protected JTextField txtFldDomesticRate;
	protected JTextField txtFldForeignRate;
	protected JTextField txtFldCap;
	protected JTextField txtFldFloor;

	/**
	 * Sensitivity outputs in the Results tab. Like the two fields below, each starts with the text
	 * "0.0" and is made non-editable, so only code calling setText changes it.
	 */
	protected JTextField textFieldGamma;

	protected JTextField textFieldVega;

	protected JTextField textFieldDelta;

	protected JTextField textFieldPhi;
	protected JTextField textFieldTheta;
	protected JTextField textFieldVanna;
	protected JTextField textFieldVolga;

	/**
	 * Shown at the top of the Results tab, above the seven sensitivity rows.
	 */
	protected JTextField textFieldTotalNPV;
	protected JTextField textFieldOptionPremium;

	/**
	 * Filled from the repository, not static data, and given a 250 px width in the layout instead
	 * of the 100 px used by the other left-column inputs.
	 */
	protected JComboBox comboBoxSwapVolCurve;
	protected JComboBox comboBoxCapletVolCurve;
	/**
	 * Plain JTextField, not JNumericField, so these two accept whatever the JTextField itself
	 * accepts.
	 */
	protected JTextField textFieldCallNoticePeriod;
	protected JTextField textFieldNonCallPeriod;
	/**
	 * Four yes/no choices. Each gets its own model over StaticDataHelper.getBooleanOptions(), so
	 * selecting in one never changes another.
	 */
	protected JComboBox comboBoxAdjustLastCoupon;
	protected JComboBox comboBoxNotionalEx;
	protected JComboBox comboBoxIntroPeriod;
	protected JComboBox comboBoxHasOption;
	/**
	 * Uses the same currency array as the nominal currency combo but a separate model, so the two
	 * selections are independent.
	 */
	protected JComboBox comboForeignCurrency;
	protected JTextField txtFldIntroRate;
	/**
	 * Intro end date spinner, built like the other date spinners, with no link to the intro-period
	 * choice.
	 */
	protected JSpinner txtFldIntroEndDate;
	protected JComboBox comboBoxCallPut;

	/**
	 * Redemption input, a JNumericField placed in the right column beside the call/put choice.
	 */
	protected JTextField txtFldRedemption;
	protected JComboBox comboBoxQuality;
	/**
	 * The only header or block list filled by getRateCurves; it therefore depends on the
	 * repository field.
	 */
	protected JComboBox comboBoxRateCurve;
	/**
	 * Call start date spinner; its setName string is textFieldcallStartDate, which is what a
	 * lookup by component name must use.
	 */
	protected JSpinner textFieldCallStartDate;

	/**
	 * Read by getRateCurves and getVolatilitySurfaces while the constructor runs. It is
	 * package-private and not final, but replacing it later does not refill the combo boxes
	 * already built from it.
	 */
	OctaneTraderRepository repository; //NOSONAR
	
	/**
	 * Creates every component, fills every list and installs every layout in one pass. The
	 * repository argument is used only through the two private helpers during this call.
	 */
	public PRDCTradeDetailPanel(OctaneTraderRepository repository) {

		// Must stay ahead of the rate-curve and volatility combo construction below. Both helpers
		// read this field, and moving the assignment later would hand them a null repository.
		this.repository = repository;

		// A single Date is the initial value of all five date spinners: start, maturity, call
		// start, intro end and evaluation.
		final Date today = DateHelper.getDateOnly();

		// This string, not the class name, is what a lookup by component name sees for the whole
		// panel.
		setName("TradeDetailPanel");

		// Only this panel gets these colours. The nested JPanels created below are given none
		// here, so they keep their look-and-feel defaults.
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		final JLabel lblPortfolio = new JLabel("Portfolio");
		comboBoxPortfolio = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getPortfolio()));
		comboBoxPortfolio.setName("comboBoxPortfolio");
		comboBoxBuySell = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getBuyFromSellTo()));
		comboBoxBuySell.setName("comboBoxBuySell");
		// Kept only in a local variable. After construction it is reachable only through the
		// component tree, not through a field.
		final JCheckBox chckbxInternal = new JCheckBox("Internal");
		final JLabel lblCounterparty = new JLabel("Counterparty");
		comboBoxCounterparty = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getCounterParty()));
		comboBoxCounterparty.setName("comboBoxCounterparty");

		final JLabel lblCalendar = new JLabel("FlexCalendar");
		comboBoxCalendar = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");

		// The financial definition section is a tabbed pane holding one tab. Each of the four
		// sections is wrapped this way so the outer layout treats it as one component.
		final JTabbedPane tabbedPaneFinDef = new JTabbedPane(SwingConstants.TOP);
		final JPanel panelFinDef = new JPanel();
		tabbedPaneFinDef.addTab("Financial definition", null, panelFinDef, null);

		final JLabel lblGenerator = new JLabel("Generator");
		comboBoxGenerator = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getGenerator()));
		comboBoxGenerator.setName("comboBoxGenerator");

		final JLabel lblStartDate = new JLabel("Start date");
		// The string field sits between the label and the spinner; the horizontal layout gives
		// each of the two 90 px.
		textFieldStartDateString = new JTextField();
		textFieldStartDateString.setName("textFieldStartDateString");

		// Arguments: the initial value is today, the null minimum and maximum leave the range
		// unbounded, and Calendar.MONTH is the field the model steps by. From today, one
		// next-value step lands one month later.
		textFieldStartDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		// The editor pattern is a two-digit day, two-digit month and four-digit year separated by
		// slashes; typed text must match it to be committed.
		textFieldStartDate.setEditor(new JSpinner.DateEditor(textFieldStartDate, "dd/MM/yyyy"));
		textFieldStartDate.setName("textFieldStartDate");

		final JLabel lblMaturity = new JLabel("Maturity");
		textFieldMaturityString = new JTextField();
		textFieldMaturityString.setName("textFieldMaturityString");

		textFieldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldMaturityDate.setEditor(new JSpinner.DateEditor(textFieldMaturityDate, "dd/MM/yyyy"));
		textFieldMaturityDate.setName("textFieldMaturityDate");


		final JLabel lblNominal = new JLabel("Nominal");
		textFieldNominal = new JNumericField();
		textFieldNominal.setName("textFieldNominal");

		comboBoxNominalCurrency = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getCurrency()));
		comboBoxNominalCurrency.setName("comboBoxNominalCurrency");


		// GroupLayout needs every component to appear in both the horizontal and the vertical
		// group, or laying out the panel throws IllegalStateException. A size triple of
		// PREFERRED_SIZE, n, PREFERRED_SIZE pins the component at n pixels.
		final GroupLayout gl_panelFinDef = new GroupLayout(panelFinDef);
		// Four rows start 5 px in, each with a 150 px label. The nominal row is the widest: 150 +
		// 180 + 5 + 70 = 405, plus 5 px on each side, gives 415 px.
		gl_panelFinDef.setHorizontalGroup(
				gl_panelFinDef.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelFinDef.createSequentialGroup()
						.addGap(5)
						.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_panelFinDef.createSequentialGroup()
										.addComponent(lblGenerator, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_panelFinDef.createSequentialGroup()
										.addComponent(lblStartDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldStartDateString, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldStartDate, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_panelFinDef.createSequentialGroup()
										.addComponent(lblMaturity, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldMaturityString, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldMaturityDate, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_panelFinDef.createSequentialGroup()
										.addComponent(lblNominal, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldNominal, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
										.addGap(5)
										.addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)))
						.addGap(5))
				);
		// Each of the four rows is preceded by a 7 px gap, and its fields are 20 px tall, so the
		// block is 4 × (7 + 20) = 108 px. LEADING keeps labels top-aligned with the fields.
		gl_panelFinDef.setVerticalGroup(
				gl_panelFinDef.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelFinDef.createSequentialGroup()
						.addGap(7)
						.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
								.addComponent(lblGenerator)
								.addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(7)
						.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
								.addComponent(lblStartDate)
								.addComponent(textFieldStartDateString, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(7)
						.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
								.addComponent(lblMaturity)
								.addComponent(textFieldMaturityString, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(7)
						.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
								.addComponent(lblNominal)
								.addComponent(textFieldNominal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
				);
		// GroupLayout does not install itself when constructed, so this call is what makes the
		// panel use it. GroupLayout also adds each grouped component to the panel, which is why no
		// add calls appear.
		panelFinDef.setLayout(gl_panelFinDef);

		// The user definable block, also a single-tab pane, fills the lower-left cell of the outer
		// grid.
		final JTabbedPane tabbedUDBlock = new JTabbedPane(SwingConstants.TOP);
		final JPanel UDBPanel = new JPanel();
		tabbedUDBlock.addTab("User definable block", null, UDBPanel, null);

		// Strike has a row to itself, with no right-column partner.
		final JLabel lblStrike = new JLabel("Strike");
		textFieldStrike = new JNumericField();
		textFieldStrike.setName("textFieldStrike");

		final JLabel lblDomesticRate = new JLabel("Domestic Rate");
		txtFldDomesticRate = new JNumericField(); 
		txtFldDomesticRate.setName("txtFldDomesticRate");


		final JLabel lblForeignRate = new JLabel("Foreign Rate");
		txtFldForeignRate = new JNumericField(); 
		txtFldForeignRate.setName("txtFldForeignRate");


		// Cap and floor share rows with Adjust Last Coupon and Has Notional Ex respectively.
		final JLabel lblCap = new JLabel("Cap");
		txtFldCap = new JNumericField(); 
		txtFldCap.setName("txtFldCap");

		final JLabel lblFloor = new JLabel("Floor");
		txtFldFloor = new JNumericField(); 
		txtFldFloor.setName("txtFldFloor");

		// The label texts for these periods say nothing of units, and the field accepts free text.
		final JLabel lblCallNoticePeriod = new JLabel("Call Notice Period");
		textFieldCallNoticePeriod = new JTextField();
		textFieldCallNoticePeriod.setName("textFieldCallNoticePeriod");

		final JLabel lblNonCallPeriod = new JLabel("Non Call Period");
		textFieldNonCallPeriod = new JTextField();
		textFieldNonCallPeriod.setName("textFieldNonCallPeriod");

		final JLabel lblAdjustLastCoupon = new JLabel("Adjust Last Coupon");
		// Each boolean combo builds its own model from a fresh call, so the helper is called four
		// times.
		comboBoxAdjustLastCoupon = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getBooleanOptions()));
		comboBoxAdjustLastCoupon.setName("comboBoxAdjustLastCoupon");

		final JLabel lblHasNotionalEx = new JLabel("Has Notional Ex");
		comboBoxNotionalEx = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getBooleanOptions()));
		comboBoxNotionalEx.setName("comboBoxNotionalEx");

		final JLabel lblHasIntroPeriod = new JLabel("Has Intro Period");
		comboBoxIntroPeriod = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getBooleanOptions()));
		comboBoxIntroPeriod.setName("comboBoxIntroPeriod");

		final JLabel lblHasOption = new JLabel("Has Option");
		comboBoxHasOption = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getBooleanOptions()));
		comboBoxHasOption.setName("comboBoxHasOption");

		// Call/put sits in the left column, 100 px wide, with Redemption to its right.
		final JLabel lblCallPut = new JLabel("Call/Put");
		comboBoxCallPut = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getCallPut()));
		comboBoxCallPut.setName("comboBoxCallPut");

		final JLabel lblRedemption = new JLabel("Redemption");
		txtFldRedemption = new JNumericField();
		txtFldRedemption.setName("txtFldRedemption");

		final JLabel lblQuality = new JLabel("Quality");
		comboBoxQuality = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getQuality()));
		comboBoxQuality.setName("comboBoxQuality");

		// The label text is RateCurve, and the combo entries come from getRateCurves, so this line
		// depends on the repository field already being set.
		final JLabel lblRateCurve = new JLabel("RateCurve");
		comboBoxRateCurve = new JComboBox(new DefaultComboBoxModel<>(getRateCurves()));
		comboBoxRateCurve.setName("comboBoxRateCurve");

		final JLabel lblCallStartDate = new JLabel("Call Start Date");
		// Same settings as the other date spinners: today, unbounded, month step, day/month/year
		// editor.
		textFieldCallStartDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldCallStartDate.setEditor(new JSpinner.DateEditor(textFieldCallStartDate, "dd/MM/yyyy"));
		textFieldCallStartDate.setName("textFieldcallStartDate");

		// The setName string here is comboforeignCurrency, so a lookup by name must use that
		// spelling.
		final JLabel lblforeignCurrency = new JLabel("Foreign Currency");
		comboForeignCurrency = new JComboBox(new DefaultComboBoxModel<>(StaticDataHelper.getCurrency()));
		comboForeignCurrency.setName("comboforeignCurrency");

		final JLabel lblIntroRate = new JLabel("Intro Rate");
		txtFldIntroRate = new JNumericField(); 
		txtFldIntroRate.setName("txtFldIntroRate");

		final JLabel lblIntroEndDate = new JLabel("Intro End Date");
		// The intro end date shares the intro rate row block but is not tied to the Has Intro
		// Period choice anywhere in this file.
		txtFldIntroEndDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldIntroEndDate.setEditor(new JSpinner.DateEditor(txtFldIntroEndDate, "dd/MM/yyyy"));
		txtFldIntroEndDate.setName("txtFldIntroEndDate");

		final JLabel lblSwapVolCurve = new JLabel("Swaption Vols");
		// The type strings SWAP and CAPLET are passed straight through to MarketDataHelper, one
		// call per combo.
		comboBoxSwapVolCurve = new JComboBox(new DefaultComboBoxModel<>(getVolatilitySurfaces("SWAP")));
		comboBoxSwapVolCurve.setName("comboBoxSwapVolCurve");


		final JLabel lblCapletVolCurve = new JLabel("Caplet Vols");
		comboBoxCapletVolCurve = new JComboBox(new DefaultComboBoxModel<>(getVolatilitySurfaces("CAPLET")));
		comboBoxCapletVolCurve.setName("comboBoxCapletVolCurve");



		// Two-column rows use label 100, field 100, gap 25, label 125, field 85, so 5 + 100 + 100
		// + 25 + 125 + 85 = 440 px. The strike row ends at 205 px and the volatility rows at 5 +
		// 100 + 250 = 355 px.
		final GroupLayout gl_UDBPanel = new GroupLayout(UDBPanel);
		gl_UDBPanel.setHorizontalGroup(
				gl_UDBPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(
					gl_UDBPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldStrike, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(
					gl_UDBPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(lblDomesticRate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldDomesticRate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(25)
						.addComponent(lblCallNoticePeriod, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldCallNoticePeriod, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(
					gl_UDBPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(lblForeignRate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldForeignRate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(25)
						.addComponent(lblNonCallPeriod, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldNonCallPeriod, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(
					gl_UDBPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(lblCap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldCap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(25)
						.addComponent(lblAdjustLastCoupon, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxAdjustLastCoupon, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(
					gl_UDBPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(lblFloor, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFloor, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(25)
						.addComponent(lblHasNotionalEx, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxNotionalEx, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(
					gl_UDBPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(lblIntroRate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldIntroRate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(25)
						.addComponent(lblHasIntroPeriod, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxIntroPeriod, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(
					gl_UDBPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(lblIntroEndDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldIntroEndDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(25)
						.addComponent(lblHasOption, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxHasOption, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(
					gl_UDBPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(lblCallPut, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(25)
						.addComponent(lblRedemption, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldRedemption, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(
					gl_UDBPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(lblforeignCurrency, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboForeignCurrency, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(25)
						.addComponent(lblQuality, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxQuality, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(
					gl_UDBPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(25)
						.addComponent(lblCallStartDate, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldCallStartDate, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
				)
				// Wider two-column rows for the volatility surface selectors.
				.addGroup(
						gl_UDBPanel.createSequentialGroup()
							.addGap(5)
							.addComponent(lblSwapVolCurve, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSwapVolCurve, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(
					gl_UDBPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(lblCapletVolCurve, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCapletVolCurve, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
				)
		);
		// There are twelve 20 px rows with 5 px gaps and a 2 px top gap: 2 + 240 + 55 = 297 px,
		// plus a preferred gap at the bottom. This fits the 325 px the outer layout gives the
		// whole tab pane, tab header included.
		gl_UDBPanel.setVerticalGroup(
				gl_UDBPanel.createParallelGroup(Alignment.LEADING)
					.addGroup(
						gl_UDBPanel.createSequentialGroup()
							.addGap(2)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.LEADING)
									.addComponent(lblStrike)
									.addComponent(textFieldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(5)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.LEADING)
									.addComponent(lblDomesticRate)
									.addComponent(txtFldDomesticRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblCallNoticePeriod)
									.addComponent(textFieldCallNoticePeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(5)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.LEADING)
									.addComponent(lblForeignRate)
									.addComponent(txtFldForeignRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblNonCallPeriod)
									.addComponent(textFieldNonCallPeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(5)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.LEADING)
									.addComponent(lblCap)
									.addComponent(txtFldCap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblAdjustLastCoupon)
									.addComponent(comboBoxAdjustLastCoupon, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(5)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.LEADING)
									.addComponent(lblFloor)
									.addComponent(txtFldFloor, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblHasNotionalEx)
									.addComponent(comboBoxNotionalEx, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(5)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.LEADING)
									.addComponent(lblIntroRate)
									.addComponent(txtFldIntroRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblHasIntroPeriod)
									.addComponent(comboBoxIntroPeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(5)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.LEADING)
									.addComponent(lblIntroEndDate)
									.addComponent(txtFldIntroEndDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblHasOption)
									.addComponent(comboBoxHasOption, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(5)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.LEADING)
									.addComponent(lblCallPut)
									.addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblRedemption)
									.addComponent(txtFldRedemption, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(5)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.LEADING)
									.addComponent(lblforeignCurrency)
									.addComponent(comboForeignCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblQuality)
									.addComponent(comboBoxQuality, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(5)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.LEADING)
									.addComponent(lblRateCurve)
									.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblCallStartDate)
									.addComponent(textFieldCallStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(5)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.BASELINE)
									.addComponent(lblSwapVolCurve)
									.addComponent(comboBoxSwapVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(5)
							.addGroup(
								gl_UDBPanel.createParallelGroup(Alignment.BASELINE)
									.addComponent(lblCapletVolCurve)
									.addComponent(comboBoxCapletVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addContainerGap()
					)

		);
		// This installs the block layout; as with the other panels, it must run for the groups
		// above to take effect.
		UDBPanel.setLayout(gl_UDBPanel);





		// This pane holds three tabs: Characteristics, Evaluation conditions and Deal entry.
		final JTabbedPane tabbedPaneLegChars = new JTabbedPane(SwingConstants.TOP);
		final JPanel panelChars = new JPanel();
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


		// One column of five checkboxes, 5 px in. With no sizes given, each checkbox is as wide as
		// its own preferred width.
		final GroupLayout gl_panelChars = new GroupLayout(panelChars);
		gl_panelChars.setHorizontalGroup(
				gl_panelChars.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelChars.createSequentialGroup()
						.addGap(5)
						.addGroup(gl_panelChars.createParallelGroup(Alignment.LEADING)
								.addComponent(checkBoxAmortized)
								.addComponent(checkBoxExotic)
								.addComponent(checkBoxFlex)
								.addComponent(checkBoxAdditionalflows)
								.addComponent(checkBoxCompute)))
				);
		// Five 20 px checkboxes, each followed by a 5 px gap, total 125 px, which fits the 150 px
		// the outer layout gives this tab pane.
		gl_panelChars.setVerticalGroup(
				gl_panelChars.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelChars.createSequentialGroup()
						.addComponent(checkBoxAmortized, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addGap(5)
						.addComponent(checkBoxExotic, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addGap(5)
						.addComponent(checkBoxFlex, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addGap(5)
						.addComponent(checkBoxAdditionalflows, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addGap(5)
						.addComponent(checkBoxCompute, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addGap(5))
				);
		panelChars.setLayout(gl_panelChars);

		final JPanel panelEvalCond = new JPanel();
		tabbedPaneLegChars.addTab("Evaluation conditions", null, panelEvalCond, null);
		final JLabel lblEvaluationDate = new JLabel("Evaluation Date");

		textFieldEvaluationDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldEvaluationDate.setEditor(new JSpinner.DateEditor(textFieldEvaluationDate, "dd/MM/yyyy"));
		textFieldEvaluationDate.setName("textFieldEvaluationDate");

		final GroupLayout gl_panelEvalCond = new GroupLayout(panelEvalCond);
		// DEFAULT_SIZE as the preferred value means the component's own preferred width is used,
		// so both widths follow the label text and the date editor.
		gl_panelEvalCond.setHorizontalGroup(
				gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl_panelEvalCond.createSequentialGroup()
						.addGap(30)
						.addComponent(lblEvaluationDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
						.addComponent(textFieldEvaluationDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						)
				);
		// The evaluation row sits 14 px below the top of its tab, with both components held to 20
		// px.
		gl_panelEvalCond.setVerticalGroup(
				gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl_panelEvalCond.createSequentialGroup()
						.addGap(14)
						.addGroup(
								gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
								.addComponent(lblEvaluationDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldEvaluationDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						)
				);
		panelEvalCond.setLayout(gl_panelEvalCond);

		final JPanel panelDealEntry = new JPanel();
		tabbedPaneLegChars.addTab("Deal entry", null, panelDealEntry, null);


		// The results pane fills the lower-right cell of the outer grid.
		final JTabbedPane tabbedResults = new JTabbedPane(SwingConstants.TOP);
		final JPanel pricingPanel = new JPanel();
		tabbedResults.addTab("Results", null, pricingPanel, null);

		final JLabel lblGamma = new JLabel("Gamma");
		// Non-editable fields still show text set by code and let the user select and copy it;
		// "0.0" is only the initial text.
		textFieldGamma = new JTextField("0.0");
		textFieldGamma.setName("textFieldGamma");
		textFieldGamma.setEditable(false);

		final JLabel lblVega = new JLabel("Vega");
		textFieldVega = new JTextField("0.0");
		textFieldVega.setName("textFieldVega");
		textFieldVega.setEditable(false);

		final JLabel lblDelta = new JLabel("Delta");
		textFieldDelta = new JTextField("0.0");
		textFieldDelta.setName("textFieldDelta");
		textFieldDelta.setEditable(false);

		final JLabel lblPhi = new JLabel("Phi");
		textFieldPhi = new JTextField("0.0");
		textFieldPhi.setName("textFieldPhi");
		textFieldPhi.setEditable(false);

		final JLabel lblTheta = new JLabel("Theta");
		textFieldTheta = new JTextField("0.0");
		textFieldTheta.setName("textFieldTheta");
		textFieldTheta.setEditable(false);

		final JLabel lblVanna = new JLabel("Vanna");
		textFieldVanna = new JTextField("0.0");
		textFieldVanna.setName("textFieldVanna");
		textFieldVanna.setEditable(false);

		final JLabel lblVolga = new JLabel("Volga");
		textFieldVolga = new JTextField("0.0");
		textFieldVolga.setName("textFieldVolga");
		textFieldVolga.setEditable(false);

		// Total NPV is laid out first, then option premium, then delta, gamma, vega, theta, phi,
		// vanna and volga.
		final JLabel lblTotalNPV = new JLabel("Total NPV");
		textFieldTotalNPV = new JTextField("0.0");
		textFieldTotalNPV.setName("textFieldTotalNPV");
		textFieldTotalNPV.setEditable(false);

		final JLabel lblOptionPremium = new JLabel("Option Premium");
		textFieldOptionPremium = new JTextField("0.0");
		textFieldOptionPremium.setName("textFieldOptionPremium");
		textFieldOptionPremium.setEditable(false);

		// Each result row is 10 px in, with a 100 px label and a 100 px field, ending at 210 px.
		final GroupLayout gl_pricingPanel = new GroupLayout(pricingPanel);
		gl_pricingPanel.setHorizontalGroup(
				gl_pricingPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl_pricingPanel.createSequentialGroup()
						.addGap(10)
						.addGroup(
								gl_pricingPanel.createParallelGroup(Alignment.LEADING)
								.addGroup(
										gl_pricingPanel.createSequentialGroup()
										.addComponent(lblTotalNPV, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldTotalNPV, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										)
								.addGroup(
										gl_pricingPanel.createSequentialGroup()
										.addComponent(lblOptionPremium, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldOptionPremium, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										)
								.addGroup(
										gl_pricingPanel.createSequentialGroup()
										.addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										)
								.addGroup(
										gl_pricingPanel.createSequentialGroup()
										.addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
								.addGroup(
										gl_pricingPanel.createSequentialGroup()
										.addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
								.addGroup(
										gl_pricingPanel.createSequentialGroup()
										.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
								.addGroup(
										gl_pricingPanel.createSequentialGroup()
										.addComponent(lblPhi, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldPhi, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
								.addGroup(
										gl_pricingPanel.createSequentialGroup()
										.addComponent(lblVanna, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldVanna, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
								.addGroup(
										gl_pricingPanel.createSequentialGroup()
										.addComponent(lblVolga, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										)
								)
						)
				);
		// The block is 25 + 9 × 20 + 8 × 10 + 7 = 292 px, within the 325 px the outer layout gives
		// the results pane.
		gl_pricingPanel.setVerticalGroup(
				gl_pricingPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl_pricingPanel.createSequentialGroup()
						.addGap(25)
						.addGroup(
								gl_pricingPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblTotalNPV, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldTotalNPV, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(
								gl_pricingPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblOptionPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldOptionPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(
								gl_pricingPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(
								gl_pricingPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(
								gl_pricingPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(
								gl_pricingPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(
								gl_pricingPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblPhi, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldPhi, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(
								gl_pricingPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblVanna, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldVanna, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(
								gl_pricingPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblVolga, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(7))
				);
		pricingPanel.setLayout(gl_pricingPanel);

		// The outer layout is hosted by this panel, so it positions the header widgets and the
		// four tab panes directly.
		final GroupLayout groupLayout = new GroupLayout(this);
		// The first header row is 20 + 100 + 5 + 200 + 20 + 200 + 40 + 87 = 672 px wide. The tab
		// panes have a minimum at preferred size, a preferred width of 100 and a maximum of
		// Short.MAX_VALUE, so each pair stretches to share the panel width.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								// Meta data block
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
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(tabbedPaneFinDef, GroupLayout.PREFERRED_SIZE, 100, Short.MAX_VALUE)
												.addGap(5)
												.addComponent(tabbedPaneLegChars, GroupLayout.PREFERRED_SIZE, 100, Short.MAX_VALUE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(tabbedUDBlock, GroupLayout.PREFERRED_SIZE, 100, Short.MAX_VALUE)
												.addGap(5)
												.addComponent(tabbedResults, GroupLayout.PREFERRED_SIZE, 100, Short.MAX_VALUE))
										)
								))
				);
		// Three header rows of 7 + 20 px take 81 px. Then two stacks start at the same height: the
		// characteristics pane over the user block, and the financial pane over the results.
		// Combined with the horizontal rows, this gives a grid with the financial pane top-left,
		// the characteristics pane top-right, the user block bottom-left and the results
		// bottom-right. The cells line up only because both upper panes are 150 px and both lower
		// panes are 325 px.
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
								.addGroup(groupLayout.createSequentialGroup()
										.addComponent(tabbedPaneLegChars, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
										.addComponent(tabbedUDBlock, GroupLayout.PREFERRED_SIZE, 325, GroupLayout.PREFERRED_SIZE)
										)
								.addGroup(groupLayout.createSequentialGroup()
										.addComponent(tabbedPaneFinDef, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
										.addComponent(tabbedResults, GroupLayout.PREFERRED_SIZE, 325, GroupLayout.PREFERRED_SIZE))
								)
						)
				);

		// This installs the outer layout on the panel itself; every component above becomes a
		// child of this panel or of a tab pane through it.
		setLayout(groupLayout);
	}


	/**
	 * Returns the rate curve names available in the repository.
	 */
	private String[] getRateCurves() {
		// Called once, from the constructor, after the repository field is assigned. The order of
		// the returned array is the combo order, and its first element is the initial selection.
		return MarketDataHelper.getRateCurves(repository);		
	}

	/**
	 * Returns the volatility surface names of the given type available in the repository.
	 */
	private String[] getVolatilitySurfaces(String type) {
		// Called twice from the constructor, with SWAP for the swaption list and CAPLET for the
		// caplet list. The type string is handed to MarketDataHelper unchanged, together with the
		// stored repository.
		return MarketDataHelper.getVolatilitySurfaces(repository, type);
	}

}
