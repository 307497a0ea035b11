/*
 * Shows a maximized home frame whose only content is an empty panel with no layout manager on a
 * grey background. init activates the screen and shows the desktop frame, and logs any failure
 * instead of throwing it; close repaints, waits, then hands over to the base close.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HomeScreen extends BaseScreen {
	private static final Log log = LogFactory.getLog(HomeScreen.class);

	@Override
	public void init() {
		try {
			activateScreen();
			desktopFrame.setVisible(true);
		} catch (Exception e) {
			log.error("Error during HomeScreen init", e);
		}
	
	}


	@Override
	protected void initialize() {
		frame = getBaseFrame();
		frame.setTitle("Home Screen");
		setNavigationURL("Home");
		
		final JPanel panel = new JPanel();
		frame.getContentPane().add(panel);
		frame.getContentPane().setBackground(new Color(188, 189, 191));
		panel.setLayout(null);
		
		frame.getContentPane().setEnabled(true);
		frame.getContentPane().setVisible(true);
		
	        try {
				// Maximizing can be vetoed; the trace is printed and the frame stays at its normal
				// size.
				frame.setMaximum(true);
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
	}
	
	@Override
	public void close() {
		rePaintScreen();
		// Blocks the calling thread for 3000 ms before the base close runs.
		delay(3000L);
		super.close();
	}


}
