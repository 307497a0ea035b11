/*
 * Maps a trade's family, group and type strings to its Trade subclass through a fixed table filled
 * once at class load. The three parts are joined with colons and matched exactly, and unknown
 * combinations yield null.
 */
package org.nordador.octane.trader.common.service;

import java.util.HashMap;
import java.util.Map;

import org.nordador.octane.trader.common.messages.repository.BondsTrade;
import org.nordador.octane.trader.common.messages.repository.FXSwapTrade;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwapsTrade;
import org.nordador.octane.trader.common.messages.repository.LoansTrade;
import org.nordador.octane.trader.common.messages.repository.SimpleBarrierTrade;
import org.nordador.octane.trader.common.messages.repository.Trade;

public class TradeTypologyHelper
{
    /**
     * Keys are whole family:group:type strings; only the static block below fills the map, and
     * nothing changes it afterwards.
     */
    private static final Map<String, Class<? extends Trade>> tradeTypes = new HashMap<String, Class<? extends Trade>>();
    
    static
    {
        // Keys ending in a colon carry an empty type, so they match only when the type passed is
        // null or empty.
        tradeTypes.put("IRD:BOND:", BondsTrade.class);
        tradeTypes.put("IRD:LOAN:", LoansTrade.class);
        tradeTypes.put("IRD:IRS:", InterestRateSwapsTrade.class);
        
        tradeTypes.put("FXD:FXD:SWAP", FXSwapTrade.class);
        
        tradeTypes.put("CURR:OPT:BAR", SimpleBarrierTrade.class);
    }

    /**
     * Returns the trade class for the family, group and type specified,
     * or null if the typology is not known. Null parts count as empty.
     */
    public static Class<? extends Trade> getTradeClass(String tradeFamily, String tradeGroup, String tradeType)
    {
        if (tradeFamily == null) tradeFamily = "";
        if (tradeGroup == null) tradeGroup = "";
        if (tradeType == null) tradeType = "";
        // For example, ("IRD", "BOND", null) becomes "IRD:BOND:" and finds BondsTrade, while
        // ("IRD", "BOND", "X") gives "IRD:BOND:X" and returns null; matching is case-sensitive.
        String key = String.format("%s:%s:%s", tradeFamily, tradeGroup, tradeType);
        return tradeTypes.get(key);
    }
}
