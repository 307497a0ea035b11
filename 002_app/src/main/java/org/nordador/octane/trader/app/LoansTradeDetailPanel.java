/*
 * Builds a white Swing form that shows one LoansTrade as twenty labelled rows, each a 160-pixel
 * label beside controls 300 pixels wide, and fills those controls from a given trade. The
 * constructor creates every label and control, feeding each combo box a list taken from
 * StaticDataHelper. It then places them in a GroupLayout whose horizontal group fixes widths and
 * whose vertical group fixes row order and heights. Only after the layout is set does it call
 * setPanelFromTrade, which copies the trade's values into the controls through static setters on
 * TradeInsertScreen. The controls are protected fields, so subclasses and classes in this package
 * can reach them after construction.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.Group;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.ETradepadComboBox;
import org.nordador.octane.trader.app.components.ETradepadNumeric;
import org.nordador.octane.trader.app.components.ETradepadText;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.messages.repository.LoansTrade;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.joda.time.format.DateTimeFormat;

/**
 * Extends TradeDetailPanel, whose no-argument constructor runs first; all the setup here builds on
 * top of what that constructor leaves in place.
 */
public class LoansTradeDetailPanel extends TradeDetailPanel{

	private static final long serialVersionUID = 1L;
	/**
	 * Every combo box field is an ETradepadComboBox built in the constructor from a
	 * StaticDataHelper list; all fields stay null until the constructor reaches them, so
	 * setPanelFromTrade cannot run before they exist.
	 */
	protected JComboBox comboBoxNature;
	protected JComboBox comboBoxInstrument;
	protected JComboBox comboBoxTemplateDetails;
	protected JComboBox comboBoxPayout;
	/**
	 * Nominal amount: laid out 200 pixels wide, so that together with the 100-pixel
	 * comboBoxQuantityCurrency it spans 300 pixels, the same width as a single control on other
	 * rows.
	 */
	protected JTextField txtFldQuantity;
	protected JComboBox comboBoxQuantityCurrency;
	
	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	/**
	 * The start period row holds three 100-pixel text fields side by side, 3 × 100 = 300 pixels;
	 * setPanelFromTrade writes only the middle one.
	 */
	protected JTextField txtFldStartPeriodBegin;
	protected JTextField txtFldStartPeriod;
	protected JTextField txtFldStartPeriodEnd;
	/**
	 * The maturity row mirrors the start row: three 100-pixel fields, of which setPanelFromTrade
	 * writes only txtFldMaturityPeriod.
	 */
	protected JTextField txtFldMaturityPeriodBegin;
	protected JTextField txtFldMaturityPeriod;
	protected JTextField txtFldMaturityPeriodEnd;
	protected JComboBox comboBoxCouponsPayment;
	protected JComboBox comboBoxRateConvention;
	/**
	 * These four fields come from ETradepadNumeric.createCalcField and sit under labels from
	 * ETradePadLabel.newCalcLabel, unlike the plain numeric fields used for nominal and repayment.
	 */
	protected JTextField txtFldRateMargin;
	protected JTextField txtFldSalesMargin;
	protected JTextField txtFldCorporateMargin;
	protected JTextField txtFldNetRate;
	/**
	 * Repayment is a plain ETradepadNumeric, built like txtFldQuantity rather than through
	 * createCalcField.
	 */
	protected JTextField txtFldRepayment;
	protected JComboBox comboBoxCompoundingMode;
	protected JComboBox comboBoxAmortizing;
	protected JComboBox comboBoxBackToBack;
	
	/**
	 * Repository handed in by the constructor's caller and held for the panel's lifetime.
	 */
	private OctaneTraderRepository repository;	
	
	
	
