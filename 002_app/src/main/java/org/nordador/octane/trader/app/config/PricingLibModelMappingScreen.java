/*
 * Builds a configuration screen that maps each trade typology to a pricing library and a pricing
 * model. The mappings appear in a sortable table whose library and model cells are edited through
 * combo boxes. The inner table model loads its rows from the repository when it is constructed,
 * falls back to one default row per typology when nothing is stored, and accepts an edit only if
 * it matches the valid library or model list. Saving commits any open cell edit, rebuilds mapping
 * objects from the model in the current view order, sends them to the repository and reloads the
 * rows. Cancel navigates home without saving.
 */
package org.nordador.octane.trader.app.config;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.BaseScreen;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.common.messages.repository.PricingLibModelMappingModel;

public class PricingLibModelMappingScreen extends BaseScreen {

    private static final Log log = LogFactory.getLog(PricingLibModelMappingScreen.class);

    private JPanel containerPanel;
    private ComboBoxTableModel myTableModel;

    private JButton btnSaveExit;
    private JButton btnCancel;

    private JTable table;

    /**
     * Last list returned by the repository in getRowData; it is overwritten on every load,
     * including the reload after a save.
     */
    private List<PricingLibModelMappingModel> mappingModels;

    /**
     * Entry point for showing the screen; any exception from activateScreen is logged here and not
     * rethrown to the caller.
     */
    public void init() {
        try {
            activateScreen();
        } catch (Exception e) {
            log.error("Error during PricingModelMappingScreen init", e);
        }
    }

