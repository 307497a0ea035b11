/*
 * Shows the test steps and test cases of the task in the active task editor as a read-only
 * NatTable grid with title, description, expected result and screenshot columns. A part listener
 * follows task editor activation and closing and calls setEditor, which moves a property-change
 * listener onto the new model and calls refreshTable. refreshTable refills the shared stepList
 * that the table's data provider reads, and autoSizeTable then fits the row heights, at once or on
 * the next paint. Model changes refresh asynchronously on the UI thread. A context menu toggles
 * the two preferences that filter the list and starts the spreadsheet export, and double-clicking
 * a row opens its screenshot file.
 */
package org.nordador.orqa.documentation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.command.VisualRefreshCommand;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultGridLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.AggregateConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.layer.NatGridLayerPainter;
import org.eclipse.nebula.widgets.nattable.resize.command.InitializeAutoResizeRowsCommand;
import org.eclipse.nebula.widgets.nattable.selection.RowSelectionProvider;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.util.GCFactory;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorReference;
import org.eclipse.ui.part.ViewPart;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.core.ui.EditorUtils;
import org.nordador.orqa.core.ui.SiteUtils;
import org.nordador.orqa.task.TaskEditor;
import org.nordador.orqa.task.TaskModel;
import org.nordador.orqa.task.TaskStep;
import org.nordador.orqa.task.TaskStepParent;

public class TestStepView extends ViewPart {
  /**
   * The view id is the fully qualified class name, and it also keys the focus tracker registered
   * in createPartControl.
   */
  public static final String ID = TestStepView.class.getName();

  private static final Logger LOG = Logger.getLogger(TestStepView.class);

  /**
   * Column property names. The index in this array is the column index used by the accessor, the
   * label accumulator and the style registration, so columnLabels and the width array must keep
   * the same length and order.
   */
  private static final String columnNames[] = { "title", "description", "expectedResult", "screenshot" };
  private static final String columnLabels[] = { "Title", "Description", "Expected Result", "Screenshot" };
  /**
   * Initial widths in percent, applied by position under percentage sizing. They add up to 100, so
   * the four columns fill the view width.
   */
  private static final int defaultColumnWidthPercentages[] = { 15, 30, 30, 25 };

  /**
   * Backing list of the body data provider. It is refilled in place and never replaced, because
   * the provider, the selection provider and the export wizard all hold this same reference.
   */
  private final List<TaskStep> stepList = new ArrayList<TaskStep>();
  /**
   * Model of the task editor being followed, or null when the view is blank. The part listener
   * compares it by identity to decide whether to switch.
   */
  private TaskModel model;
  /**
   * Kept so that setEditor can remove it from the old model before following another one.
   */
  private PropertyChangeListener modelListener;
  private IPartListener2 editorListener;
  private NatTable natTable;

  public TestStepView() {
    super();
  }

  @Override
  public void createPartControl(Composite parent) {
    parent.setLayout(new FillLayout());
    // The table must exist before the editor listener and the focus tracker are installed, since
    // both end up using natTable.
    drawTable(parent);
    registerEditorListener();
    SiteUtils.addFocusTracker(natTable, ID);
  }

  @Override
  public void setFocus() {
    natTable.setFocus();
  }

  @Override
  public void dispose() {
    // The part listener is removed from the page the view belongs to.
    getSite().getPage().removePartListener(editorListener);
    // Detaching the model listener here stops later model changes from posting refreshes to a view
    // that is gone.
    setEditor(null);
    SiteUtils.removeFocusTracker(natTable);
    super.dispose();
  }

