package org.nordador.octane.trader.common.service.noop;

import java.util.HashMap;
import java.util.List;

import org.nordador.octane.trader.common.messages.pricing.CLNRequest;
import org.nordador.octane.trader.common.messages.pricing.CLNResponse;
import org.nordador.octane.trader.common.messages.pricing.CapFloorRequest;
import org.nordador.octane.trader.common.messages.pricing.CapFloorResponse;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.VolatilityCurveMessage;
import org.nordador.octane.trader.common.service.InterestRateService;
import org.joda.time.LocalDate;

public class NoOpInterestRateServiceImpl implements InterestRateService {
    /**
     * Matches on calendar, currency, maturity date, notional and today's date. The loop does not
     * stop at a match, so when several rows match, the last one's values are the ones left in the
     * response.
     */
    @Override
    public InterestRateSwapResponse interestRateSwap(InterestRateSwapRequest request, RateCurveMessage rateCurveMessage) {
        InterestRateSwapResponse response = new InterestRateSwapResponse();

        List<HashMap<String, String>> mapList = StaticDemoDataInputHelper.getInterestRateSwapInsertDemoValues();
        for (HashMap<String, String> map : mapList) {
            // Strings are compared with compareTo, so a null calendar or currency on the request
            // throws NullPointerException. The row dates are parsed as ISO yyyy-MM-dd.
            if (request.getCalendar().compareTo(map.get("comboBoxCalendar")) == 0 &&
                    request.getCurrency().compareTo(map.get("comboBoxNominalCurrency")) == 0 &&
                    request.getMaturityDate().compareTo(LocalDate.parse(map.get("textFieldMaturityDate"))) == 0 &&
                    request.getNotional() == getFormattedDouble(map.get("textFieldNominal")) &&
                    request.getTodayDate().compareTo(LocalDate.parse(map.get("todaysDate"))) == 0) {

                    // indexOf returns the first row equal to this map; for distinct rows that is
                    // the loop position used to fetch the NPV results.
                    HashMap<String, Double> responseMap = StaticDemoDataResponseHelper.getIRSInsertDemoNPV(mapList.indexOf(map));
                    response.setFairRate(responseMap.get("fairRate"));
                    response.setFixedLegNpv(responseMap.get("fixedLegNpv"));
                    response.setFloatingLegNpv(responseMap.get("floatingLegNpv"));
                    response.setNpv(responseMap.get("npv"));
            }
        }
        return response;
    }

    /**
     * Uses the same matching as interestRateSwap plus the strike, but returns at the first
     * matching row.
     */
    @Override
    public InterestRateSwapOptionResponse interestRateSwapOption(InterestRateSwapOptionRequest request, RateCurveMessage rateCurveMessage, VolatilityCurveMessage volatilityCurveMessage) {
        InterestRateSwapOptionResponse response = new InterestRateSwapOptionResponse();

        List<HashMap<String, String>> mapList = StaticDemoDataInputHelper.getInterestRateSwaptionInsertDemoValues();
        for (HashMap<String, String> map : mapList) {
            if (request.getCalendar().compareTo(map.get("comboBoxCalendar")) == 0 &&
                    request.getCurrency().compareTo(map.get("comboBoxNominalCurrency")) == 0 &&
                    request.getMaturityDate().compareTo(LocalDate.parse(map.get("textFieldMaturityDate"))) == 0 &&
                    request.getNotional() == getFormattedDouble(map.get("textFieldNominal")) &&
                    request.getTodayDate().compareTo(LocalDate.parse(map.get("todaysDate"))) == 0 &&

                    request.getStrike() == Double.parseDouble(map.get("txtFieldStrike"))) {

                HashMap<String, Double> responseMap = StaticDemoDataResponseHelper.getSwaptionDemoSensitivities(mapList.indexOf(map));
                response.setForwardRate(responseMap.get("forwardRate"));
                response.setDelta(responseMap.get("delta"));
                response.setGamma(responseMap.get("gamma"));
                response.setVega(responseMap.get("vega"));
                response.setBPV(responseMap.get("BPV"));
                response.setNormalDelta(responseMap.get("normalDelta"));
                response.setNormalVega(responseMap.get("normalVega"));
                response.setTheta(responseMap.get("theta"));
                return response;
            }
        }
        return response;
    }

    @Override
    public CLNResponse cln(CLNRequest request, RateCurveMessage rateCurveMessage) {
        // Returns null, not an empty response, so callers must check for it before use.
        return null;
    }

    @Override
    public CapFloorResponse capFloor(CapFloorRequest request, RateCurveMessage rateCurveMessage) {
        // Cap/floor pricing is not looked up in the demo data.
        return new CapFloorResponse();
    }
    /**
     * Compares the request's coupon currency with the row's nominal currency column. Like
     * interestRateSwap, it keeps looping after a match, so the last matching row's values remain.
     */
    @Override
    public PRDCSwapResponse pRDCSwapOption(PRDCSwapRequest request, RateCurveMessage rateCurveMessage, VolatilityCurveMessage volatilityCurveMessage) {
        PRDCSwapResponse response = new PRDCSwapResponse();

        List<HashMap<String, String>> mapList = StaticDemoDataInputHelper.getPRDCInsertDemoValues();
        for (HashMap<String, String> map : mapList) {
            if (request.getCalendar().compareTo(map.get("comboBoxCalendar")) == 0 &&
                    request.getCouponCurrency().compareTo(map.get("comboBoxNominalCurrency")) == 0 &&
                    request.getMaturityDate().compareTo(LocalDate.parse(map.get("textFieldMaturityDate"))) == 0 &&
                    request.getNotional() == getFormattedDouble(map.get("textFieldNominal")) &&
                    request.getTodayDate().compareTo(LocalDate.parse(map.get("todaysDate"))) == 0) {

                    // The PRDC result has no overall NPV; the response gets the Greeks, phi and
                    // both leg NPVs.
                    HashMap<String, Double> responseMap = StaticDemoDataResponseHelper.getPRDCDemoResponse(mapList.indexOf(map));
                    response.setDelta(responseMap.get("delta"));
                    response.setGamma(responseMap.get("gamma"));
                    response.setTheta(responseMap.get("theta"));
                    response.setVanna(responseMap.get("vanna"));
                    response.setVega(responseMap.get("vega"));
                    response.setVolga(responseMap.get("volga"));
                    response.setPhi(responseMap.get("phi"));
                    response.setFixedLegNpv(responseMap.get("fixedLegNpv"));
                    response.setFloatingLegNpv(responseMap.get("floatingLegNpv"));
            }
        }

        return response;
    }

    /**
     * Uses the same comma stripping as the FX stub, so "10,000,000" parses to 1.0E7. A missing row
     * key throws NullPointerException.
     */
    private Double getFormattedDouble(String value) {
        return Double.valueOf(value.replaceAll(",", ""));
    }

}