    /**
     * Builds the whole component tree and lays it out in the base frame's content pane; the table
     * model is created first because the column editors and the hidden ID column depend on its
     * columns.
     */
    protected void initialize() {

        frame = getBaseFrame();

        setNavigationURL("Configurations > Pricing library-model configuration");
        frame.setTitle("Pricing library-model configuration");

        containerPanel = new JPanel();

        // main content
        JPanel contentPanel = new JPanel();
        contentPanel.setName("contentPanel");
        contentPanel.setBackground(Color.WHITE);
        contentPanel.setForeground(Color.BLACK);

        // Creating the model runs its field initializers, so the repository is queried for the
        // mappings at this point.
        myTableModel = new ComboBoxTableModel();
        table = new JTable(myTableModel);
        // With a row sorter the view row order can differ from the model order, which is why save
        // converts each view row index to a model index.
        table.setAutoCreateRowSorter(true);

        TableColumnModel columnModel = table.getColumnModel();

        // pricing library
        JComboBox comboBox = new JComboBox(getValidLibrary());
        // An editable combo also lets the user type a value, but the model's setValueAt stores it
        // only if it exactly matches an entry in the valid list.
        comboBox.setEditable(true);
        DefaultCellEditor editor = new DefaultCellEditor(comboBox);
        // Columns 1 and 2 are addressed before the ID column is removed, so view and model indices
        // are still the same here.
        columnModel.getColumn(1).setCellEditor(editor);

        // pricing model
        comboBox = new JComboBox(getValidModels());
        comboBox.setEditable(true);
        editor = new DefaultCellEditor(comboBox);
        columnModel.getColumn(2).setCellEditor(editor);

        // The preferred viewport size is taken from the table as it is now, that is, sized for the
        // rows loaded at construction.
        table.setPreferredScrollableViewportSize(table.getPreferredSize());

        // hide the ID column
        if (table.getModel().getColumnCount() > 3) {
            TableColumn column = table.getColumnModel().getColumn(3);
            // removeColumn only takes the column out of the view; the model keeps all four
            // columns, so save can still read the ID.
            table.removeColumn(column);
        }

        contentPanel.add(table);


        JScrollPane scrollPane = new JScrollPane(contentPanel);
        scrollPane.setAutoscrolls(true);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Setting the table as the viewport view moves it out of contentPanel, because a Swing
        // component has only one parent at a time.
        scrollPane.setViewportView(table);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // GroupLayout adds scrollPane to contentPanel as part of building these groups, so no
        // separate add call is needed.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE)
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(0, 0, 0))
        );

        // SAVE & Exit panel
        JPanel bottomPanel = new JPanel();
        bottomPanel.setName("BottomPanel");
        bottomPanel.setBackground(Color.WHITE);
        bottomPanel.setForeground(Color.BLACK);
        containerPanel.add(bottomPanel);

        //cancel
        btnCancel = new JButton("Cancel");
        btnCancel.setName("btnCancel");
        bottomPanel.add(btnCancel);

        //save
        btnSaveExit = new JButton("Save");
        btnSaveExit.setName("btnSaveExit");
        bottomPanel.add(btnSaveExit);


        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);

        bottomPanel.setLayout(bottomPanelLayout);

        // The fixed 500-pixel leading gap pushes the buttons to the right, with Save placed before
        // Cancel.
        bottomPanelLayout.setHorizontalGroup(
                bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(bottomPanelLayout.createSequentialGroup()
                                .addGap(500,500,Short.MAX_VALUE)
                                .addComponent(btnSaveExit, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                                .addGap(0,0,Short.MAX_VALUE)
                                .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        bottomPanelLayout.setVerticalGroup(
                bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnSaveExit, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE))
                                .addContainerGap())
        );
        bottomPanel.setLayout(bottomPanelLayout);

        //SAVE & EXIT key
        btnSaveExit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Only Enter or Space pressed while the button has focus saves.
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    save();
                }
            }
        });

        //SAVE & EXIT click
        btnSaveExit.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                save();
            }
        });


        //CANCEL
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                navigateHome();
            }
        });

        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);

        containerPanel.setLayout(containerPanelLayout);

        containerPanelLayout.setHorizontalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(containerPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(contentPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );

        containerPanelLayout.setVerticalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(containerPanelLayout.createSequentialGroup()
                                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        JScrollPane screenScrollPane = new JScrollPane();
        screenScrollPane.setAutoscrolls(true);
        screenScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        screenScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        screenScrollPane.setViewportView(containerPanel);

        // The outer scroll pane fills the frame's content pane, so the screen can scroll when the
        // frame is smaller than the panels.
        GroupLayout layout = new GroupLayout(frame.getContentPane());
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        frame.getContentPane().setLayout(layout);

    }

    /**
     * call repository to store
     */
    private synchronized void save() {
        // Committing the open edit first pushes the combo's current value through setValueAt;
        // without it, the cell being edited would be saved with its previous value.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        // The busy indicator is cleared in the finally block even if reading rows or the
        // repository call throws.
        indicateBusy();
        try {

        List<PricingLibModelMappingModel> models = new ArrayList<PricingLibModelMappingModel>();

        for (int row = 0; row < table.getRowCount(); row++) {
            // For example, after sorting by typology in descending order, view row 0 can map to
            // model row 5; reading the model at that index keeps all four values from the same
            // mapping.
            int modelRow = table.convertRowIndexToModel(row);
            PricingLibModelMappingModel dataModel = new PricingLibModelMappingModel();

            // Iterates over the model's columns, not the view's, so the hidden ID column at index
            // 3 is still visited.
            for (int column = 0; column < table.getModel().getColumnCount(); column++) {

                if (column == 0) {
                    // Every column is read from the model at the mapped row, so the order of the
                    // view columns does not matter.
                    dataModel.setTypology((table.getModel().getValueAt(modelRow, column)).toString());
                }

                if (column == 1) {
                    dataModel.setLibrary((table.getModel().getValueAt(modelRow, column)).toString());
                }

                if (column == 2) {
                    dataModel.setPricingModel((table.getModel().getValueAt(modelRow, column)).toString());
                }

                // the ID column is hidden from the view, so read it from the model row matching this view row
                if (column == 3) {
                    // The ID cell holds the loaded mapping's ID, or the Integer 0 set for default
                    // rows; either way its string form is parsed into a Long, for example "0"
                    // becomes 0L.
                    dataModel.setId(new Long((table.getModel().getValueAt(modelRow, column)).toString()));
                }
            }

            models.add(dataModel);
        }

        // invoke repository
        repository.savePricingLibModelMappings(models);

        // after save, reload data
        myTableModel.data = getRowData();
        myTableModel.fireTableDataChanged();

        } finally {
            indicateIdle();
        }
    }

    /**
     * An inner (non-static) class, so its field initializers can call the screen's
     * getValidLibrary, getValidModels and getRowData; those fields are set once, in declaration
     * order, when the model is constructed.
     */
    class ComboBoxTableModel extends AbstractTableModel {

        public int getRowCount() {
            return data.length;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public Object getValueAt(int row, int column) {
            return data[row][column];
        }

        public Class getColumnClass(int column) {
            // The class is taken from the first row's cell, for example the String class for the
            // typology column; the sorter uses it when comparing values.
            return data[0][column].getClass();
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public boolean isCellEditable(int row, int column) {
            // Only library and model are editable; typology and ID are read-only.
            return (column == 1 || column == 2) ? true : false;
        }


        /**
         * A value that fails validation is ignored without any message, and the cell keeps its old
         * value.
         */
        public void setValueAt(Object value, int row, int column) {

            // if the value entered is valid
            if (isValidValue(column, value)) {
                data[row][column] = value;
                // Notifies the table so that this one row is repainted and re-sorted if needed.
                fireTableRowsUpdated(row, row);
            }

        }


        /**
         * Returns the array held by the model, fixed when the model was built.
         */
        public String[] getValidLibraryStates() {
            return validLibrary;
        }


        public String[] getValidModelStates() {
            return validModels;
        }

        /*
        * This method is used to validate the values entered by the user
        * */
        protected boolean isValidValue(int column, Object value) {

            if (value instanceof String) {
                String sValue = (String) value;

                switch (column) {

                    case 1:

                        for (int i = 0; i < validLibrary.length; i++) {
                            if (sValue.equals(validLibrary[i])) {
                                return true;
                            }
                        }
                        break;

                    case 2:

                        for (int i = 0; i < validModels.length; i++) {
                            if (sValue.equals(validModels[i])) {
                                return true;
                            }
                        }
                        break;

                    // Columns 0 and 3 are never valid targets, which matches isCellEditable.
                    default:
                        return false;
                }
            }
            return false;
        }

        /**
         * Taken once at construction; values added to StaticDataHelper later are not accepted
         * until a new model is built.
         */
        protected String[] validLibrary = getValidLibrary();

        protected String[] validModels = getValidModels();

        /**
         * Replaced by save after each successful repository call.
         */
        protected Object[][] data = getRowData();

        /**
         * Four names set the model's column count; each row array built by getRowData is also four
         * wide, so the two must stay aligned.
         */
        protected String[] columnNames = {"Typology", "Pricing Library", "Pricing model", "Id"};

    }

    /**
     * Builds a new array the same length as StaticDataHelper.getPricingLibrary() and copies it
     * element by element.
     */
    private String[] getValidLibrary() {

        String[] libraries = new String[StaticDataHelper.getPricingLibrary().length];

        for (int i = 0; i < StaticDataHelper.getPricingLibrary().length; i++) {
            libraries[i] = StaticDataHelper.getPricingLibrary()[i];
        }
        return libraries;
    }

    /**
     * Same copy as getValidLibrary, but from StaticDataHelper.getPricingModels().
     */
    private String[] getValidModels() {

        String[] pricingModels = new String[StaticDataHelper.getPricingModels().length];

        for (int i = 0; i < StaticDataHelper.getPricingModels().length; i++) {
            pricingModels[i] = StaticDataHelper.getPricingModels()[i];
        }
        return pricingModels;
    }


    // rows
    private Object[][] getRowData() {

        mappingModels = repository.loadPricingLibModelMappings();

        if (mappingModels != null && mappingModels.size() > 0) {

            // One row per stored mapping, in the order the repository returned them.
            Object[][] rowData = new Object[mappingModels.size()][4];

            for (int i = 0; i < mappingModels.size(); i++) {

                rowData[i][0] = mappingModels.get(i).getTypology();
                rowData[i][1] = mappingModels.get(i).getLibrary();
                rowData[i][2] = mappingModels.get(i).getPricingModel();
                rowData[i][3] = mappingModels.get(i).getId();
            }
            return rowData;

        } else if (mappingModels == null || mappingModels.size() == 0) {

            // For example, with three trade typologies this builds three rows, each holding a
            // typology, the first library, the first model and the ID 0.
            Object[][] rowData = new Object[StaticDataHelper.getTradeTypologies().length][4];
            // no stored mappings: default every typology to the first library and model
            for (int i = 0; i < StaticDataHelper.getTradeTypologies().length; i++) {
                rowData[i][0] = StaticDataHelper.getTradeTypologies()[i];
                rowData[i][1] = StaticDataHelper.getPricingLibrary()[0];
                rowData[i][2] = StaticDataHelper.getPricingModels()[0];
                // The Integer 0 here is what save later parses into the Long ID 0.
                rowData[i][3] = 0;
            }
            return rowData;
        }

        return new Object[0][0];
    }

}
