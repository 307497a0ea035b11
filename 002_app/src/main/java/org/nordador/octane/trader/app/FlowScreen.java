/*
 * Shows a modal dialog for viewing and editing a list of FlowModel cash flows in a table.
 * MyTableModel keeps a snapshot of flows built by getRowData, including an ID column that stays in
 * the model but is removed from the view. save rebuilds flows from the table cells. add and delete
 * first save any pending edits, then change the list, then make the model re-snapshot it. Because
 * the dialog is modal, setVisible(true) blocks inside the constructor until the dialog closes, and
 * callers then read the result through getFlows.
 */
package org.nordador.octane.trader.app;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.components.DateCellEditor;
import org.nordador.octane.trader.app.components.IconProvider;
import org.nordador.octane.trader.common.messages.repository.FlowModel;
import org.joda.time.LocalDate;

public class FlowScreen extends JDialog {
	
	private static final Log log = LogFactory.getLog(FlowScreen.class);

	/**
	 * save swaps in a new list rather than changing the caller's list, so the edited flows are
	 * only reachable through getFlows.
	 */
	private List<FlowModel> flows;

	private JPanel containerPanel;

	private JPanel panelTop;
	private JPanel panelBottom;
	private JTable table;
	private JButton btnSave;
	private JButton btnClose;
	private JButton btnAdd;
	private JButton btnDelete;
	private MyTableModel myTableModel;

