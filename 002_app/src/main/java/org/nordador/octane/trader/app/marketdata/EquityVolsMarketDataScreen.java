/*
 * Lists equity and future volatility rows by rate curve and maturity in an editable, sortable
 * table and stores changes through the repository. initialize loads a five-column array through
 * getRowData, hides the ID column from view and binds the buttons. Add appends a blank row, Delete
 * drops the selected rows from both the list and the repository, Save turns every table row into a
 * model and sends them together, and Cancel leaves for home. Row i of the table model always comes
 * from element i of list, which is how delete finds its models. Save and Delete both finish by
 * reloading list from the repository.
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
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.BaseScreen;
import org.nordador.octane.trader.app.components.DecimalFormatRenderer;
import org.nordador.octane.trader.app.components.OctaneTableModel;
import org.nordador.octane.trader.common.messages.repository.EquityVolsMarketDataModel;

/**
 * The EquityVol Screen view
 * 
 */
public class EquityVolsMarketDataScreen extends BaseScreen {

    private static final Log log = LogFactory.getLog(EquityVolsMarketDataScreen.class);
    
    private JPanel containerPanel;
    /**
     * Owns columnNames and the data array behind the table. Add, delete and save swap in a new
     * data array and then tell the table to refresh.
     */
    private OctaneTableModel myTableModel;
    private JButton btnAdd, btnDelete, btnSaveExit, btnCancel;
    private JTable table;
    /**
     * Source models for the rows, paired by index with table-model rows. Appending here and in
     * data must stay in step for delete to pick the right model.
     */
    private List<EquityVolsMarketDataModel> list;

    /**
     * Exceptions from activateScreen are only logged, so a failed start does not propagate to the
     * caller.
     */
    @Override
    public void init() {
        try {
            activateScreen();
        }
        catch (Exception e) {
            log.error("Error during EquityVolsMarketDataScreen init", e);
        }
    }

    @Override
    protected void initialize() {
        /** get the base frame **/
        frame = getBaseFrame();
        containerPanel = new JPanel();
        /** set the navigation URL **/
        setNavigationURL("Market Data > Equities > Equities and future volatilities");
        frame.setTitle("Equities and future volatilities");

        // The contentPanel which display a table
        final JPanel contentPanel = new JPanel();
        contentPanel.setName("contentPanel");
        contentPanel.setBackground(Color.WHITE);
        contentPanel.setForeground(Color.BLACK);

        // The first two columns, Rate curve and Maturity, lock once they hold a non-empty String,
        // so the key of a stored row can't change. A new row from add starts with "" in both and
        // stays editable. Rate, Volatility and ID are always editable. The row here is a model
        // index, and the cast expects Strings in those columns.
        myTableModel = new OctaneTableModel() {

            @Override
            public boolean isCellEditable(final int row, final int col) {
                if (col < 2 && data[row][col] != null && ((String) data[row][col]).length() > 0) {
                    return false;
                }
                return true;
            }
        };
        // Column indices here must match getRowData and save, and the hiding and renderers below,
        // which use indices 2, 3 and 4.
        myTableModel.columnNames = getColumnNames();
        // getRowData() fetches list from the repository. No rows there yields a zero-row array.
        myTableModel.data = getRowData();
        // A row sorter is attached next, so a view row can point at a different model row. save
        // and delete map each one back with convertRowIndexToModel.
        table = new JTable(myTableModel);

        // set the row sorter for the table
        table.setAutoCreateRowSorter(true);

        // Hide the ID column
        if (table.getModel().getColumnCount() > 4) {
            // Only the view column goes; ID stays in the model at index 4, where save reads it
            // back. The count check makes sure that index exists.
            final TableColumn tcol = table.getColumnModel().getColumn(4);
            // With ID last, its removal leaves view indices 2 and 3 on Rate and Volatility, the
            // columns that get the decimal renderer.
            table.removeColumn(tcol);
        }

        // set the formatter for Rate and Volatility columns
        table.getColumnModel().getColumn(2).setCellRenderer(new DecimalFormatRenderer());
        table.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer());

