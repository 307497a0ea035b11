/*
 * Shows the stored FX spot quotes in a sortable, editable table and lets the user add, delete and
 * save them through repository. initialize builds the table from getRowData, which loads fxList,
 * and wires Add, Delete and Save to add, delete and save, and Cancel to navigateHome. fxList and
 * the table model's data are kept in step row for row, so model row i shows fxList.get(i); delete
 * relies on this to find the models it removes. add changes only memory, while save and delete
 * write to the repository and then rebuild the rows from a fresh load.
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
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.BaseScreen;
import org.nordador.octane.trader.app.components.DecimalFormatRenderer;
import org.nordador.octane.trader.app.components.OctaneTableModel;
import org.nordador.octane.trader.common.messages.repository.FxMarketDataModel;

public class FXMarketDataScreen extends BaseScreen {
	private static final Log log = LogFactory.getLog(FXMarketDataScreen.class);	
	private JPanel containerPanel;
	
	/** FX Market Data */
	private OctaneTableModel myTableModel;
	private JButton btnAdd;
	private JButton btnDelete;
	private JButton btnSaveExit;
	private JButton btnCancel;
	private JTable table;
	/**
	 * Models behind the table, in model-row order; replaced on each reload and appended to by add.
	 */
	private List<FxMarketDataModel> fxList;
	@Override
	public void init() {
		// A failure in activateScreen is only logged, so callers of init never see it.
		try {
			activateScreen();
		} catch (Exception e) {
			log.error("Error during FxMarketDataScreen init", e);			
		}
	}
	@Override
	protected void initialize() {
		this.frame = getBaseFrame();
		containerPanel = new JPanel();
		setNavigationURL("Market Data > Forex > Spots");
		frame.setTitle("Spots");
		
		// Table panel with table model
		JPanel contentPanel = new JPanel();		
		contentPanel.setName("contentPanel");
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setForeground(Color.BLACK);
		myTableModel = new OctaneTableModel() {
			// Row and column here are model indices, so sorting never moves the lock to another
			// cell. A row made by add holds an empty pair in column 0 and stays editable until
			// text is typed in; column 0 must hold a String for the cast.
			@Override
			public boolean isCellEditable(int row, int col) {

				// The currency pair cell becomes read-only once it holds a value.
				if (col < 1
						&& this.data[row][col] != null
						&& ((String) this.data[row][col]).length() > 0) {
					return false;
				}

				return true;
			}
		};
		myTableModel.columnNames = getColumnNames();
		myTableModel.data = getRowData();
		table = new JTable(myTableModel);
		// Header clicks sort only the view; save and delete map view rows back to model rows, so
		// the order of the model and of fxList is unchanged.
		table.setAutoCreateRowSorter(true);
		// Make id column non-visible
		if (table.getModel().getColumnCount() > 6) {
			// The ID stays in the model at index 6, where save reads it, but its view column is
			// removed. With it gone, view columns 0 to 5 line up with model columns 0 to 5, which
			// the renderer indices below count on.
			TableColumn tcol = table.getColumnModel().getColumn(6);
			table.removeColumn(tcol);
		}
		

		// Only the four price columns, bid and ask of the quote and of the cross, get the decimal
		// renderer; the two pair columns keep the default one.
		table.getColumnModel().getColumn(1)
				.setCellRenderer(new DecimalFormatRenderer());
		table.getColumnModel().getColumn(2)
				.setCellRenderer(new DecimalFormatRenderer());
		table.getColumnModel().getColumn(4)
				.setCellRenderer(new DecimalFormatRenderer());
		table.getColumnModel().getColumn(5)
				.setCellRenderer(new DecimalFormatRenderer());
		contentPanel.add(table);
		
		// Table Container
		JScrollPane scrollPane = new JScrollPane(contentPanel);
		scrollPane.setAutoscrolls(true);
		scrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Replacing the viewport view puts the table into the scroll pane and takes it back out of
		// contentPanel, so contentPanel is no longer the scroll pane's view; the layout below then
		// places the scroll pane inside contentPanel.
		scrollPane.setViewportView(table);
		
		javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(
				contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		contentPanelLayout
				.setHorizontalGroup(contentPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								contentPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(scrollPane,
												GroupLayout.DEFAULT_SIZE,
												0,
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
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE).addGap(0, 0, 0)));		

		/* Button Panel -START */
		JPanel bottomPanel = new JPanel();		
		bottomPanel.setName("BottomPanel");
		bottomPanel.setBackground(Color.WHITE);
		bottomPanel.setForeground(Color.BLACK);
		containerPanel.add(bottomPanel);
		btnAdd = new JButton("Add");
		btnAdd.setName("btnAdd");
		bottomPanel.add(btnAdd);
		btnDelete = new JButton("Delete");
		btnDelete.setName("btnDelete");
		bottomPanel.add(btnDelete);
		btnCancel = new JButton("Cancel");
		btnCancel.setName("btnCancel");
		bottomPanel.add(btnCancel);
		btnSaveExit = new JButton("Save");
		btnSaveExit.setName("btnSaveExit");
		bottomPanel.add(btnSaveExit);
		javax.swing.GroupLayout bottomPanelLayout = new javax.swing.GroupLayout(
				bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		// The leading gap of at least 500 pixels pushes the buttons to the right, and they appear
		// as Add, Delete, Save, Cancel, the order of this group rather than the order they were
		// added to the panel.
		bottomPanelLayout
				.setHorizontalGroup(bottomPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								bottomPanelLayout
										.createSequentialGroup()
										.addGap(500, 500, Short.MAX_VALUE)
										.addComponent(btnAdd,
												GroupLayout.DEFAULT_SIZE,
												20, Short.MAX_VALUE)
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(btnDelete,
												GroupLayout.DEFAULT_SIZE,
												20, Short.MAX_VALUE)
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(btnSaveExit,
												GroupLayout.DEFAULT_SIZE,
												20, Short.MAX_VALUE)
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(btnCancel,
												GroupLayout.DEFAULT_SIZE, 20,
												Short.MAX_VALUE)
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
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

		// Add, Delete and Save respond to Enter or Space through key listeners and to clicks
		// through mouse listeners, not through action events.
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
				if (e.getKeyCode() == KeyEvent.VK_ENTER
						|| e.getKeyCode() == KeyEvent.VK_SPACE) {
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
		// Cancel leaves through navigateHome without writing anything, so rows added or edited
		// since the last save are not stored.
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				navigateHome();
			}
		});
		/* Buttons Panel -END */
		
		javax.swing.GroupLayout containerPanelLayout = new javax.swing.GroupLayout(
				containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		containerPanelLayout
				.setHorizontalGroup(containerPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								containerPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												containerPanelLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																contentPanel,
																Alignment.TRAILING,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(
																bottomPanel,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
										.addContainerGap()));
		containerPanelLayout
				.setVerticalGroup(containerPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								containerPanelLayout
										.createSequentialGroup()
										.addComponent(
												contentPanel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(
												bottomPanel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)));

		JScrollPane screenScrollPane = new JScrollPane();
		screenScrollPane.setAutoscrolls(true);
		screenScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane.setViewportView(containerPanel);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				frame.getContentPane());
		layout.setHorizontalGroup(layout.createParallelGroup(
				Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(
				Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap()));
		this.frame.getContentPane().setLayout(layout);
	}
	/**
	 * Builds one model per table row and hands the full list to the repository. It then reloads
	 * fxList so later deletes index the stored rows, and rebuilds the table's data from it.
	 */
	public synchronized void save() {
		// Commits the value still being typed into the model; without it the cell would be read
		// with its old value and the edit lost on the reload below.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		List<FxMarketDataModel> models = new ArrayList<FxMarketDataModel>();
		// Walks the rows in view order, which may be sorted, so the models list follows the view,
		// not fxList.
		for (int row = 0; row < table.getRowCount(); row++) {
			int modelRow = table.convertRowIndexToModel(row);
			FxMarketDataModel dataModel = new FxMarketDataModel();
			// Loops over all seven model columns, all read from the model row this view row shows,
			// so neither sorting nor the order of the view columns matters.
			for (int column = 0; column < table.getModel().getColumnCount(); column++) {
				// Every cell goes through toString before being parsed, so a price cell holding
				// text such as "abc" makes the Double constructor throw NumberFormatException and
				// a null cell throws NullPointerException; either way the method stops before
				// anything reaches the repository.
				if (column == 0)
					dataModel.setCurrencyPair(table.getModel().getValueAt(modelRow, column).toString());
				if (column == 1)
					dataModel.setBidPrice(new Double(table.getModel().getValueAt(modelRow, column).toString()));
				if (column == 2)
					dataModel.setAskPrice(new Double(table.getModel().getValueAt(modelRow, column).toString()));				
				if (column == 3)
					dataModel.setCrossCurrencyPair(table.getModel().getValueAt(modelRow, column).toString());
				if (column == 4)
					dataModel.setCrossBidPrice(new Double(table.getModel().getValueAt(modelRow, column).toString()));
				if (column == 5)
					dataModel.setCrossAskPrice(new Double(table.getModel().getValueAt(modelRow, column).toString()));
				if (column == 6)
					dataModel.setId(new Long(table.getModel().getValueAt(modelRow, column).toString()));
			}
			models.add(dataModel);
		}		
		repository.saveFxMarketData(models);
		fxList = repository.loadFxMarketData();		
		// The table is rebuilt from the reloaded list, so saved rows carry their stored IDs.
		myTableModel.data = getRowData(false);
		myTableModel.fireTableDataChanged();
	}
	/**
	 * Appends one blank row to fxList and to the rows shown, which keep their unsaved rows and
	 * edits.
	 */
	private synchronized void add() {
		indicateBusy();
		try {
		FxMarketDataModel model = new FxMarketDataModel("", 0d, 0d, "", 0d, 0d);
		
		// fxList is null when the last load returned null; starting a list here lets add work on
		// an empty screen.
		if (fxList == null) {
			fxList = new ArrayList<>();
		}

		fxList.add(model);

		// Update table so new row would be displayed.
		Object[][] rows = Arrays.copyOf(myTableModel.data, myTableModel.data.length + 1);
		// getRowData(false) rebuilds rows from fxList without reloading, and only its last row is
		// kept: with 3 rows shown, fxList grows to 4, rows has length 4 and rows[3] is row 3 of
		// the rebuilt array, the new blank row. Rows already shown are copied as they stand, so
		// their unsaved edits survive.
		rows[rows.length - 1] = getRowData(false)[fxList.size() - 1];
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
		// selection is in view order; map to list order, ascending for the offset below
		for (int i = 0; i < rows.length; i++) {
			rows[i] = table.convertRowIndexToModel(rows[i]);
		}
		Arrays.sort(rows);
		
		// Starts at -1 and is raised before use, so the k-th removal, counted from 0, reads index
		// row - k, because each earlier removal shifted the later models one place left. Selected
		// model rows [1, 3] remove fxList.get(1), then fxList.get(3 - 1), which is the model first
		// at index 3.
		int deletedRows = -1;
		for (int row : rows) {
			deletedRows++;
			FxMarketDataModel model = fxList.get(row - deletedRows);
			fxList.remove(model);
			// Each model is deleted from the repository as it leaves fxList; an empty selection
			// deletes nothing but still reloads below.
			repository.deleteFxMarketData(model);
		}
		// fetch data from database for table
		myTableModel.data = getRowData();
		// The reload above replaced fxList and the table data from the repository, so rows added
		// or edited since the last save vanish along with the deleted ones.
		myTableModel.deleteRow();
		} finally {
			indicateIdle();
		}
	}
	
	/**
	 * Seven names, matching the seven slots per row built by getRowData and read by save; the
	 * last, ID, is hidden from the view by initialize.
	 */
	private String[] getColumnNames() {
		// Create column names
		return new String[] 
				{ "Quotation", "Bid", "Ask", "Cross quotation", "Bid", "Ask",
						"ID" };
	}

	private Object[][] getRowData() {
		return getRowData(true);
	}
	
	/**
	 * With isReload true, fxList is loaded from the repository first, as initialize and delete
	 * need; add and save pass false, save because it has just loaded fxList itself.
	 */
	private Object[][] getRowData(boolean isReload) {
		// fetch data from database
		if (isReload )fxList = repository.loadFxMarketData();

		if (fxList == null || fxList.size() == 0) {
			return new Object[][] {};
		}
		Object[][] object = new Object[fxList.size()][7];
		for (int i = 0; i < fxList.size(); i++) {
			object[i][0] = fxList.get(i).getCurrencyPair(); 
			object[i][1] = fxList.get(i).getBidPrice();
			object[i][2] = fxList.get(i).getAskPrice();
			object[i][3] = fxList.get(i).getCrossCurrencyPair();
			object[i][4] = fxList.get(i).getCrossBidPrice();
			object[i][5] = fxList.get(i).getCrossAskPrice(); 
			object[i][6] = fxList.get(i).getId();
		}
		return object;
	}
}
