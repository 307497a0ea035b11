/*
 * Builds the data-entry form for one trade of the given pricing instrument and stamps it with
 * fresh identifiers. The constructor does everything in one pass. It creates a label and an input
 * for each trade attribute, fills the choice lists from StaticDataHelper and the curve and surface
 * lists from MarketDataHelper through the repository, and then places every pair in a single
 * column of fixed-size rows with GroupLayout. Last, it writes the contract and trade IDs taken
 * from the repository. The repository must be assigned before the curve lookups run, because those
 * private helpers read the field during construction.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.MarketDataHelper;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.messages.repository.IdGenerator;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.nordador.octane.trader.common.types.PricingInstrument;

/**
 * A trade entry panel whose whole state is held in the protected Swing components below. Only the
 * constructor creates and fills them, and no method here reads them back, so whatever the user
 * types or selects stays inside the components until other code in the package or a subclass reads
 * it. Because the component types are declared as plain JTextField, JSpinner and raw JComboBox,
 * readers get text, Date values from spinner models, or Object selections that they must convert
 * or cast themselves.
 */
public class PowerReverseDualCurrencyDetail extends TradeDetailPanel{

	/**
	 * Contract identifier and its version, both read-only. The ID text is set only at the end of
	 * the constructor from the repository's IdGenerator. The version starts at the text "1", and
	 * nothing here changes it.
	 */
	protected JTextField txtFldContractID, txtFldContractVersion;
	/**
	 * Read-only trade identifier, set from the same IdGenerator instance as the contract ID, so
	 * the two shown on one panel were issued together.
	 */
	protected JTextField txtFldTradeID;	
	/**
	 * Creation stamp split into a date part and a time part, both formatted from one Date taken
	 * when the panel is built. Unlike the ID fields they stay editable, and nothing refreshes them
	 * afterwards, so they keep the construction moment unless someone edits them.
	 */
	protected JTextField txtFldDate, txtFldTime;	
	/**
	 * Choice list taken from StaticDataHelper.getGenerator(). Like every combo in this class it is
	 * declared with a raw type, so getSelectedItem() returns Object and the caller must cast it.
	 */
	protected JComboBox comboBoxGenerator;
	
	/**
	 * Strike entry, built as a JNumericField but exposed through the JTextField type, so outside
	 * code sees only its text.
	 */
	protected JTextField textFieldStrike; 
	/**
	 * Nominal amount, a JNumericField read as text. Its currency sits in the combo on the same
	 * row.
	 */
	protected JTextField textFieldNominal;
	/**
	 * Nominal currency list, filled from StaticDataHelper.getCurrency(). comboForeignCurrency uses
	 * the same call, so both offer the same entries, each with its own separate selection model.
	 */
	protected JComboBox comboBoxNominalCurrency;
	/**
	 * Free-text box placed to the left of the start-date spinner on the same row, 80 px wide
	 * against the spinner's 120 px. It starts empty.
	 */
	protected JTextField txtFldStartDateDesc;
	/**
	 * Start-date spinner. Its model is a SpinnerDateModel, so getValue() returns a java.util.Date
	 * that begins at the date-only value computed in the constructor.
	 */
	protected JSpinner txtFldStartDate;
	/**
	 * Free-text box paired with the maturity spinner, sized and placed like the start-date
	 * description.
	 */
	protected JTextField txtFldMaturityDateDesc;
	/**
	 * Maturity-date spinner, built exactly like the start-date spinner. It starts on the same
	 * initial date, so with no user input, start and maturity are equal.
	 */
	protected JSpinner txtFldMaturityDate;
	/**
	 * Numeric entry for the intro rate. Its end date is the spinner that follows.
	 */
	protected JTextField txtFldIntroRate;
	/**
	 * Date spinner closing the intro period. It has no min or max bounds, so it accepts dates
	 * before the start date.
	 */
	protected JSpinner txtFldIntroEndDate;
	/**
	 * Domestic and foreign rate entries, both JNumericField read back as text.
	 */
	protected JTextField txtFldDomesticRate;
	protected JTextField txtFldForeignRate;
	/**
	 * Cap and floor entries. Like every other input, they are not checked against each other here.
	 */
	protected JTextField txtFldCap;
	protected JTextField txtFldFloor;
	
