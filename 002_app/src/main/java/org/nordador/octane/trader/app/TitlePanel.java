/*
 * Shows a single title string as a 14-point plain Tahoma label, pinned to the top-left corner of
 * its panel.
 */
package org.nordador.octane.trader.app;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TitlePanel extends JPanel {

	JLabel titleLabel;
	
	public TitlePanel(String title) {
		super();

		setName("TitlePanel");

		titleLabel =new JLabel(title);
		titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));

		GroupLayout titlePanelLayout = new GroupLayout(this);
		setLayout(titlePanelLayout);
		// A 10-pixel gap sits left of the label and the trailing container gap grows to absorb
		// extra width; vertically the label sits at the top and the gap below takes any spare
		// height.
		titlePanelLayout.setHorizontalGroup(
				titlePanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(titlePanelLayout.createSequentialGroup()
						.addGap(10)
						.addComponent(titleLabel)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		titlePanelLayout.setVerticalGroup(
				titlePanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(titlePanelLayout.createSequentialGroup()
						.addComponent(titleLabel)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
	}





}