  private void drawTable(Composite parent) {
    IColumnPropertyAccessor<TaskStep> propertyAccessor = new IColumnPropertyAccessor<TaskStep>() {
      @Override
      public Object getDataValue(TaskStep testStep, int columnIndex) {
        // The column index selects the property name. For example, index 2 gives "expectedResult",
        // and any unmatched name falls through to an empty string.
        String columnName = columnNames[columnIndex];
        String text = "";
        if (columnName.equals("title")) {
          text = StepUtils.getName(testStep);
        } else if (columnName.equals("description")) {
          text = StepUtils.getTestStepDescription(testStep);
          if (text == null) {
            text = "";
          }
        } else if (columnName.equals("expectedResult")) {
          text = StepUtils.getTestStepExpectedResult(testStep);
          if (text == null) {
            text = "";
          }
        } else if (columnName.equals("screenshot")) {
          Map<String, String> arguments = StepUtils.getArguments(testStep);
          text = arguments.get("screenshot");
          if (text == null) {
            text = "";
          }
          // if the screenshot file path has a directory, only display the file name part
          int nameIndex = Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\'));
          if (nameIndex != -1 && nameIndex + 1 < text.length()) {
            text = text.substring(nameIndex + 1);
          }
        }

        return text;
      }

      @Override
      public void setDataValue(TaskStep rowObject, int columnIndex, Object newValue) {
        // readonly, no set
      }

      @Override
      public int getColumnCount() {
        return columnNames.length;
      }

      @Override
      public String getColumnProperty(int columnIndex) {
        return columnNames[columnIndex];
      }

      @Override
      public int getColumnIndex(String propertyName) {
        // An unknown property name yields -1, as List.indexOf does.
        return Arrays.asList(columnNames).indexOf(propertyName);
      }

    };

    // Rows are read from stepList on demand, so after a refresh the table shows whatever the list
    // holds at that moment.
    ListDataProvider provider = new ListDataProvider(stepList, propertyAccessor);

    // The header has one row. rowIndex is ignored, and each column shows its label from
    // columnLabels.
    IDataProvider columnHeaderDataProvider = new IDataProvider() {

      @Override
      public Object getDataValue(int columnIndex, int rowIndex) {
        return columnLabels[columnIndex];
      }

      @Override
      public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
        // readonly, no set
      }

      @Override
      public int getColumnCount() {
        return columnLabels.length;
      }

      @Override
      public int getRowCount() {
        return 1;
      }

    };

    DefaultGridLayer layer = new DefaultGridLayer(provider, columnHeaderDataProvider);

    natTable = new NatTable(parent, layer);

    natTable.setLayerPainter(new NatGridLayerPainter(natTable));

    // MenuListener rebuilds the context menu on each menu request, so the item labels reflect the
    // current preferences.
    natTable.addListener(SWT.MenuDetect, new MenuListener());

    DataLayer bodyDataLayer = (DataLayer) layer.getBodyDataLayer();

    // setup how label configurations are added to cells
    AggregateConfigLabelAccumulator aggregrateConfigLabelAccumulator = new AggregateConfigLabelAccumulator();
    // The aggregate accumulator lets more label sources be added later, and the column override
    // accumulator is the only one added here.
    bodyDataLayer.setConfigLabelAccumulator(aggregrateConfigLabelAccumulator);
    ColumnOverrideLabelAccumulator bodyLabelAccumulator = new ColumnOverrideLabelAccumulator(bodyDataLayer);
    aggregrateConfigLabelAccumulator.add(bodyLabelAccumulator);

    // With percentage sizing the widths below are relative to the table width, so the columns
    // stretch with the view.
    bodyDataLayer.setColumnPercentageSizing(true);

    for (int i = 0; i < defaultColumnWidthPercentages.length; ++i) {
      bodyDataLayer.setColumnWidthPercentageByPosition(i, defaultColumnWidthPercentages[i]);
    }

