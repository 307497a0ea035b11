package org.nordador.octane.trader.app;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JPanel;

/**
 * Base class for the trade pricing section of all the option trades.
 *
 */
public class TradeDetailPanel extends JPanel {

    /**
     * Removes commas from input number
     * @param num number text, possibly with grouping commas
     * @return the parsed value
     */
    protected Double getFormattedDouble(String num) {
        // Grouping commas are stripped before parsing, e.g. "1,234.5" gives 1234.5; null text
        // throws NullPointerException and other non-numeric text throws NumberFormatException.
        num = num.replaceAll(",", "");
        return Double.valueOf(num);
    }

    /**
     * Method to format a number
     * @param dbl number
     * @return number formatted to maximum of 20 characters
     */
    String format(double dbl) {
        // At least two and at most four decimals, e.g. 1234.5 gives "1,234.50"; longer results are
        // cut at 20 characters.
        NumberFormat formatter = new DecimalFormat("###,###,###,##0.00##");
        String s = formatter.format(dbl);
        return s.substring(0, Math.min(20, s.length()));
    }


}
