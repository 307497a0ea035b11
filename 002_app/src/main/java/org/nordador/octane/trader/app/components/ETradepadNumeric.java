/*
 * A numeric entry field with centred bold text, an opaque background and a light grey line border.
 * Each constructor chains down to the three-argument one, which fills in a white background and
 * black text when none are given. createCalcField instead gives a blue-on-grey-blue field that
 * starts at 0.00.
 */
package org.nordador.octane.trader.app.components;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class ETradepadNumeric extends JNumericField {

    public static ETradepadNumeric createCalcField() {
        return new ETradepadNumeric("0.00", CALC_BG_COLOR, CALC_FG_COLOR);
    }

    public ETradepadNumeric() {
        // Null text leaves the field empty, since JTextField's setText treats null as clearing the
        // text.
        this(null);
    }

    public ETradepadNumeric(String value) {
        this(value, FG_COLOR);
    }

    public ETradepadNumeric(String value, Color fgColor) {
        this(value, BG_COLOR, fgColor);
    }

    /**
     * Implicitly runs JNumericField's no-argument constructor first. That gives the field its
     * numeric document, limited to 26 integer and 8 decimal places, so the setText below is
     * checked against those limits.
     */
    public ETradepadNumeric(String value, Color bgColor, Color fgColor) {
        this.setText(value);
        this.setForeground(fgColor);
        this.setOpaque(true);
        this.setHorizontalAlignment(JTextField.CENTER);
        this.setBackground(bgColor);
        this.setFont(FONT);
        this.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
    }

    private static final Color BG_COLOR = Color.WHITE;
    private static final Color FG_COLOR = Color.BLACK;
    private static final Color CALC_FG_COLOR = new Color(50, 80, 200);
    private static final Color CALC_BG_COLOR = new Color(217, 227, 237);
    private static final Font FONT = new Font("Arial", Font.BOLD, 12);   
    private static final Color BORDER_COLOR = new Color(243, 243, 243);
}
