package org.nordador.octane.trader.common.service.noop;

import java.util.HashMap;
import java.util.List;

import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.FxSimpleTarnResponse;
import org.nordador.octane.trader.common.messages.pricing.FxSpotForwardRequest;
import org.nordador.octane.trader.common.messages.pricing.FxSpotForwardResponse;
import org.nordador.octane.trader.common.messages.pricing.FxTarnRequest;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.service.FxService;
import org.nordador.octane.trader.common.types.BarrierSubType;
import org.nordador.octane.trader.common.types.DealTypeLabel;
import org.nordador.octane.trader.common.types.OptionStyle;
import org.joda.time.LocalDate;

public class NoOpFXServiceImpl implements FxService
{

    /**
     * Handles only FX_SINGLE_BARRIER and FX_DOUBLE_BARRIER; any other deal label skips the switch
     * and returns an empty response. Both branches also require American style, fixed currencies,
     * a UK calendar and the USDEUR DF curve on both legs, so only requests built from the demo
     * values can match.
     */
    @Override
    public FXOptionResponse priceFxBarrierOption(FXOptionRequest request, RateCurveMessage baseRateCurveMessage, RateCurveMessage quoteRateCurveMessage, FxVolatilitySurfaceMessage fxVolMessage) {
        FXOptionResponse response = new FXOptionResponse();

        // A null deal type label makes this switch throw NullPointerException.
        switch (request.getDealTypeLabel()) {
            case FX_SINGLE_BARRIER:
                // Each row maps form field names, such as txtSpot or txtFldStrike, to their text
                // values.
                List<HashMap<String, String>> mapList = StaticDemoDataInputHelper.getSimpleBarrierInsertDemoValues();
                for (HashMap<String, String> map : mapList) {
                    // Call or put is matched on its first three characters: the request's enum
                    // text against the upper-cased row value, so a row value of "Call" gives
                    // "CAL". The row's barrier subtype has spaces turned into underscores and is
                    // upper-cased before BarrierSubType.valueOf, which throws
                    // IllegalArgumentException if no constant has that name. The spot date must
                    // equal the row's todaysDate, and the row dates are parsed as ISO yyyy-MM-dd.
                    if (request.getOptionStyle() == OptionStyle.American &&
                            request.getCallOrPut().toString().substring(0, 3).compareTo(map.get("comboBoxCallPut").toUpperCase().substring(0, 3)) == 0 &&
                            request.getDealTypeLabel() == DealTypeLabel.FX_SINGLE_BARRIER &&
                            request.getBarrierSubType() == BarrierSubType.valueOf(map.get("barrierSubType").replaceAll(" ", "_").toUpperCase()) &&
                            request.getNotional() == getFormattedDouble(map.get("txtFldWarrantQty")) &&
                            request.getSpot() == getFormattedDouble(map.get("txtSpot")) &&
                            request.getStrike() == getFormattedDouble(map.get("txtFldStrike")) &&
                            request.getBarrier() == getFormattedDouble(map.get("txtFldBarrier")) &&
                            request.getBaseCurrency().compareTo("USD") == 0 &&
                            request.getQuoteCurrency().compareTo("EUR") == 0 &&
                            request.getTodayDate().compareTo(LocalDate.parse(map.get("todaysDate"))) == 0 &&
                            request.getSpotDate().compareTo(LocalDate.parse(map.get("todaysDate"))) == 0 &&
                            request.getExpiryDate().compareTo(LocalDate.parse(map.get("maturityDate"))) == 0 &&
                            request.getSettlementDate().compareTo(LocalDate.parse(map.get("settlementDate"))) == 0 &&
                            request.getBarStartDate().compareTo(LocalDate.parse(map.get("barrierStartDate"))) == 0 &&
                            request.getBarEndDate().compareTo(LocalDate.parse(map.get("barrierEndDate"))) == 0 &&
                            request.getCalendar().compareTo("UK") == 0 &&
                            request.getBaseYieldCurve().compareTo("USDEUR DF") == 0 &&
                            request.getQuoteYieldCurve().compareTo("USDEUR DF") == 0 &&
                            request.getATMVol() == getFormattedDouble(map.get("txtAtmVol"))) {

                        // indexOf finds the first row equal to this map, which for distinct rows
                        // is the loop position; that index picks the matching response row.
                        HashMap<String, Double> sensitivities = StaticDemoDataResponseHelper.getSimpleBarrierInsertDemoSensitivities(mapList.indexOf(map));

                        response.setPrice(sensitivities.get("price"));
                        response.setDelta(sensitivities.get("delta"));
                        response.setGamma(sensitivities.get("gamma"));
                        response.setVega(sensitivities.get("vega"));
                        response.setVolga(sensitivities.get("volga"));
                        response.setVanna(sensitivities.get("vanna"));
                        response.setRho(sensitivities.get("rho"));
                        response.setTheta(sensitivities.get("theta"));
                        // The first matching row wins, and the remaining rows are not checked.
                        return response;
                    }
                }
            // With no matching row the response stays empty and is returned below.
            break;
            case FX_DOUBLE_BARRIER:
                // The double barrier rows use the currency pair the other way round: EUR base and
                // USD quote.
                List<HashMap<String, String>> list = StaticDemoDataInputHelper.getDoubleBarrierInsertDemoValues();
                for (HashMap<String, String> map : list) {
                    // Here call or put is compared in full against the upper-cased comboBoxBuySell
                    // value, and both the upper and the lower barrier must match.
                    if (request.getOptionStyle() == OptionStyle.American &&
                            request.getCallOrPut().toString().compareTo(map.get("comboBoxBuySell").toUpperCase()) == 0 &&
                            request.getDealTypeLabel() == DealTypeLabel.FX_DOUBLE_BARRIER &&
                            request.getNotional() == getFormattedDouble(map.get("txtFldWarrantQty")) &&
                            request.getSpot() == getFormattedDouble(map.get("txtSpot")) &&
                            request.getStrike() == getFormattedDouble(map.get("txtFldStrike")) &&
                            request.getBarrierUp() == getFormattedDouble(map.get("txtFldBarrierUp")) &&
                            request.getBarrierDown() == getFormattedDouble(map.get("txtFldBarrierDown")) &&
                            request.getBaseCurrency().compareTo("EUR") == 0 &&
                            request.getQuoteCurrency().compareTo("USD") == 0 &&
                            request.getTodayDate().compareTo(LocalDate.parse(map.get("todaysDate"))) == 0 &&
                            request.getSpotDate().compareTo(LocalDate.parse(map.get("todaysDate"))) == 0 &&
                            request.getExpiryDate().compareTo(LocalDate.parse(map.get("maturityDate"))) == 0 &&
                            request.getSettlementDate().compareTo(LocalDate.parse(map.get("settlementDate"))) == 0 &&
                            request.getBarStartDate().compareTo(LocalDate.parse(map.get("barrierStartDate"))) == 0 &&
                            request.getBarEndDate().compareTo(LocalDate.parse(map.get("barrierEndDate"))) == 0 &&
                            request.getCalendar().compareTo("UK") == 0 &&
                            request.getBaseYieldCurve().compareTo("USDEUR DF") == 0 &&
                            request.getQuoteYieldCurve().compareTo("USDEUR DF") == 0 &&
                            request.getATMVol() == getFormattedDouble(map.get("txtAtmVol"))) {

                        // The same index rule applies: the row position selects the double barrier
                        // sensitivities.
                        HashMap<String, Double> sensitivities = StaticDemoDataResponseHelper.getDoubleBarrierInsertDemoSensitivities(list.indexOf(map));

                        response.setPrice(sensitivities.get("price"));
                        response.setDelta(sensitivities.get("delta"));
                        response.setGamma(sensitivities.get("gamma"));
                        response.setVega(sensitivities.get("vega"));
                        response.setVolga(sensitivities.get("volga"));
                        response.setVanna(sensitivities.get("vanna"));
                        response.setRho(sensitivities.get("rho"));
                        response.setTheta(sensitivities.get("theta"));
                        return response;
                    }
                }
            break;
        }

        // Reached for unhandled deal labels or when no row matched, so every Greek in the response
        // is left unset.
        return response;
    }

