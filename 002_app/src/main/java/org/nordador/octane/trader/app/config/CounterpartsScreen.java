/*
 * Loads counterparts from the inherited repository and shows them in a sortable table, with a
 * Cancel button that navigates home. init hands off to activateScreen from BaseScreen and only
 * logs a failure. initialize builds the frame's contents and calls getRowData, which fills the
 * counterparts field and turns each entry into a ten-value row in the order getColumnNames lists.
 * The table sits in a scroll pane inside contentPanel, which is stacked above the button panel in
 * containerPanel; containerPanel is itself scrolled and placed in the frame's content pane with
 * GroupLayout.
 */
package org.nordador.octane.trader.app.config;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import org.nordador.octane.trader.app.components.OctaneTableModel;
import org.nordador.octane.trader.common.messages.repository.Counterpart;

public class CounterpartsScreen extends BaseScreen {
  private static final Log log = LogFactory.getLog(CounterpartsScreen.class);
  private JPanel containerPanel;
  /**
   * Holds the column names and row arrays set in initialize; its override makes every column
   * editable except model column 0 (Name).
   */
  private OctaneTableModel myTableModel;

  private JButton btnCancel;
  private JTable table;

  /**
   * Refilled by getRowData on each call, and left null or empty when the repository returns
   * nothing.
   */
  private List<Counterpart> counterparts;

  /**
   * Any exception from activateScreen is logged here and not rethrown, so the caller keeps running
   * after a failed screen setup.
   */
  public void init() {
    try {
      activateScreen();
    } catch (Exception e) {
      log.error("Error during CounterpartsScreen init", e);
    }
  }

  protected void initialize() {
    frame = getBaseFrame();
    setNavigationURL("Configurations > Organization > Counterparts");
    frame.setTitle("Counterparts");
    containerPanel = new JPanel();
    JPanel contentPanel = new JPanel();
    contentPanel.setName("contentPanel");
    contentPanel.setBackground(Color.WHITE);
    contentPanel.setForeground(Color.BLACK);


    this.myTableModel = new OctaneTableModel() {
      public boolean isCellEditable(int row, int col) {
        // JTable passes a model index here, so sorting or hidden view columns don't change which
        // column is locked: only Name (0).
        if (col < 1) {
          return false;
        } else {
          return true;
        }
      }
    };
    this.myTableModel.columnNames = getColumnNames();
    // Both arrays must agree on width: getRowData writes indices 0 to 9, one for each entry in
    // getColumnNames.
    this.myTableModel.data = getRowData();

    this.table = new JTable(this.myTableModel);
    // With a sorter installed, view row numbers can differ from model row numbers once the user
    // sorts.
    this.table.setAutoCreateRowSorter(true);
    // hide the InternalIdentifier and ID columns from the view
    if (table.getModel().getColumnCount() > 8) {
      // removeColumn only drops the column from the view's column model, so the model still holds
      // all ten values. Once view column 8 (InternalIdentifier) is gone, ID slides from 9 to 8,
      // which is why index 8 is taken twice: view columns 0-9 become 0-8, then 0-7.
      TableColumn tcol = table.getColumnModel().getColumn(8);
      table.removeColumn(tcol);
      tcol = table.getColumnModel().getColumn(8);
      table.removeColumn(tcol);
    }
    contentPanel.add(table);


    JScrollPane scrollPane = new JScrollPane(contentPanel);
    scrollPane.setAutoscrolls(true);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // This replaces contentPanel as the scroll pane's view. A Swing component has only one parent,
    // so the table leaves contentPanel and is shown through the scroll pane instead.
    scrollPane.setViewportView(table);
    GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
    contentPanel.setLayout(contentPanelLayout);
    // In these GroupLayout calls -1 is DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 is
    // Short.MAX_VALUE, so the scroll pane may grow without bound to fill the panel's width.
    contentPanelLayout.setHorizontalGroup((GroupLayout.Group)
                                                  contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addContainerGap().addComponent(scrollPane, -1, 0, 32767).addContainerGap()));


