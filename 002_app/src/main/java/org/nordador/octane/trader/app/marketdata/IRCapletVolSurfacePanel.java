/*
 * Shows one caplet volatility surface in an editable, unsorted table backed by the repository
 * given to the constructor. The table model is created while capletVolatilitySurfaceModel is still
 * null; updateData loads a surface by id, hands it to the table model and refreshes the table, and
 * save writes that same surface back, so updateData must run before save.
 */
package org.nordador.octane.trader.app.marketdata;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import org.nordador.octane.trader.app.components.VolatilitySurfaceTableModel;
import org.nordador.octane.trader.common.messages.repository.CapletVolatilitySurfaceModel;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

public class IRCapletVolSurfacePanel extends JPanel {

	CapletVolatilitySurfaceModel model;
	OctaneTraderRepository repository;
	VolatilitySurfaceTableModel myTableModel;
	JTable table;

	CapletVolatilitySurfaceModel capletVolatilitySurfaceModel;

	public IRCapletVolSurfacePanel(OctaneTraderRepository repository) {

		this.repository = repository;
		
		setName("contentPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		setBorder(BorderFactory
				.createTitledBorder("Caplet Volatility Surface"));
		myTableModel = new VolatilitySurfaceTableModel(
				capletVolatilitySurfaceModel) {
			@Override
			public boolean isCellEditable(int row, int col) {
				return true;
			}
		};
		table = new JTable(myTableModel);
		// No row sorter, so view and model row indices stay equal.
		table.setAutoCreateRowSorter(false);

		add(table);

		javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(
				this);
		this.setLayout(contentPanelLayout);

		// The scroll pane is built around this panel, but its view is then replaced by the table;
		// the layout below places the scroll pane inside this panel.
		JScrollPane scrollPane = new JScrollPane(this);
		scrollPane.setAutoscrolls(true);
		scrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(table);

		contentPanelLayout.setHorizontalGroup(contentPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						contentPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(scrollPane,
										GroupLayout.DEFAULT_SIZE,
										0,
										Short.MAX_VALUE)
								.addContainerGap()));

		contentPanelLayout.setVerticalGroup(contentPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						contentPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(scrollPane,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE).addGap(0, 0, 0)));

	}

	/**
	 * Replaces the held surface with the one stored under id, then has the table model redraw from
	 * it; a later save stores this same object.
	 */
	public void updateData(long id) {
		capletVolatilitySurfaceModel = repository.loadCapletVolatilitySurface(id);
		myTableModel
				.setVolatilitySurfaceBase(capletVolatilitySurfaceModel);
		myTableModel.tableChanged();
	}

	/**
	 * Passes the held surface as it is; it is null until updateData has run.
	 */
	public void save() {
		repository.saveCapletVolatilitySurface(capletVolatilitySurfaceModel);
	}

	public void removeRow() {
		
	}

	public void removeColumn() {

	}

	public void addRow() {

	}

	public void addColumn() {

	}

}
