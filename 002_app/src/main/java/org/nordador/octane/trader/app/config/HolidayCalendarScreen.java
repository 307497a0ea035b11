/*
 * Lets the user edit a holiday calendar of zone and date entries in a sortable table, and add,
 * delete and save them through the inherited repository. The holidaysList field caches the
 * entries: getRowData loads it on first use and turns each entry into a three-value row (zone,
 * date, ID). Add, delete and save each change or replace that list and then rebuild the model's
 * data from it. Add, Delete and Save respond to both Enter/Space key presses and mouse clicks,
 * while Cancel uses an action listener and navigates home. Each action shows a wait cursor that a
 * finally block resets.
 */
package org.nordador.octane.trader.app.config;

import java.awt.Color;
import java.awt.Cursor;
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
import org.nordador.octane.trader.app.components.DateCellEditor;
import org.nordador.octane.trader.app.components.OctaneTableModel;
import org.nordador.octane.trader.common.messages.repository.HolidayCalendarModel;
import org.joda.time.LocalDate;

public class HolidayCalendarScreen extends BaseScreen {
  private static final Log log = LogFactory.getLog(HolidayCalendarScreen.class);
  private JPanel containerPanel;
  private JButton btnAdd;
  private JButton btnDelete;

  private JButton btnSaveExit;
  private JButton btnCancel;
  private JTable table;
  /**
   * Its override locks model column 0 (Country/Zone) and leaves the other columns editable.
   */
  private OctaneTableModel myTableModel;
  /**
   * Index i of this list backs model row i; delete relies on that match when it maps selected rows
   * to entries.
   */
  private List<HolidayCalendarModel> holidaysList;

  public void init() {
    try {
      // Failures from activateScreen are logged and not rethrown.
      activateScreen();
    } catch (Exception e) {
      log.error("Error during HolidayCalendarScreen init", e);
    }
  }

  protected void initialize() {
    frame = getBaseFrame();
    indicateBusy();
    containerPanel = new JPanel();
    setNavigationURL("Configurations > FlexCalendar");
    frame.setTitle("FlexCalendar");
    JPanel contentPanel = new JPanel();
    contentPanel.setName("contentPanel");
    contentPanel.setBackground(Color.WHITE);
    contentPanel.setForeground(Color.BLACK);
    containerPanel.add(contentPanel);

    this.myTableModel = new OctaneTableModel() {
      public boolean isCellEditable(int row, int col) {
        if (col < 1) {
          return false;
        } else {
          return true;
        }
      }
    };
    this.myTableModel.columnNames = getColumnNames();
    this.myTableModel.data = getRowData();

    this.table = new JTable(this.myTableModel);
    this.table.setAutoCreateRowSorter(true);
    // hide the ID column from the view
    if (table.getModel().getColumnCount() > 2) {
      // Only the view loses the ID column; the model keeps it at index 2, which save reads back.
      TableColumn tcol = table.getColumnModel().getColumn(2);
      table.removeColumn(tcol);
    }

    // The bound is the model's column count minus one, which equals the view's count once ID is
    // hidden, so i covers view columns 0 and 1. With the headers Country/Zone and Date, only
    // column 1 gets a DateCellEditor.
    for (int i = 0; i < table.getModel().getColumnCount() - 1; i++) {
      if ((table.getColumnModel().getColumn(i).getHeaderValue() != null) && (table.getColumnModel().getColumn(i).getHeaderValue().toString().contains("Date"))) {
        TableColumn dateColumn = table.getColumnModel().getColumn(i);
        dateColumn.setCellEditor(new DateCellEditor());
      }
    }


    contentPanel.add(table);

    JScrollPane scrollPane = new JScrollPane(contentPanel);
    scrollPane.setAutoscrolls(true);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // The table moves out of contentPanel into the scroll pane's viewport, since a component can
    // have only one parent.
    scrollPane.setViewportView(table);
    GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
    contentPanel.setLayout(contentPanelLayout);
    // Here -2 (PREFERRED_SIZE) as the minimum keeps the scroll pane from shrinking below its
    // preferred width, while 32767 lets it grow.
    contentPanelLayout.setHorizontalGroup((GroupLayout.Group)
                                                  contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addContainerGap().addComponent(scrollPane, -2, 0, 32767).addContainerGap()));