	/**
	 * Portfolio and counterparty selectors, filled from StaticDataHelper when the panel is built.
	 * Later changes to that static data do not reach an existing panel.
	 */
	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	
	/**
	 * Result outputs. Each starts with the text "0.0" and cannot be edited by the user, so results
	 * can only appear through setText calls from other code.
	 */
	protected JTextField textFieldPrice;
	protected JTextField textFieldGamma;
	protected JTextField textFieldVega;
	protected JTextField textFieldDelta;
	protected JTextField textFieldRho;
	protected JTextField textFieldTheta;
	protected JTextField textFieldVanna;
	protected JTextField textFieldVolga;
	protected JTextField textFieldTotalNPV;
	protected JTextField textFieldOptionPremium;
	
	protected JPanel pricingPanel;
	/**
	 * Calendar selector. It is the only combo given a typed DefaultComboBoxModel<String> through
	 * setModel after construction; the others pass a raw model to the constructor.
	 */
	protected JComboBox comboBoxCalendar;
	/**
	 * Rate-curve selector whose entries come from the repository through getRateCurves(), not from
	 * static data.
	 */
	protected JComboBox comboBoxRateCurve;
	/**
	 * Pricing library and model selectors. Their component names are "PricingLibrary" and
	 * "PricingModel", not their field names, so any lookup by component name must use those
	 * strings.
	 */
	protected JComboBox comboPricingLibrary;
	protected JComboBox comboPricingModel;
	/**
	 * Foreign currency selector, filled from the same StaticDataHelper.getCurrency() call as the
	 * nominal currency.
	 */
	protected JComboBox comboForeignCurrency; 
	/**
	 * Call notice and non-call periods, entered as plain JTextField. Unlike the rate and amount
	 * inputs they are not JNumericField, so their text is whatever the user types.
	 */
	protected JTextField textFieldCallNoticePeriod;
	protected JTextField textFieldNonCallPeriod;
	/**
	 * Call start date, a spinner built like the other date spinners despite the textField prefix
	 * in its name. getValue() returns a Date.
	 */
	protected JSpinner textFieldCallStartDate;
	/**
	 * Call/put choice from StaticDataHelper.getCallPut().
	 */
	protected JComboBox comboBoxCallPut;
	/**
	 * Swaption and caplet volatility selectors. Each lists the surfaces MarketDataHelper returns
	 * for the type key passed in the constructor, "SWAP" or "CAPLET" respectively.
	 */
	protected JComboBox comboBoxSwapVolCurve;
	protected JComboBox comboBoxCapletVolCurve;
	/**
	 * Four selectors filled from StaticDataHelper.getBooleanOptions(): adjust last coupon,
	 * notional exchange, intro period and option. Each receives its own DefaultComboBoxModel, and
	 * the selection is stored in the model, so changing one never moves another.
	 */
	protected JComboBox comboBoxAdjustLastCoupon;
	protected JComboBox comboBoxNotionalEx;
	protected JComboBox comboBoxIntroPeriod;
	protected JComboBox comboBoxHasOption;
	/**
	 * Redemption amount, a JNumericField placed just below the floor row.
	 */
	protected JTextField txtFldRedemption;
	/**
	 * Quality choice from StaticDataHelper.getQuality().
	 */
	protected JComboBox comboBoxQuality;
	/**
	 * First leg description: which leg, its type, payment frequency and convention from static
	 * data, then a rate entry and a read-only NPV display.
	 */
	protected JComboBox comboBoxLeg1Type;
	protected JComboBox comboBoxLeg1;
	protected JComboBox comboBoxLeg1Frequency;
	protected JComboBox comboBoxLeg1Convention;
	protected JTextField textFieldLeg1Rate;
	protected JTextField textFieldLeg1NPV;
	/**
	 * Second leg, built with the same helpers and the same JNumericField arguments as the first
	 * leg, so both legs offer identical choices.
	 */
	protected JComboBox comboBoxLeg2Type;
	protected JComboBox comboBoxLeg2;
	protected JComboBox comboBoxLeg2Frequency;
	protected JComboBox comboBoxLeg2Convention;
	protected JTextField textFieldLeg2Rate;
	protected JTextField textFieldLeg2NPV;

	/**
	 * Repository used for the ID stamp and the curve and surface lookups. It is package-private
	 * and kept for the panel's lifetime.
	 */
	OctaneTraderRepository repository;
	