    contentPanelLayout.setVerticalGroup((GroupLayout.Group)
                                                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addContainerGap().addComponent(scrollPane, -1, -1, 32767).addGap(0, 0, 0)));


    JPanel bottomPanel = new JPanel();
    bottomPanel.setName("BottomPanel");
    bottomPanel.setBackground(Color.WHITE);
    bottomPanel.setForeground(Color.BLACK);

    containerPanel.add(bottomPanel);


    btnCancel = new JButton("Cancel");
    btnCancel.setName("btnCancel");
    bottomPanel.add(btnCancel);

    GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
    bottomPanel.setLayout(bottomPanelLayout);
    // The leading gap has a minimum and preferred size of 500 and no real maximum, so at least 500
    // pixels of space push the Cancel button to the right.
    bottomPanelLayout.setHorizontalGroup((GroupLayout.Group)
                                                 bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(bottomPanelLayout.createSequentialGroup().addGap(500, 500, 32767).addComponent(this.btnCancel, -1, 20, 32767).addContainerGap(-1, 32767)));


    bottomPanelLayout.setVerticalGroup((GroupLayout.Group)
                                               bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup().addContainerGap(-1, 32767).addGroup((GroupLayout.Group)
                                                                                                                                                                                                                                                                    bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.btnCancel, -1, 20, 32767)).addContainerGap()));


    bottomPanel.setLayout(bottomPanelLayout);


    // Navigation is bound to the button's action, so mouse clicks and keyboard activation both
    // lead home.
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        navigateHome();
      }
    });


    GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
    containerPanel.setLayout(containerPanelLayout);
    containerPanelLayout.setHorizontalGroup((GroupLayout.Group)
                                                    containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(containerPanelLayout.createSequentialGroup().addContainerGap().addGroup((GroupLayout.Group)
                                                                                                                                                                                                                               containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(contentPanel, GroupLayout.Alignment.TRAILING, -1, -1, 32767).addComponent(bottomPanel, -1, -1, 32767)).addContainerGap()));


    // PREFERRED_SIZE (-2) as both minimum and maximum fixes each panel at its preferred height, so
    // the container does not stretch them vertically.
    containerPanelLayout.setVerticalGroup((GroupLayout.Group)
                                                  containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(containerPanelLayout.createSequentialGroup().addComponent(contentPanel, -2, -1, -2).addComponent(bottomPanel, -2, -1, -2)));

    JScrollPane screenScrollPane = new JScrollPane();
    screenScrollPane.setAutoscrolls(true);
    screenScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    screenScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);


    screenScrollPane.setViewportView(containerPanel);

    // The outer scroll pane fills the frame's content pane, so a frame smaller than containerPanel
    // shows scroll bars as needed.
    GroupLayout layout = new GroupLayout(frame.getContentPane());
    layout.setHorizontalGroup((GroupLayout.Group)
                                      layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(screenScrollPane, -1, -1, 32767).addContainerGap()));


    layout.setVerticalGroup((GroupLayout.Group)
                                    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(screenScrollPane, -1, -1, 32767).addContainerGap()));

    frame.getContentPane().setLayout(layout);
  }


  private String[] getColumnNames() {
    return new String[]{"Name", "Label", "Client", "Bank", "Address", "Phone", "Country", "COKIS ID", "InternalIdentifier", "ID"};
  }

  /**
   * Reloads from the repository on every call and copies one row per counterpart; each getter's
   * array index matches the column name at the same position.
   */
  private Object[][] getRowData() {
    counterparts = repository.loadCounterparts();
    if ((counterparts != null) && (counterparts.size() > 0)) {
      Object[][] object = new Object[this.counterparts.size()][10];
      for (int i = 0; i < this.counterparts.size(); i++) {
        object[i][0] = this.counterparts.get(i).getName();
        object[i][1] = this.counterparts.get(i).getLabel();
        object[i][2] = this.counterparts.get(i).getClient();
        object[i][3] = this.counterparts.get(i).getBank();
        object[i][4] = this.counterparts.get(i).getAddress();
        object[i][5] = this.counterparts.get(i).getPhone();
        object[i][6] = this.counterparts.get(i).getCountry();
        object[i][7] = this.counterparts.get(i).getCOKISID();
        object[i][8] = this.counterparts.get(i).getInternalIdentifier();
        object[i][9] = this.counterparts.get(i).getId();
      }
      return object;
    }
    // A null or empty result gives a table with no rows rather than an exception.
    return new Object[0][0];
  }
}
