/*
 * Builds a white Swing form for entering one callable bond trade and showing its pricing results.
 * The constructor creates every label and input, fills the combo boxes from StaticDataHelper lists
 * and starts all three date spinners on today's date. It then arranges them with one GroupLayout
 * as label/field rows: trade inputs first, then a Results header, then read-outs for PV, CR01, the
 * Greeks and an error field. The panel has no listeners or behaviour of its own. Its input and
 * result components are protected fields that the screen class in the same package reads and
 * writes directly when it builds a trade, loads demo values or shows a pricing response.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.app.utils.GuiHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.nordador.octane.trader.common.types.PricingInstrument;

/**
 * CallableBondDetail trade detail. 
 * Panel layout is achieved by using Group Layout. 
 *
 */
public class CallableBondDetail extends TradeDetailPanel {
	
	/**
	 *  For Serialization version control.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Trade input components, left protected so CallableBondScreen can read them in
	 * populateTradeFromScreen and fill them in demo without accessors.
	 */
	protected  JTextField txtDealId ;
	protected  JComboBox comPortfolio ;
	protected  JComboBox comCounterparty;
	protected  JComboBox comBond;
	protected  JTextField txtComment;
	protected  JComboBox comTrader;
	protected  JComboBox comBuySell ;
	protected  JTextField txtTotalNominal;
	protected  JTextField txtLotSize;
	protected  JTextField txtCleanPrice;
	protected  JTextField txtDirtyPrice;
	protected  JSpinner txtStartDate;
	protected  JSpinner txtMaturityDate;
	protected  JSpinner txtPaymentDate;
	protected  JTextField txtYield;
	protected  JTextField txtCurrency;
	
	/**
	 * The screen passes the selected text to PricingMode.valueOf, so every entry in this list must
	 * exactly match a PricingMode constant name, or building the trade throws
	 * IllegalArgumentException.
	 */
	protected  JComboBox comPricingMode;
	/**
	 * Result read-outs, written by the screen on the Swing event thread after a pricing response
	 * arrives; txtError receives the response's error message text.
	 */
	protected  JTextField txtPv;
	protected  JTextField txtDelta;
	protected  JTextField txtGamma;
	protected  JTextField txtVega;
	protected  JTextField txtRho;
	protected  JTextField txtCr01;
	protected  JTextField txtError;
	
	/**
	 * Repository handed in by the screen; the constructor only stores it.
	 */
	OctaneTraderRepository repository;
	