	/**
	 * Builds all components in label/input pairs, lays them out, and stamps new IDs. The title is
	 * used only as the text of the type label, and the instrument only to choose which pricing
	 * models are listed. A repository that cannot answer the curve, surface or ID calls makes
	 * construction fail, because those calls are made here with no handling around them.
	 */
	public PowerReverseDualCurrencyDetail(OctaneTraderRepository repository, String title, PricingInstrument instrument) {
		// Must come before the combo setup: getRateCurves() and getVolatilitySurfaces() read this
		// field while the constructor is still running, and they would see null if this assignment
		// moved below them.
		this.repository = repository;
		
		// Two time values with different roles. date is the full current instant and feeds only
		// the date and time stamp texts. today comes from DateHelper.getDateOnly() and is the
		// starting value of all five date spinners.
		Date date = new Date();
		Date today = DateHelper.getDateOnly();

		// The panel's component name is the generic "TradeDetailPanel", not this class's name, so
		// a lookup by name cannot tell this panel from others given the same name.
		setName("TradeDetailPanel"); 
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		JLabel lblType = new ETradePadLabel("Type");		
		// Shows the caller's title. The second argument is the shared SwingConstants center value,
		// reached through JTextField, which passes it on as the label's alignment.
		JLabel lblTypeValue = new ETradePadLabel(title,JTextField.CENTER); 
		JLabel lblContractID = new ETradePadLabel("Contract");
		txtFldContractID = new JTextField();
		txtFldContractID.setName("txtFldContractID"); 
		txtFldContractID.setEditable(false);
		// The version starts at "1" and is read-only. Unlike the IDs, it is not taken from the
		// repository.
		txtFldContractVersion = new JTextField("1");
		txtFldContractVersion.setName("txtFldContractVersion"); 
		txtFldContractVersion.setEditable(false);
		JLabel lblTradeID = new ETradePadLabel("Trade ID");
		txtFldTradeID = new JTextField();
		txtFldTradeID.setName("txtFldTradeID"); 
		txtFldTradeID.setEditable(false);
		JLabel lblDateTime = new ETradePadLabel("Date/Time");
		
		txtFldDate = new JTextField();
		txtFldDate.setName("txtFldDate");
		// The pattern gives a two-digit day, the month abbreviated in the default locale, and a
		// four-digit year, separated by spaces. Because the month is a word, the text depends on
		// the JVM locale.
		SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");
		txtFldDate.setText(sdateformat.format(date));

		txtFldTime = new JTextField();
		txtFldTime.setName("txtFldTime");
		// 24-hour clock with seconds, so half past three in the afternoon, plus five seconds, is
		// shown as 15:30:05. It is formatted from the same Date as the date text, so the two parts
		// always match.
		SimpleDateFormat stimeformat = new SimpleDateFormat("HH:mm:ss");
		txtFldTime.setText(stimeformat.format(date));

		JLabel lblPortfolio = new ETradePadLabel("Portfolio");
		// The list is read once here. Each selector below that uses StaticDataHelper is likewise
		// filled only at construction.
		comboBoxPortfolio = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPortfolio.setName("comboBoxPortfolio");
		JLabel lblCounterparty = new ETradePadLabel("Counterparty");
		comboBoxCounterparty = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		comboBoxCounterparty.setName("comboBoxCounterparty");

		JLabel lblGenerator = new ETradePadLabel("Generator");
		comboBoxGenerator = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getGenerator()));
		comboBoxGenerator.setName("comboBoxGenerator");
	
		JLabel lblStrike = new ETradePadLabel("Strike");
		// JNumericField instances are stored in JTextField fields. Callers must parse getText()
		// themselves to get numbers.
		textFieldStrike = new JNumericField();
		textFieldStrike.setName("textFieldStrike");

		JLabel lblCalendar = new ETradePadLabel("Calendar");
		comboBoxCalendar = new JComboBox<>();
		// The empty combo is created first and the model set afterwards. The result is the same as
		// passing the model to the constructor, as the other combos do.
		comboBoxCalendar.setModel(new DefaultComboBoxModel<String>(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");		
		
		JLabel lblNominal = new ETradePadLabel("Nominal");
		textFieldNominal = new JNumericField();
		textFieldNominal.setName("textFieldNominal");
		comboBoxNominalCurrency = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
		comboBoxNominalCurrency.setName("comboBoxNominalCurrency");

		JLabel lblCallPut = new ETradePadLabel("Call/Put");
		comboBoxCallPut = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getCallPut()));
		comboBoxCallPut.setName("comboBoxCallPut");

		JLabel lblStartDate = new ETradePadLabel("Start Date");
		txtFldStartDateDesc = new JTextField();
		txtFldStartDateDesc.setName("txtFldStartDateDesc");
		// Start value today, no lower or upper bound (the two nulls), and Calendar.MONTH as the
		// model's default step, so an arrow press with no field selected in the editor moves the
		// date by one month. All five date spinners use this same setup.
		txtFldStartDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		// The editor shows and parses day/month/year with slashes, unlike the word-month format of
		// txtFldDate, so the two date displays on the panel differ in style.
		txtFldStartDate.setEditor(new JSpinner.DateEditor(txtFldStartDate, "dd/MM/yyyy"));
		txtFldStartDate.setName("txtFldStartDate");

		JLabel lblMaturityDate = new ETradePadLabel("Maturity Date");
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");
		// Same model shape as the start spinner but a separate model instance, so editing one date
		// never changes the other.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		
		JLabel lblIntroRate = new ETradePadLabel("Intro Rate");
		txtFldIntroRate = new JNumericField();
		txtFldIntroRate.setName("txtFldIntroRate");

		JLabel lblIntroDate = new ETradePadLabel("Intro End Date");
		// The intro end date also starts at today. With no bounds, no ordering against the start
		// or maturity dates is enforced.
		txtFldIntroEndDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldIntroEndDate.setEditor(new JSpinner.DateEditor(txtFldIntroEndDate, "dd/MM/yyyy"));
		txtFldIntroEndDate.setName("txtFldIntroEndDate");
		
		JLabel lblDomesticRate = new ETradePadLabel("Domestic Rate");
		txtFldDomesticRate = new JNumericField();
		txtFldDomesticRate.setName("txtFldDomesticRate");

		JLabel lblForeignRate = new ETradePadLabel("Foreign Rate");
		txtFldForeignRate = new JNumericField();
		txtFldForeignRate.setName("txtFldForeignRate");

		JLabel lblCap = new ETradePadLabel("Cap");
		txtFldCap = new JNumericField();
		txtFldCap.setName("txtFldCap");

		JLabel lblFloor = new ETradePadLabel("Floor");
		txtFldFloor = new JNumericField();
		txtFldFloor.setName("txtFldFloor");
		
		JLabel lblRedemption = new ETradePadLabel("Redemption");
		txtFldRedemption = new JNumericField();
		txtFldRedemption.setName("txtFldRedemption");
		
		
		JLabel lblforeignCurrency = new ETradePadLabel("Foreign Currency");
		comboForeignCurrency = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
		comboForeignCurrency.setName("comboForeignCurrency");
			
		JLabel lblcallNoticePeriod = new ETradePadLabel("Call Notice Period");
		// Plain text entry. No period syntax is checked here, and the field starts empty.
		textFieldCallNoticePeriod = new JTextField();
		textFieldCallNoticePeriod.setName("textFieldCallNoticePeriod");
		
		JLabel lblnonCallPeriod = new ETradePadLabel("Non Call Period");
		textFieldNonCallPeriod = new JTextField();
		textFieldNonCallPeriod.setName("textFieldNonCallPeriod");
		
		JLabel lblcallStartDate = new ETradePadLabel("Call Start Date");
		// Fifth date spinner, with the same today start, no bounds and month step as the schedule
		// dates.
		textFieldCallStartDate = new JSpinner( new SpinnerDateModel( today, null, null, Calendar.MONTH ) );
		textFieldCallStartDate .setEditor( new JSpinner.DateEditor( textFieldCallStartDate, "dd/MM/yyyy") );
		textFieldCallStartDate .setName("textFieldCallStartDate");
		
		JLabel lblAdjustLastCoupon = new ETradePadLabel("Adjust Last Coupon");
		// Boolean choices come from StaticDataHelper rather than a checkbox, so a reader gets the
		// selected option object and must interpret it, not a boolean.
		comboBoxAdjustLastCoupon = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getBooleanOptions()));
		comboBoxAdjustLastCoupon.setName("comboBoxAdjustLastCoupon");

		JLabel lblNotionalEx = new ETradePadLabel("Notional Ex");
		comboBoxNotionalEx = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getBooleanOptions()));
		comboBoxNotionalEx.setName("comboBoxNotionalEx");
		
		JLabel lblIntroPeriod = new ETradePadLabel("Intro Period");
		comboBoxIntroPeriod = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getBooleanOptions()));
		comboBoxIntroPeriod.setName("comboBoxIntroPeriod");

		JLabel lblOption = new ETradePadLabel("Option");
		comboBoxHasOption = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getBooleanOptions()));
		comboBoxHasOption.setName("comboBoxHasOption");
		
		JLabel lblLeg1 = new ETradePadLabel("Leg 1");
		comboBoxLeg1 = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getLeg()));
		comboBoxLeg1.setName("comboBoxLeg1");

		JLabel lblLeg1Type = new ETradePadLabel("Leg 1 Type");
		comboBoxLeg1Type = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getLegType()));
		comboBoxLeg1Type.setName("comboBoxLeg1Type");
		
		JLabel lblLeg1Frequency = new ETradePadLabel("Leg 1 Frequency");
		comboBoxLeg1Frequency = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getLegFrequency()));
		comboBoxLeg1Frequency.setName("comboBoxLeg1Frequency");

		JLabel lblLeg1Convention = new ETradePadLabel("Leg 1 Convention");
		comboBoxLeg1Convention = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getLegConvention()));
		comboBoxLeg1Convention.setName("comboBoxLeg1Convention");
		
		JLabel lblLeg1Rate = new ETradePadLabel("Leg 1 Rate");
		// Both leg rate fields use this four-argument JNumericField constructor, while all other
		// numeric inputs use the no-argument one. Whatever the arguments set applies only to the
		// leg rates.
		textFieldLeg1Rate = new JNumericField(5,5,10,"0.0");
		textFieldLeg1Rate.setName("textFieldLeg1Rate");

		JLabel lblLeg1NPV = new ETradePadLabel("Leg 1 NPV");
		// The leg NPV starts at "0.0" and is read-only, like the result fields further down.
		textFieldLeg1NPV = new JTextField("0.0");
		textFieldLeg1NPV.setName("textFieldLeg1NPV");
		textFieldLeg1NPV.setEditable(false);

		JLabel lblLeg2 = new ETradePadLabel("Leg 2");
		comboBoxLeg2 = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getLeg()));
		comboBoxLeg2.setName("comboBoxLeg2");

		JLabel lblLeg2Type = new ETradePadLabel("Leg 2 Type");
		comboBoxLeg2Type = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getLegType()));
		comboBoxLeg2Type.setName("comboBoxLeg2Type");
		
		JLabel lblLeg2Frequency = new ETradePadLabel("Leg 2 Frequency");
		comboBoxLeg2Frequency = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getLegFrequency()));
		comboBoxLeg2Frequency.setName("comboBoxLeg2Frequency");

		JLabel lblLeg2Convention = new ETradePadLabel("Leg 2 Convention");
		comboBoxLeg2Convention = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getLegConvention()));
		comboBoxLeg2Convention.setName("comboBoxLeg2Convention");
		
		JLabel lblLeg2Rate = new ETradePadLabel("Leg 2 Rate");
		textFieldLeg2Rate = new JNumericField(5,5,10,"0.0");
		textFieldLeg2Rate.setName("textFieldLeg2Rate");

		JLabel lblLeg2NPV = new ETradePadLabel("Leg 2 NPV");
		textFieldLeg2NPV = new JTextField("0.0");
		textFieldLeg2NPV.setName("textFieldLeg2NPV");
		textFieldLeg2NPV.setEditable(false);
		
		JLabel lblQuality = new ETradePadLabel("Quality");
		comboBoxQuality = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getQuality()));
		comboBoxQuality.setName("comboBoxQuality");

		JLabel lblRateCurve = new ETradePadLabel("RateCurve");
		// The curve names are fetched from MarketDataHelper with the repository already assigned
		// above. An empty array gives an empty selector with no selection.
		comboBoxRateCurve =  new JComboBox<>(new DefaultComboBoxModel(getRateCurves()));  
		comboBoxRateCurve.setName("comboBoxRateCurve");

		JLabel lblSwapVolCurve = new ETradePadLabel("Swaption Volatility");
		// The type key "SWAP" selects which surfaces MarketDataHelper returns for this selector.
		comboBoxSwapVolCurve = new JComboBox<>(new DefaultComboBoxModel(getVolatilitySurfaces("SWAP")));
		comboBoxSwapVolCurve.setName("comboBoxSwapVolCurve");;
		
		JLabel lblCapletVolCurve = new ETradePadLabel("Caplet Volatality");
		// The same lookup with key "CAPLET", filling the second volatility selector independently
		// of the first.
		comboBoxCapletVolCurve = new JComboBox<>(new DefaultComboBoxModel(getVolatilitySurfaces("CAPLET")));
		comboBoxCapletVolCurve.setName("comboBoxCapletVolCurve");
		
		JLabel lblLibrary = new ETradePadLabel("Library");
		comboPricingLibrary = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getPricingLibrary()));
		// The name is set to "PricingLibrary", not the field name, unlike most components in this
		// class.
		comboPricingLibrary.setName("PricingLibrary");

		JLabel lblModel = new ETradePadLabel("Model");
		// The only use of the instrument argument: the model list depends on it, so two panels
		// built for different instruments can offer different models.
		comboPricingModel = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getPricingModels(instrument)));
		comboPricingModel.setName("PricingModel");
	
		JLabel lblResults = new ETradePadLabel("Results");
		JLabel lblPrice = new ETradePadLabel("Price");
		// The results section: each value starts as the text "0.0" and is made read-only right
		// after creation.
		textFieldPrice = new JTextField("0.0");
		textFieldPrice.setName("textFieldPrice");
		textFieldPrice.setEditable(false);
		JLabel lblGamma = new ETradePadLabel("Gamma");
		textFieldGamma = new JTextField("0.0");
		textFieldGamma.setName("textFieldGamma");
		textFieldGamma.setEditable(false);
		JLabel lblVega = new ETradePadLabel("Vega");
		textFieldVega = new JTextField("0.0");
		textFieldVega.setName("textFieldVega");
		textFieldVega.setEditable(false);
		JLabel lblDelta = new ETradePadLabel("Delta");
		textFieldDelta = new JTextField("0.0");
		textFieldDelta.setName("textFieldDelta");
		textFieldDelta.setEditable(false);
		JLabel lblRho = new ETradePadLabel("Rho");
		textFieldRho = new JTextField("0.0");
		textFieldRho.setName("textFieldRho");
		textFieldRho.setEditable(false);
		JLabel lblTheta = new ETradePadLabel("Theta");
		textFieldTheta = new JTextField("0.0");
		textFieldTheta.setName("textFieldTheta");
		textFieldTheta.setEditable(false);
		JLabel lblVanna = new ETradePadLabel("Vanna");
		textFieldVanna = new JTextField("0.0");
		textFieldVanna.setName("textFieldVanna");
		textFieldVanna.setEditable(false);
		JLabel lblVolga = new ETradePadLabel("Volga");
		textFieldVolga = new JTextField("0.0");
		textFieldVolga.setName("textFieldVolga");
		textFieldVolga.setEditable(false);

		JLabel lblTotalNPV = new ETradePadLabel("Total NPV");
		textFieldTotalNPV = new JTextField("0.0");
		textFieldTotalNPV.setName("textFieldTotalNPV");
		textFieldTotalNPV.setEditable(false);
		JLabel lblOptionPremium = new ETradePadLabel("Option Premium");
		textFieldOptionPremium = new JTextField("0.0");
		textFieldOptionPremium.setName("textFieldOptionPremium");
		textFieldOptionPremium.setEditable(false);

		
		// The layout is bound to this panel. The components never get an explicit add call;
		// placing them in the groups below is what adds them to the panel. Every component must
		// appear in both the horizontal and the vertical group, or laying out the panel fails.
		GroupLayout groupLayout = new GroupLayout(this);
		// Horizontally, each row is a sequential group with a fixed-width label and fixed-width
		// inputs. Passing PREFERRED_SIZE as both minimum and maximum pins each width, so rows do
		// not stretch when the panel resizes. Every row adds up to 350 px: 150+200, or three parts
		// such as contract 150+150+50, date/time 150+100+100, start date 150+80+120, nominal
		// 150+150+50, and the lone results label at 350. The order of rows here does not decide
		// their vertical position; the vertical group does.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblContractID, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldContractID, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldContractVersion, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblTradeID, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTradeID, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblDateTime, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTime, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblGenerator, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblStartDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldStartDateDesc, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldStartDate, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblNominal, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldNominal, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblCallPut, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldStrike, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblIntroRate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldIntroRate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblIntroDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldIntroEndDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblDomesticRate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldDomesticRate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblForeignRate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldForeignRate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblCap, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldCap, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblFloor, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFloor, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblRedemption, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldRedemption, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblforeignCurrency, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboForeignCurrency, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblcallNoticePeriod, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldCallNoticePeriod, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))					
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblnonCallPeriod, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldNonCallPeriod, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblcallStartDate , GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldCallStartDate , GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))		
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblAdjustLastCoupon, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxAdjustLastCoupon, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblNotionalEx, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxNotionalEx, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblIntroPeriod, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxIntroPeriod, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblOption, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxHasOption, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxLeg1, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg1Type, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxLeg1Type, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg1Frequency, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxLeg1Frequency, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg1Convention, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxLeg1Convention, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg1Rate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldLeg1Rate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg1NPV, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldLeg1NPV, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg2, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxLeg2, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg2Type, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxLeg2Type, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg2Frequency, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxLeg2Frequency, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg2Convention, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxLeg2Convention, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg2Rate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldLeg2Rate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLeg2NPV, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldLeg2NPV, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblQuality, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxQuality, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblSwapVolCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxSwapVolCurve, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCapletVolCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxCapletVolCurve, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblModel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboPricingModel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblLibrary, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboPricingLibrary, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblResults, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblTotalNPV, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldTotalNPV, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblOptionPremium, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldOptionPremium, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldPrice, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblRho, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldRho, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblVanna, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldVanna, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblVolga, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))))
		);
		// Vertically, rows are stacked in this order. Each row is a parallel group pinned to 20
		// px, with a 1 px gap between rows. This list, not the horizontal one, sets the on-screen
		// order: for example, foreign currency comes after call start date here, and library comes
		// before model. With 57 rows the column is 57×20 + 56×1 = 1196 px tall. Adding a component
		// means adding it to both groups.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblContractID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldContractID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldContractVersion, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(lblTradeID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldTradeID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblDateTime, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTime, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblGenerator, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldStartDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblNominal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldNominal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblCallPut, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblIntroRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldIntroRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblIntroDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldIntroEndDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblDomesticRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldDomesticRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblForeignRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldForeignRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblCap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldCap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblFloor, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFloor, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblRedemption, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldRedemption, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblcallNoticePeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldCallNoticePeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblnonCallPeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						    .addComponent(textFieldNonCallPeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)		
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblcallStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)							
							.addComponent(textFieldCallStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblforeignCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboForeignCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblAdjustLastCoupon, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxAdjustLastCoupon, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblNotionalEx, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxNotionalEx, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblIntroPeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxIntroPeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblOption, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxHasOption, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxLeg1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg1Type, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxLeg1Type, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg1Frequency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxLeg1Frequency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg1Convention, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxLeg1Convention, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg1Rate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldLeg1Rate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg1NPV, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldLeg1NPV, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxLeg2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg2Type, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxLeg2Type, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg2Frequency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxLeg2Frequency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg2Convention, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxLeg2Convention, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg2Rate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldLeg2Rate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLeg2NPV, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldLeg2NPV, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblQuality, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxQuality, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblSwapVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSwapVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblCapletVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCapletVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLibrary, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboPricingLibrary, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblModel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboPricingModel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblResults, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblTotalNPV, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldTotalNPV, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblOptionPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldOptionPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblRho, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldRho, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblVanna, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVanna, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblVolga, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVolga, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		// Installs the layout built for this same panel. GroupLayout only works on the container
		// it was created with, so the host given to its constructor and this call must refer to
		// the same panel.
		setLayout(groupLayout);
		
		// Set Identifier
		IdGenerator id = repository.getNextID();
		// Both IDs are written as decimal text from the one IdGenerator returned just above. The
		// repository call is the constructor's last step, so a failure there comes after all
		// components and the layout already exist.
		txtFldContractID.setText(String.valueOf(id.getContractID()));
		txtFldTradeID.setText(String.valueOf(id.getTradeID()));
		
	}
	
	/**
	 * Delegates to MarketDataHelper with this panel's repository. It is called from the
	 * constructor, so it relies on the repository having been assigned first.
	 */
	private String[] getRateCurves() {
		return MarketDataHelper.getRateCurves(repository);
	}

	/**
	 * Passes the caller's type key, "SWAP" or "CAPLET" in this class, to MarketDataHelper together
	 * with the repository, returning the surface names for one selector.
	 */
	private String[] getVolatilitySurfaces(String type) {
		return MarketDataHelper.getVolatilitySurfaces(repository, type);
	}


}
