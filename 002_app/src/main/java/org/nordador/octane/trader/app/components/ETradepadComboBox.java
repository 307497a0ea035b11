/*
 * Builds a combo box over a fixed string array and switches it to the basic look-and-feel UI
 * before styling it: white background, black bold Arial, centred item text and a light grey line
 * border, with the child components' own borders removed.
 */
package org.nordador.octane.trader.app.components;

import java.awt.Color;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class ETradepadComboBox extends JComboBox<String> {
    private static final Color BG_COLOR = Color.WHITE;
    private static final Color FG_COLOR = Color.BLACK;

    private static final Color BORDER_COLOR = new Color(243, 243, 243);
    private static final Font FONT = new Font("Arial", Font.BOLD, 12);    

    public ETradepadComboBox(String[] data) {
        super(new DefaultComboBoxModel<>(data));
        this.setUI(new BasicComboBoxUI());
        this.setForeground(FG_COLOR);
        this.setOpaque(true);
        ((JLabel) getRenderer()).setHorizontalAlignment(JLabel.CENTER);
        this.setBackground(this.BG_COLOR);
        this.setFont(FONT);
        this.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        // Runs after setUI because the UI creates the child components, such as the arrow button.
        // Every child loses its border, and buttons also stop painting theirs, so only the outer
        // line border shows.
        for (int i=0; i<this.getComponentCount(); i++) {
            if (this.getComponent(i) instanceof JComponent)
                ((JComponent) this.getComponent(i)).setBorder(new EmptyBorder(0,0,0,0));
            if (this.getComponent(i) instanceof AbstractButton)
                ((AbstractButton) this.getComponent(i)).setBorderPainted(false);
        }
    }
}