	/**
	 * Create the panel.
	 */
	public CallableBondDetail(OctaneTraderRepository repository, String title, PricingInstrument pricingInstrument ) {
		
		this.repository = repository;
		
		// A date with no time part, used as the starting value of all three date spinners so
		// Start, Maturity and Payment open on the same day.
		Date today = DateHelper.getDateOnly();
		
		// The component name is fixed rather than derived from the title, so every
		// CallableBondDetail carries the same name.
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		
		// Header row: a fixed "Type" label beside the centred title supplied by the screen.
		JLabel lblType = new ETradePadLabel("Type");
		JLabel lblTypeValue = new ETradePadLabel(title, SwingConstants.CENTER);
		
		JLabel lblDealId = GuiHelper.createLabel("DealId");
		txtDealId = GuiHelper.createTextField("DealId");
		
		JLabel lblPortfolio = GuiHelper.createLabel("Portfolio");
		comPortfolio = new JComboBox();
		comPortfolio.setName("Portfolio");
		// The model is built from the StaticDataHelper list when the panel is constructed, and its
		// first entry becomes the initial selection; the other combo boxes below follow the same
		// pattern.
		comPortfolio.setModel(new DefaultComboBoxModel(StaticDataHelper.getPortfolio ()));
		
		
		JLabel lblCounterparty = GuiHelper.createLabel("Counterparty");
		comCounterparty = new JComboBox();
		comCounterparty.setName("Counterparty");
		comCounterparty.setModel(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		
		
		JLabel lblBond = GuiHelper.createLabel("Bond");
		comBond = new JComboBox();
		comBond.setName("Bond");
		comBond.setModel(new DefaultComboBoxModel(StaticDataHelper.getBonds()));
		
	
		
		JLabel lblBuySell = GuiHelper.createLabel("Buy/Sell");
		comBuySell = new JComboBox();
		comBuySell.setName("BuySell");
		comBuySell.setModel(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		
		JLabel lblTotalNominal = GuiHelper.createLabel("Total Nominal");
		txtTotalNominal = GuiHelper.createTextField("TotalNominal");
		
		JLabel lblStartDate = GuiHelper.createLabel("Start Date");
		// The two nulls leave the date unbounded in both directions, and Calendar.MONTH is the
		// field the arrows change by default, so one click moves the date by a month rather than a
		// day.
		txtStartDate = new JSpinner(new SpinnerDateModel(today, null, null,
				Calendar.MONTH));
		// Dates are shown and parsed as two-digit day, two-digit month and four-digit year
		// separated by slashes; typed text in another form is not accepted as a new value. The
		// other two spinners use the same model and editor setup.
		txtStartDate.setEditor(new JSpinner.DateEditor(txtStartDate, "dd/MM/yyyy"));
		txtStartDate.setName("StartDate");
		
		JLabel lblMaturityDate = GuiHelper.createLabel("Maturity");
		txtMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null,
				Calendar.MONTH));
		txtMaturityDate.setEditor(new JSpinner.DateEditor(txtMaturityDate, "dd/MM/yyyy"));
		txtMaturityDate.setName("MaturityDate");
		
		JLabel lblPaymentDate = GuiHelper.createLabel("Payment Date");
		txtPaymentDate = new JSpinner(new SpinnerDateModel(today, null, null,
				Calendar.MONTH));
		txtPaymentDate.setEditor(new JSpinner.DateEditor(txtPaymentDate, "dd/MM/yyyy"));
		txtPaymentDate.setName("PaymentDate");
		
		JLabel lblYield = GuiHelper.createLabel("Yield");
		txtYield = GuiHelper.createTextField("Yield");
		
		JLabel lblCurrency = GuiHelper.createLabel("Currency");
		txtCurrency = GuiHelper.createTextField("currency");
							
		JLabel lblLotSize = GuiHelper.createLabel("Lot Size");
		txtLotSize = GuiHelper.createTextField("LotSize");
		
		JLabel lblCleanPrice = GuiHelper.createLabel("Clean Price");
		txtCleanPrice = GuiHelper.createTextField("CleanPrice");
		
		
		
		JLabel lblDirtyPrice = GuiHelper.createLabel("Dirty Price");
		txtDirtyPrice = GuiHelper.createTextField("DirtyPrice");
		
		JLabel lblComment = GuiHelper.createLabel("Comment");
		txtComment = GuiHelper.createTextField("Comment");
		
		JLabel lblTrader = GuiHelper.createLabel("Trader");
		comTrader = new JComboBox();
		comTrader.setName("Trader");
		comTrader.setModel(new DefaultComboBoxModel(StaticDataHelper.getSourceTrader ()));
		
        JLabel lblPricingMode = GuiHelper.createLabel("Pricing Mode");
        comPricingMode = new JComboBox();
        comPricingMode.setName("PricingMode");
        comPricingMode.setModel(new DefaultComboBoxModel(StaticDataHelper.getPricingMode()));
        
        // Section header for the output rows, sized explicitly in both layout groups below (350
        // wide, 20 tall) instead of going through GuiHelper.
        JLabel lblResults = new ETradePadLabel("Results");
        JLabel lblPv = GuiHelper.createLabel("Price (PV)");
        txtPv = GuiHelper.createTextField("PV");
        
        JLabel lblDelta = GuiHelper.createLabel("Delta");
        txtDelta = GuiHelper.createTextField("Delta");
       
        JLabel lblGamma = GuiHelper.createLabel("Gamma");
        txtGamma = GuiHelper.createTextField("Gamma");
        
        JLabel lblVega = GuiHelper.createLabel("Vega");
        txtVega = GuiHelper.createTextField("Vega");
     
        JLabel lblRho = GuiHelper.createLabel("Rho");
        txtRho = GuiHelper.createTextField("Rho");
      
        JLabel lblCr01 = GuiHelper.createLabel("CR01");
        txtCr01 = GuiHelper.createTextField("CR01");
        
        JLabel lblError = GuiHelper.createLabel("Error");
        txtError = GuiHelper.createTextField("Error");
		
        
        
        // Every component must appear in both the horizontal and the vertical group, because
        // GroupLayout throws IllegalStateException when it lays out a component found in only one.
        // A new row therefore needs a matching entry in each.
        GroupLayout groupLayout = new GroupLayout(this);
        // Horizontally, all rows sit in one leading-aligned parallel group, so they share a left
        // edge, and GuiHelper.createHorizontalFieldGroup decides each row's label/field split. The
        // Results label is fixed at 350 pixels because both its minimum and maximum are
        // PREFERRED_SIZE.
        groupLayout.setHorizontalGroup(
        	groupLayout.createParallelGroup(Alignment.LEADING)
        		.addGroup(groupLayout.createParallelGroup(Alignment.LEADING) 
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblType, lblTypeValue))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblDealId, txtDealId))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblPortfolio, comPortfolio))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblCounterparty, comCounterparty))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblBond, comBond))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblBuySell, comBuySell))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblTotalNominal, txtTotalNominal))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblStartDate, txtStartDate))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblMaturityDate, txtMaturityDate))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblPaymentDate, txtPaymentDate))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblYield, txtYield))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblCurrency, txtCurrency))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblLotSize, txtLotSize))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblCleanPrice, txtCleanPrice))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblDirtyPrice, txtDirtyPrice))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblTrader, comTrader))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblComment, txtComment))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblPricingMode, comPricingMode))
        		.addGroup(groupLayout.createSequentialGroup()
        				.addComponent(lblResults, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblPv, txtPv)) 
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblCr01, txtCr01))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblDelta, txtDelta))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblGamma, txtGamma))  
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblVega, txtVega))
        		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblRho, txtRho))
           		.addGroup(GuiHelper.createHorizontalFieldGroup(groupLayout, lblError, txtError)))
        	);
        // Vertically, the rows are stacked in a sequential group, and this order decides their
        // top-to-bottom placement. Rows are separated by 1-pixel gaps, except that none is added
        // between Pricing Mode and the Results header. The header is fixed at 20 pixels high.
        groupLayout.setVerticalGroup(
        	groupLayout.createParallelGroup(Alignment.LEADING)
        		.addGroup(groupLayout.createSequentialGroup()
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblType, lblTypeValue)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblDealId, txtDealId)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblPortfolio, comPortfolio)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblCounterparty, comCounterparty)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblBond, comBond)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblBuySell, comBuySell)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblTotalNominal, txtTotalNominal)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblStartDate, txtStartDate)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblMaturityDate, txtMaturityDate)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblPaymentDate, txtPaymentDate)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblYield, txtYield)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblCurrency, txtCurrency)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblLotSize, txtLotSize)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblCleanPrice, txtCleanPrice)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblDirtyPrice, txtDirtyPrice)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblTrader, comTrader)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblComment, txtComment)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblPricingMode, comPricingMode))
        				.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
        						.addComponent(lblResults, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblPv, txtPv)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblCr01, txtCr01)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblDelta, txtDelta)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblGamma, txtGamma)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblVega, txtVega)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblRho, txtRho)).addGap(1)
        				.addGroup(GuiHelper.createVerticalGroup(groupLayout, lblError, txtError)).addGap(1)
        		));
        // Installs the layout on this panel; GroupLayout adds the grouped components to the
        // container itself, which is why there are no separate add calls.
        setLayout(groupLayout);
        
	}

	
}
