/*
 * Builds the progress panel for one execution: an overview strip at the top, a tabbed view group,
 * a separator, and a control row holding an animated progress bar, a Stop button and, when an
 * export contribution is available, a Save As button. Result tabs (summary, output, artifacts,
 * defects, problems) are created lazily, the first time each view reports itself available for the
 * report, and are refreshed on later calls. refreshReport is called while the run progresses and
 * setDone once at the end. Double-clicking a summary or defects entry filters a detail tab and
 * switches to it. Disposing the panel removes the report's artifacts.
 */
package org.nordador.orqa.progress;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.progress.views.ProgressArtifactView;
import org.nordador.orqa.progress.views.ProgressDefectsView;
import org.nordador.orqa.progress.views.ProgressOutputView;
import org.nordador.orqa.progress.views.ProgressProblemView;
import org.nordador.orqa.progress.views.ProgressSummaryView;
import org.nordador.orqa.progress.views.ProgressViewFilter;
import org.nordador.orqa.progress.views.ProgressViewGroup;

public class ProgressForm extends Composite {
  
  private final ExecutionShell shell;
  private final ExecutionReport report;
  private final ExecutionContext context;
  /**
   * Passed only to the defects view when its tab is created.
   */
  private final TestStepTracker testStepTracker;
  private ProgressOverview overview;
  private ProgressViewGroup viewGroup;
  /**
   * Each view field stays null until its tab is first created by the matching refresh method. A
   * non-null field switches that method from creating to refreshing, and decides whether
   * double-click wiring can be attached.
   */
  private ProgressSummaryView summaryView;
  private ProgressOutputView outputView;
  private ProgressArtifactView artifactView;
  private ProgressProblemView problemView;
  private ProgressDefectsView defectsView;
  private ProgressIndicator progressBar;
  private Button stopButton;
  private Button exportButton;
    
