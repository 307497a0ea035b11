/*
 * Lets the user pick a caplet or an ATM swaption volatility surface from one of two lists and
 * shows that surface in a matching table panel. Both lists are filled once in initialize from the
 * inherited repository. A click on an entry passes its ID to displayCapletTable or
 * displayATMSwaptionTable, which loads that surface into its panel, shows it, hides the other
 * panel and clears the other list's selection. Save goes to whichever panel is visible, and delete
 * always goes to the caplet panel. The add and add-column actions do no work beyond the busy
 * indicator.
 */
package org.nordador.octane.trader.app.marketdata;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.BaseScreen;
import org.nordador.octane.trader.common.messages.repository.ATMSwaptionVolatilitySurfaceModel;
import org.nordador.octane.trader.common.messages.repository.CapletVolatilitySurfaceModel;

/**
 * Screen for managing IR Volatility surface data
 */
public class IRVolatilitySurfaceMarketDataScreen extends BaseScreen {

	private final static Log log = LogFactory.getLog(IRVolatilitySurfaceMarketDataScreen.class);

	private JPanel containerPanel;
	/**
	 * Each list click makes one of the two table panels visible and hides the other; save checks
	 * this visibility to decide what to store.
	 */
	private IRATMVolSurfacePanel atmTablePanel;
	private IRCapletVolSurfacePanel capletTablePanel;

	private JButton btnAddRow;
	private JButton btnAddColumn;
	private JButton btnDelete;
	private JButton btnSaveExit;
	private JButton btnCancel;

	/**
	 * The two surface lists. Each display method clears the other list's selection, so at most one
	 * list shows a selected entry after a click.
	 */
	JList capJList;
	JList atmJList;

	/**
	 * Runs the inherited activateScreen and logs any exception it throws instead of passing it to
	 * the caller.
	 */
	public void init() {
		try {
			activateScreen();
		} catch (Exception e) {
			log.error("Error during IRVolatilitySurfaceMarketDataScreen init", e);
		}
	}

