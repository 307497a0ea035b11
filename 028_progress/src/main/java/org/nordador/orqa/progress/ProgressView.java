/*
 * An Eclipse view that holds one tab per test run, each tab showing a ProgressForm. Callers on any
 * thread use openProgressTab, which switches to the UI thread, opens the view, builds a tab and
 * returns its form. The form's showForm brings its own tab to the front through showItem, and
 * setDone lets the user close the tab. Closing a tab also disposes the composite that holds its
 * form, and disposing the view clears the ProgressReportListener artifacts.
 */
package org.nordador.orqa.progress;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.ui.MenuUtils;

public class ProgressView extends ViewPart {
	/**
	 * The ID of the view as specified by the extension.
	 */
	public final static String ID = ProgressView.class.getName();

	private final static Logger LOG = Logger.getLogger(ProgressView.class);

	private CTabFolder tabFolder;
	private Composite parent;

	public ProgressView() {
	}

	@Override
	public void createPartControl(final Composite parent) {
		// Kept so that setFocus has a control to focus.
		this.parent = parent;

		FillLayout parentLayout = new FillLayout();
		parentLayout.marginWidth = 0;
		parentLayout.marginHeight = 0;
		parent.setLayout(parentLayout);

		this.tabFolder = new CTabFolder(parent, SWT.NONE);
		this.tabFolder.marginHeight = 0;
		this.tabFolder.marginWidth = 0;
		MenuUtils.addTabMenuListener(this.tabFolder);
	}

	public static ProgressForm openProgressTab(
			final ExecutionContext context,
			final AtomicReference<String> statusLine,
			final TestStepTracker testStepTracker) {
		// The AtomicReference carries the form out of the Runnable, whose captured locals must be
		// effectively final.
		final AtomicReference<ProgressForm> progressForm = new AtomicReference<>();
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					IViewPart view = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage()
							.showView(ID);
					if (view instanceof ProgressView) {
						ProgressForm form = ((ProgressView) view).createProgressTab(
								context, statusLine, testStepTracker);
						progressForm.set(form);
					}
				} catch (PartInitException e) {
					LOG.error(e.getClass().getSimpleName(), e);
				}
			}
		});
		// Returns null if showView threw a PartInitException, which is logged, or if the view
		// found is not a ProgressView.
		return progressForm.get();
	}

	private static void showItem(final CTabItem tabItem) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					IWorkbenchPage activePage = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage();

					// findView does not reopen a view the user has closed, so in that case no tab
					// is shown.
					IViewPart view = activePage.findView(ID);
					if (view instanceof ProgressView) {
						((ProgressView) view).tabFolder.showItem(tabItem);
					}
				} catch (Exception e) {
					LOG.error(e.getClass().getSimpleName(), e);
				}
			}
		});
	}

	private ProgressForm createProgressTab(
			ExecutionContext context, AtomicReference<String> statusLine,
			TestStepTracker testStepTracker) {
		final Composite parent = new Composite(this.tabFolder, SWT.NONE);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginHeight = 0;
		parentLayout.marginWidth = 0;
		parent.setLayout(parentLayout);

		// Overriding dispose makes the composite, and the form inside it, go away together with
		// the tab.
		final CTabItem tabItem = new CTabItem(this.tabFolder, SWT.NONE) {
			@Override
			public void dispose() {
				super.dispose();
				parent.dispose();
			}
		};

		ProgressForm progressForm = new ProgressForm(context, statusLine, parent, testStepTracker) {
			@Override
			public void setDone() {
				// The tab may already be disposed, for example after the view was closed, and
				// calling setShowClose on a disposed widget would throw.
				if (!tabItem.isDisposed()) {
					tabItem.setShowClose(true);
				}
				super.setDone();
			}
			@Override
			public void showForm() {
				showItem(tabItem);
			}
		};
		progressForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		tabItem.setText(context.getReport().getName());
		tabItem.setControl(parent);
		// Selecting the new tab makes the most recent run the visible one.
		this.tabFolder.setSelection(this.tabFolder.indexOf(tabItem));

		return progressForm;
	}

	@Override
	public void dispose() {
		super.dispose();
		ProgressReportListener.removeAllArtifacts();
	}

	@Override
	public void setFocus() {
		this.parent.setFocus();
	}
}