	/**
	 * Builds the whole form and, when loansTrade is non-null, fills it. The title is shown after
	 * "#1 " in the centred header value, so a title of "Loan" gives "#1 Loan". A null loansTrade
	 * leaves every control as its component class creates it.
	 */
	public LoansTradeDetailPanel(OctaneTraderRepository repository, String title, LoansTrade loansTrade) {
		super();
		this.repository = repository;
		DateHelper.getDateOnly();
		
		// The component name is the parent type's name, not this class's, so lookups through
		// getName see this panel as TradeDetailPanel.
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
			
		// Header row: both cells come from newHeaderLabel, with the value cell centred by
		// JLabel.CENTER; they take the first row of the form.
		JLabel lblType = ETradePadLabel.newHeaderLabel("Product");
				JLabel lblTypeValue = ETradePadLabel.newHeaderLabel("#1 " + title, JLabel.CENTER);
					
        JLabel lblNature = new ETradePadLabel("Nature");
        // Each control gets a component name through setName, which lets other code find it with
        // getName; most names equal the field name.
        comboBoxNature = new ETradepadComboBox(StaticDataHelper.getLoanNature());
        comboBoxNature.setName("comboBoxNature");
		
        JLabel lblContract = new ETradePadLabel("Instrument");
        // Instrument choices come from getCurrency, the same list that feeds
        // comboBoxQuantityCurrency below.
        comboBoxInstrument = new ETradepadComboBox(StaticDataHelper.getCurrency());
        comboBoxInstrument.setName("comboBoxInstrument");
        
        JLabel lblTemplateDetails = new ETradePadLabel("Template details");
        comboBoxTemplateDetails = new ETradepadComboBox(StaticDataHelper.getLoanTemplateDetails());
        comboBoxTemplateDetails.setName("comboBoxTemplateDetails");
		
        JLabel lblPayout = new ETradePadLabel("Payout");
        comboBoxPayout = new ETradepadComboBox(StaticDataHelper.getLoanPayout());
        comboBoxPayout.setName("comboBoxPayout");
	
        JLabel lblNominal = new ETradePadLabel("Nominal");
        // The currency combo is created before the amount field, but the layout puts the amount on
        // the left and the currency to its right on the same row.
        comboBoxQuantityCurrency = new ETradepadComboBox(StaticDataHelper.getCurrency());
        comboBoxQuantityCurrency.setName("comboBoxQuantityCurrency");
		// Quantity is a plain ETradepadNumeric; setPanelFromTrade gives it text only when the
		// trade's quantity is non-null.
		txtFldQuantity = new ETradepadNumeric();
		txtFldQuantity.setName("txtFldQuantity");
		

        JLabel lblStartPeriod = new ETradePadLabel("Start Period");
        // Three text fields per period row; in the layout they sit in the order begin, middle, end
        // after the label.
        txtFldStartPeriodBegin = new ETradepadText();
        txtFldStartPeriodBegin.setName("txtFldStartPeriodBegin");
        txtFldStartPeriod = new ETradepadText();
        txtFldStartPeriod.setName("txtFldStartPeriod");
        txtFldStartPeriodEnd = new ETradepadText();
        txtFldStartPeriodEnd.setName("txtFldStartPeriodEnd");
        
        JLabel lblMaturityPeriod = new ETradePadLabel("Maturity Period");
        txtFldMaturityPeriodBegin = new ETradepadText();
        txtFldMaturityPeriodBegin.setName("txtFldMaturityPeriodBegin");
        txtFldMaturityPeriod = new ETradepadText();
        txtFldMaturityPeriod.setName("txtFldMaturityPeriod");
        txtFldMaturityPeriodEnd = new ETradepadText();
        txtFldMaturityPeriodEnd.setName("txtFldMaturityPeriodEnd");
        

        JLabel lblCouponsPayment = new ETradePadLabel("Coupons Payment");
        comboBoxCouponsPayment = new ETradepadComboBox(StaticDataHelper.getCouponsPayments());
        comboBoxCouponsPayment.setName("comboBoxCouponsPayment");

        JLabel lblRateConventions = new ETradePadLabel("Rate Convention");
        comboBoxRateConvention = new ETradepadComboBox(StaticDataHelper.getRateConventions());
        comboBoxRateConvention.setName("comboBoxRateConvention");

        // The four calc rows (rate/margin, sales margin, corporate margin, net rate) are built in
        // pairs, each from newCalcLabel and createCalcField, and placed in consecutive rows.
        JLabel lblRateMargin = ETradePadLabel.newCalcLabel("Rate/Margin");
        txtFldRateMargin = ETradepadNumeric.createCalcField();
        txtFldRateMargin.setName("txtFldRateMargin");

        JLabel lblSalesMargin = ETradePadLabel.newCalcLabel("Sales Margin");
        txtFldSalesMargin = ETradepadNumeric.createCalcField();
        txtFldSalesMargin.setName("txtFldSalesMargin");

        JLabel lblCorporateMargin = ETradePadLabel.newCalcLabel("Corporate Margin");
        txtFldCorporateMargin = ETradepadNumeric.createCalcField();
        txtFldCorporateMargin.setName("txtFldCorporateMargin");

        JLabel lblNetRate = ETradePadLabel.newCalcLabel("Net Rate");
        txtFldNetRate = ETradepadNumeric.createCalcField();
        txtFldNetRate.setName("txtFldNetRate");

        // Repayment follows the calc rows but uses the plain label and numeric field types.
        JLabel lblRepayment = new ETradePadLabel("Repayment");
    	txtFldRepayment = new ETradepadNumeric();
    	txtFldRepayment.setName("txtFldRepayment");

        JLabel lblCompoundingMode = new ETradePadLabel("Compounding Mode");
        comboBoxCompoundingMode = new ETradepadComboBox(StaticDataHelper.getCompoundingModes());
        comboBoxCompoundingMode.setName("comboBoxCompoundingMode");

        JLabel lblAmortizing = new ETradePadLabel("Amortizing");
        comboBoxAmortizing = new ETradepadComboBox(StaticDataHelper.getAmortizing());
        comboBoxAmortizing.setName("comboBoxAmortizing");

        // Portfolio is created before counterparty; the vertical group also shows the portfolio
        // row above the counterparty row.
        JLabel lblPortfolio = new ETradePadLabel("Portfolio");
        comboBoxPortfolio = new ETradepadComboBox(StaticDataHelper.getPortfolio());
        comboBoxPortfolio.setName("comboBoxPortfolio");
        
        JLabel lblCounterparty = new ETradePadLabel("Counterparty");
        comboBoxCounterparty = new ETradepadComboBox(StaticDataHelper.getCounterParty());
        // Lookups by name must use the string set here, comboBoxCounterpart, not the field name.
        comboBoxCounterparty.setName("comboBoxCounterpart");
        
        JLabel lblBackToBack = new ETradePadLabel("Back to back");
        // Back-to-back choices come from getYesOrNo.
        comboBoxBackToBack = new ETradepadComboBox(StaticDataHelper.getYesOrNo());
        comboBoxBackToBack.setName("comboBoxBackToBack");

    
     
        // GroupLayout needs each component placed in both a horizontal and a vertical group; a
        // component added to one axis only makes the layout throw when the panel is laid out. No
        // explicit add calls are made, because GroupLayout adds grouped components to this panel
        // itself.
        GroupLayout groupLayout = new GroupLayout(this);
        // Horizontal axis: one leading-aligned parallel group of sequential rows, so every row
        // starts at the left edge. The order of rows here does not set their on-screen order
        // (counterparty is listed before portfolio here but shown below it). Passing
        // PREFERRED_SIZE as both minimum and maximum pins each control to the given width, so a
        // row is 160 + 1 + 300 = 461 pixels and does not stretch when the panel grows.
        Group horizontalGroup = groupLayout.createParallelGroup(Alignment.LEADING) 
        		.addGroup(groupLayout.createSequentialGroup()
        				.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))

        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblNature, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(comboBoxNature, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(comboBoxInstrument, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))

        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblTemplateDetails, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(comboBoxTemplateDetails, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblPayout, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(comboBoxPayout, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))


        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblNominal, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(txtFldQuantity, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
        								.addComponent(comboBoxQuantityCurrency, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))


        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblStartPeriod, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(txtFldStartPeriodBegin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
        								.addComponent(txtFldStartPeriod, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
        								.addComponent(txtFldStartPeriodEnd, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblMaturityPeriod, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(txtFldMaturityPeriodBegin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
        								.addComponent(txtFldMaturityPeriod, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
        								.addComponent(txtFldMaturityPeriodEnd, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))


        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblCouponsPayment, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(comboBoxCouponsPayment, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblRateConventions, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(comboBoxRateConvention, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblRateMargin, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(txtFldRateMargin, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblSalesMargin, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(txtFldSalesMargin, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblCorporateMargin, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(txtFldCorporateMargin, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblNetRate, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(txtFldNetRate, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblRepayment, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(txtFldRepayment, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))

        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblCompoundingMode, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(comboBoxCompoundingMode, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblAmortizing, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(comboBoxAmortizing, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
        						.addGroup(groupLayout.createSequentialGroup()
        								.addComponent(lblBackToBack, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
        								.addGap(1)
        								.addComponent(comboBoxBackToBack, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))



        						)
       					);

       		// Vertical axis: a sequential group of parallel rows, which alone fixes the
       		// top-to-bottom order. Each cell is pinned to 20 pixels and each row is followed by a
       		// 1-pixel gap, so the 20 rows take 20 × 21 = 420 pixels, or 440 with the 10-pixel top
       		// and bottom border set below.
       		Group verticalGroup = groupLayout.createParallelGroup(Alignment.LEADING)
       				.addGroup(groupLayout.createSequentialGroup()
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblNature, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(comboBoxNature, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(comboBoxInstrument, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblTemplateDetails, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(comboBoxTemplateDetails, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblPayout, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(comboBoxPayout, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblNominal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldQuantity, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(comboBoxQuantityCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblStartPeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldStartPeriodBegin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldStartPeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldStartPeriodEnd, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblMaturityPeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldMaturityPeriodBegin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldMaturityPeriod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldMaturityPeriodEnd, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblCouponsPayment, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(comboBoxCouponsPayment, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblRateConventions, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(comboBoxRateConvention, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblRateMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldRateMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblSalesMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldSalesMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblCorporateMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldCorporateMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblNetRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldNetRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblRepayment, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(txtFldRepayment, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblCompoundingMode, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(comboBoxCompoundingMode, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1)
       						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
       								.addComponent(lblAmortizing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(comboBoxAmortizing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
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
       								.addComponent(lblBackToBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
       								.addComponent(comboBoxBackToBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
       						.addGap(1));

              
       			
       		// Both groups must be set before the panel is laid out; each holds the same twenty
       		// rows of components, so every component is on both axes.
       		groupLayout.setHorizontalGroup(horizontalGroup);
       		groupLayout.setVerticalGroup(verticalGroup);
       		
       		// From here on this panel sizes and places its children through groupLayout.
       		this.setLayout(groupLayout);
       		// Filling runs only after every control exists; calling it before the fields are
       		// assigned would dereference null components.
       		setPanelFromTrade(loansTrade);
       		// The empty border adds 10 pixels above and below and none at the sides, so the rows
       		// still begin at the left edge.
       		setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
	
	}
	
	
	
	/**
	 * Copies loansTrade into the controls and is public, so the panel can be refilled after
	 * construction. A null trade returns at once and leaves every control as it was. Combo and
	 * date values are passed to the TradeInsertScreen setters as they are, null included. Numeric
	 * values are turned into text only when non-null.
	 */
	public void setPanelFromTrade(LoansTrade loansTrade) {
		if(  loansTrade == null ){
			return;
		}
		
		DateTimeFormat.forPattern("E yyyyMMdd");
		// Each combo box is set from the matching string getter through
		// TradeInsertScreen.setComboString.
		TradeInsertScreen.setComboString(comboBoxNature, loansTrade.getNature());
		TradeInsertScreen.setComboString(comboBoxInstrument, loansTrade.getInstrument());
		TradeInsertScreen.setComboString(comboBoxTemplateDetails, loansTrade.getTemplateDetails());
		TradeInsertScreen.setComboString(comboBoxPayout, loansTrade.getPayout());
		TradeInsertScreen.setComboString(comboBoxQuantityCurrency, loansTrade.getQuantityCurrency());
		// Calling toString on a null quantity would throw NullPointerException, so a missing
		// quantity leaves the field's current text in place; the same guard repeats for each
		// numeric value below.
		if(loansTrade.getQuantity() != null ){
			TradeInsertScreen.setString(txtFldQuantity, loansTrade.getQuantity().toString());
		}

		// Start and maturity dates go only to the middle field of their row, through
		// setDateWithDay; the begin and end fields beside them are not touched here.
		TradeInsertScreen.setDateWithDay(txtFldStartPeriod, loansTrade.getStartPeriod());
		TradeInsertScreen.setDateWithDay(txtFldMaturityPeriod, loansTrade.getMaturityPeriod());
		TradeInsertScreen.setComboString(comboBoxCouponsPayment, loansTrade.getCouponsPayment());
		TradeInsertScreen.setComboString(comboBoxRateConvention, loansTrade.getRateConvention());
		// The four calc fields are filled one by one; if, say, getSalesMargin is null while the
		// others are set, only txtFldSalesMargin keeps its previous text.
		if(loansTrade.getRateMargin() != null ){
			TradeInsertScreen.setString(txtFldRateMargin, loansTrade.getRateMargin().toString());
		}
		if(loansTrade.getSalesMargin() != null ){
			TradeInsertScreen.setString(txtFldSalesMargin, loansTrade.getSalesMargin().toString());
		}
		if(loansTrade.getCorporateMargin() != null ){
			TradeInsertScreen.setString(txtFldCorporateMargin, loansTrade.getCorporateMargin().toString());
		}
		if(loansTrade.getNetRate() != null ){
			TradeInsertScreen.setString(txtFldNetRate, loansTrade.getNetRate().toString());
		}
		// Repayment gets the same null guard before its toString.
		if(loansTrade.getRepayment() != null ){
			TradeInsertScreen.setString(txtFldRepayment, loansTrade.getRepayment().toString());
		}
		// Compounding mode and amortizing go back to combo setters, with no null check.
		TradeInsertScreen.setComboString(comboBoxCompoundingMode, loansTrade.getCompoundingMode());
		TradeInsertScreen.setComboString(comboBoxAmortizing, loansTrade.getAmortizing());

		// Portfolio, counterparty and back-to-back are set last, each from its own getter; the
		// trade's getCounterParty value goes to comboBoxCounterparty.
		TradeInsertScreen.setComboString(comboBoxPortfolio, loansTrade.getPortfolio());
		TradeInsertScreen.setComboString(comboBoxCounterparty, loansTrade.getCounterParty());
		TradeInsertScreen.setComboString(comboBoxBackToBack, loansTrade.getBackToBack());
		
			
		
	}
	

}
