/*
 * Lays out a Swing form for one interest-rate leg and turns its inputs into a list of FlowModel
 * periods. The inputs are pay or receive, fixed or floating, start and maturity dates, currencies,
 * frequency, day-count convention, rate or margin, and rate curve. Changes to the rate type,
 * convention, frequency and rate field call generateFlows, which stores its result in the shared
 * flows field; the Flows and Schedule dialogs read that state and overwrite it when they close.
 * For floating legs getFloatingRate gives each period's rate by matching the period's distance
 * from the leg start against tenors of the chosen curve's market data. The constructor can fill
 * the controls from an existing LegDetails, and populateLegDetails copies them back into that same
 * object with a volatility loaded from the repository.
 */
package org.nordador.octane.trader.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerDateModel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.MarketDataHelper;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.messages.repository.FlowModel;
import org.nordador.octane.trader.common.messages.repository.IRSMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.LegDetails;
import org.nordador.octane.trader.common.messages.repository.ScheduleDefinitionModel;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.joda.time.Weeks;

public class LegDetailsPanel extends JPanel {

	private static Log log = LogFactory.getLog(LegDetailsPanel.class);

	/**
	 * Held in one ButtonGroup so at most one is selected; when Pay is selected generateFlows
	 * negates each period's interest, and neither starts selected unless
	 * populateScreenFromLegDetails or a caller sets one.
	 */
	protected JRadioButton rdbtnPay;
	protected JRadioButton rdbtnReceive;

	/**
	 * Also grouped; their item listeners run HandleRateOptions, and the floating choice decides
	 * whether generateFlows loads curve data and replaces the typed rate with a looked-up one.
	 */
	protected JRadioButton rdbtnFixedRate;
	protected JRadioButton rdbtnFloatingRate;

	/**
	 * Both spinners start at today's date; generateFlows turns their Date values into Joda
	 * LocalDate and builds periods only while the period start is before the maturity.
	 */
	protected JSpinner textFieldStartDate;
	protected JSpinner textFieldMaturity;

	protected JTextField textFieldRate;
	protected JTextField textFieldLegNPV;

	/**
	 * The index selection is stored into LegDetails but never read by generateFlows.
	 */
	protected JComboBox comboBoxIndex;
	/**
	 * Both currency choices are only copied to and from LegDetails; flow generation ignores them.
	 */
	protected JComboBox comboBoxCurrency;
	protected JComboBox comboBoxCurrencyMap;
	/**
	 * Its selected text must begin with a number: generateFlows splits it by character type and
	 * parses the first token as the period count, so a value such as 3M gives 3.
	 */
	protected JComboBox comboBoxFrequency;
	/**
	 * The text is split by character type and the third-from-last and last tokens are used, so a
	 * value such as ACT/360 yields ACT and 360; fewer than three tokens makes getNumerator,
	 * getDenominator and generateFlows throw ArrayIndexOutOfBoundsException.
	 */
	protected JComboBox comboBoxConvention;

	private JPanel marketData;
	private JPanel legChars;

	private final ButtonGroup btnGrpPayRec = new ButtonGroup();
	private final ButtonGroup btnGrpRates = new ButtonGroup();

	/**
	 * Holds whichever wrote last: generateFlows, the list a FlowScreen returned on close, or the
	 * flows loaded from LegDetails; that list is what populateLegDetails saves.
	 */
	private List<FlowModel> flows;
	/**
	 * Null until set from LegDetails or the Schedule dialog; while null generateFlows uses
	 * zero-day payment and fixing offsets.
	 */
	private ScheduleDefinitionModel definitionModel;

	/**
	 * Multiplies every period's interest and is written as each period's remaining capital; no
	 * control edits it, and at the default 0.0 all period interest is zero until setNotional is
	 * called.
	 */
	private double notional;
	/**
	 * Cached results of getNumerator and getDenominator; each getter recomputes from the
	 * convention combo box, so a value given to the setters lasts only until the next get.
	 */
	private String numerator;
	private String denominator;

	/**
	 * Its text is switched between Rate and Margin by HandleRateOptions to show how the rate field
	 * is used.
	 */
	JLabel lblRateMargin;
	private JLabel lblIndex;
	private JLabel lblFrequency;

	/**
	 * Its selected curve name is used by generateFlows to load market data for floating legs and
	 * by populateLegDetails to load a volatility.
	 */
	protected JComboBox comboBoxMrktDataRateCurve;
	private JButton btnScheduleDefinition;

	/**
	 * Source of the curve names for the market data tab and of the curve data that generateFlows
	 * loads for floating legs.
	 */
	OctaneTraderRepository repository;

	/**
	 * Never null after construction; populateLegDetails mutates and returns this same instance
	 * rather than building a new one.
	 */
	private LegDetails legDetails;

