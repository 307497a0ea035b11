/*
 * Builds a Swing screen for entering, pricing and demo-filling a power reverse dual currency
 * trade. initialize places a detail panel in a scroll pane above a footer panel in the base frame.
 * populateTradeFromScreen copies that panel's fields into a trade, with two legs from
 * getLeg1Details and getLeg2Details. invokePricing turns the trade into a request plus rate-curve
 * and volatility-curve messages for the pricing runner. demo writes a static demo map into the
 * same fields. prdcDetail is created in initialize, so populateTradeFromScreen, the leg builders,
 * validationCheck and demo all depend on initialize having run first.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.FlowLayout;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.ResponseBase;
import org.nordador.octane.trader.common.messages.pricing.VolatilityCurveMessage;
import org.nordador.octane.trader.common.messages.repository.CallPut;
import org.nordador.octane.trader.common.messages.repository.LegDetails;
import org.nordador.octane.trader.common.messages.repository.PowerReverseDualCurrencyTrade;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataResponseHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

/**
 * Insert Screen for Power Reverse Dual Currency trades
 *
 */
public class PowerReverseDualCurrency extends ETradepadInsertScreen {
	/**
	 * Used only by handleErrors, which logs every pricing failure under this class.
	 */
	private static final Log log = LogFactory.getLog(PowerReverseDualCurrency.class);
	
	/**
	 * Serves as the frame title, as the suffix of the navigation URL and as a constructor argument
	 * of the detail panel.
	 */
	String title = "Power Reverse Dual Currency";
	
	JPanel containerPanel;
	
	/**
	 * Holds every input widget this screen reads or writes; assigned only in initialize.
	 */
	PowerReverseDualCurrencyDetail prdcDetail ;
	