    // reuse the same style for all columns but allow labels to be overridden per column
    IConfigRegistry configRegistry = natTable.getConfigRegistry();
    Style defaultStyle = new Style();
    defaultStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.LEFT);
    for (int i = 0; i < columnNames.length; ++i) {
      // Each body cell gets its column name as a label, and the style registered under that same
      // name is then applied to the cell.
      bodyLabelAccumulator.registerColumnOverrides(i, columnNames[i]);
      configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, defaultStyle, DisplayMode.NORMAL, columnNames[i]);
    }

    // add a custom style for the Screenshot column
    Style screenshotStyle = new Style();
    screenshotStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GUIHelper.COLOR_BLUE);
    screenshotStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.LEFT);
    // This is registered after the loop under the same "screenshot" label and attribute, so it
    // replaces the default style for that column.
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, screenshotStyle, DisplayMode.NORMAL,
        "screenshot");

    // Painter for all cells
    TextPainter cellPainter = new TextPainter(true, true);
    cellPainter.setWordWrapping(true);
    cellPainter.setCalculateByTextHeight(true);
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, cellPainter, DisplayMode.NORMAL,
        GridRegion.BODY.toString());

    natTable.setTheme(new ModernNatTableThemeConfiguration());

    natTable.configure();

    // Maps the selection layer's selected rows back to TaskStep objects through the provider. With
    // false, a row counts as selected even when only one of its cells is selected.
    ISelectionProvider selectionProvider = new RowSelectionProvider<TaskStep>(layer.getBodyLayer().getSelectionLayer(), provider,
        false);

    natTable.addMouseListener(new MouseListener() {

      @Override
      public void mouseDown(MouseEvent e) {
        // no-op
      }

      @Override
      public void mouseUp(MouseEvent e) {
        // no-op
      }

      @Override
      public void mouseDoubleClick(MouseEvent e) {
        // Row position 0 is the column header, and a negative position means no cell lies under
        // the pointer.
        int row = natTable.getRowPositionByY(e.y);
        int column = natTable.getColumnPositionByX(e.x);

        // return if row is the header, or column is invalid
        if (row <= 0 || column < 0) {
          return;
        }

        // The first click of the double-click has already selected the row, so the first selected
        // element is that row's step. The screenshot opens whichever column was clicked.
        IStructuredSelection selection = (IStructuredSelection) selectionProvider.getSelection();
        TaskStep step = (TaskStep) selection.getFirstElement();
        if (step != null) {
          Map<String, String> arguments = StepUtils.getArguments(step);
          String filePath = arguments.get("screenshot");
          if (filePath != null && !filePath.trim().isEmpty()) {
            openFile(filePath);
          }
        }

      }

      private void openFile(String filePath) {
        try {
          // When coercion yields no file store, nothing is opened.
          IFileStore fileStore = TypeCoercion.coerce(filePath, IFileStore.class);
          if (fileStore != null) {
            // refresh the workspace before opening the file
            ProjectManager.getDefaultInstance().refresh(fileStore);
            EditorUtils.openEditor(fileStore);
          }
        } catch (PartInitException e) {
          LOG.error(e.getClass().getSimpleName(), e);
        }
      }

    });
  }

  /**
   * Depth-first, each match before its descendants. Children of a matching step are still
   * searched, so nested matches are listed too. A child that is both a test step and a test case
   * is added once. With both flags false the result is empty. A test case is a step marked as a
   * test or a step of a test operation (a test scenario), as a run counts them.
   */
  private static List<TaskStep> getTestSteps(TaskStepParent stepParent, boolean getTestSteps, boolean getTestCases) {
    List<TaskStep> result = new ArrayList<TaskStep>();
    for (TaskStep child : stepParent.getChildren()) {
      // && binds tighter than ||, so the descriptor's flag is read only when the descriptor is
      // non-null.
      boolean testCase = child.isTest() || child.getDescriptor() != null && child.getDescriptor().isTest();
      // The same precedence applies here: a child is added if it is a test step and steps are
      // wanted, or if it is a test case and cases are wanted. For example, a test case A holding
      // test step B gives [A, B] with both flags set, [A] with cases only, and [B] with steps
      // only.
      if (getTestSteps && StepUtils.isTestStep(child) || getTestCases && testCase) {
        result.add(child);
      }
      result.addAll(getTestSteps(child, getTestSteps, getTestCases));
    }
    return result;
  }

  private void refreshTable() {
    // The preferences are read on each refresh, so a menu toggle takes effect in the refresh that
    // follows it.
    boolean viewTestSteps = DocumentationPreferences.getStore().getBoolean("teststepview.showteststeps");
    boolean viewTestCases = DocumentationPreferences.getStore().getBoolean("teststepview.showtestcases");

    // This stays null when no editor is followed, and the table is then emptied below.
    List<TaskStep> testSteps = null;
    if (model != null) {
      testSteps = getTestSteps(model, viewTestSteps, viewTestCases);
    }

    // updates are async, so check we haven't been disposed
    if (natTable.isDisposed()) {
      return;
    }

    // The list is cleared and refilled rather than replaced, because the data provider holds this
    // list.
    stepList.clear();

    if (testSteps != null) {
      stepList.addAll(testSteps);
    }

    // Repainting makes the table read the new list contents.
    natTable.doCommand(new VisualRefreshCommand());
  }

  private void setEditor(TaskEditor editor) {
    // The old model is detached first, so it stops refreshing this view.
    if (modelListener != null && model != null) {
      model.removePropertyChangeListener(modelListener);
    }
    if (editor == null) {
      modelListener = null;
      model = null;
      return;
    }
    // get the current state as the new model hasn't been set yet
    boolean viewCurrentlyBlank = model == null;

    model = editor.getModel();
    modelListener = new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // refresh asynchronously on the UI thread
        Display.getDefault().asyncExec(new Runnable() {

          @Override
          public void run() {
            if (natTable.isDisposed()) {
              return;
            }
            refreshTable();
            // After a model change, the rows are resized on the next paint, once the refreshed
            // rows have been laid out.
            autoSizeTable(true);
          }

        });
      }
    };
    model.addPropertyChangeListener(modelListener);
    // setEditor runs on the UI thread from the part listener, so here the refresh is done
    // directly.
    refreshTable();

    // a previously blank view waits for the next repaint before resizing the rows
    autoSizeTable(viewCurrentlyBlank);
  }

  // resizes the row heights immediately, or on the next paint of the table when
  // performOnRepaint is set
  private void autoSizeTable(boolean performOnRepaint) {
    // This is the immediate path, with one resize command per body row. Positions are offset by
    // one because position 0 is the column header, so 3 steps resize positions 1, 2 and 3.
    if (!performOnRepaint) {
      GCFactory gcFactory = new GCFactory(natTable);
      for (int i = 0; i < stepList.size(); ++i) {
        natTable.doCommand(new InitializeAutoResizeRowsCommand(natTable, i + 1, natTable.getConfigRegistry(), gcFactory));
      }
    } else {
      natTable.addPaintListener(new PaintListener() {

        @Override
        public void paintControl(PaintEvent e) {
          // remove the one-time painter
          natTable.removePaintListener(this);

          // post the resize asynchronously; it runs without installing a new listener,
          // so it won't loop indefinitely
          e.widget.getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
              autoSizeTable(false);
            }

          });
        }

      });
    }
  }

  private void exportTable() {
    // The dialog opens from the UI thread's queue after the current event has finished.
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        Shell shell = Display.getDefault().getActiveShell();
        IWorkbench workbench = PlatformUI.getWorkbench();
        // The wizard receives stepList itself, not a copy, so it exports the rows shown at the
        // moment the file is created.
        IWorkbenchWizard wizard = new TestStepViewExportWizard(stepList);
        wizard.init(workbench, StructuredSelection.EMPTY);
        new WizardDialog(shell, wizard).open();
      }
    });
  }

  private void registerEditorListener() {
    // follow task editor activation and closing to show the steps of the active task
    IWorkbenchPage page = getSite().getPage();
    editorListener = new IPartListener2() {

      @Override
      public void partActivated(IWorkbenchPartReference partRef) {
        // Only task editor parts are handled. Reactivating the editor already followed does
        // nothing, because its model is the same object.
        if ("org.nordador.orqa.task.TaskEditor".equals(partRef.getId())) {
          TaskEditor taskEditor = (TaskEditor) ((EditorReference) partRef).getEditor(false);
          if (taskEditor.getModel() != model) {
            setEditor(taskEditor);
          }
        }
      }

      @Override
      public void partBroughtToTop(IWorkbenchPartReference partRef) {
        // no-op
      }

      @Override
      public void partClosed(IWorkbenchPartReference partRef) {
        if ("org.nordador.orqa.task.TaskEditor".equals(partRef.getId())) {
          TaskEditor taskEditor = (TaskEditor) ((EditorReference) partRef).getEditor(false);
          // Closing some other task editor leaves the view as it is, and closing the followed one
          // blanks it.
          if (taskEditor.getModel() == model) {
            setEditor(null);
          }
        }
      }

      @Override
      public void partDeactivated(IWorkbenchPartReference partRef) {
        // no-op
      }

      @Override
      public void partOpened(IWorkbenchPartReference partRef) {
        // no-op
      }

      @Override
      public void partHidden(IWorkbenchPartReference partRef) {
        // no-op
      }

      @Override
      public void partVisible(IWorkbenchPartReference partRef) {
        // no-op
      }

      @Override
      public void partInputChanged(IWorkbenchPartReference partRef) {
        // no-op
      }
    };
    page.addPartListener(editorListener);
  }

  private class MenuListener implements Listener {

    @Override
    public void handleEvent(Event event) {
      // The previous menu is disposed before a new one is built, so menus do not pile up across
      // right-clicks.
      Menu oldMenu = natTable.getMenu();
      if (oldMenu != null) {
        oldMenu.dispose();
      }
      Menu contextMenu = new Menu(natTable);
      natTable.setMenu(contextMenu);

      // The value is captured when the menu opens, and selecting the item writes its negation. For
      // example, true shows "Hide Test Steps" and stores false.
      final boolean testStepsVisible = DocumentationPreferences.getStore().getBoolean("teststepview.showteststeps");
      MenuItem testStepsItem = new MenuItem(contextMenu, SWT.NONE);
      if (testStepsVisible == true) {
        testStepsItem.setText("Hide Test Steps");
      } else {
        testStepsItem.setText("Show Test Steps");
      }
      testStepsItem.addListener(SWT.Selection, new Listener() {

        @Override
        public void handleEvent(Event event) {
          // flip the current selection and store the response in the preference storage
          DocumentationPreferences.getStore().setValue("teststepview.showteststeps",
              !testStepsVisible);
          try {
            // Saving persists the toggle. If saving fails, the error is only logged and the
            // refresh still uses the value held in the store.
            DocumentationPreferences.getStore().save();
          } catch (IOException e) {
            LOG.error(e.getLocalizedMessage(), e);
          }
          refreshTable();
        }

      });

      // This works the same way as the test steps toggle, with its own preference key.
      final boolean testCasesVisible = DocumentationPreferences.getStore().getBoolean("teststepview.showtestcases");
      MenuItem testCasesItem = new MenuItem(contextMenu, SWT.NONE);
      if (testCasesVisible == true) {
        testCasesItem.setText("Hide Test Cases");
      } else {
        testCasesItem.setText("Show Test Cases");
      }
      testCasesItem.addListener(SWT.Selection, new Listener() {

        @Override
        public void handleEvent(Event event) {
          // flip the current selection and store the response in the preference storage
          DocumentationPreferences.getStore().setValue("teststepview.showtestcases",
              !testCasesVisible);
          try {
            DocumentationPreferences.getStore().save();
          } catch (IOException e) {
            LOG.error(e.getLocalizedMessage(), e);
          }
          refreshTable();
        }

      });

      MenuItem exportItem = new MenuItem(contextMenu, SWT.NONE);
      exportItem.setText("Export Spreadsheet");
      // Export is offered only while the table has rows.
      if (stepList.isEmpty()) {
        exportItem.setEnabled(false);
      }
      exportItem.addListener(SWT.Selection, new Listener() {

        @Override
        public void handleEvent(Event event) {
          exportTable();
        }

      });

    }

  }

}
