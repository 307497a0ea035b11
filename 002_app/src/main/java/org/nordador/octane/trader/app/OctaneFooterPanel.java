/*
 * Footer bar that shows screenPath on the west, empty at first, and status on the east, starting
 * as "Idle"; both labels are protected so subclasses and package code can change their text.
 */
package org.nordador.octane.trader.app;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class OctaneFooterPanel extends JPanel {

	protected JLabel status;
	protected JLabel screenPath;
	private static final long serialVersionUID = 5699752446752712277L;

	/**
	 * Create the panel.
	 */
	public OctaneFooterPanel( ) {
		super();
		this.setName( "OctaneFooterPanel" );
		
		this.status = new JLabel( "Idle" );
		this.status.setName( "status" );
		this.screenPath = new JLabel();
		this.screenPath.setName( "screenPath" );
		this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		this.setLayout(new BorderLayout(0, 0));
		this.add(status, BorderLayout.EAST);
		this.add(screenPath, BorderLayout.WEST);
		// Keeps the panel at most 50 pixels tall in layouts that honour maximum size.
		this.setMaximumSize(new Dimension(5000, 50));
	}

}
