package org.nordador.octane.trader.common.service.noop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.FXSwapTrade;
import org.nordador.octane.trader.common.messages.repository.LoansTrade;
import org.joda.time.LocalDate;

/**
 * Holds the demo inputs of the client's "Demo > Insert Values" menu: one row of form values per
 * menu item, keyed by the name of the form field. The NoOp pricing services match a request
 * against these rows and answer with the figures that StaticDemoDataResponseHelper keeps at the
 * same row index, so the order of the rows here must follow the order of those figures. Dates are
 * yyyy-MM-dd and numbers may carry thousands separators.
 */
public class StaticDemoDataInputHelper {

	private static final String TODAY = "2013-03-01";
	private static final String DATE_FORMAT = "dd MMM yyyy";
	private static final String DUMMY_LIBRARY = "Dummy Implementation";

	/**
	 * Builds one row from key/value pairs.
	 */
	private static HashMap<String, String> row(String... keyValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * USD/EUR single barrier options, American, UK calendar, "USDEUR DF" curve: the rows the NoOp
	 * FX service prices. In menu order: Down-and-Out Call, Down-and-In Call, Down-and-Out Put,
	 * Down-and-In Put, Up-and-Out Call, Up-and-In Call, Up-and-Out Put, Up-and-In Put, and a ninth
	 * row for the CAS library.
	 */
	public static List<HashMap<String, String>> getSimpleBarrierInsertDemoValues() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(simpleBarrier("Down and Out", "Call USD/Put EUR", "0.7200", DUMMY_LIBRARY));
		list.add(simpleBarrier("Down and In", "Call USD/Put EUR", "0.7200", DUMMY_LIBRARY));
		list.add(simpleBarrier("Down and Out", "Put USD/Call EUR", "0.7200", DUMMY_LIBRARY));
		list.add(simpleBarrier("Down and In", "Put USD/Call EUR", "0.7200", DUMMY_LIBRARY));
		list.add(simpleBarrier("Up and Out", "Call USD/Put EUR", "0.8200", DUMMY_LIBRARY));
		list.add(simpleBarrier("Up and In", "Call USD/Put EUR", "0.8200", DUMMY_LIBRARY));
		list.add(simpleBarrier("Up and Out", "Put USD/Call EUR", "0.8200", DUMMY_LIBRARY));
		list.add(simpleBarrier("Up and In", "Put USD/Call EUR", "0.8200", DUMMY_LIBRARY));
		list.add(simpleBarrier("Up and Out", "Call USD/Put EUR", "0.8200", "Numerix CAS"));
		return list;
	}

	private static HashMap<String, String> simpleBarrier(String subType, String callPut, String barrier, String library) {
		return row("todaysDate", TODAY, "sdateformat", DATE_FORMAT,
				"maturityDate", "2014-03-03", "settlementDate", "2014-03-05",
				"barrierStartDate", TODAY, "barrierEndDate", "2014-03-03",
				"txtFldStrike", "0.7700", "txtFldBarrier", barrier, "txtFldWarrantQty", "1,000,000",
				"txtFldRebate", "0", "txtSpot", "0.7650", "txtAtmVol", "10.5",
				"barrierSubType", subType, "comboBoxCallPut", callPut, "comboBoxBuySell", "Buy",
				"comboBoxContract", "USD/EUR", "comboBoxBarrierStyle", "American",
				"comboBoxWarrant", "USD EUR", "comboBoxCounterparty", "CounterParty X",
				"comboBoxPortfolio", "HABC", "comboBoxCalendar", "UK", "comboBoxRateCurve", "USDEUR DF",
				"library", library, "fxVolsCurve", "FX Volatility Surface");
	}

