/*
 * A text field styled like the numeric field, with centred bold Arial, an opaque background and a
 * light grey line border. The shorter constructors chain down to the three-argument one, supplying
 * a white background and black text by default.
 */
package org.nordador.octane.trader.app.components;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class ETradepadText extends JTextField {
    private static final Color BG_COLOR = Color.WHITE;
    private static final Color FG_COLOR = Color.BLACK;
    private static final Color BORDER_COLOR = new Color(243, 243, 243);

    private static final Font FONT = new Font("Arial", Font.BOLD, 12);   

    public ETradepadText() {
        this(null);
    }

    public ETradepadText(String value) {
        this(value, FG_COLOR);
    }

    public ETradepadText(String value, Color fgColor) {
        this(value, BG_COLOR, fgColor);
    }

    public ETradepadText(String value, Color bgColor, Color fgColor) {
        // A null value leaves the field empty, which is what the no-argument constructor relies
        // on.
        this.setText(value);
        this.setForeground(fgColor);
        this.setOpaque(true);
        this.setHorizontalAlignment(JTextField.CENTER);
        this.setBackground(bgColor);
        this.setFont(FONT);
        this.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
    }
    
}
