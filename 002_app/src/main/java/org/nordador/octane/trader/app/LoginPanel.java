/*
 * Draws the login background icon at x 90, y 70 in place of the panel's usual painting.
 */
package org.nordador.octane.trader.app;

import java.awt.Graphics;

import javax.swing.JPanel;

import org.nordador.octane.trader.app.components.IconProvider;

public class LoginPanel extends JPanel{
	
    @Override
    public void paintComponent(Graphics g) {
       g.drawImage(IconProvider.getLoginBackgrounIcon(), 90, 70, null);
    }
}
