/*
 * Shows interest rate swap market data rows (rate curve, maturity, rate and a hidden ID) in an
 * editable, sortable table, and lets the user add, delete and save them through the inherited
 * repository. initialize builds the table from getRowData, which loads irsList. That list's order
 * matches the model's row order, and add, delete and save all keep irsList and myTableModel.data
 * in step. Add appends a blank entry to both. Delete removes the selected entries from the list
 * and the repository, then reloads. Save turns every row back into an IRSMarketDataModel, stores
 * them all and rebuilds the table from a fresh load. The three actions are synchronized on the
 * screen, so none starts while another holds its monitor.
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
import org.nordador.octane.trader.common.messages.repository.IRSMarketDataModel;

/**
 * User interface for managing interest rate swap rate curves
 */
public class IRSMarketDataScreen extends BaseScreen {

	private final static Log log = LogFactory.getLog(IRSMarketDataScreen.class);

	private JPanel containerPanel;
	/**
	 * Holds the rows as four-column arrays that include the ID, although only three columns are
	 * displayed.
	 */
	private OctaneTableModel myTableModel;

	private JButton btnAdd;
	private JButton btnDelete;
	private JButton btnSaveExit;
	private JButton btnCancel;
	private JTable table;
	/**
	 * Entries behind the table rows: entry i of this list is row i of myTableModel.data, which
	 * delete relies on when it maps a selected model row back to an entry. It is null until the
	 * first load, and add loads it only if it is still null.
	 */
	List<IRSMarketDataModel> irsList;

	/**
	 * Runs the inherited activateScreen and logs any exception it throws instead of passing it to
	 * the caller.
	 */
	public void init() {
		try {
			activateScreen();
		} catch (Exception e) {
			log.error("Error during IRSMarketDataScreen init", e);
		}
	}

