/*
 * Shows a fixed-size modal dialog of labelled drop-downs and two text fields for a schedule
 * definition, all placed by absolute pixel bounds, and turns the current selections into a
 * ScheduleDefinitionModel. The constructor builds and shows the dialog. Because the dialog is
 * modal, the constructor returns only once the dialog is closed. Save copies every control into a
 * new model without closing the dialog, and Close hides and disposes it. Callers then read the
 * result through getModel, which is null unless Save was pressed or setModel supplied a value.
 */
package org.nordador.octane.trader.app;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.nordador.octane.trader.common.messages.repository.ScheduleDefinitionModel;

/**
 * Original ScheduleDefinition screen.
 */
public class ScheduleDefinitionOrigScreen extends JDialog {

  private JPanel containerPanel;
  private JPanel panelTop;
  private JPanel panelBottom;
  /**
   * These nine drop-downs are package-private, so other classes in this package can reach them
   * directly; the combos declared further down are private.
   */
  JComboBox comboBoxCalcStartSchedule;
  JComboBox comboBoxScheduleGenerator;
  JComboBox comboBoxCalcEndScheduleOption;
  JComboBox comboBoxPaymentScheduleOption;
  JComboBox comboBoxFixingScheduleOption;
  JComboBox comboBoxDeductionFormulaOption;
  JComboBox comboBoxCalcFollowsFixing;
  JComboBox comboBoxCapitalSchedules;
  JComboBox comboBoxSinglePeriod;
  private JButton btnSave, btnClose;
  private JComboBox comboBoxCalcEndSchedule;
  private JComboBox comboBoxPaymentSchedule;
  private JComboBox comboBoxFixingSchedule;
  private JComboBox comboBoxDeductionFormula;
  private JTextField textFieldDeductionFormulaDesc;
  private JTextField textFieldPaymentSchedule;
  private JComboBox comboBoxPaymentScheduleDesc;

  /**
   * Holds the result of the last Save. Each Save replaces it with a fresh object rather than
   * updating it, and its values are never read back into the controls.
   */
  private ScheduleDefinitionModel model;
  
  /**
   * Create the dialog.
   */
  
