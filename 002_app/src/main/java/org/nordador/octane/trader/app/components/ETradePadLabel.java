package org.nordador.octane.trader.app.components;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Label preset to bold 12pt Arial with a 5 pixel left inset. The factory methods choose the header
 * or calculated-value colour scheme.
 */
public class ETradePadLabel extends JLabel {
    private static final Color HEADER_FG_COLOR = Color.WHITE;
    private static final Color HEADER_BG_COLOR = new Color(139, 177, 226);
    private static final Color FG_COLOR = Color.BLACK;
    private static final Color BG_COLOR = new Color(193, 212, 233);
    private static final Font LABEL_FONT = new Font("Arial", Font.BOLD, 12);
    private static final Color CALC_FG_COLOR = new Color(50, 80, 200);

    public static ETradePadLabel newHeaderLabel(String labelValue) {
        return newHeaderLabel(labelValue, JLabel.LEFT);
    }

    public static ETradePadLabel newCalcLabel(String labelValue) {
        return new ETradePadLabel(labelValue, CALC_FG_COLOR, BG_COLOR, LABEL_FONT, JLabel.LEFT);
    }

    public static ETradePadLabel newHeaderLabel(String labelValue, int alignment) {
        return new ETradePadLabel(labelValue, HEADER_FG_COLOR, HEADER_BG_COLOR, LABEL_FONT, alignment);
    }

    /**
     * Used only by the factory methods. Unlike the public constructors, it also takes the font and
     * the alignment.
     */
    private ETradePadLabel(String labelValue, Color fgColor, Color bgColor, Font font, int alignment) {
        //set the text of the label
        this.setText(labelValue);

        //set it's font
        this.setFont(font);

        //Give this label a color
        this.setForeground(fgColor);

        //make the label opaque so we can change its color
        this.setOpaque(true);

        // Takes a SwingConstants horizontal value such as JLabel.LEFT.
        this.setHorizontalAlignment(alignment);

        //and set its background
        this.setBackground(bgColor);

        // Only the left side is padded, by 5 pixels, so the text sits off the cell edge. The other
        // sides stay at zero.
        this.setBorder(new EmptyBorder(0, 5, 0, 0));
    }

    public ETradePadLabel(String value) {
        //set the text of the label
        this.setText(value);

        //set it's font
        this.setFont(LABEL_FONT);

        //Give this label a color
        this.setForeground(FG_COLOR);

        //make the label opaque so we can change its color
        this.setOpaque(true);

        //and set its background
        this.setBackground(BG_COLOR);

        this.setBorder(new EmptyBorder(0, 5, 0, 0));
    }

    public ETradePadLabel(String value, int alignment) {
        //set the text of the label
        this.setText(value);

        //set it's font
        this.setFont(LABEL_FONT);

        //Give this label a color
        this.setForeground(FG_COLOR);

        //make the label opaque so we can change its color
        this.setOpaque(true);

        this.setHorizontalAlignment(alignment);

        //and set its background
        this.setBackground(BG_COLOR);

        this.setBorder(new EmptyBorder(0, 5, 0, 0));
    }

    /**
     * No font is set here, so the look-and-feel default applies. The background is always blue,
     * whatever fgColor is.
     */
    public ETradePadLabel(String value, Color fgColor) {
        //set the text of the label
        this.setText(value);

        //Give this label a color
        this.setForeground(fgColor);

        //make the label opaque so we can change its color
        this.setOpaque(true);

        //and set it to blue
        this.setBackground(Color.BLUE);

        this.setBorder(new EmptyBorder(0, 5, 0, 0));
    }

    /**
     * Background comes before foreground in this argument list. No font is set.
     */
    public ETradePadLabel(String value, Color bgColor, Color fgColor) {
        //set the text of the label
        this.setText(value);

        //Give this label a color
        this.setForeground(fgColor);

        //make the label opaque so we can change its color
        this.setOpaque(true);

        //and set its background
        this.setBackground(bgColor);

        this.setBorder(new EmptyBorder(0, 5, 0, 0));
    }

    
}