	/**
	 * Builds two titled side panels holding the surface lists, the two table panels, the button
	 * bar, and an outer scroll pane that fills the frame. The lists hold the surface objects
	 * loaded here, and nothing else in this class refreshes them.
	 */
	@Override
	protected void initialize() {
		frame = this.getBaseFrame();
		containerPanel = new JPanel();
		this.setNavigationURL("Market Data > Rates > Volatility Surface");
		frame.setTitle("Volatility Surface");

		JPanel atmSidePanel = new javax.swing.JPanel();
		Border atmLineBorder = BorderFactory.createTitledBorder(
				"ATM Volatility Surface");
		atmSidePanel.setName("atmSidePanel");
		atmSidePanel.setBorder(atmLineBorder);
		atmSidePanel.setBackground(Color.WHITE);
		atmSidePanel.setForeground(Color.BLACK);

		JPanel capletSidePanel = new javax.swing.JPanel();
		Border capletLineBorder = BorderFactory.createTitledBorder(
				"Caplet Volatility Surface");
		capletSidePanel.setName("capletSidePanel");
		capletSidePanel.setBorder(capletLineBorder);
		capletSidePanel.setBackground(Color.WHITE);
		capletSidePanel.setForeground(Color.BLACK);

		// One entry per caplet surface returned by the repository, in the order the repository
		// returns them; JList shows each entry through its toString because no renderer is set.
		DefaultListModel<CapletVolatilitySurfaceModel> capletListModel = new DefaultListModel<CapletVolatilitySurfaceModel>();
		for(CapletVolatilitySurfaceModel element: repository.loadAllCapletVolatilitySurfaces()){
			capletListModel.addElement(element);
		}
		capJList = new JList<CapletVolatilitySurfaceModel>(capletListModel);

		capJList.setLayoutOrientation(JList.VERTICAL);
		atmSidePanel.add(capJList);

		// Filled the same way as the caplet list, from the stored ATM swaption surfaces.
		DefaultListModel<ATMSwaptionVolatilitySurfaceModel> atmListModel = new DefaultListModel<ATMSwaptionVolatilitySurfaceModel>();
		for(ATMSwaptionVolatilitySurfaceModel element: repository.loadAllATMVolatilitySurfaces()){
			atmListModel.addElement(element);
		}
		atmJList = new JList<ATMSwaptionVolatilitySurfaceModel>(atmListModel);

		atmJList.setLayoutOrientation(JList.VERTICAL);
		capletSidePanel.add(atmJList);

		capJList.addMouseListener(new MouseAdapter() {
			// Remembers the surface from the last click on this list.
			private CapletVolatilitySurfaceModel element;

			public void mouseClicked(MouseEvent e) {
				JList theList = (JList) e.getSource();

				this.element = (CapletVolatilitySurfaceModel) theList.getSelectedValue();
				// getSelectedValue is null when nothing is selected, and the click is then
				// ignored; otherwise the surface's ID selects what the caplet table shows.
				if (this.element == null) {
					return;
				}
				displayCapletTable(this.element.getId());
			}
		});

		atmJList.addMouseListener(new MouseAdapter() {
			private ATMSwaptionVolatilitySurfaceModel element;

			public void mouseClicked(MouseEvent e) {
				JList theList = (JList) e.getSource();

				// Same null check as the caplet list; a selected ATM surface's ID is passed to the
				// ATM table.
				this.element = (ATMSwaptionVolatilitySurfaceModel) theList.getSelectedValue();
				if (this.element == null) {
					return;
				}
				displayATMSwaptionTable(this.element.getId());
			}
		});

		// Both table panels get the repository so each can load and save its own surface by ID.
		capletTablePanel = new IRCapletVolSurfacePanel(repository);
		atmTablePanel = new IRATMVolSurfacePanel(repository);

		// Each side panel's layout places a single list in it, at that list's own size.
		javax.swing.GroupLayout atmSidePanelLayout = new javax.swing.GroupLayout(atmSidePanel);
		atmSidePanel.setLayout(atmSidePanelLayout);

		atmSidePanelLayout.setHorizontalGroup(atmSidePanelLayout.createParallelGroup()
				.addComponent(atmJList));

		atmSidePanelLayout.setVerticalGroup(atmSidePanelLayout.createSequentialGroup()
				.addComponent(atmJList));

		javax.swing.GroupLayout capSidePanelLayout = new javax.swing.GroupLayout(capletSidePanel);
		capletSidePanel.setLayout(capSidePanelLayout);

		capSidePanelLayout.setHorizontalGroup(capSidePanelLayout.createParallelGroup()
				.addComponent(capJList));

		capSidePanelLayout.setVerticalGroup(capSidePanelLayout.createSequentialGroup()
				.addComponent(capJList));

		// Bar of the five action buttons, placed below the lists and tables by the container
		// layout.
		JPanel bottomPanel = new JPanel();
		bottomPanel.setName("BottomPanel");
		bottomPanel.setBackground(Color.WHITE);
		bottomPanel.setForeground(Color.BLACK);
		containerPanel.add(bottomPanel);

		btnAddRow = new JButton();
		btnAddRow.setName("btnAddRow");
		btnAddRow.setText("Add Row");
		bottomPanel.add(btnAddRow);

		btnAddColumn = new JButton();
		btnAddColumn.setName("btnAddColumn");
		btnAddColumn.setText("Add Column");
		bottomPanel.add(btnAddColumn);

		btnDelete = new JButton();
		btnDelete.setName("btnDelete");
		btnDelete.setText("Delete");
		bottomPanel.add(btnDelete);

		btnCancel = new JButton();
		btnCancel.setName("btnCancel");
		btnCancel.setText("Cancel");
		bottomPanel.add(btnCancel);

		btnSaveExit = new JButton();
		btnSaveExit.setName("btnSaveExit");
		btnSaveExit.setText("Save");
		bottomPanel.add(btnSaveExit);

		javax.swing.GroupLayout bottomPanelLayout = new javax.swing.GroupLayout(
				bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		// Buttons appear as Add Column, Add Row, Delete, Save, Cancel after a gap of at least 500
		// pixels. This group order, not the order of the add calls, decides their positions.
		bottomPanelLayout
				.setHorizontalGroup(bottomPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								bottomPanelLayout
										.createSequentialGroup()
										.addGap(500, 500, Short.MAX_VALUE)
										.addComponent(btnAddColumn, GroupLayout.DEFAULT_SIZE,
												20, Short.MAX_VALUE)
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(btnAddRow, GroupLayout.DEFAULT_SIZE,
												20, Short.MAX_VALUE)
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(btnDelete, GroupLayout.DEFAULT_SIZE,
												20, Short.MAX_VALUE)
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(btnSaveExit, GroupLayout.DEFAULT_SIZE,
												20, Short.MAX_VALUE)
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(btnCancel, GroupLayout.DEFAULT_SIZE,
												20, Short.MAX_VALUE)
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		// The buttons share a baseline at the bottom of the bar, below a flexible gap.
		bottomPanelLayout
				.setVerticalGroup(bottomPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								bottomPanelLayout
										.createSequentialGroup()
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addGroup(
												bottomPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																btnAddColumn,
																GroupLayout.DEFAULT_SIZE,
																20,
																Short.MAX_VALUE)
														.addComponent(
																btnAddRow,
																GroupLayout.DEFAULT_SIZE,
																20,
																Short.MAX_VALUE)
														.addComponent(
																btnDelete,
																GroupLayout.DEFAULT_SIZE,
																20,
																Short.MAX_VALUE)
														.addComponent(
																btnSaveExit,
																GroupLayout.DEFAULT_SIZE,
																20,
																Short.MAX_VALUE)
														.addComponent(
																btnCancel,
																GroupLayout.DEFAULT_SIZE,
																20,
																Short.MAX_VALUE))
										.addContainerGap()));
		bottomPanel.setLayout(bottomPanelLayout);

		// Add listener to respond to keyboard events
		btnAddColumn.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
					addColumn();
				}
			}
		});

		// Add listener to respond to mouse events
		btnAddColumn.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				addColumn();
			}
		});

		// Keyboard trigger for add(), matching the mouse listener that follows.
		btnAddRow.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
					add();
				}
			}
		});

		// Add listener to respond to mouse events
		btnAddRow.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				add();
			}
		});

		// Keyboard trigger for delete(), which always acts on the caplet panel.
		btnDelete.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
					delete();
				}
			}
		});

		// Add listener to respond to mouse events
		btnDelete.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				delete();
			}
		});

		// Add listener to respond to keyboard events
		btnSaveExit.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
					save();
				}
			}
		});

		// Add listener to respond to mouse events
		btnSaveExit.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				save();
			}
		});

		// Add listener to respond to mouse events
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				navigateHome();
			}
		});

		javax.swing.GroupLayout containerPanelLayout = new javax.swing.GroupLayout(
				containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// The side panels are held at 320 pixels wide and stacked in one column. Both table panels
		// share the next column, so whichever one is visible takes that space, because GroupLayout
		// skips invisible components by default.
		containerPanelLayout.setHorizontalGroup(
				containerPanelLayout.createParallelGroup()
						.addGroup(containerPanelLayout.createSequentialGroup()
								.addGroup(containerPanelLayout.createParallelGroup()
										.addComponent(atmSidePanel, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
										.addComponent(capletSidePanel, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE))

								.addGroup(containerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(capletTablePanel)
										.addComponent(atmTablePanel)))
						.addGroup(containerPanelLayout.createSequentialGroup()
								.addComponent(bottomPanel)));

		// The stacked side panels may stretch vertically. The table panels sit beside them in a
		// baseline-aligned group, and the button bar comes below.
		containerPanelLayout.setVerticalGroup(
				containerPanelLayout.createSequentialGroup()
						.addGroup(containerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addGroup(containerPanelLayout.createSequentialGroup()
										.addComponent(atmSidePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(capletSidePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))

								.addComponent(capletTablePanel)
								.addComponent(atmTablePanel))
						.addGroup(containerPanelLayout.createParallelGroup()
								.addComponent(bottomPanel))

		);

		// Wraps the whole screen so it scrolls when the frame is smaller than its content.
		JScrollPane screenScrollPane = new JScrollPane();
		screenScrollPane.setAutoscrolls(true);
		screenScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane.setViewportView(containerPanel);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				frame.getContentPane());
		// Here the maximum size is DEFAULT_SIZE rather than unbounded, so the scroll pane's own
		// maximum size limits how far it grows.
		layout.setHorizontalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(screenScrollPane,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
								.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addComponent(screenScrollPane,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
								.addContainerGap()));

		frame.getContentPane().setLayout(layout);

	}

	/**
	 * Loads the caplet surface with this ID into its panel before showing it. It then hides the
	 * ATM panel, so save picks the caplet panel, and clears the ATM list so the selection on
	 * screen matches the visible table.
	 */
	public void displayCapletTable(long id){
		capletTablePanel.updateData(id);
		capletTablePanel.setVisible(true);
		atmTablePanel.setVisible(false);
		atmJList.clearSelection();
		capletTablePanel.repaint();
	}

	/**
	 * Mirror of displayCapletTable for ATM swaption surfaces: loads and shows the ATM panel, hides
	 * the caplet panel and clears the caplet list's selection.
	 */
	public void displayATMSwaptionTable(long id){
		atmTablePanel.updateData(id);
		atmTablePanel.setVisible(true);
		capletTablePanel.setVisible(false);
		capJList.clearSelection();
		atmTablePanel.repaint();
	}

	/**
	 * Persist the items of the visible surface table
	 */
	public synchronized void save() {
		// Each panel is checked on its own, so nothing is stored when neither is visible. The
		// finally block resets the busy indicator even if a panel's save throws.
		indicateBusy();
		try {
		if(capletTablePanel.isVisible())
		capletTablePanel.save();

		if(atmTablePanel.isVisible())
		atmTablePanel.save();
		} finally {
			indicateIdle();
		}
	}

	/**
	 * Currently only toggles the busy indicator.
	 */
	private synchronized void add() {
		indicateBusy();
		indicateIdle();
	}

	/**
	 * Currently only toggles the busy indicator.
	 */
	private synchronized void addColumn() {
		indicateBusy();
		indicateIdle();
	}

	/**
	 * Remove selected row(s) from the caplet table.
	 */
	private synchronized void delete() {
		// Goes to the caplet panel whether or not it is the visible one; which rows are removed is
		// decided inside removeRow.
		indicateBusy();
		capletTablePanel.removeRow();
		indicateIdle();
	}
}