  public ScheduleDefinitionOrigScreen() {

    setTitle("Schedule Definition details");
    setBounds(0, 0, 700, 500);
    setPreferredSize(new Dimension(700, 500));

     setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
     // Making the dialog modal means the later setVisible(true) blocks the calling thread until
     // the dialog is hidden or disposed.
     setModal(true);
     setAlwaysOnTop(true);

    // With a null layout, every child is placed only by its own setBounds call, so moving a
    // control means editing its numbers. panelTop takes y 0 to 400 of this 450-pixel panel, and
    // panelBottom starts at 401.
    containerPanel = new JPanel();
    containerPanel.setBounds(0, 0, 700, 450);
    containerPanel.setPreferredSize(new Dimension(700, 450));
    containerPanel.setLayout(null);
    
    panelTop = new JPanel();
    panelTop.setBounds(5, 0, 675, 400);
    containerPanel.add(panelTop);
    panelTop.setLayout(null);
    
    // Labels sit at x=30 with rows every 40 pixels (20, 60, 100, 140). Fixing schedule then jumps
    // to 210, leaving room for the extra payment row at y=168. The rows continue at 250, 290, 330
    // and 370.
    JLabel lblCalcStartSchedule = new JLabel("Calculation start schedule");
    lblCalcStartSchedule.setBounds(30, 20, 150, 14);
    panelTop.add(lblCalcStartSchedule);
    
    JLabel lblScheduleGenerator = new JLabel("Schedule generator");
    lblScheduleGenerator.setBounds(30, 60, 150, 14);
    panelTop.add(lblScheduleGenerator);
    
    JLabel lblCalcEndSchedule = new JLabel("Calculation end schedule");
    lblCalcEndSchedule.setBounds(30, 100, 150, 14);
    panelTop.add(lblCalcEndSchedule);
    
    JLabel lblPaymentSchedule = new JLabel("Payment schedule");
    lblPaymentSchedule.setBounds(30, 140, 150, 14);
    panelTop.add(lblPaymentSchedule);
    
    JLabel lblFixingSchedule = new JLabel("Fixing schedule");
    lblFixingSchedule.setBounds(30, 210, 150, 14);
    panelTop.add(lblFixingSchedule);
    
    JLabel lblDeductionFormula = new JLabel("Deduction formula");
    lblDeductionFormula.setBounds(30, 250, 150, 14);
    panelTop.add(lblDeductionFormula);
    
    JLabel lblCalcFollowsFixing = new JLabel("Calculaion follows fixing");
    lblCalcFollowsFixing.setBounds(30, 290, 150, 14);
    panelTop.add(lblCalcFollowsFixing);
    
    JLabel lblCapitalSchedules = new JLabel("Capital schedules");
    lblCapitalSchedules.setBounds(30, 330, 150, 14);
    panelTop.add(lblCapitalSchedules);
    
    JLabel lblSinglePeriod = new JLabel("Single period");
    lblSinglePeriod.setBounds(30, 370, 150, 14);
    panelTop.add(lblSinglePeriod);
    
    // Each combo's choices are hard-coded here. A DefaultComboBoxModel built from a non-empty
    // array starts with its first entry selected, so save can call getSelectedItem().toString()
    // without meeting a null selection.
    comboBoxCalcStartSchedule = new JComboBox(new DefaultComboBoxModel(new String[] {"Driving schedule"}));
    comboBoxCalcStartSchedule.setBounds(200, 20, 200, 20);
    panelTop.add(comboBoxCalcStartSchedule);
    
    comboBoxScheduleGenerator = new JComboBox(new DefaultComboBoxModel(new String[] {"EUR EURIBOR 3M", "EUR EURIBOR 6M"}));
    comboBoxScheduleGenerator.setBounds(200, 57, 200, 20);
    panelTop.add(comboBoxScheduleGenerator);
    
    comboBoxCalcEndScheduleOption = new JComboBox(new DefaultComboBoxModel(new String[] {"Equal to"}));
    comboBoxCalcEndScheduleOption.setBounds(200, 100, 200, 20);
    panelTop.add(comboBoxCalcEndScheduleOption);
    
    comboBoxPaymentScheduleOption = new JComboBox(new DefaultComboBoxModel(new String[] {"Equal to"}));
    comboBoxPaymentScheduleOption.setBounds(200, 137, 200, 20);
    panelTop.add(comboBoxPaymentScheduleOption);
    
    comboBoxFixingScheduleOption = new JComboBox(new DefaultComboBoxModel(new String[] {"Deduced from"}));
    comboBoxFixingScheduleOption.setBounds(200, 210, 200, 20);
    panelTop.add(comboBoxFixingScheduleOption);
    
    comboBoxDeductionFormulaOption = new JComboBox(new DefaultComboBoxModel(new String[] {"-1 OPEN DAYS", "-2 OPEN DAYS", "-3 OPEN DAYS", "-4 OPEN DAYS", "-5 OPEN DAYS"}));
    comboBoxDeductionFormulaOption.setBounds(200, 250, 200, 20);
    panelTop.add(comboBoxDeductionFormulaOption);
    
    comboBoxCalcFollowsFixing = new JComboBox(new DefaultComboBoxModel(new String[] {"No (time series)", "Yes"}));
    comboBoxCalcFollowsFixing.setBounds(200, 290, 200, 20);
    panelTop.add(comboBoxCalcFollowsFixing);
    
    comboBoxCapitalSchedules = new JComboBox(new DefaultComboBoxModel(new String[] {"No", "Yes"}));
    comboBoxCapitalSchedules.setBounds(200, 330, 200, 20);
    panelTop.add(comboBoxCapitalSchedules);
    
    comboBoxSinglePeriod = new JComboBox(new DefaultComboBoxModel(new String[] {"No", "Yes"}));
    comboBoxSinglePeriod.setBounds(200, 370, 200, 20);
    panelTop.add(comboBoxSinglePeriod);
    
    // The second column at x=440 holds the schedule that each option refers to, on the same row as
    // its option combo (y of 100, 137, 207 and 247).
    comboBoxCalcEndSchedule = new JComboBox(new DefaultComboBoxModel(new String[] {"Calculation start schedule"}));
    comboBoxCalcEndSchedule.setBounds(440, 100, 187, 20);
    panelTop.add(comboBoxCalcEndSchedule);
    
    comboBoxPaymentSchedule = new JComboBox(new DefaultComboBoxModel(new String[] {"Calculation start schedule"}));
    comboBoxPaymentSchedule.setBounds(440, 137, 187, 20);
    panelTop.add(comboBoxPaymentSchedule);
    
    comboBoxPaymentScheduleDesc = new JComboBox(new DefaultComboBoxModel(new String[] {"Frequency ratio"}));
    comboBoxPaymentScheduleDesc.setBounds(440, 168, 187, 20);
    panelTop.add(comboBoxPaymentScheduleDesc);
    
    // This narrow 30-pixel field at x=637 sits beside the payment schedule combo. save stores its
    // text as the payment schedule description.
    textFieldPaymentSchedule = new JTextField();
    textFieldPaymentSchedule.setBounds(637, 137, 30, 20);
    panelTop.add(textFieldPaymentSchedule);
    textFieldPaymentSchedule.setColumns(10);
    
    comboBoxFixingSchedule = new JComboBox(new DefaultComboBoxModel(new String[] {"Payment schedule"}));
    comboBoxFixingSchedule.setBounds(440, 207, 187, 20);
    panelTop.add(comboBoxFixingSchedule);
    
    comboBoxDeductionFormula = new JComboBox(new DefaultComboBoxModel(new String[] {"Frequency ratio"}));
    comboBoxDeductionFormula.setBounds(440, 247, 187, 20);
    panelTop.add(comboBoxDeductionFormula);
    
    // save stores this free-text field's value unchecked, and getText returns an empty string, not
    // null, when the field is untouched.
    textFieldDeductionFormulaDesc = new JTextField();
    textFieldDeductionFormulaDesc.setBounds(637, 247, 29, 20);
    panelTop.add(textFieldDeductionFormulaDesc);
    textFieldDeductionFormulaDesc.setColumns(10);
    
    panelBottom = new JPanel();
    panelBottom.setBounds(5, 401, 675, 49);
    containerPanel.add(panelBottom);
    panelBottom.setLayout(null);

    btnSave = new JButton("Save");
    btnSave.setName("btnSaveExit");
    btnSave.setBounds(215, 5, 120, 29);
    // Save runs only from these two listeners, not from an ActionListener. It fires on Enter or
    // Space while the button has focus, or on a mouse click (a press and release at the same
    // spot).
    btnSave.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
          save();
        }
      }
    });
    btnSave.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        save();
      }
    });
    panelBottom.add(btnSave);

    btnClose = new JButton("Close");
    btnClose.setName("btnClose");
    btnClose.setBounds(355, 5, 120, 29);
    panelBottom.add(btnClose);
    // Close uses the same triggers as Save and changes nothing, so the model keeps whatever the
    // last Save stored.
    btnClose.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
          cancel();
        }
      }
    });
    btnClose.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        cancel();
      }
    });
    
    getContentPane().add(containerPanel);
    getContentPane().setEnabled(true);
    getContentPane().setVisible(true);
    // Execution blocks here while the modal dialog is open. The lines after this call run only
    // once Close or the window's close control has disposed the dialog.
    setVisible(true);
    setFocusable(true);
    setModal(true);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  }
  
  /**
   * Builds a brand-new model from every control's current value, so no field from an earlier save
   * survives. The payment text field feeds setPaymentScheduleDesc, and the Frequency ratio combo
   * feeds setPaymentScheduleFrequency.
   */
  private void save(){
    model=new ScheduleDefinitionModel();
    model.setCalcStartSchedule(comboBoxCalcStartSchedule.getSelectedItem().toString());
    model.setScheduleGenerator(comboBoxScheduleGenerator.getSelectedItem().toString());
    model.setCalcEndSchedule(comboBoxCalcEndSchedule.getSelectedItem().toString());
    model.setCalcEndScheduleOption(comboBoxCalcEndScheduleOption.getSelectedItem().toString());
    model.setPaymentSchedule(comboBoxPaymentSchedule.getSelectedItem().toString());
    model.setPaymentScheduleOption(comboBoxPaymentScheduleOption.getSelectedItem().toString());
    model.setPaymentScheduleDesc(textFieldPaymentSchedule.getText().toString());
    model.setPaymentScheduleFrequency(comboBoxPaymentScheduleDesc.getSelectedItem().toString());
    model.setFixingSchedule(comboBoxFixingSchedule.getSelectedItem().toString());
    model.setFixingScheduleOption(comboBoxFixingScheduleOption.getSelectedItem().toString());
    model.setDeductionFormula(comboBoxDeductionFormula.getSelectedItem().toString());
    model.setDeductionFormulaOption(comboBoxDeductionFormulaOption.getSelectedItem().toString());
    model.setDeductionFormulaDesc(textFieldDeductionFormulaDesc.getText().toString());
    model.setCapitalSchedules(comboBoxCapitalSchedules.getSelectedItem().toString());
    model.setCalcFollowsFixing(comboBoxCalcFollowsFixing.getSelectedItem().toString());
    model.setSinglePeriod(comboBoxSinglePeriod.getSelectedItem().toString());
  }
  
  /**
   * Hiding and then disposing releases the dialog, which also lets the blocked setVisible(true)
   * call in the constructor return.
   */
  private void cancel() {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Returns null until save has run, unless setModel supplied a value. The caller reads it after
   * the constructor returns.
   */
  public ScheduleDefinitionModel getModel() {
    return model;
  }

  /**
   * Only stores the reference. The controls are not updated from it, and the next save replaces
   * it.
   */
  public void setModel(ScheduleDefinitionModel model) {
    this.model = model;
  }
}
