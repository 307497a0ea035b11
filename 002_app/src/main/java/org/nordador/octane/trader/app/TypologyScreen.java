/*
 * Base for typology pickers: it fills a frame with a single-selection list of all trade typologies
 * and passes the chosen item to the subclass. Subclasses supply the title, the navigation path,
 * the set of active items and open. initialize reads the title and path once, while the renderers
 * ask getActiveItems on every cell paint so that inactive entries are greyed out. A double-click
 * or Enter calls open, and every click or key press first installs a renderer that shades the
 * selected active item.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.services.StaticDataHelper;

public abstract class TypologyScreen extends BaseScreen {

	private static final Log log = LogFactory.getLog(TypologyScreen.class);

	@Override
	public void init() {
		// Any Exception thrown by activateScreen is logged here rather than passed on to the
		// caller, for example TradeTypologyScreen's worker thread.
		try {
			activateScreen();
		} catch (Exception ex) {
			log.error("Error during TypologyScreen init", ex);
		}
	}

	@Override
	protected void initialize() {
		// set up
		frame = getBaseFrame();
		this.setNavigationURL(getNavigationURL());
		frame.setTitle(getTitle());

		JPanel containerPanel = new JPanel();
		containerPanel.setName("containerPanel");
		containerPanel.setBackground(Color.LIGHT_GRAY);
		containerPanel.setForeground(Color.BLACK);

		// The list shows every typology from getTradeTypologies. getActiveItems only decides which
		// entries are drawn enabled. The renderers cast each value to String, so every entry must
		// be a String.
		final JList list = new JList(StaticDataHelper.getTradeTypologies());
		list.setName("TradeTypologies");
		JScrollPane scrollPane = new JScrollPane(list);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// isSelected and cellHasFocus are forced to false, so the default selection
				// colouring is never drawn. highlightSelectedItem later swaps in a renderer that
				// shades the selection itself.
				Component c = super.getListCellRendererComponent(list, value,
						index, false, false);

				// Index -1 counts as disabled. Otherwise an item is enabled only if its text
				// appears in getActiveItems; for example, a typology missing from the active list
				// is drawn greyed out and cannot take focus.
				boolean isEnabled = (index >= 0) && getActiveItems().contains((String) value);

				c.setEnabled(isEnabled);
				c.setFocusable(isEnabled);

				return c;
			}
		});

		// A single click only refreshes the highlight; a click count of 2 or more also calls open.
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				// highlight selected item
				highlightSelectedItem(list);
				if (event.getClickCount() > 1) {
					open(list);
				}
			}
		});

		list.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// highlight selected item
				highlightSelectedItem(list);
				// Enter opens the current selection; any other key only refreshes the highlight.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					open(list);
				}
			}
		});

		scrollPane.setViewportView(list);

		JLabel label = new JLabel("Select Product");

		GroupLayout gl_containerPanel = new GroupLayout(containerPanel);
		containerPanel.setLayout(gl_containerPanel);

		// Horizontal layout: a 10 px left margin, then one column holding the label and the scroll
		// pane at a preferred width of 250 px. The false flag keeps that group from resizing. A
		// trailing gap with a preferred size of 250 px follows and can grow.
		gl_containerPanel.setHorizontalGroup(gl_containerPanel
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						gl_containerPanel
								.createSequentialGroup()
								.addGap(10)
								.addGroup(
										gl_containerPanel
												.createParallelGroup(
														GroupLayout.Alignment.LEADING, false)
												.addComponent(scrollPane,
														GroupLayout.DEFAULT_SIZE, 250,
														Short.MAX_VALUE)
												.addComponent(label,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE))
								.addContainerGap(250, Short.MAX_VALUE)));

		// Vertical layout: a 15 px label, a related gap, a scroll pane fixed at 300 px, and a
		// bottom gap with a preferred size of 75 px that can grow.
		gl_containerPanel
				.setVerticalGroup(gl_containerPanel
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								gl_containerPanel
										.createSequentialGroup()
										.addComponent(label,
												GroupLayout.PREFERRED_SIZE, 15,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(scrollPane,
												GroupLayout.PREFERRED_SIZE, 300,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap(75, Short.MAX_VALUE)));

		// container scroller
		JScrollPane screenScrollPane = new JScrollPane();
		// The whole panel sits inside an outer scroll pane, so a frame smaller than the layout
		// shows scroll bars instead of cutting off the list.
		screenScrollPane.setAutoscrolls(true);
		screenScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane.setViewportView(containerPanel);

		GroupLayout layout = new GroupLayout(
				frame.getContentPane());
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(screenScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		frame.getContentPane().setLayout(layout);
	}

	abstract String getTitle();

	abstract String getNavigationURL();

	abstract List<String> getActiveItems();

	abstract void open(JList list);

	/**
	 * Every call installs a new renderer that replaces the current one, starting with the one set
	 * in initialize.
	 */
	private void highlightSelectedItem(final JList list) {
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value,
						index, false, false);

				boolean isEnabled = (index >= 0) && getActiveItems().contains((String) value);

				// The selected active item gets a light grey background. Every other item is
				// enabled or disabled as in the first renderer, so a selected inactive item gets
				// no shading.
				if (isEnabled && value.equals(list.getSelectedValue())) {
					c.setBackground(Color.LIGHT_GRAY);
				} else {
					c.setEnabled(isEnabled);
					c.setFocusable(isEnabled);
				}

				return c;
			}
		});
	}
}