  @Override
  protected void initialize(){
    // frame is inherited and is assigned here before any layout work, because the content-pane
    // layout at the end of this method is built on it.
    frame = this.getBaseFrame();
    this.containerPanel = new JPanel();
    
    containerPanel.setBorder( BorderFactory.createLineBorder(Color.black) );
    // The title is appended to the base URL as-is, with no separator or encoding, spaces included.
    setNavigationURL(geteTradePadURL() + title);

    frame.setTitle(title) ;
    

    prdcDetail = new PowerReverseDualCurrencyDetail(repository,title, PricingInstrument.PowerReverseDualCurrency);

    // Left-aligned flow with no horizontal gap and a one-pixel vertical gap, so the detail panel
    // sits at the top left of the scrolled area.
    FlowLayout tradeDetailLayout = new FlowLayout(FlowLayout.LEFT, 0, 1);
    tradeDetailLayout.setAlignOnBaseline(true);

    tradeDetailPanel = new JPanel();
    tradeDetailPanel.add(prdcDetail);
    tradeDetailPanel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
    tradeDetailPanel.setLayout(tradeDetailLayout);
    
    JScrollPane tradeDetailScrollPane = new JScrollPane();  
    tradeDetailScrollPane.setAutoscrolls(true);
    tradeDetailScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    tradeDetailScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    tradeDetailScrollPane.setViewportView(tradeDetailPanel);
    // The footer must exist before attachListeners runs, and before both layouts below, which
    // place it under the scroll pane.
    tradeFooterPanel = new TradeFooterPanelMin();
    this.attachListeners(tradeFooterPanel);
    GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
    containerPanel.setLayout(containerPanelLayout);
    // Horizontally the scroll pane and the footer each stretch to the full container width.
    containerPanelLayout.setHorizontalGroup(
        containerPanelLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tradeDetailScrollPane, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

    // Vertically the scroll pane is pinned to 580 pixels, and the footer sits directly below it at
    // its preferred height.
    containerPanelLayout
        .setVerticalGroup(containerPanelLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                containerPanelLayout
                    .createSequentialGroup()
                    .addComponent(tradeDetailScrollPane,
                        GroupLayout.PREFERRED_SIZE, 580,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(tradeFooterPanel,
                        GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)));
    
    // Layout for the whole pane
    GroupLayout layout = new GroupLayout(frame.getContentPane());
    // The bordered container fills the frame's content pane in both directions.
    layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(containerPanel,GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(containerPanel,
      GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
      Short.MAX_VALUE));
    
    // The popup listener is attached to the panel that wraps the detail, so it receives clicks
    // that land on that wrapper.
    tradeDetailPanel.addMouseListener( getPopupListner() );
    
    frame.getContentPane().setLayout(layout);
  }

  /**
   * Synchronized, so concurrent pricing calls on one screen run one at a time. The response starts
   * as an empty PRDCSwapResponse, so a failure before the runner returns hands the caller that
   * empty object, not null. Any failure is reported through handleErrors.
   */
  @Override
  synchronized ResponseBase invokePricing(
		  FlexServiceRunner flexServiceRunner, 
		  FlexRequestHelper flexRequestHelper, 
		  Trade t) {
	  
	PRDCSwapResponse response = new PRDCSwapResponse();
	try {
		// A trade of any other type throws a ClassCastException here, which the catch below
		// reports.
		PowerReverseDualCurrencyTrade trade = (PowerReverseDualCurrencyTrade) t;
		PRDCSwapRequest request = flexRequestHelper.getPRDCSwapRequest(trade);
		RateCurveMessage rateCurveMessage = flexRequestHelper
				.getRateCurveMessage(trade.getRateCurve());
		// One message carries both the swaption and the caplet volatility curves named on the
		// trade.
		VolatilityCurveMessage volatilityCurveMessage = flexRequestHelper
				.getVolatilityCurveMessage(
						trade.getSwaptionVolatilityCurve(),
						trade.getCapletVolatilityCurve());
		System.out.println(request.toString());
		   
		response = flexServiceRunner.pricePRDC(
				trade.getPricingLibrary(),
				request, 
				rateCurveMessage,
				volatilityCurveMessage
				);
		System.out.println(response.toString());
		// An error inside the response is reported, but the response is still returned to the
		// caller.
		if(response.hasError()){
			handleErrors(response.getError()) ;
		}
	}
	catch(Exception e ) {
			handleErrors(e);
	}
	return response;
  }

  /**
   * Shows the error to the user first, then logs it with its stack trace.
   */
  private void handleErrors(Exception e) {
    displayErrorMessage(e);
    log.error("Error pricing PowerReverseDualCurrency ", e);
  }
  
  /**
   * With a null argument a new trade is created. Otherwise the given trade is filled in place and
   * returned, and it must be a PowerReverseDualCurrencyTrade or the cast below throws.
   */
  @Override
  PowerReverseDualCurrencyTrade populateTradeFromScreen (Trade trade) {
 
	if(trade == null) { 
		trade  = new PowerReverseDualCurrencyTrade();
	}  
    
    PowerReverseDualCurrencyTrade powerReverseDualCurrencyTrade = (PowerReverseDualCurrencyTrade)trade ;
    powerReverseDualCurrencyTrade.setContractId(prdcDetail.txtFldContractID.getText());
    powerReverseDualCurrencyTrade.setContractVersion(prdcDetail.txtFldContractVersion.getText());
    powerReverseDualCurrencyTrade.setTradeId(prdcDetail.txtFldTradeID.getText());
    // The external id gets the same text as the trade id.
    powerReverseDualCurrencyTrade.setExternalId(prdcDetail.txtFldTradeID.getText());
    
    powerReverseDualCurrencyTrade.setTradeDateTime(TradeInsertScreen.getTimestamp(prdcDetail.txtFldDate));
    // The booked time is the moment of population, so populating the same trade again overwrites
    // it.
    powerReverseDualCurrencyTrade.setBookedDate(new Timestamp(new Date().getTime()));

    powerReverseDualCurrencyTrade.setPortfolio(TradeInsertScreen.getComboString(prdcDetail.comboBoxPortfolio));
    powerReverseDualCurrencyTrade.setCounterParty(TradeInsertScreen.getComboString(prdcDetail.comboBoxCounterparty));
    powerReverseDualCurrencyTrade.setGenerator(TradeInsertScreen.getComboString(prdcDetail.comboBoxGenerator));
    // Family, group and type are fixed codes, whatever is entered on the screen.
    powerReverseDualCurrencyTrade.setTradeFamily("CURR");
    powerReverseDualCurrencyTrade.setTradeGroup("OPT");
    powerReverseDualCurrencyTrade.setTradeType("SMP");
    powerReverseDualCurrencyTrade.setCalendar(TradeInsertScreen.getComboString(prdcDetail.comboBoxCalendar));
    // Only a selection equal to "Call", ignoring case, gives CALL; anything else, including no
    // selection, gives PUT.
    if( "Call".equalsIgnoreCase(TradeInsertScreen.getComboString(prdcDetail.comboBoxCallPut)) ){
    	powerReverseDualCurrencyTrade.setCallPut(CallPut.CALL);
    }
    else{
    	powerReverseDualCurrencyTrade.setCallPut(CallPut.PUT);
    }
    

    powerReverseDualCurrencyTrade.setRateCurve(TradeInsertScreen.getComboString(prdcDetail.comboBoxRateCurve));
    powerReverseDualCurrencyTrade.setNominal(TradeInsertScreen.getBigDecimal(prdcDetail.textFieldNominal) .toString());
    powerReverseDualCurrencyTrade.setNominalCurrency( TradeInsertScreen.getComboString( prdcDetail.comboBoxNominalCurrency ) );
    // Coupon and funding currency are copied from the nominal currency, so this line must stay
    // after setNominalCurrency.
    powerReverseDualCurrencyTrade.setCouponCurrency( powerReverseDualCurrencyTrade.getNominalCurrency() );
    powerReverseDualCurrencyTrade.setFundingCurrency( powerReverseDualCurrencyTrade.getNominalCurrency() );
    
    powerReverseDualCurrencyTrade.setForeignCurrency( TradeInsertScreen.getComboString( prdcDetail.comboForeignCurrency ) );
    
    powerReverseDualCurrencyTrade.setStrike(TradeInsertScreen.getBigDecimal(prdcDetail.textFieldStrike));
    
    powerReverseDualCurrencyTrade.setIntroRate( TradeInsertScreen.getBigDecimal( prdcDetail.txtFldIntroRate ) );
    // The intro end date is converted from the field's value object to a Joda LocalDate, as are
    // the other date fields below.
    powerReverseDualCurrencyTrade.setIntroEndDate(new LocalDate( prdcDetail.txtFldIntroEndDate.getValue()) );
    powerReverseDualCurrencyTrade.setDomesticRate( TradeInsertScreen.getBigDecimal( prdcDetail.txtFldDomesticRate ) );
    powerReverseDualCurrencyTrade.setForeignRate( TradeInsertScreen.getBigDecimal( prdcDetail.txtFldForeignRate ) );
    powerReverseDualCurrencyTrade.setCap( TradeInsertScreen.getBigDecimal( prdcDetail.txtFldCap ) );
    powerReverseDualCurrencyTrade.setFloor( TradeInsertScreen.getBigDecimal( prdcDetail.txtFldFloor ));
    
    powerReverseDualCurrencyTrade.setNominal(TradeInsertScreen.getBigDecimal(prdcDetail.textFieldNominal).toString());
    powerReverseDualCurrencyTrade.setStartDate(new LocalDate(prdcDetail.txtFldStartDate.getValue()));
    powerReverseDualCurrencyTrade.setMaturityDate(new LocalDate(prdcDetail.txtFldMaturityDate.getValue()));
    powerReverseDualCurrencyTrade.setStartDateDesc(prdcDetail.txtFldStartDateDesc.getText().toString());
    powerReverseDualCurrencyTrade.setMaturityDesc(prdcDetail.txtFldMaturityDateDesc.getText().toString());
    powerReverseDualCurrencyTrade.setCallStartDate( new LocalDate(prdcDetail.textFieldCallStartDate.getValue()) );
    powerReverseDualCurrencyTrade.setNonCallPeriod(prdcDetail.textFieldNonCallPeriod.getText().toString());
    powerReverseDualCurrencyTrade.setCallNoticePeriod(prdcDetail.textFieldCallNoticePeriod.getText().toString());
    powerReverseDualCurrencyTrade.setForeignCurrency(TradeInsertScreen.getComboString(prdcDetail.comboForeignCurrency));
    
    powerReverseDualCurrencyTrade.setSwaptionVolatilityCurve(TradeInsertScreen.getComboString(prdcDetail.comboBoxSwapVolCurve));
    powerReverseDualCurrencyTrade.setCapletVolatilityCurve(TradeInsertScreen.getComboString(prdcDetail.comboBoxCapletVolCurve));

    // The four yes/no combo boxes are turned into booleans by the shared TradeInsertScreen helper.
    powerReverseDualCurrencyTrade.setAdjustLastCoupon(TradeInsertScreen.getComboBoolean(prdcDetail.comboBoxAdjustLastCoupon));
    powerReverseDualCurrencyTrade.setNotionalEx(TradeInsertScreen.getComboBoolean(prdcDetail.comboBoxNotionalEx));
    powerReverseDualCurrencyTrade.setIntroPeriod(TradeInsertScreen.getComboBoolean(prdcDetail.comboBoxIntroPeriod));
    powerReverseDualCurrencyTrade.setOption(TradeInsertScreen.getComboBoolean(prdcDetail.comboBoxHasOption));


    powerReverseDualCurrencyTrade.setQuality(TradeInsertScreen.getComboInt( prdcDetail.comboBoxQuality ));
    powerReverseDualCurrencyTrade.setRedemption(TradeInsertScreen.getBigDecimal(prdcDetail.txtFldRedemption ));
    // Leg 1 is added before leg 2, and both take the trade's start and maturity dates from the
    // detail panel.
    powerReverseDualCurrencyTrade.addLegs(getLeg1Details());
    powerReverseDualCurrencyTrade.addLegs(getLeg2Details());
    
	powerReverseDualCurrencyTrade.setPricingLibrary(TradeInsertScreen.getComboString(prdcDetail.comboPricingLibrary));
	powerReverseDualCurrencyTrade.setPricingLibModel(TradeInsertScreen.getComboString(prdcDetail.comboPricingModel));
        
    // The footer is applied last, so any trade field it also sets ends up with the footer's value.
    TradeFooterPanel.updateTradeFromPanel(powerReverseDualCurrencyTrade, tradeFooterPanel);

    return powerReverseDualCurrencyTrade;
  }
  
/**
 * Pay is chosen only when the combo selection matches "Pay", and fixed only when it matches "Fixed
 * Leg". Receive is always the opposite of pay, and floating the opposite of fixed. Numerator and
 * denominator come from the selected convention through inherited helpers.
 */
private LegDetails getLeg1Details() {
    LegDetails legDetails = new LegDetails();

    boolean isPay = checkValidComboSelection(prdcDetail.comboBoxLeg1, "Pay");
    legDetails.setPay(isPay);
    legDetails.setReceive(!isPay);

    boolean isFixedRate = checkValidComboSelection(prdcDetail.comboBoxLeg1Type, "Fixed Leg");
    legDetails.setFixedRate(isFixedRate);
    legDetails.setFloatingRate(!isFixedRate);

    legDetails.setStartDate(new LocalDate(prdcDetail.txtFldStartDate.getValue()));
    legDetails.setMaturity(new LocalDate(prdcDetail.txtFldMaturityDate.getValue()));
    legDetails.setRate(TradeInsertScreen.getBigDecimal(prdcDetail.textFieldLeg1Rate));
    legDetails.setFrequency(TradeInsertScreen.getComboString(prdcDetail.comboBoxLeg1Frequency));
    legDetails.setConvention(TradeInsertScreen.getComboString(prdcDetail.comboBoxLeg1Convention));
    legDetails.setNumerator( getNumerator(prdcDetail.comboBoxLeg1Convention) );
    legDetails.setDenominator( getDenominator(prdcDetail.comboBoxLeg1Convention) );
    return legDetails;
}

/**
 * Mirrors getLeg1Details using the leg 2 widgets, so a change to one leg's mapping must be made in
 * both methods.
 */
private LegDetails getLeg2Details() {
    LegDetails legDetails = new LegDetails();

    boolean isPay = checkValidComboSelection(prdcDetail.comboBoxLeg2,"Pay");
    legDetails.setPay(isPay);
    legDetails.setReceive(!isPay);

    boolean isFixedRate = checkValidComboSelection(prdcDetail.comboBoxLeg2Type,"Fixed Leg");
    legDetails.setFixedRate(isFixedRate);
    legDetails.setFloatingRate(!isFixedRate);

    legDetails.setStartDate(new LocalDate(prdcDetail.txtFldStartDate.getValue()));
    legDetails.setMaturity(new LocalDate(prdcDetail.txtFldMaturityDate.getValue()));
    legDetails.setRate(TradeInsertScreen.getBigDecimal(prdcDetail.textFieldLeg2Rate));
    legDetails.setFrequency(TradeInsertScreen.getComboString(prdcDetail.comboBoxLeg2Frequency));
    legDetails.setConvention(TradeInsertScreen.getComboString(prdcDetail.comboBoxLeg2Convention));
    legDetails.setNumerator( getNumerator(prdcDetail.comboBoxLeg2Convention) );
    legDetails.setDenominator( getDenominator(prdcDetail.comboBoxLeg2Convention) );
    return legDetails;
}

  @Override
  boolean validationCheck () {
    // All field checks are delegated, and the footer panel is checked along with the detail panel.
    return UIValidationHelper.validatePRDC(frame,prdcDetail,this.tradeFooterPanel);
  }
  
    /**
     * The demo map for the index and the index itself are stored in static fields of
     * StaticDemoDataResponseHelper before the null check, so they are updated even when no map
     * exists for the index. In that case the screen fields are left untouched.
     */
    @Override
    protected void demo( int index ) {
      @SuppressWarnings("unchecked")
      HashMap< String, String > map = (HashMap) StaticDemoDataInputHelper.getPRDCInsertDemoValues().get( index );
      StaticDemoDataResponseHelper.demoValueInput = map;
      StaticDemoDataResponseHelper.index = index;
      
      if( map != null ) {
        // java.sql.Date.valueOf accepts only the yyyy-[m]m-[d]d form and throws
        // IllegalArgumentException on any other text.
        java.sql.Date todayDate = java.sql.Date.valueOf( map.get( "todaysDate" ) );
        // The trade-date text is written using the date pattern stored in the map itself, so the
        // map controls how that date is displayed.
        SimpleDateFormat sdateformat = new SimpleDateFormat(map.get( "sdateformat" ));
        java.sql.Date textFieldStartDate = java.sql.Date.valueOf( map.get( "textFieldStartDate" ) );
        java.sql.Date textFieldMaturityDate = java.sql.Date.valueOf( map.get( "textFieldMaturityDate" ) );
        
        prdcDetail.txtFldDate.setText( sdateformat.format(todayDate) );
        
        prdcDetail.comboBoxPortfolio.setSelectedItem( map.get( "comboBoxPortfolio" ) );
        prdcDetail.comboBoxCounterparty.setSelectedItem( map.get( "comboBoxCounterparty" ) );
        prdcDetail.comboBoxGenerator.setSelectedItem( map.get( "comboBoxGenerator" ) );
        prdcDetail.textFieldNominal.setText( map.get("textFieldNominal") );
        prdcDetail.comboBoxNominalCurrency.setSelectedItem( map.get( "comboBoxNominalCurrency" ) );
        prdcDetail.comboBoxCallPut.setSelectedItem( map.get( "comboBoxCallPut" ) );
        
        prdcDetail.txtFldMaturityDateDesc.setText( map.get( "textFieldMaturityDesc" ) );
        prdcDetail.txtFldStartDate.setValue( textFieldStartDate );
        prdcDetail.txtFldMaturityDate.setValue( textFieldMaturityDate );
        
        prdcDetail.textFieldStrike.setText( map.get( "txtFieldStrike" ) );
        
        prdcDetail.txtFldIntroRate.setText( map.get("txtFldCouponIntroRate") );
        prdcDetail.txtFldIntroEndDate.setValue( java.sql.Date.valueOf(map.get("txtFldCouponEndDate")) );        
        prdcDetail.txtFldCap.setText( map.get("txtFldCap") );
        prdcDetail.txtFldFloor.setText( map.get("txtFldFloor") );    
        prdcDetail.txtFldRedemption.setText( map.get("txtFldRedemption") );
        
        prdcDetail.txtFldDomesticRate.setText( map.get("txtFldDomesticRate") );
        prdcDetail.txtFldForeignRate.setText( map.get("txtFldForeignRate") );
        
        prdcDetail.textFieldCallNoticePeriod.setText( map.get( "txtFldCallNoticePeriod" ) );
        prdcDetail.textFieldNonCallPeriod.setText( map.get( "txtFldNonCallPeriod" ) );
        // The call start date is read from the same map key as the intro end date, so the two
        // fields show the same date.
        prdcDetail.textFieldCallStartDate.setValue( java.sql.Date.valueOf(map.get("txtFldCouponEndDate")) );
        
        
        
        
        prdcDetail.comboForeignCurrency.setSelectedItem( map.get( "foreignCurrency" ) );
        
        prdcDetail.comboBoxCalendar.setSelectedItem( map.get( "comboBoxCalendar" ) );
        
        // Boolean.parseBoolean is true only for "true", ignoring case, so a missing key selects
        // "Floting Leg". On a non-editable combo box, a label that is not among its items leaves
        // the selection unchanged.
        prdcDetail.comboBoxLeg1Type.setSelectedItem( Boolean.parseBoolean(map.get("legOneFixed"))?"Fixed Leg":"Floting Leg" );
        prdcDetail.comboBoxLeg2Type.setSelectedItem( Boolean.parseBoolean(map.get("legTwoFixed"))?"Fixed Leg":"Floting Leg" );
        
        // A missing or non-"true" value selects "Receive".
        prdcDetail.comboBoxLeg1.setSelectedItem( Boolean.parseBoolean(map.get("legOnePay"))?"Pay":"Receive" );
        prdcDetail.comboBoxLeg2.setSelectedItem( Boolean.parseBoolean(map.get("legTwoPay"))?"Pay":"Receive" );
        
        prdcDetail.textFieldLeg1Rate.setText( map.get("textFieldRateOne") );
        prdcDetail.textFieldLeg2Rate.setText( map.get("textFieldRateTwo") );
        
        // Frequency and convention are changed only when the map holds non-blank text; otherwise
        // each combo keeps its current selection.
        if( StringUtils.isNotBlank(map.get( "LEG_ONE_FREQUENCY" )) ){
          prdcDetail.comboBoxLeg1Frequency.setSelectedItem(map.get( "LEG_ONE_FREQUENCY" ));
        }
        if( StringUtils.isNotBlank(map.get( "LEG_ONE_CONVENTION" )) ){
          prdcDetail.comboBoxLeg1Convention.setSelectedItem(map.get( "LEG_ONE_CONVENTION" ));
        }
        if( StringUtils.isNotBlank(map.get( "LEG_TWO_FREQUENCY" )) ){
          prdcDetail.comboBoxLeg2Frequency.setSelectedItem(map.get( "LEG_TWO_FREQUENCY" ));
        }
        if( StringUtils.isNotBlank( map.get( "LEG_TWO_CONVENTION" ) ) ){
          prdcDetail.comboBoxLeg2Convention.setSelectedItem(map.get( "LEG_TWO_CONVENTION" ));
        }
        // The library is read under the key "library", not under the combo box's name.
        prdcDetail.comboPricingLibrary.setSelectedItem(map.get("library"));
        prdcDetail.comboPricingModel.setSelectedItem(map.get("comboPricingModel"));
        
        prdcDetail.comboBoxSwapVolCurve.setSelectedItem( map.get("swaptionVolatilityCurve") );
        prdcDetail.comboBoxCapletVolCurve.setSelectedItem( map.get("capletVolatilityCurve") );
        
      }
    }
    
    @Override
    protected void handleInsertRequest( String tradeType ){
        // Adds nothing beyond the inherited behaviour.
        super.handleInsertRequest( tradeType );
    }
}