	public FlowScreen(List<FlowModel> flows) {
		this.flows = flows;
		this.setTitle("Flow details");
		this.setBounds(25, 50, 900, 350);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		this.setAlwaysOnTop(true);
		this.setIconImage(IconProvider.getIcon());

		containerPanel = new JPanel();

		panelTop = new JPanel();
		containerPanel.add(panelTop);

		myTableModel = new MyTableModel();
		table = new JTable(myTableModel);

		// hide the ID column from the view
		if (table.getModel().getColumnCount() > 11) {
			// Removing the column from the column model hides it but keeps its values in the table
			// model, where save reads them.
			TableColumn tcol = table.getColumnModel().getColumn(11);
			table.removeColumn(tcol);
		}

		// date picker for all date columns
		for (int i = 0; i < table.getModel().getColumnCount() - 1; i++) {
			// The model has 12 columns and the view has 11 after the ID is removed, so the bound
			// of count minus 1 covers view columns 0-10. The lowercase "date" test matches "Start
			// date", "End date", "Payment date" and "Fixing date".
			if ((table.getColumnModel().getColumn(i).getHeaderValue() != null)) {
				if (table.getColumnModel().getColumn(i).getHeaderValue().toString().contains("date")) {
					TableColumn dateColumn = table.getColumnModel().getColumn(i);
					dateColumn.setCellEditor(new DateCellEditor());
				}
			}
		}

		panelTop.add(table);
		panelTop.setLayout(new BorderLayout());
		panelTop.add(table, BorderLayout.CENTER);
		// The header is added by hand because a JTable installs its own header only when it sits
		// directly in a JScrollPane viewport, and here the scroll pane wraps panelTop.
		panelTop.add(table.getTableHeader(), BorderLayout.NORTH);

		JScrollPane scrollPane = new JScrollPane(panelTop);
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		panelBottom = new JPanel();
		btnAdd = new JButton("Add");
		btnAdd.setName("btnAdd");
		// Each button acts on Space or Enter while focused, as well as on a mouse click.
		btnAdd.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER) {
					add();
				}
			}
		});
		btnAdd.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				add();
			}
		});

		btnDelete = new JButton("Delete");
		btnDelete.setName("btnDelete");
		btnDelete.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER) {
					delete();
				}
			}
		});
		btnDelete.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				delete();
			}
		});

		btnSave = new JButton("Save");
		btnSave.setName("btnSaveExit");
		btnSave.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER) {
					save();
				}
			}
		});
		btnSave.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				save();
			}
		});

		btnClose = new JButton("Close");
		btnClose.setName("btnClose");

		GroupLayout gl_panelBottom = new GroupLayout(panelBottom);
		// The buttons sit in one row, 120 px wide each, with a 150 px left margin and 30 px
		// between them.
		gl_panelBottom.setHorizontalGroup(
			gl_panelBottom.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelBottom.createSequentialGroup()
					.addGap(150)
					.addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
					.addGap(30)
					.addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
					.addGap(30)
					.addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
					.addGap(30)
					.addComponent(btnClose, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
		);
		gl_panelBottom.setVerticalGroup(
			gl_panelBottom.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelBottom.createSequentialGroup()
					.addGap(5)
					.addGroup(gl_panelBottom.createParallelGroup(Alignment.LEADING)
						.addComponent(btnAdd)
						.addComponent(btnDelete)
						.addComponent(btnSave)
						.addComponent(btnClose)))
		);

		panelBottom.setLayout(gl_panelBottom);
		btnClose.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER) {
					cancel();
				}
			}
		});
		btnClose.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				cancel();
			}
		});

		getContentPane().add(containerPanel);

		GroupLayout gl_containerPanel = new GroupLayout(containerPanel);
		gl_containerPanel.setHorizontalGroup(
			gl_containerPanel.createParallelGroup(Alignment.LEADING)
				.addGap(10)
				.addGroup(gl_containerPanel.createSequentialGroup()
					.addGap(10)
					.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(gl_containerPanel.createSequentialGroup()
					.addGap(10)
					.addComponent(panelBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		// The table area asks for a height of 250 px, above the button row.
		gl_containerPanel.setVerticalGroup(
			gl_containerPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_containerPanel.createSequentialGroup()
					.addGap(5)
					.addGroup(gl_containerPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 250, GroupLayout.PREFERRED_SIZE))
					.addGap(5)
					.addComponent(panelBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		containerPanel.setLayout(gl_containerPanel);

		getContentPane().setEnabled(true);
		getContentPane().setVisible(true);

		// For a modal dialog this call does not return until the dialog is hidden.
		this.setVisible(true);
		this.setFocusable(true);
		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
	

	/**
	 * Inner class, so getRowData and repaint refer to the enclosing dialog. Cell edits stay in
	 * data until save copies them into flows.
	 */
	class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		/**
		 * The column order must match the indexes written by getRowData and read by save. Index
		 * 11, the ID, is the hidden column.
		 */
		private String[] columnNames = { "Notional", "Amount", "Start date", "End date", "Payment date", "Actual days in period",
				"Numerator", "Denominator", "Fixing date", "Fixing rate", "Margin", "ID"};

		/**
		 * Runs when the constructor creates the model, after flows has been assigned.
		 */
		private Object[][] data = getRowData();

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		public Class<? extends Object> getColumnClass(int c) {
			// The class comes from the value in row 0, so the table chooses renderers and editors
			// by the actual types placed there by getRowData.
			return getValueAt(0, c).getClass();
		}

		/**
		 * The table passes only non-negative column indexes, so every cell is editable.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col < 0) {
				return false;
			} else {
				return true;
			}
		}

		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;

			repaint();
		}

		/**
		 * Both addRow and deleteRow rebuild the snapshot from flows; the caller must change flows
		 * first.
		 */
		public void addRow() {
			data = getRowData();
			this.fireTableDataChanged();
		}

		public void deleteRow() {
			data = getRowData();
			this.fireTableDataChanged();
		}
	}

	/**
	 * Saving first copies pending cell edits into flows; without it the re-snapshot in addRow
	 * would discard them.
	 */
	private void add() {

		save();
		getFlows().add(new FlowModel());
		myTableModel.addRow();
	}

	private void delete() {

		save();
		int[] rows = table.getSelectedRows();

		// Starting at -1 makes the first removal use an offset of 0. For selected rows {1, 3}, row
		// 1 is removed, then index 3-1=2, which is the original row 3. This relies on
		// getSelectedRows returning indexes in increasing order.
		int deletedRows = -1;

		// each removal shifts the remaining selected rows up by one
		for (int row : rows) {
			deletedRows++;
			getFlows().remove(row - deletedRows);
		}
		myTableModel.deleteRow();
		save();
	}

	public void save() {

		// A new list is built each time, so the list given to the constructor is never modified
		// here.
		flows = new ArrayList<FlowModel>();

		// Iterates the view's rows across all 12 model columns. Columns 0-10 have the same index
		// in the view and the model, which is why table.getValueAt and getModel().getValueAt are
		// interchangeable for them.
		for (int row = 0; row < table.getRowCount(); row++) {
			FlowModel dataModel = new FlowModel();
			for (int column = 0; column < table.getModel().getColumnCount(); column++) {
				
				if (column == 0)
					dataModel.setRemainingCapital(new Double(table.getValueAt(row, column).toString()));
				if (column == 1)
					dataModel.setPeriodInterest(new Double(table.getValueAt(row, column).toString()));
				if (column == 2)
					dataModel.setStartDate(new LocalDate((Date) table.getModel().getValueAt(row, column)));
				if (column == 3)
					dataModel.setEndDate(new LocalDate((Date) table.getModel().getValueAt(row, column)));
				if (column == 4)
					dataModel.setPaymentDate(new LocalDate((Date) table.getModel().getValueAt(row, column)));
				if (column == 5)
					dataModel.setActualDaysInPeriod(new Integer(table.getModel().getValueAt(row, column).toString()));
				if (column == 6)
					dataModel.setNumerator(new Integer(table.getModel().getValueAt(row, column).toString()));
				if (column == 7)
					dataModel.setDenominator(new Integer(table.getModel().getValueAt(row, column).toString()));				
				if (column == 8)
					dataModel.setFixingDate(new LocalDate((Date) table.getModel().getValueAt(row, column)));
				if (column == 9)
					dataModel.setFixingRate(new Double(table.getValueAt(row, column).toString()));
				if (column == 10)
					dataModel.setMargin(new Double(table.getValueAt(row, column).toString()));
				// Read from the model because this column is not in the view. getRowData stores
				// each flow's ID here.
				if (column == 11)
					dataModel.setId(new Long(table.getModel().getValueAt(row, column).toString()));
					
			}

			flows.add(dataModel);
		}

		setFlows(flows);
	}

	public void cancel() {
		// Closes without saving, so flows keeps its state from the last save.
		setVisible(false);
		dispose();
	}

	private Object[][] getRowData() {
		// A null list yields a table with no rows.
		if (flows == null) {
			return new Object[0][9];
		} else {
			log.debug("Flows present");
		}

		// Twelve columns, in the same order as columnNames. Joda dates are converted to
		// java.util.Date to match the Date cells that save casts back.
		Object[][] object = new Object[flows.size()][12];

		for (int i = 0; i < flows.size(); i++) {
			object[i][0] = flows.get(i).getRemainingCapital();
			object[i][1] = flows.get(i).getPeriodInterest();
			object[i][2] = flows.get(i).getStartDate().toDate();
			object[i][3] = flows.get(i).getEndDate().toDate();
			object[i][4] = flows.get(i).getPaymentDate().toDate();
			object[i][5] = flows.get(i).getActualDaysInPeriod();
			object[i][6] = flows.get(i).getNumerator();
			object[i][7] = flows.get(i).getDenominator();
			object[i][8] = flows.get(i).getFixingDate().toDate();
			object[i][9] = flows.get(i).getFixingRate();
			object[i][10] = flows.get(i).getMargin();
			object[i][11] = flows.get(i).getId();
		}

		return object;
	}

	/**
	 * Returns the list as last set by the constructor or by save.
	 */
	public List<FlowModel> getFlows() {
		return flows;
	}

	public void setFlows(List<FlowModel> flows) {
		this.flows = flows;
	}
}
