/*
 * A flat button with an empty border, showing muted blue text on a white background.
 */
package org.nordador.octane.trader.app.components;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class LinkButton extends JButton {

    private static final long serialVersionUID = 1L;

    private static final Color FG_COLOR = new Color(116, 152, 190);
    private static final Color BG_COLOR = Color.WHITE;

    public LinkButton(String value) {
        this.setText(value);
        this.setBorder(BorderFactory.createEmptyBorder());
        this.setForeground(FG_COLOR);
        this.setBackground(BG_COLOR);
    }

}