  public ProgressForm(
      final ExecutionContext context,
      final AtomicReference<String> statusLine, 
      final Composite parent,
      final TestStepTracker testStepTracker) {
    super(parent, SWT.NONE);

    // save contextual objects
    this.shell = context.getShell();
    // The report is fixed at construction, and every view is built from this field. The argument
    // to refreshReport is used only to decide which views to touch.
    this.report = context.getReport();
    this.context = context;
    this.testStepTracker = testStepTracker;
    
    // setup composite
    GridLayout layout = new GridLayout();
    layout.marginTop = 3;
    layout.marginWidth = 3;
    setLayout(layout);
    
    // add overview
    Composite overviewContainer = new Composite(this, SWT.NONE);
    GridLayout overviewContainerLayout = new GridLayout();
    overviewContainerLayout.marginHeight = 0;
    overviewContainerLayout.marginRight = 5;
    overviewContainerLayout.marginWidth = 0;
    overviewContainer.setLayout(overviewContainerLayout);
    overviewContainer.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
    overview = new ProgressOverview(overviewContainer, statusLine, report);
    // Shows the task name and busy icon, then starts the overview's repeating runtime and
    // status-line update.
    overview.start(report);
    
    // add view group
    Composite progressGroupContainer = new Composite(this, SWT.NONE);
    GridLayout progressGroupContainerLayout = new GridLayout();
    progressGroupContainerLayout.marginHeight = 0;
    progressGroupContainerLayout.marginWidth = 0;
    progressGroupContainer.setLayout(progressGroupContainerLayout);
    progressGroupContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    viewGroup = new ProgressViewGroup(progressGroupContainer);
    viewGroup.show();
    viewGroup.setTabWidth(75);
    
    // add separator
    Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
    separator.setLayoutData(new GridData(
        GridData.FILL, SWT.BOTTOM, true, false));      

    // add control widgets
    Composite controlsComposite = new Composite(this, SWT.NONE);
    // Counts the widgets actually added so that the GridLayout below gets one column per widget: 2
    // without the export contribution and 3 with it.
    int controlsCompositeWidgetCount = 0;

    progressBar = new ProgressIndicator(controlsComposite);
    progressBar.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
    // An indeterminate animation, because no total amount of work is known. setDone stops it
    // through progressBar.done().
    progressBar.beginAnimatedTask();
    controlsCompositeWidgetCount++;

    stopButton = new Button(controlsComposite, SWT.PUSH);
    GridData stopButtonLayoutData = 
        new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
    stopButtonLayoutData.widthHint = 75;
    stopButton.setLayoutData(stopButtonLayoutData);
    stopButton.setText("&Stop");
    // Gives the Stop button focus so that a key press can stop the run straight away.
    stopButton.setFocus();
    controlsCompositeWidgetCount++;
    
    // exportButton stays null when no export contribution exists, which is why addButtonHandlers
    // and setDone check it before use. It starts disabled and only setDone enables it, so an
    // export is offered only for a finished report.
    if (ProgressExportContribution.isAvailable()) {
      exportButton = new Button(controlsComposite, SWT.PUSH);
      GridData exportButtonLayoutData = 
          new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
      exportButtonLayoutData.widthHint = 75;
      exportButton.setLayoutData(exportButtonLayoutData);
      exportButton.setText("Save &As");
      exportButton.setEnabled(false);
      controlsCompositeWidgetCount++;
    }
    
    // ensure final composite has proper number of columns
    controlsComposite.setLayout(new GridLayout(controlsCompositeWidgetCount, false));
    controlsComposite.setLayoutData(new GridData(GridData.FILL, SWT.BOTTOM, true, false));
  
    // add button handlers
    addButtonHandlers();
    
    // add visibility handler
    new VisibilityController();
    
    // clear report artifacts when control is disposed
    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        // Runs when the panel is disposed, for example when its tab is closed, so the report's
        // artifacts are removed together with the panel.
        ProgressReportListener.removeReportArtifacts(report);
      }      
    });
    
  }
  
  /**
   * Must run after both buttons have been created in the constructor. Otherwise stopButton would
   * be null and a Save As handler would be skipped.
   */
  private void addButtonHandlers() {
    
    // handle stop button selection
    stopButton.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // Stop only asks the shell to stop. The panel is finalised later, when setDone runs.
        shell.stopExecution();
      }
    });
    
    // handle save as button selection
    if (exportButton != null) {
      exportButton.addListener(SWT.Selection, new Listener() {
        @Override
        public void handleEvent(Event event) {
          // The menu is anchored to the button that was pressed.
          ProgressExportContribution
            .popupMenuForReport(report, context, exportButton);
        }
      });
    }
    
  }
  
  /**
   * Callers queue this on the UI thread, so the panel may already be disposed when it runs. In
   * that case it returns. The summary is always refreshed. Artifacts need an end time and a
   * non-empty artifact list, and defects and problems need an end time and at least one problem.
   * For example, a finished report with 2 problems and no artifacts refreshes the summary, defects
   * and problems views and leaves the artifacts view alone. The output tab is created only in
   * setDone.
   */
  public void refreshReport(ExecutionReport report) {
    if (isDisposed()) {
      return;
    }
    refreshSummaryView();
    if (report.getEndTime() != null && !report.getArtifacts().isEmpty()) {
      refreshArtifactView();
    }
    if (report.getEndTime() != null && !report.getProblems().isEmpty()) {
      refreshDefectsView();
      refreshProblemView();
    }
    showViewGroup();
  }
  
  /**
   * The order matters. The summary view is created before the output, artifact and problem views,
   * and the defects view before the problem view, so that each new detail tab finds the views
   * whose double-clicks it must answer. Stop is disabled last, after the run has been finalised.
   */
  public void setDone() {
    if (isDisposed()) {
      return;
    }
    if (exportButton != null) {
      exportButton.setEnabled(true);
    }
    overview.done(report);
    progressBar.done();
    refreshSummaryView();
    refreshOutputView();
    refreshArtifactView();
    refreshDefectsView();
    refreshProblemView();
    showViewGroup();
    stopButton.setEnabled(false);
  }
  
  /**
   * On the call that creates the tab, the view is built but not refreshed. Later calls only
   * refresh it.
   */
  private void refreshSummaryView() {
    if (summaryView == null && ProgressSummaryView.isAvailable(report)) {
      Composite summaryTab = viewGroup.createTab("Summary");
      summaryView = new ProgressSummaryView(summaryTab, report);
    }
    else if (summaryView != null) {
      summaryView.refreshReport();
    }
  }
  
  private void refreshDefectsView() {
    if (defectsView == null && ProgressDefectsView.isAvailable(report)) {
      Composite defectsTab = viewGroup.createTab("Test Defects");
      defectsView = new ProgressDefectsView(defectsTab, report, testStepTracker);
    }
    else if (defectsView != null) {
      defectsView.refreshDefects();
    }
  }
  
  /**
   * Unlike the other views, output has no refresh branch. It is built once, from setDone, with the
   * report content at that moment.
   */
  private void refreshOutputView() {
    if (outputView == null && ProgressOutputView.isAvailable(report)) {
      Composite outputTab = viewGroup.createTab("Output");
      outputView = new ProgressOutputView(outputTab, report);
      if (summaryView != null) {
        addSummaryClickHandler(summaryView, outputView.getSelector());
      }
    }
  }
  
  private void refreshArtifactView() {
    if (artifactView == null && ProgressArtifactView.isAvailable(report)) {
      Composite artifactTab = viewGroup.createTab("Artifacts");
      artifactView = new ProgressArtifactView(artifactTab, report);
      if (summaryView != null) {
        addSummaryClickHandler(summaryView, artifactView.getSelector());
      }
    }
    else if (artifactView != null) {
      artifactView.refreshArtifacts();
    }
  }
  
  private void refreshProblemView() {
    if (problemView == null && ProgressProblemView.isAvailable(report)) {
      Composite problemTab = viewGroup.createTab("Problems");
      problemView = new ProgressProblemView(problemTab, report);
      if (summaryView != null) {
        addSummaryClickHandler(summaryView, problemView.getSelector());
      }
      if (defectsView != null) {
        addDefectsClickHandler(defectsView, problemView.getSelector());
      }
    }
    else if (problemView != null) {
      problemView.refreshProblems();
    }
  }
  
  /**
   * layout(true, true) lays out every descendant again, so tabs added since the last layout get
   * their size.
   */
  private void showViewGroup() {
    if (!viewGroup.isVisible()) {
      viewGroup.show();
      layout(true, true);
    }
  }
  
  /**
   * Rows of the defects table are ExecutionReport objects themselves. The tab switches only when
   * the filter accepts the chosen report.
   */
  private void addDefectsClickHandler(
      final ProgressDefectsView defectsView,
      final ProgressViewFilter<?> selector) {
    defectsView.getTable().addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        IStructuredSelection selection = 
            (IStructuredSelection) event.getSelection();
        if (selection.getFirstElement() != null) {
          ExecutionReport report = 
              (ExecutionReport) selection.getFirstElement();
          if (selector.applyFilterForReport(report)) {
            viewGroup.selectTabForControl(selector);
          }
        }
      }      
    });
  }
  
  private void addSummaryClickHandler(
      final ProgressSummaryView summaryView, 
      final ProgressViewFilter<?> selector) {
    summaryView.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        if (selection.getFirstElement() != null) {
          // Summary rows wrap their report in a TreeNode, so the value is unwrapped before
          // filtering.
          ExecutionReport report = (ExecutionReport) ((TreeNode) selection.getFirstElement()).getValue();
          if (selector.applyFilterForReport(report)) {
            viewGroup.selectTabForControl(selector);
          }
        }
      }      
    });
  }
  
  public void showForm() {
    
  }
  
  /**
   * Registered once from the constructor. Whenever the shell leaves the PAUSED state, it schedules
   * showForm on the UI thread 100 ms later.
   */
  private class VisibilityController {
    
    public VisibilityController() {
      shell.addStateChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
          if (event.getOldValue() == ExecutionShell.State.PAUSED) {
            // The state change may arrive on a non-UI thread, and Display.timerExec must be called
            // from the UI thread, so the timer is set up inside asyncExec.
            Display.getDefault().asyncExec(new Runnable() {
              @Override
              public void run() {
                Display.getDefault().timerExec(100, new Runnable() {
                  @Override
                  public void run() {
                    showForm();
                  }                    
                });
              }              
            });
          }
        }        
      });
    }
    
  }
  
}
