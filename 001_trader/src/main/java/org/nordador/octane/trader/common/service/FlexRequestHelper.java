package org.nordador.octane.trader.common.service;

import org.nordador.octane.trader.common.messages.pricing.BondOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.CallableBondRequest;
import org.nordador.octane.trader.common.messages.pricing.CapFloorRequest;
import org.nordador.octane.trader.common.messages.pricing.EquitySwapRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FxSpotForwardRequest;
import org.nordador.octane.trader.common.messages.pricing.FxTarnRequest;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.SimpleBarrierOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.VolatilityCurveMessage;
import org.nordador.octane.trader.common.messages.repository.BondsTrade;
import org.nordador.octane.trader.common.messages.repository.CallableBondTrade;
import org.nordador.octane.trader.common.messages.repository.CapFloorTrade;
import org.nordador.octane.trader.common.messages.repository.DoubleBarrierTrade;
import org.nordador.octane.trader.common.messages.repository.EquitySwapsTrade;
import org.nordador.octane.trader.common.messages.repository.FxSimpleTarnTrade;
import org.nordador.octane.trader.common.messages.repository.FxSpotForwardTrade;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwapsTrade;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwaptionTrade;
import org.nordador.octane.trader.common.messages.repository.PowerReverseDualCurrencyTrade;
import org.nordador.octane.trader.common.messages.repository.SimpleBarrierTrade;
import org.nordador.octane.trader.common.messages.repository.SimpleOptionTrade;

/**
 * Builds pricing requests and market data messages from trades
 * and their names.
 */
public interface FlexRequestHelper
{
    /**
     * Returns a swap option request from a swaption trade
     */
    public InterestRateSwapOptionRequest getInterestRateSwapOptionRequest(
            InterestRateSwaptionTrade interestRateSwaption);
    
    /**
     * Builds an interest rate swap request from a swap trade.
     */
    public InterestRateSwapRequest getInterestRateSwapRequest(
            InterestRateSwapsTrade irsTrade);
    
    /**
     * Builds a cap/floor request from a cap/floor trade.
     */
    public CapFloorRequest getCapFloorRequest(CapFloorTrade capFloorTrade);
    
    /**
     * Calculates a fx vanilla option request
     */
    public FXOptionRequest getFXOptionRequest(SimpleOptionTrade simpleOptionTrade);
    
    /**
     * Returns a fx barrier request
     */
    public FXOptionRequest getFXBarrierRequest(SimpleBarrierTrade simpleBarrierTrade);
    /**
     * Overload for double barrier trades. It returns the same FXOptionRequest type as the simple
     * barrier version. getSimpleBarrierOptionRequest also takes a SimpleBarrierTrade but yields a
     * SimpleBarrierOptionRequest, so the caller's choice of method decides which pricing path a
     * barrier trade takes.
     */
    public FXOptionRequest getFXBarrierRequest(DoubleBarrierTrade doubleBarrierTrade);
    
    /**
     * Calculates a bond request from a bond trade
     */
    public BondOptionRequest getBondsRequest(BondsTrade bondsTrade);
    
    /**
     * Returns an equity request from an equity trade
     */
    public EquitySwapRequest getEquitySwapsTrade(EquitySwapsTrade equitySwapsTrade);
    
    /**
     * Returns an FX forward/spot request
     * @param fxFwdTrade
     */
    public FxSpotForwardRequest getFxSpotForwardRequest(FxSpotForwardTrade fxFwdTrade);

    /**
     * Returns a Simple Barrier Option Request for a Simple Barrier Trade
     * @param simpleOptionTrade
     */
    public SimpleBarrierOptionRequest getSimpleBarrierOptionRequest(SimpleBarrierTrade simpleOptionTrade);
    
    /**
     * Returns a PRDCSwapRequest for a PowerReverseDualCurrencyTrade
     * @param prdcTrade
     */
    public PRDCSwapRequest getPRDCSwapRequest(PowerReverseDualCurrencyTrade prdcTrade);
    
    /**
     * Returns a RateCurveMessage from its name
     * @param rateCurveName
     */
    public RateCurveMessage getRateCurveMessage(String rateCurveName);
    
    /**
     * Returns a VolatilityCurveMessage from a rateCurveName and volatilityName
     * @param rateCurveName
     * @param volatilityName
     */
    public VolatilityCurveMessage getVolatilityCurveMessage(String rateCurveName, String volatilityName);
    
    /**
     * Returns a FxVolatilitySurfaceMessage from its surface name
     * @param surfaceName
     */
    public FxVolatilitySurfaceMessage getFxVolatilitySurfaceMessage(String surfaceName);
    
    /**
     * Returns a FxTarnRequest from a FxSimpleTarnTrade 
     * @param tarnTrade
     */
    public FxTarnRequest getFXSimpleTarnRequest(FxSimpleTarnTrade tarnTrade);
    
    /**
     * Returns a CallableBondRequest from a CallableBondTrade
     * @param callableBondTrade
     */
    public CallableBondRequest getCallableBondRequest(CallableBondTrade callableBondTrade);
    
}