        // set the table in the content panel
        contentPanel.add(table);
        // The scroll pane starts around contentPanel, but setViewportView below makes table its
        // view instead. A component has one parent, so table leaves contentPanel, and
        // contentPanel's layout then positions the scroll pane.
        final JScrollPane scrollPane = new JScrollPane(contentPanel);
        scrollPane.setAutoscrolls(true);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(table);
        final GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(contentPanelLayout
        .createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
        contentPanelLayout.createSequentialGroup().addContainerGap()
        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE).addContainerGap()));
        contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(
        GroupLayout.Alignment.LEADING).addGroup(
        contentPanelLayout
        .createSequentialGroup().addContainerGap()
        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
        Short.MAX_VALUE).addGap(0, 0, 0)));

        // The bottomPanel which displays the add, delete, save and cancel buttons
        final JPanel bottomPanel = new JPanel();
        bottomPanel.setName("BottomPanel");
        bottomPanel.setBackground(Color.WHITE);
        bottomPanel.setForeground(Color.BLACK);
        containerPanel.add(bottomPanel);

        // Adding buttons to bottomPanel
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

        final GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        // Placement follows these groups rather than the order of add calls, so the row reads Add,
        // Delete, Save, Cancel although Cancel was added before Save. The gap of at least 500
        // pixels on the left pushes the buttons to the right.
        bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup(
        GroupLayout.Alignment.LEADING).addGroup(
        bottomPanelLayout
        .createSequentialGroup()
        .addGap(500, 500, Short.MAX_VALUE)
        .addComponent(btnAdd, javax.swing.GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
        .addGap(0, 0, Short.MAX_VALUE)
        .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE).addGap(0, 0,
        Short.MAX_VALUE)
        .addComponent(btnSaveExit, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
        .addGap(0, 0, Short.MAX_VALUE)
        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // A stretchable gap above the baseline-aligned buttons absorbs spare height and keeps them
        // at the bottom.
        bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createParallelGroup(
        GroupLayout.Alignment.LEADING).addGroup(
        GroupLayout.Alignment.TRAILING,
        bottomPanelLayout
        .createSequentialGroup()
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGroup(
        bottomPanelLayout
        .createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
        .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
        .addComponent(btnSaveExit, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE))
        .addContainerGap()));
        bottomPanel.setLayout(bottomPanelLayout);

        // buttons listeners
        btnAdd.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(final KeyEvent e) {
                // These three buttons react to raw key and mouse events instead of an action, so
                // both Enter and Space on the focused button run the handler.
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    add();
                }
            }
        });

        btnAdd.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(final MouseEvent e) {
                // A click counts only when press and release happen at the same point, so dragging
                // off the button cancels it.
                add();
            }
        });
        btnDelete.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    delete();
                }
            }
        });
        btnDelete.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(final MouseEvent e) {
                delete();
            }
        });
        btnSaveExit.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    save();
                }
            }
        });
        btnSaveExit.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(final MouseEvent e) {
                save();
            }
        });
        // Cancel returns home through an ActionListener without calling save.
        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                navigateHome();
            }
        });
        // contentPanel sits above bottomPanel, each at preferred height, and both span the width
        // between the container gaps.
        final GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        containerPanelLayout.setHorizontalGroup(containerPanelLayout.createParallelGroup(
        GroupLayout.Alignment.LEADING).addGroup(
        containerPanelLayout
        .createSequentialGroup()
        .addContainerGap()
        .addGroup(
        containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(contentPanel, GroupLayout.Alignment.TRAILING,
        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
        Short.MAX_VALUE)).addContainerGap()));
        containerPanelLayout.setVerticalGroup(containerPanelLayout.createParallelGroup(
        GroupLayout.Alignment.LEADING).addGroup(
        containerPanelLayout.createSequentialGroup()
        .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE)
        .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE)));

        /** A scroll pane which views the containerPanel **/
        final JScrollPane screenScrollPane = new JScrollPane();
        screenScrollPane.setAutoscrolls(true);
        screenScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        screenScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Scrolling applies to the whole containerPanel, so the buttons move along with the table
        // area.
        screenScrollPane.setViewportView(containerPanel);
        final GroupLayout layout = new GroupLayout(frame.getContentPane());
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(
        layout.createSequentialGroup().addContainerGap()
        .addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
        Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
        layout.createSequentialGroup()
        .addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
        Short.MAX_VALUE).addContainerGap()));
        frame.getContentPane().setLayout(layout);
    }

    /**
     * Unlike the other screen's save, this method takes no lock. An open cell editor is stopped
     * first so its pending value lands in the model before the rows are read.
     */
    public void save() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        final List<EquityVolsMarketDataModel> models = new ArrayList<EquityVolsMarketDataModel>();
        // Iteration follows the view, so the saved list keeps the on-screen sort order.
        for (int row = 0; row < table.getRowCount(); row++) {
            // values read from the model need the sorted view row mapped to the model row
            final int modelRow = table.convertRowIndexToModel(row);
            final EquityVolsMarketDataModel dataModel = new EquityVolsMarketDataModel();
            for (int column = 0; column < table.getModel().getColumnCount(); column++) {
                if (column == 0) {
                    // Every column is read from the model at the mapped row, so the order of the
                    // view columns does not matter.
                    dataModel.setRateCurve(table.getModel().getValueAt(modelRow, column).toString());
                }
                if (column == 1) {
                    dataModel.setMaturity(table.getModel().getValueAt(modelRow, column).toString());
                }
                if (column == 2) {
                    // Rate is parsed from the cell's text, so a Double or a typed String is
                    // accepted; for example "0.03" becomes 0.03. Text that is not a number throws
                    // NumberFormatException, and saveEquityVolsMarketData is then never reached.
                    dataModel.setRate(new Double(table.getModel().getValueAt(modelRow, column).toString()));
                }
                if (column == 3) {
                    // Volatility follows the same parsing rule as Rate.
                    dataModel.setVolatility(new Double(table.getModel().getValueAt(modelRow, column).toString()));
                }
                if (column == 4) {
                    // ID comes from model column 4, which is hidden only in the view, and is
                    // parsed into a Long.
                    dataModel.setId(new Long(table.getModel().getValueAt(modelRow, column).toString()));
                }
            }
            models.add(dataModel);
        }
        // Every row is sent in one call, whether or not it was edited.
        repository.saveEquityVolsMarketData(models);
        // The table is rebuilt from the reloaded list, so saved rows carry their stored IDs.
        list = repository.loadEquityVolsMarketData();
        // Rebuilds from the freshly loaded list without a second repository read.
        // fireTableDataChanged has the table and sorter refetch all rows.
        myTableModel.data = getRowData(false);
        myTableModel.fireTableDataChanged();
    }

    /**
     * finally resets the busy indicator even when a step fails.
     */
    private void add() {
        indicateBusy();
        try {
        final EquityVolsMarketDataModel model = new EquityVolsMarketDataModel("", "", Double.valueOf(0),
        Double.valueOf(0));
        // The table ends up holding its rows, unsaved edits included, plus one blank row.
        if (list == null) {
            list = new ArrayList<EquityVolsMarketDataModel>();
        }
        list.add(model); // Adding a new model to the list
        // Extending a copy of data preserves the current table contents, and only the added slot
        // is built from list. For example, with 2 rows the copy has length 3, and rows[2] is
        // getRowData(false)[2]: "", "", 0.0, 0.0 for the blank model.
        final Object[][] rows = Arrays.copyOf(myTableModel.data, myTableModel.data.length + 1);
        rows[rows.length - 1] = getRowData(false)[list.size() - 1];
        myTableModel.data = rows;
        myTableModel.addRow();
        } finally {
            indicateIdle();
        }
    }

    /**
     * An empty selection deletes nothing, yet the table is still reloaded from the repository.
     */
    private void delete() {
        indicateBusy();
        try {
        final int rows[] = table.getSelectedRows();
        // map sorted view rows to list indices, in ascending order
        for (int i = 0; i < rows.length; i++) {
            rows[i] = table.convertRowIndexToModel(rows[i]);
        }
        // Sorting ascending means every earlier removal has shifted the later indices down by
        // exactly one, which the counter below makes up for.
        Arrays.sort(rows);
        int deletedRows = -1;
        for (final int row : rows) {
            deletedRows++; // keeps count of number rows deleted if multiple rows are selected
            // For example, with model rows 1, 3 and 4 selected, the passes use get(1), then
            // get(2), then get(2). These pick up the models that were at 1, 3 and 4.
            final EquityVolsMarketDataModel model = list.get(row - deletedRows); // Getting the required model
            list.remove(model); // Removing the model from list
            repository.deleteEquityVolsMarketData(model); // delete the model from DB
        }
        // getRowData() replaces list from the repository, so only stored rows remain. Any blank
        // rows or edits made since the last save disappear from the table.
        myTableModel.data = getRowData();
        myTableModel.deleteRow();
        } finally {
            indicateIdle();
        }
    }

    private String[] getColumnNames() {
        return new String[] { "Rate curve", "Maturity", "Rate", "Volatility", "ID" };
    }

    private Object[][] getRowData() {
        return getRowData(true);
    }

    /**
     * true refreshes list from the repository before building; false uses list as it stands. A
     * null or empty list yields a 0x0 array. Otherwise each model becomes a five-slot row in
     * getColumnNames order.
     */
    private Object[][] getRowData(final boolean isReload) {
        if (isReload) {
            list = repository.loadEquityVolsMarketData(); // Hydrate list
        }
        if (!(list == null) && !(list.size() == 0)) {
            final Object[][] object = new Object[list.size()][5];
            for (int i = 0; i < list.size(); i++) {
                object[i][0] = list.get(i).getRateCurve();
                object[i][1] = list.get(i).getMaturity();
                object[i][2] = list.get(i).getRate();
                object[i][3] = list.get(i).getVolatility();
                object[i][4] = list.get(i).getId();
            }
            return object;
        }
        else {
            return new Object[0][0];
        }
    }
}
