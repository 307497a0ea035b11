/*
 * Shows the stored rate curve volatilities as an editable Swing table and writes changes back
 * through the inherited repository. initialize loads the models through getRowData and builds a
 * table with one curve-name column, twenty numeric tenor columns and an ID column that is hidden
 * from the view. It also wires the Add, Delete, Save and Cancel buttons. rateVolsList is the state
 * these methods share: its index i backs table model row i, so add, delete and save keep the list
 * and the model's data array in step. Save reads every cell back into new models and then reloads;
 * delete removes models through the repository at once; Cancel only navigates home.
 */
package org.nordador.octane.trader.app.marketdata;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.BaseScreen;
import org.nordador.octane.trader.app.components.DecimalFormatRenderer;
import org.nordador.octane.trader.app.components.OctaneTableModel;
import org.nordador.octane.trader.common.messages.repository.RateVolsMarketDataModel;

/**
 * The table has a row sorter, so view rows and model rows can differ; every access to rateVolsList
 * by row works in model indices.
 */
public class RateVolsMarketDataScreen extends BaseScreen {
	private static final Log log = LogFactory.getLog(RateVolsMarketDataScreen.class);
	private JPanel containerPanel;
	private OctaneTableModel myTableModel;
	private JButton btnAdd;
	private JButton btnDelete;
	private JButton btnSaveExit ;
	private JButton btnCancel ;
	private JTable table;
	/**
	 * Holds the models behind the table, in model row order; getRowData rebuilds the table data
	 * from it, and delete looks models up by model row index.
	 */
	List<RateVolsMarketDataModel> rateVolsList;

	@Override
	public void init() {
		try {
			// Any exception while activating the screen is logged and swallowed, so init returns
			// normally even if the screen could not be built.
			activateScreen();
		} catch (Exception e) {
			log.error("Error during RateVolsMarketDataScreen init", e);
		}
	}

	@Override
	protected void initialize() {
		frame = getBaseFrame();
		containerPanel = new JPanel();
		setNavigationURL("Market Data > Rates > Rate Curve volatilities");
		frame.setTitle("Rate Curve volatilities");

		// Panel contains the table
		JPanel contentPanel = new JPanel();
		contentPanel.setName("contentPanel");
		
        contentPanel.setBackground(Color.WHITE);
        
        contentPanel.setForeground(Color.BLACK);

		// Column 0 becomes read-only once it holds non-empty text, so a stored curve name cannot
		// be retyped but a blank added row can be named once; the cast means column 0 values must
		// be Strings.
		myTableModel = new OctaneTableModel() {
			@Override
			public boolean isCellEditable(int row, int col) {
				if (col < 1 && data[row][col] != null && ((String) data[row][col]).length() > 0) {
					return false;
				} else {
					return true;
				}
			}
		};
		
		myTableModel.columnNames = getColumnNames();
		// The no-argument getRowData reloads from the repository, so the table opens with stored
		// values and rateVolsList is filled as a side effect.
		myTableModel.data = getRowData();
		

		table = new JTable(myTableModel);
		// Sorting by a header reorders only the view; the model's data array and rateVolsList keep
		// their order.
		table.setAutoCreateRowSorter(true);
		// Hide the ID column from the view
		if (table.getModel().getColumnCount() > 21) {
			TableColumn tcol = table.getColumnModel().getColumn(21);
			// removeColumn drops the ID only from the view; the model still holds it at index 21,
			// where save reads it back.
			table.removeColumn(tcol);
		}
		// With 22 model columns this gives 21, so i runs from 1 to 20: the twenty tenor columns
		// get the decimal renderer, while the curve name in column 0 keeps the default one.
		int viewColumnCount = table.getModel().getColumnCount() - 1;
		for (int i = 1; i < viewColumnCount; i++) {
			table.getColumnModel().getColumn(i).setCellRenderer(new DecimalFormatRenderer());
		}
		
		contentPanel.add(table);
		JScrollPane scrollPane = new JScrollPane(contentPanel);
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// A Swing component has a single parent, so setting the table as the viewport view moves
		// it out of contentPanel into the scroll pane.
		scrollPane.setViewportView(table);

		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);