	/**
	 * Builds the screen: the table in a scroll pane above a bar of buttons, all inside a second
	 * scroll pane that fills the frame's content pane. The rows are loaded from the repository
	 * here through getRowData(), so opening the screen shows the stored state.
	 */
	@Override
	protected void initialize() {
		frame = this.getBaseFrame();
		containerPanel = new JPanel();

		this.setNavigationURL("Market Data > Rates > Interest Rate Curves");
		frame.setTitle("Interest Rate Curves");

		JPanel contentPanel = new javax.swing.JPanel();
		contentPanel.setName("contentPanel");
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setForeground(Color.BLACK);

		// The override receives model column indices, so col < 1 means the rate curve column only.
		// Rows created by add() start with an empty name, so that cell can be typed into, and
		// every other column always returns true.
		myTableModel = new OctaneTableModel() {
			public boolean isCellEditable(int row, int col) {
				// a filled-in rate curve name cannot be edited
				if (col < 1 && data[row][col] != null
						&& ((String) data[row][col]).length() > 0) {
					return false;
				} else {
					return true;
				}
			}
		};

		// Names and rows are set before the JTable is created so that it sees four model columns;
		// getRowData() reloads irsList from the repository.
		myTableModel.columnNames = this.getColumnNames();
		myTableModel.data = this.getRowData();
		table = new JTable(myTableModel);
		// With sorting on, a view row can differ from its model row, which is why save and delete
		// convert indices with convertRowIndexToModel.
		table.setAutoCreateRowSorter(true);
		// Removing the fourth column from the column model hides the ID from the view but leaves
		// it in the table model, where save still reads it.
		if (table.getModel().getColumnCount() > 3) {
			TableColumn tcol = table.getColumnModel().getColumn(3);
			table.removeColumn(tcol);
		}
		// After the removal the view has three columns, so view index 2 is the rate column, drawn
		// by the decimal renderer.
		table.getColumnModel().getColumn(2)
				.setCellRenderer(new DecimalFormatRenderer());
		contentPanel.add(table);

		JScrollPane scrollPane = new JScrollPane(contentPanel);
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// A Swing component has only one parent, so this moves the table out of contentPanel and
		// into the viewport. contentPanel then holds just the scroll pane, placed by the layout
		// below.
		scrollPane.setViewportView(table);

		javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(
				contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		// The scroll pane spans the panel between container gaps, with a preferred width of 0 and
		// an unbounded maximum, so its width follows the panel and not the table.
		contentPanelLayout
				.setHorizontalGroup(contentPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								contentPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(scrollPane,
												GroupLayout.DEFAULT_SIZE, 0,
												Short.MAX_VALUE)
										.addContainerGap()));

		contentPanelLayout
				.setVerticalGroup(contentPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								contentPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(scrollPane,
												GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addGap(0, 0, 0)));

		JPanel bottomPanel = new JPanel();
		bottomPanel.setName("BottomPanel");
		bottomPanel.setBackground(Color.WHITE);
		bottomPanel.setForeground(Color.BLACK);
		containerPanel.add(bottomPanel);

		btnAdd = new JButton();
		btnAdd.setName("btnAdd");
		btnAdd.setText("Add");
		bottomPanel.add(btnAdd);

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
		// A gap of at least 500 pixels pushes the buttons right. Each button prefers a width of 20
		// and may grow, and this group's order (Add, Delete, Save, Cancel) decides their
		// positions, not the order of the add calls above.
		bottomPanelLayout
				.setHorizontalGroup(bottomPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								bottomPanelLayout
										.createSequentialGroup()
										.addGap(500, 500, Short.MAX_VALUE)
										.addComponent(btnAdd, GroupLayout.DEFAULT_SIZE,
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

		// Vertically the buttons share a baseline and sit at the bottom of the panel, below a
		// flexible gap.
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
																btnAdd,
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
		btnAdd.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
					add();
				}
			}
		});

		// Add listener to respond to mouse events
		btnAdd.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				add();
			}
		});

		// Same keyboard handling as Add, calling delete().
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
		containerPanelLayout
				.setHorizontalGroup(containerPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								containerPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												containerPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																contentPanel,
																javax.swing.GroupLayout.Alignment.TRAILING,
																GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(
																bottomPanel,
																GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
										.addContainerGap()));

		// Both panels are fixed at their preferred height, so extra frame height is left empty and
		// overflow is handled by the outer scroll pane.
		containerPanelLayout
				.setVerticalGroup(containerPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								containerPanelLayout
										.createSequentialGroup()
										.addComponent(
												contentPanel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(
												bottomPanel,
												GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)));

		// Wraps the whole screen so it scrolls when the frame is smaller than its content.
		JScrollPane screenScrollPane = new JScrollPane();
		screenScrollPane.setAutoscrolls(true);
		screenScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane.setViewportView(containerPanel);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				frame.getContentPane());
		layout.setHorizontalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(screenScrollPane,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addComponent(screenScrollPane,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addContainerGap()));

		frame.getContentPane().setLayout(layout);

	}

	/**
	 * Persist all items currently on the screen through the repository
	 * service.
	 */
	public synchronized void save() {
		// A cell still being edited has not yet written its value to the model; stopping the
		// editor commits it so the loop reads what was typed.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
	
		List<IRSMarketDataModel> models = new ArrayList<IRSMarketDataModel>();
		// Rows are visited in view order while values come from the model row, so under a sort,
		// view row 0 may read model row 4; the saved list follows the on-screen order.
		for (int row = 0; row < table.getRowCount(); row++) {
			int modelRow = table.convertRowIndexToModel(row);
			IRSMarketDataModel dataModel = new IRSMarketDataModel();
			// Column index picks the field: 0 rate curve, 1 maturity, 2 rate parsed from text with
			// new Double, 3 ID parsed with new Long. Every value goes through toString, so each
			// cell must be non-null, and the rate and ID text must parse as numbers.
			for (int column = 0; column < table.getModel().getColumnCount(); column++) {
				
				if(column==0){
				dataModel.setRateCurve( table.getModel().getValueAt(modelRow, column).toString());	
				}
				if(column==1){
				dataModel.setMaturity( table.getModel().getValueAt(modelRow, column).toString());
				}
				if(column==2){
				dataModel.setRate(new Double(table.getModel().getValueAt(modelRow, column).toString()));
				}
				if(column==3){
					// the ID column is hidden from the view, so read it from the model
					dataModel.setId(new Long(table.getModel().getValueAt(modelRow, column).toString()));
				}
			}
			models.add(dataModel);
		}
		// The table is rebuilt from the reloaded list, so rows added before this save carry their
		// stored IDs and a later add keeps them.
		repository.saveIRSMarketData(models);	
		//Reload list once saved to our table
		irsList = repository.loadIRSMarketData();
		// getRowData(false) reuses the list loaded just above instead of loading again; the change
		// event makes the JTable redraw every row.
		myTableModel.data = getRowData(false);
		myTableModel.fireTableDataChanged();
	}

	/**
	 * Create a new transient entity and add a row to the table model.
	 */
	private synchronized void add() {
		// The busy state brackets the work, and the finally block restores idle even if the
		// repository load throws.
		indicateBusy();
		try {
		// The new entry has an empty rate curve, an empty maturity and a rate of 0.0; the empty
		// name keeps its column 0 cell editable.
		IRSMarketDataModel model = new IRSMarketDataModel("", "", 0.0);
		// irsList is loaded only when absent, so rows added earlier but not yet saved stay in it.
		if(irsList == null){
			irsList = repository.loadIRSMarketData();
		}
		// A load that returns null is replaced by an empty list so the entry below has a list to
		// go into.
		if(irsList == null){
			irsList = new ArrayList<IRSMarketDataModel>();
		}
		irsList.add(model);
		// The existing table data is kept, so unsaved cell edits remain, and the blank entry is appended.
		Object[][] rows = Arrays.copyOf(myTableModel.data, myTableModel.data.length + 1);
		rows[rows.length - 1] = new Object[] { model.getRateCurve(), model.getMaturity(),
				model.getRate(), model.getId() };
		myTableModel.data = rows;
		myTableModel.addRow();

		} finally {
			indicateIdle();
		}
	}

	/**
	 * Remove selected row(s) from the table.
	 */
	private synchronized void delete() {
		indicateBusy();
		try {
		// getSelectedRows gives view indices. With nothing selected both loops do nothing and only
		// the reload below runs.
		int[] rows = table.getSelectedRows();
		// selection is in view order; map to list order
		for (int i = 0; i < rows.length; i++) {
			rows[i] = table.convertRowIndexToModel(rows[i]);
		}
		// Ascending order makes the offset below valid, because every earlier removal is at a
		// lower index.
		Arrays.sort(rows);
		// The counter starts at -1 and is incremented before use, so the first row gets offset 0.
		// Example: model rows {1, 3} remove index 1, then index 3 - 1 = 2, where the old entry 3
		// now sits.
		int deletedRows = -1;
		for (int row : rows) {
			// for each row removed we subtract one to consider the changed
			// table length
			deletedRows++;
			IRSMarketDataModel model = irsList.get(row - deletedRows);
			irsList.remove(model);
			// Each entry is also deleted from the repository, one call per selected row, before
			// the table is rebuilt.
			repository.deleteIRSMarketData(model);
		}
		// getRowData() reloads irsList from the repository, so both the list and the table are
		// rebuilt from what is stored; unsaved edits and unsaved rows are replaced by the loaded
		// data.
		myTableModel.data = getRowData();
		myTableModel.deleteRow();

		} finally {
			indicateIdle();
		}
	}

	/**
	 * The order of these four names fixes the column indices that save, getRowData and the ID
	 * hiding in initialize depend on.
	 */
	private String[] getColumnNames() {
		return new String[] { "Rate curve", "Maturity", "Rate", "ID" };
	}

	/**
	 * Always reloads from the repository before building the rows.
	 */
	private Object[][] getRowData() {
		return getRowData(true);
	}

	/**
	 * Build data model from list of IRS assets
	 * @param isReload whether to reload the list from the repository first
	 */
	private Object[][] getRowData(boolean isReload) {
		// With no reload, the current irsList is used as is, as save does right after its own
		// load.
		if(isReload){
			irsList = repository
				.loadIRSMarketData();
		}
		// A null or empty list yields a zero-row array, so the table shows only its headers.
		if (irsList == null || irsList.size() == 0) {
			return new Object[][] {};
		} else {
			// Columns follow getColumnNames (rate curve, maturity, rate, ID) and rows follow list
			// order, which ties row i to irsList entry i.
			Object[][] object = new Object[irsList.size()][4];
			for (int i = 0; i < irsList.size(); i++) {
				object[i][0] = irsList.get(i).getRateCurve();
				object[i][1] = irsList.get(i).getMaturity();
				object[i][2] = irsList.get(i).getRate();
				object[i][3] = irsList.get(i).getId();
			}
			return object;
		}
	}
}
