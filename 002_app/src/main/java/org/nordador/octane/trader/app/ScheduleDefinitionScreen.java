/*
 * Shows a modal dialog for four schedule definition choices, filling each drop-down from
 * StaticDataHelper lists and laying the controls out with nested GroupLayouts. The model passed in
 * is stored first, then pushed into the drop-downs by setModelValue before the dialog is shown.
 * Because the dialog is modal, the constructor returns only after the dialog is closed. Save
 * replaces the model with a new one holding just the four current selections, without closing;
 * Close hides and disposes the dialog. getModel then yields the original model if Save was never
 * pressed, otherwise the new one.
 */
package org.nordador.octane.trader.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.nordador.octane.trader.app.components.IconProvider;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.common.messages.repository.ScheduleDefinitionModel;

public class ScheduleDefinitionScreen extends JDialog {

  private JPanel containerPanel;
  private JPanel panelTop;
  private JPanel panelBottom;
  JComboBox comboBoxCalcStartSchedule;
  JComboBox comboBoxScheduleGenerator;
  JComboBox comboBoxPaymentScheduleOption;
  JComboBox comboBoxFixingScheduleOption;
  private JButton btnSave, btnClose;

  /**
   * Starts as the constructor argument and is replaced, not modified, by save. Fields of the
   * passed model other than the four shown here are not copied into the replacement.
   */
  private ScheduleDefinitionModel model;
  
  /**
   * Create the dialog.
   */
  