	/**
	 * EUR/CHF double barrier options, American, UK calendar, "USDEUR DF" curve. In menu order:
	 * Knock-In Call, Knock-Out Call, Knock-In Put, Knock-Out Put. On the double barrier form the
	 * comboBoxBuySell field holds Call or Put, and the quantity is read without thousands
	 * separators. The form offers no EUR/USD contract, which the NoOp FX service's double barrier
	 * rows ask for, so these rows price to its empty response.
	 */
	public static List<HashMap<String, String>> getDoubleBarrierInsertDemoValues() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(doubleBarrier("In", "Call", "Call EUR/Put CHF"));
		list.add(doubleBarrier("Out", "Call", "Call EUR/Put CHF"));
		list.add(doubleBarrier("In", "Put", "Put EUR/Call CHF"));
		list.add(doubleBarrier("Out", "Put", "Put EUR/Call CHF"));
		return list;
	}

	private static HashMap<String, String> doubleBarrier(String subType, String callOrPut, String callPutCurrencies) {
		return row("todaysDate", TODAY, "sdateformat", DATE_FORMAT,
				"maturityDate", "2014-03-03", "settlementDate", "2014-03-05",
				"barrierStartDate", TODAY, "barrierEndDate", "2014-03-03",
				"txtFldStrike", "1.3000", "txtFldBarrierUp", "1.4000", "txtFldBarrierDown", "1.2000",
				"txtFldWarrantQty", "1000000", "txtFldRebate", "0", "txtSpot", "1.3050", "txtAtmVol", "9.5",
				"barrierSubType", subType, "comboBoxBuySell", callOrPut, "comboBoxCallPut", callPutCurrencies,
				"comboBoxContract", "EUR/CHF", "comboBoxBarrierStyle", "American",
				"comboBoxWarrant", "EUR CHF", "comboBoxCounterparty", "CounterParty X",
				"comboBoxPortfolio", "HABC", "comboBoxCalendar", "UK", "comboBoxRateCurve", "USDEUR DF",
				"library", DUMMY_LIBRARY, "fxVolsCurve", "FX Volatility Surface");
	}

	/**
	 * USD/EUR vanilla options. The NoOp service tells them apart by strike.
	 */
	public static List<HashMap<String, String>> getSimpleVanillaInsertDemoValues() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(vanilla("Call USD/Put EUR", "0.7600"));
		list.add(vanilla("Call USD/Put EUR", "0.7800"));
		list.add(vanilla("Put USD/Call EUR", "0.7500"));
		list.add(vanilla("Put USD/Call EUR", "0.7300"));
		return list;
	}

	private static HashMap<String, String> vanilla(String callPut, String strike) {
		return row("todaysDate", TODAY, "sdateformat", DATE_FORMAT,
				"maturityDate", "2013-09-03", "settlementDate", "2013-09-05",
				"txtFldStrike", strike, "txtFldWarrantQty", "1,000,000", "txtSpot", "0.7650", "txtAtmVol", "10.5",
				"comboBoxCallPut", callPut, "comboBoxContract", "USD/EUR", "comboBoxBuySell", "Buy",
				"comboBoxBarrierStyle", "European", "comboBoxCounterparty", "CounterParty X",
				"comboBoxPortfolio", "HABC", "comboBoxCalendar", "UK", "comboBoxRateCurve", "USDEUR DF",
				"library", DUMMY_LIBRARY, "fxVolsCurve", "FX Volatility Surface");
	}

	/**
	 * EUR swaps, fixed leg against floating leg, on the "EURIBOR 3M" curve. The NoOp service
	 * tells them apart by maturity and nominal.
	 */
	public static List<HashMap<String, String>> getInterestRateSwapInsertDemoValues() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(swap("2Y", "2015-03-05", "10,000,000", "Buy from", "1.25"));
		list.add(swap("5Y", "2018-03-05", "25,000,000", "Buy from", "1.75"));
		list.add(swap("7Y", "2020-03-05", "20,000,000", "Sell to", "2.10"));
		list.add(swap("10Y", "2023-03-06", "15,000,000", "Sell to", "2.45"));
		return list;
	}

	private static HashMap<String, String> swap(String tenor, String maturity, String nominal, String buySell, String fixedRate) {
		HashMap<String, String> map = legs(fixedRate);
		map.putAll(row("todaysDate", TODAY, "sdateformat", DATE_FORMAT,
				"textFieldStartDate", "2013-03-05", "textFieldMaturityDate", maturity,
				"textFieldEvaluationDate", TODAY, "textFieldPaymentDate", "2013-03-05",
				"textFieldStartDateDesc", "2D", "textFieldMaturityDesc", tenor,
				"comboBoxPortfolio", "HABC", "comboBoxCounterparty", "CounterParty X",
				"comboBoxGenerator", "EUR EURIBOR 6M", "comboBoxBuySell", buySell,
				"textFieldNominal", nominal, "comboBoxNominalCurrency", "EUR",
				"comboBoxSettlement", "OTC", "comboBoxSettlementCurrency", "EUR",
				"comboBoxPymtCond", "Payment required", "comboBoxCalendar", "UK",
				"comboBoxRateCurve", "EURIBOR 3M",
				"library", DUMMY_LIBRARY, "comboPricingModel", "Numerix Deterministic"));
		return map;
	}

	/**
	 * Leg one pays fixed yearly 30/360, leg two receives floating six-monthly ACT/360 flat.
	 */
	private static HashMap<String, String> legs(String fixedRate) {
		return row("legOneFixed", "true", "legOnePay", "true", "legTwoFixed", "false", "legTwoPay", "false",
				"textFieldRateOne", fixedRate, "textFieldRateTwo", "0",
				"LEG_ONE_FREQUENCY", "1Y", "LEG_ONE_CONVENTION", "STD LIN 30/360", "LEG_ONE_START_DATE", "2013-03-05",
				"LEG_TWO_FREQUENCY", "6M", "LEG_TWO_CONVENTION", "STD LIN ACT/360", "LEG_TWO_START_DATE", "2013-03-05");
	}

	/**
	 * EUR swaptions on a 5Y underlying swap. The NoOp service tells them apart by option maturity
	 * and strike; txtFieldStrike is a plain number.
	 */
	public static List<HashMap<String, String>> getInterestRateSwaptionInsertDemoValues() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(swaption("1Y", "2014-03-03", "0.015", "Buy from"));
		list.add(swaption("1Y", "2014-03-03", "0.020", "Buy from"));
		list.add(swaption("2Y", "2015-03-02", "0.020", "Sell to"));
		list.add(swaption("2Y", "2015-03-02", "0.025", "Sell to"));
		return list;
	}

	private static HashMap<String, String> swaption(String tenor, String maturity, String strike, String buySell) {
		HashMap<String, String> map = legs(strike);
		map.putAll(row("todaysDate", TODAY, "sdateformat", DATE_FORMAT, "textFieldEvaluationDate", TODAY,
				"textFieldMaturityDate", maturity, "textFieldMaturityDesc", tenor, "txtFieldStrike", strike,
				"comboBoxPortfolio", "HABC", "comboBoxCounterparty", "CounterParty X",
				"comboBoxGenerator", "EUR EURIBOR 6M", "comboBoxBuySell", buySell,
				"textFieldNominal", "10,000,000", "comboBoxNominalCurrency", "EUR", "comboBoxCalendar", "UK",
				"library", DUMMY_LIBRARY, "comboPricingModel", "Numerix Analytical",
				"swaptionVolatilityCurve", "Swaption ATM Volatility Surface",
				"capletVolatilityCurve", "Swaption Caplet Volatility Surface"));
		return map;
	}

	/**
	 * EUR caps and floors on the six-month EURIBOR leg.
	 */
	public static List<HashMap<String, String>> getCapFloorInsertDemoValues() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(capFloor("3Y", "2016-03-07", "0.02", "Buy from"));
		list.add(capFloor("5Y", "2018-03-05", "0.025", "Buy from"));
		list.add(capFloor("5Y", "2018-03-05", "0.01", "Sell to"));
		list.add(capFloor("10Y", "2023-03-06", "0.03", "Sell to"));
		return list;
	}

	private static HashMap<String, String> capFloor(String tenor, String maturity, String strike, String buySell) {
		HashMap<String, String> map = legs("0");
		map.putAll(row("todaysDate", TODAY, "sdateformat", DATE_FORMAT,
				"textFieldStartDate", "2013-03-05", "textFieldMaturityDate", maturity,
				"textFieldEvaluationDate", TODAY, "textFieldStartDateDesc", "2D", "textFieldMaturityDesc", tenor,
				"comboBoxPortfolio", "HABC", "comboBoxCounterparty", "CounterParty X",
				"comboBoxGenerator", "EUR EURIBOR 6M", "comboBoxBuySell", buySell,
				"textFieldNominal", "10,000,000", "comboBoxNominalCurrency", "EUR",
				"strike", strike, "volatility", "0.25", "premium", "0", "comboBoxCalendar", "UK",
				"library", DUMMY_LIBRARY, "comboPricingModel", "Numerix Deterministic"));
		return map;
	}

	/**
	 * Power reverse dual currency notes paying in JPY against USD. The NoOp service tells them
	 * apart by maturity and nominal.
	 */
	public static List<HashMap<String, String>> getPRDCInsertDemoValues() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(prdc("30Y", "2043-03-05", "100,000,000", "Call"));
		list.add(prdc("20Y", "2033-03-07", "50,000,000", "Call"));
		list.add(prdc("10Y", "2023-03-06", "100,000,000", "Put"));
		list.add(prdc("30Y", "2043-03-05", "200,000,000", "Put"));
		return list;
	}

	private static HashMap<String, String> prdc(String tenor, String maturity, String nominal, String callPut) {
		HashMap<String, String> map = legs("0");
		map.putAll(row("todaysDate", TODAY, "sdateformat", DATE_FORMAT,
				"textFieldStartDate", "2013-03-05", "textFieldMaturityDate", maturity, "textFieldMaturityDesc", tenor,
				"comboBoxPortfolio", "HABC", "comboBoxCounterparty", "CounterParty X",
				"comboBoxGenerator", "JPY TIBOR 6M", "textFieldNominal", nominal, "comboBoxNominalCurrency", "JPY",
				"comboBoxCallPut", callPut, "txtFieldStrike", "95",
				"txtFldCouponIntroRate", "2.5", "txtFldCouponEndDate", "2014-03-05",
				"txtFldCap", "10", "txtFldFloor", "0", "txtFldDomesticRate", "1.5", "txtFldForeignRate", "4.2",
				"txtFldRedemption", "100", "txtFldCallNoticePeriod", "10", "txtFldNonCallPeriod", "1Y",
				"foreignCurrency", "USD", "comboBoxCalendar", "UK",
				"library", DUMMY_LIBRARY, "comboPricingModel", "Numerix Hull White MC",
				"swaptionVolatilityCurve", "PRDC ATM Volatility Surface",
				"capletVolatilityCurve", "FX Volatility Surface"));
		return map;
	}

	public static List<HashMap<String, String>> getCallableBondDemoValues() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(callableBond("CB0001", "WR 9 2/3 09/13", "Buy", "5,000,000", "4.25", "101.25", "102.10"));
		list.add(callableBond("CB0002", "WR 9 2/5 09/13", "Buy", "10,000,000", "4.40", "100.75", "101.60"));
		list.add(callableBond("CB0003", "WR 9 2/3 09/13", "Sell", "2,500,000", "4.10", "101.90", "102.75"));
		list.add(callableBond("CB0004", "WR 9 2/5 09/13", "Sell", "7,500,000", "4.55", "99.80", "100.65"));
		return list;
	}

	private static HashMap<String, String> callableBond(String dealId, String bond, String buySell, String nominal,
			String yield, String cleanPrice, String dirtyPrice) {
		return row("txtFldDealId", dealId, "comboBoxPortfolio", "HABC", "comboBoxCounterparty", "CounterParty X",
				"comBond", bond, "comboBoxBuySell", buySell, "textFieldNominal", nominal,
				"textFieldPaymentDate", "2013-03-05", "startDate", "2013-03-05", "maturityDate", "2023-03-06",
				"txtYield", yield, "txtCurrency", "EUR", "txtLotSize", "1,000",
				"txtCleanPrice", cleanPrice, "txtDirtyPrice", dirtyPrice, "comTrader", "IBB Trader",
				"txtFldComment", "Demo callable bond");
	}

	/**
	 * USD/EUR TARNs. The deal id becomes the trade id, which the TARN request reads as a number.
	 */
	public static List<HashMap<String, String>> getFXSimpleTarnDemoValues() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(tarn("1001", "Buy", "Call", "0.7600", "0.10"));
		list.add(tarn("1002", "Buy", "Put", "0.7700", "0.12"));
		list.add(tarn("1003", "Sell", "Call", "0.7500", "0.08"));
		list.add(tarn("1004", "Sell", "Put", "0.7800", "0.15"));
		return list;
	}

	private static HashMap<String, String> tarn(String dealId, String buySell, String callPut, String strike, String target) {
		return row("txtFldDealId", dealId, "txtStrategy", "Principal", "txtTarfType", "Standard",
				"foreignCurrency", "USD/EUR", "comboBoxBuySell", buySell, "comboBoxCallPut", callPut,
				"textFieldNominal", "12,000,000", "comboBoxNominalCurrency", "USD",
				"premium", "0", "txtPremCCY", "EUR", "txtFldNotional", "1,000,000",
				"txtFixingSchedule", "1M", "txtTargetStyle", "Full", "txtCrossTarget", "No",
				"txtAccumStrikeMode", "Strike",
				"txtFldDealValuationDate", TODAY, "txtFldDealStartDate", "2013-03-05",
				"txtFldDealEndDate", "2014-03-05", "txtCustPremDate", "2013-03-05",
				"txtFldStrike", strike, "txtTarget", target,
				"comboBoxCounterparty", "CounterParty X", "comboBoxPortfolio", "HABC",
				"comTrader", "IBB Trader", "txtFldComment", "Demo FX TARN");
	}

	/**
	 * USD/EUR swaps: near leg at spot date, far leg later, both with swap points.
	 */
	public static List<FXSwapTrade> getFxSwapDemoValues() {
		List<FXSwapTrade> list = new ArrayList<FXSwapTrade>();
		list.add(fxSwap(BuySell.BUY, "0.7650", "1000000", "765000.00", "2013-03-05", "2013-06-05", "0.0008", "764200.00"));
		list.add(fxSwap(BuySell.SELL, "0.7650", "2500000", "1912500.00", "2013-03-05", "2013-09-05", "0.0015", "1908750.00"));
		list.add(fxSwap(BuySell.BUY, "0.7655", "5000000", "3827500.00", "2013-03-05", "2014-03-05", "0.0031", "3812000.00"));
		list.add(fxSwap(BuySell.SELL, "0.7660", "750000", "574500.00", "2013-03-05", "2013-04-05", "0.0003", "574275.00"));
		return list;
	}

	private static FXSwapTrade fxSwap(BuySell buySell, String spot, String baseAmount, String targetAmount,
			String nearDate, String farDate, String swapPoints, String farTargetAmount) {
		FXSwapTrade trade = new FXSwapTrade();
		trade.setContract("USD/EUR");
		trade.setBaseCurrency("USD");
		trade.setTargetCurrency("EUR");
		trade.setBuySell(buySell);
		trade.setStrike(new BigDecimal(spot));
		trade.setFmBaseCurrencyAmount(new BigDecimal(baseAmount));
		trade.setFmTargetCurrencyAmount(new BigDecimal(targetAmount));
		trade.setFirstMaturityDate(LocalDate.parse(nearDate));
		trade.setNearPrice(new BigDecimal(spot));
		trade.setNearSwapPoints(BigDecimal.ZERO);
		trade.setSmBaseCurrencyAmount(new BigDecimal(baseAmount));
		trade.setSmTargetCurrencyAmount(new BigDecimal(farTargetAmount));
		trade.setSecondMaturityDate(LocalDate.parse(farDate));
		trade.setFarSwapPoints(new BigDecimal(swapPoints));
		trade.setFarPrice(new BigDecimal(spot).subtract(new BigDecimal(swapPoints)));
		trade.setPortfolio("HABC");
		trade.setCounterParty("CounterParty X");
		return trade;
	}

	/**
	 * Loans and deposits in EUR and USD.
	 */
	public static List<LoansTrade> getLoansDemoValues() {
		List<LoansTrade> list = new ArrayList<LoansTrade>();
		list.add(loan("Fixed rate", "Lend", "EUR", "5000000", "2013-03-05", "2014-03-05", "1.25"));
		list.add(loan("Floating rate", "Borrow", "EUR", "10000000", "2013-03-05", "2016-03-07", "0.85"));
		list.add(loan("Fixed rate", "Borrow", "USD", "2500000", "2013-03-05", "2013-09-05", "0.60"));
		list.add(loan("Floating rate", "Lend", "USD", "7500000", "2013-03-05", "2018-03-05", "1.10"));
		return list;
	}

	private static LoansTrade loan(String nature, String payout, String currency, String quantity, String start,
			String maturity, String netRate) {
		LoansTrade trade = new LoansTrade();
		trade.setNature(nature);
		trade.setInstrument(currency);
		trade.setTemplateDetails("Open");
		trade.setPayout(payout);
		trade.setQuantityCurrency(currency);
		trade.setQuantity(new BigDecimal(quantity));
		trade.setStartPeriod(LocalDate.parse(start));
		trade.setMaturityPeriod(LocalDate.parse(maturity));
		trade.setCouponsPayment("Fixed Coupon");
		trade.setRateConvention("LIN ACT/360");
		trade.setRateMargin(BigDecimal.ZERO);
		trade.setSalesMargin(BigDecimal.ZERO);
		trade.setCorporateMargin(BigDecimal.ZERO);
		trade.setNetRate(new BigDecimal(netRate));
		trade.setRepayment(BigDecimal.ZERO);
		trade.setCompoundingMode("No Compounding");
		trade.setAmortizing("None");
		trade.setBackToBack("No");
		trade.setPortfolio("HABC");
		trade.setCounterParty("CounterParty X");
		return trade;
	}
}