    /**
     * Matches only on notional, spot, strike, the four dates and ATM volatility. Style,
     * currencies, calendar and curves are not compared, so any request that agrees on those fields
     * takes that row's values.
     */
    @Override
    public FXOptionResponse priceFxVanillaOption(FXOptionRequest request, RateCurveMessage baseRateCurveMessage, RateCurveMessage quoteRateCurveMessage, FxVolatilitySurfaceMessage fxVolMessage) {
        FXOptionResponse response = new FXOptionResponse();

        List<HashMap<String, String>> mapList = StaticDemoDataInputHelper.getSimpleVanillaInsertDemoValues();
            for (HashMap<String, String> map : mapList) {
                if (request.getNotional() == getFormattedDouble(map.get("txtFldWarrantQty")) &&
                        request.getSpot() == getFormattedDouble(map.get("txtSpot")) &&
                        request.getStrike() == getFormattedDouble(map.get("txtFldStrike")) &&
                        request.getTodayDate().compareTo(LocalDate.parse(map.get("todaysDate"))) == 0 &&
                        request.getSpotDate().compareTo(LocalDate.parse(map.get("todaysDate"))) == 0 &&
                        request.getExpiryDate().compareTo(LocalDate.parse(map.get("maturityDate"))) == 0 &&
                        request.getSettlementDate().compareTo(LocalDate.parse(map.get("settlementDate"))) == 0 &&
                        request.getATMVol() == getFormattedDouble(map.get("txtAtmVol"))) {

                    // The row index found by indexOf selects the vanilla sensitivities, and the
                    // method returns on the first match.
                    HashMap<String, Double> sensitivities = StaticDemoDataResponseHelper.getSimpleVanillaInsertDemoSensitivities(mapList.indexOf(map));

                    response.setPrice(sensitivities.get("price"));
                    response.setDelta(sensitivities.get("delta"));
                    response.setGamma(sensitivities.get("gamma"));
                    response.setVega(sensitivities.get("vega"));
                    response.setVolga(sensitivities.get("volga"));
                    response.setVanna(sensitivities.get("vanna"));
                    response.setRho(sensitivities.get("rho"));
                    response.setTheta(sensitivities.get("theta"));
                    return response;
                }
            }
        return response;
    }

    @Override
    public FxSpotForwardResponse priceFxSpotForward(FxSpotForwardRequest request) {
        // Spot forwards are not looked up in the demo data; every request gets an empty response.
        return new FxSpotForwardResponse();
    }

    /**
     * Strips thousands separators before parsing, so "1,000,000.00" becomes 1000000.0. A missing
     * key gives null and then a NullPointerException, and non-numeric text gives
     * NumberFormatException; both reach the pricing caller.
     */
    private Double getFormattedDouble(String value) {
        return Double.valueOf(value.replaceAll(",", ""));
    }

    @Override
    public FxSimpleTarnResponse priceTarn(FxTarnRequest request, RateCurveMessage baseRateCurveMessage, RateCurveMessage quoteRateCurveMessage, FxVolatilitySurfaceMessage volSurface) {
        // TARN requests are not looked up either and always get an empty response.
        return new FxSimpleTarnResponse();
    }

}