  public ScheduleDefinitionScreen(ScheduleDefinitionModel model) {
    
    // The model is stored before the controls exist, so setModelValue can apply it once the combos
    // are built.
    setModel(model);
    
    setTitle("Schedule Definition details");
    setBounds(25,50, 500, 200);
    
     setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
     setModal(true);
     setAlwaysOnTop(true);
     setIconImage(IconProvider.getIcon());

    
    containerPanel = new JPanel();
    
    panelTop = new JPanel();
    
    JLabel lblCalcStartSchedule = new JLabel("Calculation start schedule");
    JLabel lblScheduleGenerator = new JLabel("Schedule generator");
    JLabel lblPaymentSchedule = new JLabel("Payment schedule");
    JLabel lblFixingSchedule = new JLabel("Fixing schedule");

    
    // The choice lists come from StaticDataHelper. If an array is empty, nothing is selected, and
    // save's getSelectedItem().toString() would then throw a NullPointerException.
    comboBoxCalcStartSchedule = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCalcSchedule()));
    comboBoxScheduleGenerator = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getGenerator()));
    comboBoxPaymentScheduleOption = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getSchedulePaymentDays()));
    comboBoxFixingScheduleOption = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getScheduleFixingDays()));
    
    // Labels and combos are never added to panelTop directly; GroupLayout adds each component
    // named in a group to its host panel. Each row is a 30-pixel gap, a 150-pixel label, a
    // 20-pixel gap and a 200-pixel combo, so the rows span 400 pixels.
    GroupLayout gl_panelTop = new GroupLayout(panelTop);
    gl_panelTop.setHorizontalGroup(
      gl_panelTop.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(gl_panelTop.createSequentialGroup()
        .addGap(30)
        .addGroup(gl_panelTop.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(gl_panelTop.createSequentialGroup()
          .addComponent(lblCalcStartSchedule, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
          .addGap(20)
          .addComponent(comboBoxCalcStartSchedule, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
        .addGroup(gl_panelTop.createSequentialGroup()
          .addComponent(lblScheduleGenerator, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
          .addGap(20)
          .addComponent(comboBoxScheduleGenerator, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
        .addGroup(gl_panelTop.createSequentialGroup()
          .addComponent(lblPaymentSchedule, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
          .addGap(20)
          .addComponent(comboBoxPaymentScheduleOption, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
        .addGroup(gl_panelTop.createSequentialGroup()
          .addComponent(lblFixingSchedule, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
          .addGap(20)
          .addComponent(comboBoxFixingScheduleOption, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))))
    );
    // Each row is preceded by a 7-pixel gap, with combos fixed at 20 pixels high. A row's label
    // and combo share a leading-aligned parallel group, so their tops line up.
    gl_panelTop.setVerticalGroup(
      gl_panelTop.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(gl_panelTop.createSequentialGroup()
        .addGap(7)
        .addGroup(gl_panelTop.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(lblCalcStartSchedule)
        .addComponent(comboBoxCalcStartSchedule, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
        .addGap(7)
        .addGroup(gl_panelTop.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(gl_panelTop.createSequentialGroup()
          .addComponent(lblScheduleGenerator)
        )
        .addComponent(comboBoxScheduleGenerator, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))  
        .addGap(7)
        .addGroup(gl_panelTop.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(gl_panelTop.createSequentialGroup()
          .addComponent(lblPaymentSchedule)
        )
        .addComponent(comboBoxPaymentScheduleOption, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))  
        .addGap(7)
        .addGroup(gl_panelTop.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(gl_panelTop.createSequentialGroup()
          .addComponent(lblFixingSchedule)
        )
        .addComponent(comboBoxFixingScheduleOption, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))        
    );
    panelTop.setLayout(gl_panelTop);
    
    panelBottom = new JPanel();

    btnSave = new JButton("Save");
    btnSave.setName("btnSaveExit");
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
    
    btnClose = new JButton("Close");
    btnClose.setName("btnClose");
    
    
    // The buttons start 150 pixels in: 150 + 120 + 20 + 120 puts Close's right edge at 410.
    GroupLayout gl_panelBottom = new GroupLayout(panelBottom);
    gl_panelBottom.setHorizontalGroup(
      gl_panelBottom.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(gl_panelBottom.createSequentialGroup()
        .addGap(150)
        .addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
        .addGap(20)
        .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
    ));
    gl_panelBottom.setVerticalGroup(
      gl_panelBottom.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(
          gl_panelBottom.createSequentialGroup()
          .addGap(7)
          .addGroup(
                  gl_panelBottom.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(btnSave)
                  .addComponent(btnClose)
          )    
        )     
    );
    panelBottom.setLayout(gl_panelBottom);
    
    
    // Close responds to the same triggers as Save: Enter, Space or a mouse click.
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
    
    // This call must come after the combos are built and before setVisible, which blocks for a
    // modal dialog.
    setModelValue();
    getContentPane().add(containerPanel);
    
    // Stacks panelTop above panelBottom with a 10-pixel left margin and a 10-pixel gap between
    // them, each panel at its preferred size.
    GroupLayout gl_containerPanel = new GroupLayout(containerPanel);
    gl_containerPanel.setHorizontalGroup(
      gl_containerPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(gl_containerPanel.createSequentialGroup()
      .addGap(10)
        .addGroup(gl_containerPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(panelTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addComponent(panelBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      )  
    ));
    gl_containerPanel.setVerticalGroup(
      gl_containerPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(gl_containerPanel.createSequentialGroup()
      .addComponent(panelTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addGap(10)
      .addComponent(panelBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    ));
    containerPanel.setLayout(gl_containerPanel);
    
    getContentPane().setEnabled(true);
    getContentPane().setVisible(true);
    // This call blocks until the dialog is hidden or disposed, and the remaining calls run
    // afterwards.
    setVisible(true);
    setFocusable(true);
    setModal(true);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  }
  
  /**
   * Only these four values are saved. The new model replaces the one given to the constructor, so
   * getModel no longer returns that object.
   */
  private void save(){
    model=new ScheduleDefinitionModel();
    model.setCalcStartSchedule(comboBoxCalcStartSchedule.getSelectedItem().toString());
    model.setScheduleGenerator(comboBoxScheduleGenerator.getSelectedItem().toString());
    model.setPaymentScheduleOption(comboBoxPaymentScheduleOption.getSelectedItem().toString());
    model.setFixingScheduleOption(comboBoxFixingScheduleOption.getSelectedItem().toString());
  }
  
  /**
   * A null model or a null field leaves that combo on its first entry. On a non-editable combo,
   * setSelectedItem keeps the current selection when the value is not in the list, so an unknown
   * stored value shows as the default.
   */
  private void setModelValue(){
    if (null != model){
      if (null != model.getCalcStartSchedule()) {
        comboBoxCalcStartSchedule.setSelectedItem(model.getCalcStartSchedule());
      }
      if (null != model.getScheduleGenerator()) {
        comboBoxScheduleGenerator.setSelectedItem(model.getScheduleGenerator());
      }
      if (null != model.getPaymentScheduleOption()) {
        comboBoxPaymentScheduleOption.setSelectedItem(model.getPaymentScheduleOption());
      }
      if (null != model.getFixingScheduleOption()) {
        comboBoxFixingScheduleOption.setSelectedItem(model.getFixingScheduleOption());
      }
    }
  }
  
  /**
   * Leaves the model untouched, so closing without Save makes getModel return the constructor's
   * model.
   */
  private void cancel() {
    this.setVisible(false);
    this.dispose();
  }

  public ScheduleDefinitionModel getModel() {
    return model;
  }

  /**
   * Only stores the reference. After construction, the combos are not refreshed from it.
   */
  public void setModel(ScheduleDefinitionModel model) {
    this.model = model;
  }
}