		// The scroll pane stretches to the panel's width between container gaps; vertically it
		// fills with no bottom gap.
		contentPanelLayout.setHorizontalGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(contentPanelLayout.createSequentialGroup().addContainerGap().addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE).addContainerGap()));

		contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(contentPanelLayout.createSequentialGroup().addContainerGap().addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(0, 0, 0)));

		// Panel contains the buttons
		JPanel bottomPanel = new JPanel();
		bottomPanel.setName("BottomPanel");
		
		bottomPanel.setBackground(Color.WHITE);
        
		bottomPanel.setForeground(Color.BLACK);

		// The buttons sit in their own panel under the table, laid out with a 500-pixel minimum
		// leading gap so they stay toward the right.
		containerPanel.add(bottomPanel);
		btnAdd = new JButton("Add");
		btnAdd.setName("btnAdd");
		bottomPanel.add(btnAdd);
		btnDelete =  new JButton("Delete");
		btnDelete.setName("btnDelete");
		bottomPanel.add(btnDelete);
		btnCancel = new JButton("Cancel");
		btnCancel.setName("btnCancel");
		bottomPanel.add(btnCancel);
		btnSaveExit = new JButton("Save");
		btnSaveExit.setName("btnSaveExit");
		bottomPanel.add(btnSaveExit);
		
		
		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);

		bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(bottomPanelLayout.createSequentialGroup().addGap(500, 500, Short.MAX_VALUE)
						.addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE).addGap(0, 0, Short.MAX_VALUE)
						.addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE).addGap(0, 0, Short.MAX_VALUE)
						.addComponent(btnSaveExit, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE).addGap(0, 0, Short.MAX_VALUE)
						.addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))

		);

		bottomPanelLayout.setVerticalGroup(bottomPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
						bottomPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
										.addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
										.addComponent(btnSaveExit, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
										.addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE))
								.addContainerGap()));

		bottomPanel.setLayout(bottomPanelLayout);

		
		// Add, Delete and Save each react to Enter or Space while focused and to a mouse click,
		// both calling the handler directly; Cancel uses an ActionListener instead.
		btnAdd.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
					add();
				}
			}

		});
		btnAdd.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				add();
			}
		});
		
		btnDelete.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
					delete();
				}
			}

		});
		btnDelete.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				delete();
			}
		});
		
		
		btnSaveExit.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
					save();
				}
			}

		});
		btnSaveExit.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				save();
			}
		});
		

		
		// Cancel leaves the screen without calling save, so edits not yet saved are not written to
		// the repository.
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateHome();
			}
		});

		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		containerPanelLayout
				.setHorizontalGroup(
						containerPanelLayout.createParallelGroup(
								GroupLayout.Alignment.LEADING)
								.addGroup(containerPanelLayout.createSequentialGroup().addContainerGap().addGroup(
										containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(contentPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addContainerGap()));

		// contentPanel and bottomPanel are stacked at their preferred heights, so the outer scroll
		// pane scrolls when the table grows taller than the frame.
		containerPanelLayout.setVerticalGroup(containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(containerPanelLayout.createSequentialGroup()
						.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		JScrollPane screenScrollPane = new JScrollPane();
		screenScrollPane.setAutoscrolls(true);
		screenScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane.setViewportView(containerPanel);

		// Set screen panel layout
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		// The outer scroll pane fills the frame's content pane, keeping container gaps at the
		// sides and bottom.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap()));
		frame.getContentPane().setLayout(layout);

	}

	

	public synchronized void save() {
		// A cell still being edited holds its value in the editor; stopping the edit commits it to
		// the model so the loop below reads it.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		List<RateVolsMarketDataModel> models = new ArrayList<RateVolsMarketDataModel>();
		// getRowCount counts view rows, which equals the model row count, and each index is passed
		// to the model unconverted, so models are built in model order, matching rateVolsList,
		// whatever the sort.
		for (int row = 0; row < table.getRowCount(); row++) {
			RateVolsMarketDataModel dataModel = new RateVolsMarketDataModel();
			// Model columns map by index to fields: 0 is the curve name, 1 to 20 are parsed as
			// Double from their string form (a cell showing 0.25 becomes 0.25), and 21 is parsed
			// as the Long ID.
			for (int column = 0; column < table.getModel().getColumnCount(); column++) {
				if (column == 0) {
					dataModel.setRateCurve(table.getModel().getValueAt(row, column).toString());
				}
				if (column == 1) {
					dataModel.setOverNight(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 2) {
					dataModel.setSN(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 3) {
					dataModel.setW1(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 4) {
					dataModel.setW2(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 5) {
					dataModel.setM1(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 6) {
					dataModel.setM2(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 7) {
					dataModel.setM3(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 8) {
					dataModel.setM6(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 9) {
					dataModel.setY1(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 10) {
					dataModel.setY2(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 11) {
					dataModel.setY3(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 12) {
					dataModel.setY4(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 13) {
					dataModel.setY5(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 14) {
					dataModel.setY7(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 15) {
					dataModel.setY10(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 16) {
					dataModel.setY20(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 17) {
					dataModel.setY30(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 18) {
					dataModel.setY40(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 19) {
					dataModel.setY50(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 20) {
					dataModel.setY100(new Double(table.getModel().getValueAt(row, column).toString()));
				}
				if (column == 21) {
					dataModel.setId(new Long(table.getModel().getValueAt(row, column).toString()));
				}

			}
			models.add(dataModel);
		}
		// The whole table, including rows added since the last save, is handed to the repository
		// in one call.
		repository.saveRateVolsMarketData(models);
		// Reloads the list so a later delete works on the stored models, and rebuilds the table
		// from it so saved rows carry their stored IDs.
		rateVolsList = repository.loadRateVolsMarketDataModel();
		myTableModel.data = getRowData(false);
		myTableModel.fireTableDataChanged();
	}
	

	/**
	 * Appends one blank model; the rows shown keep their edits not yet saved.
	 */
	private synchronized void add() {
		// indicateIdle sits in a finally block, so the busy indicator is cleared even if building
		// the row throws.
		indicateBusy();
		try {
		RateVolsMarketDataModel model = new RateVolsMarketDataModel();
		if (rateVolsList == null) {
			rateVolsList = new ArrayList<RateVolsMarketDataModel>();
		}
		rateVolsList.add(model);
		// The rows shown keep their unsaved edits, and the blank model is appended.
		Object[][] rows = Arrays.copyOf(myTableModel.data, myTableModel.data.length + 1);
		// getRowData(false) builds rows from the list without reloading; with three rows shown,
		// the list now has four models, so index 3 is the new blank row and fills the new last
		// slot.
		rows[rows.length - 1] = getRowData(false)[rateVolsList.size() - 1];
		myTableModel.data = rows;
		myTableModel.addRow();
		} finally {
			indicateIdle();
		}
	}

	private synchronized void delete() {
		indicateBusy();
		try {
		int[] rows = table.getSelectedRows();
		// Selection is in view order; map to model rows in ascending order
		for (int i = 0; i < rows.length; i++) {
			rows[i] = table.convertRowIndexToModel(rows[i]);
		}
		Arrays.sort(rows);
		// Each removal shifts later list entries down by one, so the count already removed is
		// subtracted: for model rows 1 and 3, index 1 is removed, then index 2, which held the
		// original row 3.
		int deletedRows = -1;
		for (int row : rows) {
			deletedRows++;
			RateVolsMarketDataModel model = rateVolsList.get(row - deletedRows);
			rateVolsList.remove(model);
			repository.deleteRateVolsMarketData(model);
		}
		// This reloads from the repository, so the remaining rows show stored values and edits or
		// added rows not yet saved are replaced.
		myTableModel.data = getRowData();
		myTableModel.deleteRow();
		} finally {
			indicateIdle();
		}

	}

	private String[] getColumnNames() {
		// The order must match the column indexes used in save and getRowData; ID is index 21, the
		// column initialize hides.
		String[] columnNames = { "Rate curve", "Over Night", "SN (two days)",
								 "1w", "2w", "1m",
								 "2m", "3m", "6m",
								 "1y", "2y", "3y",
								 "4y", "5y", "7y",
								 "10y", "20y", "30y",
								 "40y", "50y", "100y", "ID" 	    };
		return columnNames;
	}

	private Object[][] getRowData() {
		return getRowData(true);
	}

	/**
	 * With isReload true the list is first replaced by the repository's models; with false the
	 * current list, including unsaved blank models, is used as it stands.
	 */
	private Object[][] getRowData(boolean isReload) {
		if (isReload) {
			this.rateVolsList = repository.loadRateVolsMarketDataModel();
		}
		// A null or empty list yields a 0 by 0 array, so the table shows no rows.
		if (rateVolsList == null || rateVolsList.size() == 0) {
			return new Object[0][0];
		}
		// Each row has 22 cells, one per column name, filled in the same index order that save
		// reads them back.
		Object[][] object = new Object[rateVolsList.size()][22];
		for (int i = 0; i < rateVolsList.size(); i++) {
			object[i][0] = rateVolsList.get(i).getRateCurve();
			object[i][1] = rateVolsList.get(i).getOverNight();
			object[i][2] = rateVolsList.get(i).getSN();
			object[i][3] = rateVolsList.get(i).getW1();
			object[i][4] = rateVolsList.get(i).getW2();
			object[i][5] = rateVolsList.get(i).getM1();
			object[i][6] = rateVolsList.get(i).getM2();
			object[i][7] = rateVolsList.get(i).getM3();
			object[i][8] = rateVolsList.get(i).getM6();
			object[i][9] = rateVolsList.get(i).getY1();
			object[i][10] = rateVolsList.get(i).getY2();
			object[i][11] = rateVolsList.get(i).getY3();
			object[i][12] = rateVolsList.get(i).getY4();
			object[i][13] = rateVolsList.get(i).getY5();
			object[i][14] = rateVolsList.get(i).getY7();
			object[i][15] = rateVolsList.get(i).getY10();
			object[i][16] = rateVolsList.get(i).getY20();
			object[i][17] = rateVolsList.get(i).getY30();
			object[i][18] = rateVolsList.get(i).getY40();
			object[i][19] = rateVolsList.get(i).getY50();
			object[i][20] = rateVolsList.get(i).getY100();
			object[i][21] = rateVolsList.get(i).getId();

		}
		return object;
	}

}