    contentPanelLayout.setVerticalGroup((GroupLayout.Group)
                                                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addContainerGap().addComponent(scrollPane, -1, -1, 32767).addGap(0, 0, 0)));


    JPanel bottomPanel = new JPanel();
    bottomPanel.setName("BottomPanel");
    bottomPanel.setBackground(Color.WHITE);
    bottomPanel.setForeground(Color.BLACK);

    containerPanel.add(bottomPanel);


    this.btnAdd = new JButton("Add");
    this.btnAdd.setName("btnAdd");
    bottomPanel.add(this.btnAdd);
    this.btnDelete = new JButton("Delete");
    this.btnDelete.setName("btnDelete");
    bottomPanel.add(this.btnDelete);
    this.btnCancel = new JButton("Cancel");
    this.btnCancel.setName("btnCancel");
    bottomPanel.add(this.btnCancel);

    this.btnSaveExit = new JButton("Save");
    this.btnSaveExit.setName("btnSaveExit");
    bottomPanel.add(this.btnSaveExit);

    GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
    bottomPanel.setLayout(bottomPanelLayout);
    // The 500-pixel leading gap pushes the buttons right, and the zero-minimum gaps between them
    // may stretch to spread the buttons out. Save is laid out before Cancel even though Cancel was
    // added to the panel first.
    bottomPanelLayout.setHorizontalGroup((GroupLayout.Group)
                                                 bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(bottomPanelLayout.createSequentialGroup().addGap(500, 500, 32767).addComponent(this.btnAdd, -1, 20, 32767).addGap(0, 0, 32767).addComponent(this.btnDelete, -1, 20, 32767).addGap(0, 0, 32767).addComponent(this.btnSaveExit, -1, 20, 32767).addGap(0, 0, 32767).addComponent(this.btnCancel, -1, 20, 32767).addContainerGap(-1, 32767)));


    bottomPanelLayout.setVerticalGroup((GroupLayout.Group)
                                               bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup().addContainerGap(-1, 32767).addGroup((GroupLayout.Group)
                                                                                                                                                                                                                                                                    bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.btnAdd, -1, 20, 32767).addComponent(this.btnDelete, -1, 20, 32767).addComponent(this.btnSaveExit, -1, 20, 32767).addComponent(this.btnCancel, -1, 20, 32767)).addContainerGap()));


    bottomPanel.setLayout(bottomPanelLayout);

    // Enter and Space both call add here, and mouse clicks call it below; Delete and Save get the
    // same pair of listeners.
    this.btnAdd.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
          HolidayCalendarScreen.this.add();
        }
      }
    });
    this.btnAdd.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        HolidayCalendarScreen.this.add();
      }
    });
    this.btnDelete.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
          HolidayCalendarScreen.this.delete();
        }
      }
    });
    this.btnDelete.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        HolidayCalendarScreen.this.delete();
      }
    });
    this.btnSaveExit.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
          HolidayCalendarScreen.this.save();
        }
      }
    });
    this.btnSaveExit.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        HolidayCalendarScreen.this.save();
      }
    });
    // Only Cancel goes through an action listener, which fires on any activation of the button.
    this.btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        HolidayCalendarScreen.this.navigateHome();
      }
    });


    GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
    containerPanel.setLayout(containerPanelLayout);
    containerPanelLayout.setHorizontalGroup((GroupLayout.Group)
                                                    containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(containerPanelLayout.createSequentialGroup().addContainerGap().addGroup((GroupLayout.Group)
                                                                                                                                                                                                                               containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(contentPanel, GroupLayout.Alignment.TRAILING, -1, -1, 32767).addComponent(bottomPanel, -1, -1, 32767)).addContainerGap()));


    containerPanelLayout.setVerticalGroup((GroupLayout.Group)
                                                  containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(containerPanelLayout.createSequentialGroup().addContainerGap().addComponent(contentPanel, -2, -1, -2).addComponent(bottomPanel, -2, -1, -2)));


    JScrollPane screenScrollPane = new JScrollPane();
    screenScrollPane.setAutoscrolls(true);
    screenScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    screenScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    screenScrollPane.setViewportView(containerPanel);
    GroupLayout layout = new GroupLayout(frame.getContentPane());
    layout.setHorizontalGroup((GroupLayout.Group)
                                      layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(screenScrollPane, -1, -1, 32767).addContainerGap()));


    layout.setVerticalGroup((GroupLayout.Group)
                                    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(screenScrollPane, -1, -1, 32767).addContainerGap()));

    frame.getContentPane().setLayout(layout);
  }

  /**
   * Builds a fresh HolidayCalendarModel from every row, saves the whole list, then reloads it so
   * the table reflects what the repository holds. The cursor is reset in finally even if the
   * repository throws. Being synchronized on the screen, it can't interleave with add or delete.
   */
  public synchronized void save() {
    // Stopping the active editor writes the value being typed into the model; without it the last
    // edit would be missing from the save.
    if (this.table.isEditing()) {
      this.table.getCellEditor().stopCellEditing();
    }
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
    List<HolidayCalendarModel> models = new ArrayList<HolidayCalendarModel>();
    for (int row = 0; row < this.table.getRowCount(); row++) {
      // Rows are walked in view order, so the models list follows the current sort, but each value
      // comes from the model row.
      int modelRow = this.table.convertRowIndexToModel(row);
      HolidayCalendarModel dateModel = new HolidayCalendarModel();
      // The loop runs over the model's three columns, all read from the model row this view row
      // shows, so neither sorting nor the order of the view columns matters.
      for (int column = 0; column < this.table.getModel().getColumnCount(); column++) {
        if (column == 0) {
          dateModel.setZoneName(this.table.getModel().getValueAt(modelRow, column).toString());
        }
        if (column == 1) {
          // Joda's LocalDate(Object) constructor converts the cell's object into a date-only
          // value.
          dateModel.setDate(new LocalDate(this.table.getModel().getValueAt(modelRow, column)));
        }

        if (column == 2) {
          // The ID is read back as text and parsed into a Long.
          dateModel.setId(new Long(this.table.getModel().getValueAt(modelRow, column).toString()));
        }
      }
      models.add(dateModel);
    }
    repository.saveHolidayCalendar(models);
    // This replaces the cached list, and the table is rebuilt from it so saved rows carry their
    // stored IDs.
    holidaysList = repository.loadHolidayCalendar();
    this.myTableModel.data = getRowData();
    // fireTableDataChanged tells the JTable that every row may have changed, so it redraws and the
    // sorter re-sorts from the new data.
    this.myTableModel.fireTableDataChanged();
    } finally {
      frame.setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Appends a new entry for zone USACAL dated today to holidaysList; it reaches the repository
   * only when Save is pressed.
   */
  private synchronized void add() {
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
    HolidayCalendarModel calendarModel = new HolidayCalendarModel();
    calendarModel.setZoneName("USACAL");
    calendarModel.setDate(new LocalDate());
    // If the list is still null, it is replaced with an empty one so the new entry has somewhere
    // to go.
    if (this.holidaysList == null) {
      this.holidaysList = new ArrayList<HolidayCalendarModel>();
    }
    this.holidaysList.add(calendarModel);
    // The rows shown keep their unsaved edits, and the new entry appears as the last row.
    Object[][] rows = Arrays.copyOf(this.myTableModel.data, this.myTableModel.data.length + 1);
    // getRowData builds rows for the whole list just to take the last one, the new entry. For
    // example, with two stored entries and one added, index 2 is copied into the third slot that
    // Arrays.copyOf left null.
    rows[rows.length - 1] = getRowData()[this.holidaysList.size() - 1];
    this.myTableModel.data = rows;
    this.myTableModel.addRow();
    } finally {
      frame.setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Removes the selected entries from holidaysList and from the repository at once, without
   * waiting for Save, then rebuilds the rows from the list.
   */
  private synchronized void delete() {
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
    int[] rows = this.table.getSelectedRows();
    // selection is in view order; map to list order, ascending for the offset below
    for (int i = 0; i < rows.length; i++) {
      rows[i] = this.table.convertRowIndexToModel(rows[i]);
    }
    Arrays.sort(rows);

    // each removal shifts the following selected rows up by one
    int deletedRows = -1;

    // Example: selected model rows 1 and 3. On the first pass deletedRows becomes 0 and list index
    // 1 is removed; on the second it becomes 1 and index 3-1=2 is taken, which is where the
    // original row 3 now sits.
    for (int row : rows) {
      deletedRows++;
      HolidayCalendarModel calendar = this.holidaysList.get(row - deletedRows);
      this.holidaysList.remove(calendar);
      repository.deleteHolidayCalendar(calendar);
    }

    // With an empty selection the loop does nothing, and only this rebuild from holidaysList runs.
    this.myTableModel.data = getRowData();
    this.myTableModel.deleteRow();
    } finally {
      frame.setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * This order must match the indices getRowData writes and save reads: 0 zone, 1 date, 2 ID.
   */
  private String[] getColumnNames() {
    return new String[]{"Country/Zone", "Date", "ID"};
  }

  /**
   * Loads from the repository only while holidaysList is null. After that it converts the cached
   * list, so changes made to the list by add and delete show without a reload.
   */
  private Object[][] getRowData() {
    if (this.holidaysList == null) {
      this.holidaysList = repository.loadHolidayCalendar();
    }
    // A null repository result gives an empty table instead of an exception.
    if (this.holidaysList == null) {
      return new Object[0][0];
    }
    Object[][] object = new Object[this.holidaysList.size()][3];
    for (int i = 0; i < this.holidaysList.size(); i++) {
      object[i][0] = this.holidaysList.get(i).getZoneName();
      object[i][1] = this.holidaysList.get(i).getUtilDate();
      object[i][2] = this.holidaysList.get(i).getId();
    }
    return object;
  }
}