	public LegDetailsPanel(OctaneTraderRepository repository, LegDetails legDetails) {
		this.repository = repository;
		// Captured before the null substitution below, so that a fresh empty LegDetails is not
		// pushed into the controls over their defaults.
		final boolean populateFromLegDetails = (legDetails != null);
		this.legDetails = (legDetails != null) ? legDetails : new LegDetails();
		final Date today = DateHelper.getDateOnly();
		// Four tabs are added; only Plain vanilla and Market data get controls, while Exotic and
		// Leg characteristics receive empty layouts.
		final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		JPanel plainVanilla = new JPanel();
		tabbedPane.addTab("Plain vanilla", null, plainVanilla, null);

		rdbtnPay = new JRadioButton("Pay");
		rdbtnPay.setName("rdbtnPay");
		btnGrpPayRec.add(rdbtnPay);

		rdbtnReceive = new JRadioButton("Receive");
		rdbtnReceive.setName("rdbtnReceive");
		btnGrpPayRec.add(rdbtnReceive);

		rdbtnFixedRate = new JRadioButton("Fixed Rate");
		rdbtnFixedRate.setName("rdbtnFixedRate");
		btnGrpRates.add(rdbtnFixedRate);

		rdbtnFloatingRate = new JRadioButton("Floating Rate");
		rdbtnFloatingRate.setName("rdbtnFloatingRate");
		btnGrpRates.add(rdbtnFloatingRate);

		lblIndex = new JLabel("Index");

		comboBoxIndex = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getIndex()));
		comboBoxIndex.setName("comboBoxIndex");

		comboBoxCurrency = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCurrencyOption()));
		comboBoxCurrency.setName("comboBoxCurrency");

		comboBoxCurrencyMap = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
		comboBoxCurrencyMap.setName("comboBoxCurrencyMap");

		JLabel lblStartDate = new JLabel("Start date");

		// An unbounded date model that steps by month by default; the editor shows and parses
		// day/month/year.
		textFieldStartDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldStartDate.setEditor(new JSpinner.DateEditor(textFieldStartDate, "dd/MM/yyyy"));
		textFieldStartDate.setName("textFieldStartDate");

		JLabel lblMaturity = new JLabel("Maturity");

		textFieldMaturity = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldMaturity.setEditor(new JSpinner.DateEditor(textFieldMaturity, "dd/MM/yyyy"));
		textFieldMaturity.setName("textFieldMaturity");
		// The maturity spinner is disabled, so unless populateScreenFromLegDetails sets it the
		// maturity stays at today; with the start also at today the loop in generateFlows never
		// runs and the schedule is empty.
		textFieldMaturity.setEnabled(false);

		lblFrequency = new JLabel("Frequency");

		comboBoxFrequency = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getLegFrequency()));
		comboBoxFrequency.setName("comboBoxFrequency");

		JLabel lblConvention = new JLabel("Convention");

		comboBoxConvention = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getLegConvention()));
		comboBoxConvention.setName("comboBoxConvention");

		lblRateMargin = new JLabel("Rate/Margin");

		textFieldRate = new JNumericField(5, 5, 10, "0.0");
		textFieldRate.setName("textFieldRate");
		textFieldRate.setColumns(10);

		JLabel lblLegNPV = new JLabel("Leg NPV");

		textFieldLegNPV = new JTextField();
		textFieldLegNPV.setName("textFieldLegNPV");
		// Read-only; only setLegNPV writes to it.
		textFieldLegNPV.setEditable(false);

		JButton btnFlows = new JButton("Flows");
		// Flows are regenerated before the dialog opens so FlowScreen gets a list matching the
		// current controls; when the dialog window closes its list replaces the field, so edits
		// made there survive until the next regeneration.
		btnFlows.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent e) {
				LegDetailsPanel.this.generateFlows();
				final FlowScreen flowScreen = new FlowScreen(LegDetailsPanel.this.flows);
				flowScreen.addWindowListener(new WindowAdapter() {

					/**
					 * If screen is cancelled/closed
					 */
					@Override
					public void windowClosed(WindowEvent e) {
						LegDetailsPanel.this.setFlows(flowScreen.getFlows());
					}
				});

			}
		});

		// Hidden and disabled until the floating rate option is chosen; HandleRateOptions toggles
		// both.
		btnScheduleDefinition = new JButton("Schedule");
		btnScheduleDefinition.setVisible(false);
		btnScheduleDefinition.setEnabled(false);

		final GroupLayout gl_plainVanilla = new GroupLayout(plainVanilla);
		// Each row is a sequential group of fixed-width components and fixed gaps inside one
		// parallel group, so every row starts at the left edge and the pixel widths do not stretch
		// with the panel.
		gl_plainVanilla.setHorizontalGroup(
				gl_plainVanilla.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_plainVanilla.createSequentialGroup()
								.addGroup(gl_plainVanilla
										.createParallelGroup(Alignment.LEADING)
										.addGroup(gl_plainVanilla.createSequentialGroup()
												.addGap(110)
												.addComponent(
														rdbtnPay,
														GroupLayout.PREFERRED_SIZE,
														125,
														GroupLayout.PREFERRED_SIZE)
												.addGap(2)
												.addComponent(
														rdbtnReceive,
														GroupLayout.PREFERRED_SIZE,
														125,
														GroupLayout.PREFERRED_SIZE))
										.addGroup(gl_plainVanilla.createSequentialGroup()
												.addGap(110)
												.addComponent(
														rdbtnFixedRate,
														GroupLayout.PREFERRED_SIZE,
														125,
														GroupLayout.PREFERRED_SIZE)
												.addGap(2)
												.addComponent(
														rdbtnFloatingRate,
														GroupLayout.PREFERRED_SIZE,
														125,
														GroupLayout.PREFERRED_SIZE))
										.addGroup(gl_plainVanilla
												.createSequentialGroup()
												.addGap(10)
												.addComponent(
														lblIndex,
														GroupLayout.PREFERRED_SIZE,
														46,
														GroupLayout.PREFERRED_SIZE)
												.addGap(61)
												.addComponent(
														comboBoxIndex,
														GroupLayout.PREFERRED_SIZE,
														208,
														GroupLayout.PREFERRED_SIZE))
										.addGroup(
												gl_plainVanilla
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																comboBoxCurrency,
																GroupLayout.PREFERRED_SIZE,
																98,
																GroupLayout.PREFERRED_SIZE)
														.addGap(9)
														.addComponent(
																comboBoxCurrencyMap,
																GroupLayout.PREFERRED_SIZE,
																208,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(gl_plainVanilla
												.createSequentialGroup()
												.addGap(10)
												.addComponent(
														lblStartDate,
														GroupLayout.PREFERRED_SIZE,
														98,
														GroupLayout.PREFERRED_SIZE)
												.addGap(9)
												.addComponent(
														textFieldStartDate,
														GroupLayout.PREFERRED_SIZE,
														208,
														GroupLayout.PREFERRED_SIZE))
										.addGroup(
												gl_plainVanilla
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblMaturity,
																GroupLayout.PREFERRED_SIZE,
																98,
																GroupLayout.PREFERRED_SIZE)
														.addGap(9)
														.addComponent(
																textFieldMaturity,
																GroupLayout.PREFERRED_SIZE,
																208,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												gl_plainVanilla
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblFrequency,
																GroupLayout.PREFERRED_SIZE,
																98,
																GroupLayout.PREFERRED_SIZE)
														.addGap(9)
														.addComponent(
																comboBoxFrequency,
																GroupLayout.PREFERRED_SIZE,
																106,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(ComponentPlacement.UNRELATED)
														.addComponent(
																btnScheduleDefinition,
																GroupLayout.PREFERRED_SIZE,
																89,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(gl_plainVanilla
												.createSequentialGroup()
												.addGap(10)
												.addComponent(
														lblConvention,
														GroupLayout.PREFERRED_SIZE,
														98,
														GroupLayout.PREFERRED_SIZE)
												.addGap(9)
												.addComponent(
														comboBoxConvention,
														GroupLayout.PREFERRED_SIZE,
														208,
														GroupLayout.PREFERRED_SIZE))
										.addGroup(
												gl_plainVanilla
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblRateMargin,
																GroupLayout.PREFERRED_SIZE,
																98,
																GroupLayout.PREFERRED_SIZE)
														.addGap(9)
														.addComponent(
																textFieldRate,
																GroupLayout.PREFERRED_SIZE,
																208,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												gl_plainVanilla
														.createSequentialGroup()
														.addGap(10)
														.addComponent(
																lblLegNPV,
																GroupLayout.PREFERRED_SIZE,
																98,
																GroupLayout.PREFERRED_SIZE)
														.addGap(9)
														.addComponent(
																textFieldLegNPV,
																GroupLayout.PREFERRED_SIZE,
																208,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												gl_plainVanilla
														.createSequentialGroup()
														.addGap(117)
														.addComponent(
																btnFlows,
																GroupLayout.PREFERRED_SIZE,
																89,
																GroupLayout.PREFERRED_SIZE)))
								.addGap(105      ))
				);
		// Rows stack at 20-pixel heights with 7-pixel gaps; the frequency row nests a baseline
		// group so the combo box and Schedule button line up.
		gl_plainVanilla.setVerticalGroup(
				gl_plainVanilla.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_plainVanilla.createSequentialGroup()
								.addGroup(gl_plainVanilla
										.createParallelGroup(Alignment.LEADING)
										.addComponent(
												rdbtnPay,
												GroupLayout.PREFERRED_SIZE,
												20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(
												rdbtnReceive,
												GroupLayout.PREFERRED_SIZE,
												20,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_plainVanilla
										.createParallelGroup(Alignment.LEADING)
										.addComponent(
												rdbtnFixedRate,
												GroupLayout.PREFERRED_SIZE,
												20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(
												rdbtnFloatingRate,
												GroupLayout.PREFERRED_SIZE,
												20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(7)
								.addGroup(gl_plainVanilla
										.createParallelGroup(Alignment.LEADING)
										.addComponent(
												lblIndex,
												GroupLayout.PREFERRED_SIZE,
												20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(
												comboBoxIndex,
												GroupLayout.PREFERRED_SIZE,
												20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(7)
								.addGroup(

										gl_plainVanilla
												.createParallelGroup(Alignment.LEADING)
												.addComponent(
														comboBoxCurrency,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														comboBoxCurrencyMap,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE))
								.addGap(7)
								.addGroup(

										gl_plainVanilla
												.createParallelGroup(Alignment.LEADING)
												.addComponent(
														lblStartDate,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														textFieldStartDate,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE))
								.addGap(7)
								.addGroup(

										gl_plainVanilla
												.createParallelGroup(Alignment.LEADING)
												.addComponent(
														lblMaturity,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														textFieldMaturity,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE))
								.addGap(7)
								.addGroup(

										gl_plainVanilla
												.createParallelGroup(
														Alignment.LEADING)
												.addComponent(
														lblFrequency,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE)
												.addGroup(
														gl_plainVanilla
																.createParallelGroup(Alignment.BASELINE)
																.addComponent(
																		comboBoxFrequency,
																		GroupLayout.PREFERRED_SIZE,
																		20,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(
																		btnScheduleDefinition,
																		GroupLayout.PREFERRED_SIZE,
																		20,
																		GroupLayout.PREFERRED_SIZE)))
								.addGap(7)
								.addGroup(

										gl_plainVanilla
												.createParallelGroup(Alignment.LEADING)
												.addComponent(
														lblConvention,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														comboBoxConvention,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE))
								.addGap(7)
								.addGroup(

										gl_plainVanilla
												.createParallelGroup(Alignment.LEADING)
												.addComponent(
														lblRateMargin,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														textFieldRate,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE))
								.addGap(7)
								.addGroup(

										gl_plainVanilla
												.createParallelGroup(Alignment.LEADING)
												.addComponent(
														lblLegNPV,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														textFieldLegNPV,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE))
								.addGap(7)
								.addComponent(
										btnFlows,
										GroupLayout.PREFERRED_SIZE,
										20,
										GroupLayout.PREFERRED_SIZE))
				);
		plainVanilla.setLayout(gl_plainVanilla);
		// The dialog starts from the current definition model, possibly null, and on close its
		// model replaces the field; generateFlows reads that model for payment and fixing offsets
		// on the next regeneration.
		btnScheduleDefinition.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				final ScheduleDefinitionScreen defScreen = new ScheduleDefinitionScreen(
						LegDetailsPanel.this.getDefinitionModel());
				defScreen.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						LegDetailsPanel.this.setDefinitionModel(defScreen.getModel());
					}
				});

			}
		});
		JPanel exotic = new JPanel();
		tabbedPane.addTab("Exotic", null, exotic, null);



		GroupLayout gl_exotic = new GroupLayout(exotic);
		gl_exotic.setHorizontalGroup(
				gl_exotic.createParallelGroup(Alignment.LEADING)
						.addGap(GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE)
				);
		gl_exotic.setVerticalGroup(
				gl_exotic.createParallelGroup(Alignment.LEADING)
						.addGap(GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE)
				);
		exotic.setLayout(gl_exotic);

		marketData = new JPanel();
		tabbedPane.addTab("Market data", null, marketData, null);

		JLabel lblRateCurve = new JLabel("Rate curve");

		// Curve names are read from the repository only here, so curves added later do not appear
		// unless the panel is rebuilt.
		comboBoxMrktDataRateCurve = new JComboBox(new DefaultComboBoxModel(getRateCurves()));
		GroupLayout gl_marketData = new GroupLayout(marketData);
		gl_marketData.setHorizontalGroup(
				gl_marketData.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_marketData.createSequentialGroup()
								.addGap(35)
								.addComponent(
										lblRateCurve,
										GroupLayout.PREFERRED_SIZE,
										100,
										GroupLayout.PREFERRED_SIZE)
								.addGap(69)
								.addComponent(
										comboBoxMrktDataRateCurve,
										GroupLayout.PREFERRED_SIZE,
										150,
										GroupLayout.PREFERRED_SIZE))
				);
		gl_marketData.setVerticalGroup(
				gl_marketData.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_marketData.createSequentialGroup()
								.addGap(14)
								.addGroup(gl_marketData
										.createParallelGroup(Alignment.LEADING)
										.addComponent(
												lblRateCurve,
												GroupLayout.PREFERRED_SIZE,
												20, GroupLayout.PREFERRED_SIZE)
										.addComponent(
												comboBoxMrktDataRateCurve,
												GroupLayout.PREFERRED_SIZE,
												20,
												GroupLayout.PREFERRED_SIZE)))
				);
		marketData.setLayout(gl_marketData);

		legChars = new JPanel();
		tabbedPane.addTab("Leg characteristics", null, legChars, null);

		GroupLayout gl_legChars = new GroupLayout(legChars);
		gl_legChars.setHorizontalGroup(
				gl_legChars.createParallelGroup(Alignment.LEADING)
						.addGap(GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE)
				);
		gl_legChars.setVerticalGroup(
				gl_legChars.createParallelGroup(Alignment.LEADING)
						.addGap(GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE)
				);
		legChars.setLayout(gl_legChars);

		GroupLayout groupLayout = new GroupLayout(this);
		// The tab pane gets a 405-pixel preferred width that can grow, and a fixed 330-pixel
		// height.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(
								groupLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(
												tabbedPane,
												GroupLayout.PREFERRED_SIZE,
												405, Short.MAX_VALUE)
										.addContainerGap(20, Short.MAX_VALUE)));
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addContainerGap()
								.addComponent(
										tabbedPane,
										GroupLayout.PREFERRED_SIZE,
										330,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap(
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));
		setLayout(groupLayout);
		// A button ItemListener fires only when the selection changes, so flows are regenerated
		// on selection changes alone.
		rdbtnFixedRate.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {

				// Both the button gaining and the button losing selection report item events, so
				// switching rate types can run this handler once for each of them.
				LegDetailsPanel.this.HandleRateOptions();
			}
		});
		rdbtnFloatingRate.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				LegDetailsPanel.this.HandleRateOptions();
			}
		});

		// Convention and frequency changes regenerate at once because both feed the period length
		// and the day-count basis.
		comboBoxConvention.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LegDetailsPanel.this.generateFlows();

			}
		});
		comboBoxFrequency.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LegDetailsPanel.this.generateFlows();

			}
		});
		// A typed rate takes effect only when the field loses focus; until then flows reflect the
		// previous value.
		textFieldRate.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
            	LegDetailsPanel.this.generateFlows();
            }
		});
		
		// The listeners are already attached, so setting the controls here may regenerate flows
		// along the way; populateScreenFromLegDetails stores the saved flows after the controls,
		// so those replace anything regenerated.
		if (populateFromLegDetails) {
			populateScreenFromLegDetails(legDetails);
		}
		
	}

	public List<FlowModel> getFlows() {
		return flows;
	}

	public void setFlows(List<FlowModel> flows) {
		this.flows = flows;
	}

	public ScheduleDefinitionModel getDefinitionModel() {
		return definitionModel;
	}

	public void setDefinitionModel(ScheduleDefinitionModel definitionModel) {
		this.definitionModel = definitionModel;
	}

	/**
	 * Only set from outside; populateScreenFromLegDetails does not restore it from LegDetails.
	 */
	public double getNotional() {
		return notional;
	}

	public void setNotional(double notional) {
		this.notional = notional;
	}

	/**
	 * Recomputes from the convention combo box on every call: splitting a value such as ACT/360 by
	 * character type gives ACT, slash and 360, and the third-from-last token ACT is stored and
	 * returned.
	 */
	public String getNumerator() {
		String[] convention = StringUtils
				.splitByCharacterType(comboBoxConvention.getSelectedItem()
						.toString());
		setNumerator(convention[convention.length - 3]);
		return numerator;
	}

	public void setNumerator(String numerator) {
		this.numerator = numerator;
	}

	/**
	 * Same split as getNumerator; the last token, 360 for ACT/360, is stored and returned as a
	 * string.
	 */
	public String getDenominator() {
		String[] convention = StringUtils
				.splitByCharacterType(comboBoxConvention.getSelectedItem()
						.toString());
		setDenominator(convention[convention.length - 1]);
		return denominator;
	}

	public void setDenominator(String denominator) {
		this.denominator = denominator;
	}


	/**
	 * Supplies the rate-curve combo box entries from market data held by the repository.
	 */
	private String[] getRateCurves() {
		return MarketDataHelper.getRateCurves(repository);
	}

	/**
	 * Builds the schedule from the current control values, stores it in flows and returns it. Each
	 * period ends at the next interval date, cut at maturity. That date is a 30-day multiple for
	 * non-ACT conventions or a month step for ACT ones. Period interest is days / basis * rate *
	 * notional, negated for Pay. Payment and fixing dates come from the schedule definition
	 * offsets and are rolled off weekends to Monday.
	 */
	public List<FlowModel> generateFlows() {
		log.debug("Generating flows");
		List<IRSMarketDataModel> rateCurves = null;
		String rateCurve = null;
		// get rate curve name
		if (comboBoxMrktDataRateCurve.getSelectedItem() != null) {
			rateCurve = comboBoxMrktDataRateCurve.getSelectedItem().toString();
		}
		
		// Market data is loaded only for a floating leg with a non-blank curve name; otherwise
		// rateCurves stays null and getFloatingRate returns 0.
		if (StringUtils.isNotBlank(rateCurve) && rateCurves == null && rdbtnFloatingRate.isSelected()) {
			rateCurves = repository.getIRSMarketDataByRateCurve(rateCurve);
		}
		
		List<FlowModel> flowModels = new ArrayList<FlowModel>();
		LocalDate startDate = new LocalDate(textFieldStartDate.getValue());
		LocalDate maturityDate = new LocalDate(textFieldMaturity.getValue());
		String[] convention = StringUtils
				.splitByCharacterType(comboBoxConvention.getSelectedItem()
						.toString());
		String[] frequency = StringUtils
				.splitByCharacterType(comboBoxFrequency.getSelectedItem()
						.toString());
		// The leading numeric token of the frequency text, e.g. 6 for 6M; a non-numeric first
		// token throws NumberFormatException.
		int frequencyInterval = new Integer(frequency[0]);
		LocalDate intervalStartDate = startDate;
		LocalDate intervalEndDate = null;
		LocalDate nextIntervalDate = null;
		LocalDate paymentDate = null;
		LocalDate fixingDate = null;
		// With an ACT numerator this is 0 and periods step in calendar months; otherwise each
		// period is a fixed 30 days per frequency unit, e.g. 3 gives 90 days. The loop uses
		// whichever interval is non-zero.
		int daysInterval = new Integer(
				convention[convention.length - 3].equalsIgnoreCase("ACT") ? 0
						: 30 * frequencyInterval);
		// The mirror of the day interval: an ACT numerator takes the frequency as months, e.g. 3,
		// and any other convention gives 0.
		int monthsInterval = new Integer(
				convention[convention.length - 3].equalsIgnoreCase("ACT") ? frequencyInterval
						: 0);
		// The day-count basis is the last convention token, e.g. 360; a non-numeric token throws
		// NumberFormatException.
		double totalDays = new Double(convention[convention.length - 1]);
		// A blank rate counts as 0.0; the value is a percentage, so typing 5 gives an interest
		// rate of 0.05.
		String rateMargin = StringUtils.isBlank(textFieldRate.getText()) ? "0.0" : textFieldRate
				.getText().toString();
		double interestRate = Double.parseDouble(rateMargin) * 0.01;
		int paymentInterval = 0;
		int fixingInterval = 0;
		// Offsets come from the single character at index 1 of each schedule option string, parsed
		// as a number of days; a non-digit there throws NumberFormatException and a string shorter
		// than two characters throws StringIndexOutOfBoundsException.
		if (definitionModel != null) {
			paymentInterval = Integer.valueOf(definitionModel
					.getPaymentScheduleOption().substring(1, 2));
			fixingInterval = Integer.valueOf(definitionModel
					.getFixingScheduleOption().substring(1, 2));
		}

		double days;
		double periodInterest;
		int periodIndex = 0;
		// Ends as soon as a period would start on or after maturity, which is why equal start and
		// maturity dates give an empty list.
		while (intervalStartDate.isBefore(maturityDate)) {
			FlowModel model = new FlowModel();
			// Day steps chain from the current period start, e.g. 90-day steps from 1 January land
			// on 1 April in a non-leap year.
			if (daysInterval != 0) {
				nextIntervalDate = intervalStartDate.plusDays(daysInterval);
			}

			// Month steps are always added to the leg start rather than to the previous date, so
			// month-end clamping does not accumulate: from 31 January one month gives the end of
			// February but two months gives 31 March.
			if (monthsInterval != 0) {
				nextIntervalDate = startDate.plusMonths(monthsInterval * (++periodIndex));
			}
			// The final period is cut at maturity and, unlike the others, its end date is maturity
			// itself rather than the day before the next start.
			if (nextIntervalDate.isAfter(maturityDate)) {
				intervalEndDate = maturityDate;
				nextIntervalDate = maturityDate;
			} else {
				intervalEndDate = nextIntervalDate.minusDays(1);
			}
			// For floating legs the looked-up rate replaces the typed value in the interest; it is
			// measured from the leg start to this period's end, not from the period start, and is
			// also treated as a percentage.
			if (rdbtnFloatingRate.isSelected()) {
				interestRate = getFloatingRate(rateCurves, startDate,
						nextIntervalDate) * 0.01;
			}
			// Days count from the period start up to the next start, so a 1 January to 1 April
			// period has 90 days while its shown end date is 31 March.
			days = Days.daysBetween(intervalStartDate, nextIntervalDate)
					.getDays();
			// E.g. 90 days on a 360 basis at 5% on a notional of 1,000,000 gives 90 / 360 * 0.05 *
			// 1,000,000 = 12,500.
			periodInterest = (((days / totalDays) * interestRate * notional));
			model.setStartDate(intervalStartDate);
			model.setEndDate(intervalEndDate);
			if (rdbtnPay.isSelected()) {
				periodInterest = periodInterest * -1;
			}
			model.setPeriodInterest(periodInterest);
			model.setRemainingCapital(notional);
			// Joda numbers Saturday 6 and Sunday 7, so adding 8 minus the weekday moves either to
			// the following Monday: Saturday +2, Sunday +1.
			paymentDate = intervalEndDate.plusDays(paymentInterval);
			if (paymentDate.getDayOfWeek() == DateTimeConstants.SATURDAY
					|| paymentDate.getDayOfWeek() == DateTimeConstants.SUNDAY) {
				paymentDate = paymentDate
						.plusDays(8 - paymentDate.getDayOfWeek());
			}
			model.setPaymentDate(paymentDate);
			paymentDate = intervalEndDate.plusDays(paymentInterval);
			// The fixing date steps back from the period start by the fixing offset and, if it
			// falls on a weekend, is rolled forward to Monday the same way.
			fixingDate = intervalStartDate.minusDays(fixingInterval);
			if (fixingDate.getDayOfWeek() == DateTimeConstants.SATURDAY
					|| fixingDate.getDayOfWeek() == DateTimeConstants.SUNDAY) {
				fixingDate = fixingDate
						.plusDays(8 - fixingDate.getDayOfWeek());
			}
			model.setFixingDate(fixingDate);
			// The numerator and denominator kept for each period are the same day count and basis
			// used in the interest above.
			model.setActualDaysInPeriod((int) days);
			model.setNumerator((int) days);
			model.setDenominator((int) totalDays);
			// For floating legs the typed value is recorded as the period margin; it is not added
			// to the interest computed above.
			if (rdbtnFloatingRate.isSelected()) {
				model.setMargin(Double.parseDouble(rateMargin));
			}

			flowModels.add(model);

			intervalStartDate = nextIntervalDate;

		}
		// Replaces any flows edited in FlowScreen or loaded from LegDetails.
		setFlows(flowModels);
		return flowModels;
	}

	/**
	 * Picks a curve rate for the span from the leg start to a period end. The span is classed as
	 * days (under a week), weeks (under a month), months (under 12) or years. Entries are scanned
	 * in list order, and the first whose tenor, converted to the span's unit, covers the span is
	 * returned. A null or empty list, or no match, gives 0.
	 */
	private double getFloatingRate(List<IRSMarketDataModel> rateCurves,
			LocalDate startDate, LocalDate currentIterationDate) {
		if (rateCurves == null || rateCurves.size() <= 0) {
			return 0;
		}
		PeriodTye currentPeriod = null;
		int days = -1;
		int weeks = -1;
		int months = Months.monthsBetween(startDate, currentIterationDate)
				.getMonths();

		// Whole months are checked first; only spans under one month fall to weeks, and only those
		// under a week compute an exact day count, which otherwise stays -1.
		if (months <= 0) {
			weeks = Weeks.weeksBetween(startDate, currentIterationDate)
					.getWeeks();
			if (weeks <= 0) {
				currentPeriod = PeriodTye.DAYS;
				days = Days.daysBetween(startDate, currentIterationDate)
						.getDays();
			} else {
				currentPeriod = PeriodTye.WEEKS;
			}
		} else if (months < 12) {
			currentPeriod = PeriodTye.MONTHS;
		} else {
			currentPeriod = PeriodTye.YEARS;
		}
		// Tenors are split by character type, e.g. 3M into 3 and M, 10Y into 10 and Y; a one-token
		// tenor is skipped unless it is SN and the span is in days.
		for (IRSMarketDataModel model : rateCurves) {
			String[] maturity = StringUtils.splitByCharacterType(model
					.getMaturity());
			if (maturity.length > 1
					|| (model.getMaturity().equalsIgnoreCase("SN") && currentPeriod == PeriodTye.DAYS)) {
				switch (currentPeriod) {

				case DAYS:
					// The SN entry matches only a span of exactly 2 days; for other day spans the
					// scan moves to the next entry.
					if (model.getMaturity().equalsIgnoreCase("SN")) {
						if (days == 2) {
							return model.getRate();
						}
						continue;
					}
					// Day spans consider only D and W tenors, with weeks turned into days, and
					// accept the first tenor at least as long as the span, e.g. 1W covers 5 days;
					// this is the only inclusive comparison.
					if (!(maturity[1]
							.equalsIgnoreCase(PeriodTye.DAYS.getName()) || maturity[1]
							.equalsIgnoreCase(PeriodTye.WEEKS.getName()))) {
						continue;
					}
					int maturityVal;
					maturityVal = Integer.valueOf(maturity[0]);
					if (maturity[1].equalsIgnoreCase(PeriodTye.WEEKS.getName())) {
						maturityVal = maturityVal * 7;
					}
					if (maturityVal >= days) {
						return model.getRate();
					}
					break;

				// Week spans take W and M tenors, counting a month as 4 weeks, and need a tenor
				// strictly longer than the span, so a 2-week span passes over 2W and matches 1M if
				// it comes later in the list.
				case WEEKS:
					if (!(maturity[1].equalsIgnoreCase(PeriodTye.WEEKS
							.getName()) || maturity[1]
							.equalsIgnoreCase(PeriodTye.MONTHS.getName()))) {
						continue;
					}
					maturityVal = Integer.valueOf(maturity[0]);
					if (maturity[1].equalsIgnoreCase(PeriodTye.MONTHS.getName())) {
						maturityVal *= 4;
					}
					if (maturityVal > weeks) {
						return model.getRate();
					}
					break;

				// Month spans take M and Y tenors with a year as 12 months and also need a
				// strictly longer tenor: a 3-month span from 1 January to 1 April passes over 3M
				// and matches 6M if listed.
				case MONTHS:
					if (!(maturity[1].equalsIgnoreCase(PeriodTye.MONTHS
							.getName()) || maturity[1]
							.equalsIgnoreCase(PeriodTye.YEARS.getName()))) {
						continue;
					}
					maturityVal = Integer.valueOf(maturity[0]);

					if (maturity[1].equalsIgnoreCase(PeriodTye.YEARS.getName())) {
						maturityVal *= 12;
					}
					if (maturityVal > months) {
						return model.getRate();
					}
					break;

				// Year spans look only at Y tenors, again strictly longer in months, so a 12-month
				// span skips 1Y and needs at least 2Y.
				case YEARS:
					if (maturity[1].equalsIgnoreCase(PeriodTye.YEARS.getName())) {

						maturityVal = Integer.valueOf(maturity[0]) * 12;
						if (maturityVal > months) {
							return model.getRate();
						}
					}
					break;
				}
			}
		}
		// When no entry fits, the rate is 0 and the period earns no interest on a floating leg.
		return 0;
	}

	/**
	 * Each constant holds the single-letter unit that curve tenors are compared with, ignoring
	 * case.
	 */
	enum PeriodTye {
		DAYS("D"), WEEKS("W"), MONTHS("M"), YEARS("Y");

		String name;

		private PeriodTye(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Fixed legs enable frequency and hide the Schedule button; floating legs enable the index and
	 * Schedule button and disable frequency. Flows are regenerated afterwards in either case.
	 */
	private void HandleRateOptions() {
		if (rdbtnFixedRate.isSelected()) {
			lblIndex.setEnabled(false);
			comboBoxIndex.setEnabled(false);
			comboBoxFrequency.setEnabled(true);
			lblFrequency.setEnabled(true);
			btnScheduleDefinition.setEnabled(false);
			btnScheduleDefinition.setVisible(false);
			lblRateMargin.setText("Rate");
		} else if (rdbtnFloatingRate.isSelected()) {
			lblIndex.setEnabled(true);
			comboBoxIndex.setEnabled(true);
			comboBoxFrequency.setEnabled(false);
			lblFrequency.setEnabled(false);
			btnScheduleDefinition.setEnabled(true);
			btnScheduleDefinition.setVisible(true);
			lblRateMargin.setText("Margin");
		}
		generateFlows();
	}

	/**
	 * Only this method writes the read-only NPV field; callers supply text that is shown as given.
	 */
	protected void setLegNPV(String npv) {
		textFieldLegNPV.setText(npv);

	}

	/**
	 * Controls are set first and the saved flows, schedule definition, numerator and denominator
	 * afterwards, so values regenerated by listeners during the control updates are replaced. The
	 * rate curve is selected only when the saved name is non-blank.
	 */
	private void populateScreenFromLegDetails(LegDetails legDetails) {
		if (legDetails == null) {
			return;
		}
		rdbtnPay.setSelected(legDetails.isPay());
			rdbtnReceive.setSelected(legDetails.isReceive());
			rdbtnFixedRate.setSelected(legDetails.isFixedRate());
			rdbtnFloatingRate.setSelected(legDetails.isFloatingRate());
		if (legDetails.getStartDate() != null) {
			textFieldStartDate.setValue(legDetails.getStartDate().toDate());
		}
		if (legDetails.getMaturity() != null) {
			textFieldMaturity.setValue(legDetails.getMaturity().toDate());
		}
			// The saved rate must be non-null, since it is printed with toPlainString.
			textFieldRate.setText(legDetails.getRate().toPlainString());
			comboBoxIndex.setSelectedItem(legDetails.getIndex());
			comboBoxCurrency.setSelectedItem(legDetails.getCurrency());
			comboBoxCurrencyMap.setSelectedItem(legDetails.getCurrencySelected());
			comboBoxFrequency.setSelectedItem(legDetails.getFrequency());
			comboBoxConvention.setSelectedItem(legDetails.getConvention());
			setFlows(legDetails.getFlows());
			setDefinitionModel(legDetails.getDefinitionModel());
			if (comboBoxMrktDataRateCurve != null && StringUtils.isNotBlank(legDetails.getRateCurve())) {
				comboBoxMrktDataRateCurve.setSelectedItem(legDetails.getRateCurve());
			}
			setNumerator(legDetails.getNumerator());
			setDenominator(legDetails.getDenominator());		
	}

		/**
		 * Copies every control into the held LegDetails and returns it. Flows are taken as stored,
		 * not regenerated, so a start date change, which has no listener, is not in them until
		 * another trigger runs generateFlows. Volatility is loaded from the repository passed in,
		 * not the one held by the panel.
		 */
		public LegDetails populateLegDetails(OctaneTraderRepository repository) {
		legDetails.setPay(rdbtnPay.isSelected());
		legDetails.setReceive(rdbtnReceive.isSelected());
		legDetails.setFixedRate(rdbtnFixedRate.isSelected());
		legDetails.setFloatingRate(rdbtnFloatingRate.isSelected());
		legDetails.setStartDate(new LocalDate(textFieldStartDate.getValue()));
		legDetails.setMaturity(new LocalDate(textFieldMaturity.getValue()));
		legDetails.setRate(LegDetailsPanel.getDecimalValue(textFieldRate));
		// Every combo box must have a selection, as toString is called on it directly.
		legDetails.setIndex(comboBoxIndex.getSelectedItem().toString());
		legDetails.setCurrency(comboBoxCurrency.getSelectedItem().toString());
		legDetails.setCurrencySelected(comboBoxCurrencyMap.getSelectedItem().toString());
		legDetails.setFrequency(comboBoxFrequency.getSelectedItem().toString());
		legDetails.setConvention(comboBoxConvention.getSelectedItem().toString());
		legDetails.setFlows(getFlows());
		legDetails.setDefinitionModel(getDefinitionModel());
		if (comboBoxMrktDataRateCurve != null &&
				comboBoxMrktDataRateCurve.getSelectedItem() != null) {
			legDetails.setRateCurve(comboBoxMrktDataRateCurve
					.getSelectedItem().toString());
		}
			// Volatility is loaded whenever a curve name is present, which may be a name kept from
			// an earlier save if the combo box now has no selection.
			if (StringUtils.isNotBlank(legDetails.getRateCurve())) {
				// carry the 'real' volatility to the leg details object.
				legDetails.setVolatility(new BigDecimal(repository.loadVolatility(legDetails.getRateCurve()).getVolatility()));
			}
		
		// Recomputed from the convention combo box rather than taken from the cached fields.
		legDetails.setNumerator(getNumerator());
		legDetails.setDenominator(getDenominator());

		
		return legDetails;
	}

	/**
	 * A blank field becomes zero; any other text must be a valid decimal, or BigDecimal throws
	 * NumberFormatException.
	 */
	private static BigDecimal getDecimalValue(JTextField field) {
		return ((field.getText().toString() == null) || (field.getText().toString().trim().length() == 0)) ? new BigDecimal("0")
				: new BigDecimal(field.getText().toString());
	}
}
