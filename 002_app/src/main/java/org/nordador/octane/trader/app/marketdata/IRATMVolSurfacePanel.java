/*
 * Shows one ATM swaption volatility surface in an editable, unsorted table and trims or saves it
 * through the repository given to the constructor. The constructor passes the surface field while
 * it is still null, so the table starts without data until updateData loads a surface by id and
 * hands it to the table model. save, removeRow and removeColumn all work on that loaded surface,
 * so updateData must run first; save writes the held surface back to the repository.
 */
package org.nordador.octane.trader.app.marketdata;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import org.nordador.octane.trader.app.components.VolatilitySurfaceTableModel;
import org.nordador.octane.trader.common.messages.repository.ATMSwaptionVolatilitySurfaceModel;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

public class IRATMVolSurfacePanel extends JPanel {
	
	OctaneTraderRepository repository;
	VolatilitySurfaceTableModel myTableModel;
	JTable table;

	ATMSwaptionVolatilitySurfaceModel	aTMSwaptionVolatilitySurfaceModel;	
	public IRATMVolSurfacePanel(OctaneTraderRepository repository) {
		
		this.repository = repository;
		
		setName("contentPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		setBorder(BorderFactory
				.createTitledBorder("ATM Volatility Surface"));		
		myTableModel = new VolatilitySurfaceTableModel(aTMSwaptionVolatilitySurfaceModel) {
			@Override
			public boolean isCellEditable(int row, int col) {
				return true;
			}
		};
		table = new JTable(myTableModel);
		// With no row sorter, view rows equal model rows, so removeRow can pass the selected rows
		// as they are.
		table.setAutoCreateRowSorter(false);
		
		add(table);
		
		javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(this);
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
	public void updateData(long id) {
		aTMSwaptionVolatilitySurfaceModel = repository.loadATMVolatilitySurface(id);
		myTableModel.setVolatilitySurfaceBase(aTMSwaptionVolatilitySurfaceModel);
		myTableModel.tableChanged();
	}
	public void save(){
		repository.saveATMVolatilitySurface(aTMSwaptionVolatilitySurfaceModel);
	}

	public void removeRow()
	{
		int[] selectedRows = table.getSelectedRows(); 
		aTMSwaptionVolatilitySurfaceModel.removeRows(selectedRows);	
		myTableModel.tableChanged();
	}
	public void removeColumn()
	{
		// Columns can still be dragged into a new view order, so the selection is mapped to model
		// indices and sorted ascending before removeColumns.
		int[] selectedColumns = table.getSelectedColumns();
		for (int i = 0; i < selectedColumns.length; i++) {
			selectedColumns[i] = table.convertColumnIndexToModel(selectedColumns[i]);
		}
		Arrays.sort(selectedColumns);
		aTMSwaptionVolatilitySurfaceModel.removeColumns(selectedColumns);
		myTableModel.tableChanged();
	}
	public void addRow(){
		
	}
	public void addColumn(){
		
	}

	
}
