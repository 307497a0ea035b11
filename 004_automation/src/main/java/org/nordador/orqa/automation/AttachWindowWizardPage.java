/*
 * Wizard page that lists the windows a subclass can find and lets the user pick one to attach to.
 * The first paint of the page starts a background thread that calls getWindowList, and each widget
 * update from that thread is posted to the UI thread through Display.asyncExec. Picking a list
 * entry stores it in selection, which marks the page complete and drives getAdapter. Through
 * getAdapter the wizard can ask for the chosen window, its URI, or an attached session and
 * whatever that session adapts to.
 */
package org.nordador.orqa.automation;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ui.HelpUtils;

public abstract class AttachWindowWizardPage extends WizardPage implements IAdaptable {
	
	private static final Logger LOG = Logger.getLogger(AttachWindowWizardPage.class);
	private ListViewer listViewer;
	private AttachableWindow selection;
	
	public AttachWindowWizardPage(String title) {
		super("");
		setTitle(title);
		setMessage("Searching for windows");
		setPageComplete(false);
	}

	/**
	 * Create contents of the wizard page.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// SWT.SINGLE keeps at most one entry selected, so getFirstElement in the listener below is
		// the whole selection.
		listViewer = new ListViewer(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		listViewer.setContentProvider(new ArrayContentProvider());
		listViewer.setLabelProvider(new LabelProvider() { 
			@Override
			public String getText(Object element) {
				AttachableWindow window = (AttachableWindow)element;
				return window.getTitle();
			}
		});
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
		
			@Override
			public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
				selection = (AttachableWindow)((StructuredSelection)listViewer.getSelection()).getFirstElement();
				// An emptied selection gives null, which makes the page incomplete again and makes
				// canFinish and getAdapter answer false and null.
				setPageComplete(selection != null);
			}
		});
		final GridData listViewerLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A zero width hint lets the list take only the width the layout grants, so long window
		// titles do not widen the page.
		listViewerLayout.widthHint = 0;
		listViewer.getList().setLayoutData(listViewerLayout);

		/* Populate the list a bit delayed */
		container.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				// Removing the listener first makes the lookup run on the first paint only; a
				// separate thread keeps a slow getWindowList from freezing the UI.
				container.removePaintListener(this);
				new Thread() {
					@Override
					public void run() {
						List<? extends AttachableWindow> options = null;
						try {
							options = getWindowList();
						} catch (Exception e) {
							// On failure options stays null, so updateList below shows an empty
							// list and the exception message stays as the error.
							asyncSetErrorMessage(e.getMessage());
						}
						updateList(options);
					}
				}.start();
			}
		});
		
		
		setControl(container);
	}
	
	private void asyncSetErrorMessage(final String newMessage) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				setErrorMessage(newMessage);
			}
		});
	}

	private void updateList(List<? extends AttachableWindow> options) {
		// SWT widgets may only be touched on the UI thread, and runnables posted this way run
		// after the error message posted earlier.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (options == null) {
					listViewer.setInput(Collections.emptyList());
					return;
				}
				// An empty result is shown as an error, and the page stays incomplete because
				// nothing can be selected.
				if (options.size() > 0) {
					setMessage("Select a window to attach to: ");
				} else {
					setErrorMessage("No windows found");
				}
				listViewer.setInput(options);
				if (options.size() > 0) {
					// Preselecting the first window fires the selection listener, so the page
					// becomes complete as soon as windows appear.
					listViewer.setSelection(new StructuredSelection(options.get(0)));
				}
			}
		});
	}

	
	public void performHelp() {
		HelpUtils.displayHelp("org.nordador.orqa.automation.windowselection");
	}
	
	/**
	 * No page follows this one; the wizard can only finish from here.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * Returns whether the UI is in a state to be completed.
	 * @return <code>true</code> if the receiver is complete
	 */
	public boolean canFinish() {
		if (selection != null) {
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter){
		if (selection != null) {
			if (adapter.isAssignableFrom(selection.getClass())) {
				return adapter.cast(selection);
			} else if (adapter == URI.class) {
				return adapter.cast(selection.toOperationUri());
			}
			// Each call that passes the two checks above calls attach() again; a failed attach is
			// logged and the method returns null. For example, asking for Document.class attaches,
			// finds the session is not a Document, and hands the request to the session's
			// getAdapter, which answers with getSessionDocument().
			AutomationSession session = null;
			try {
				session = selection.attach();
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
			if (session != null && adapter.isAssignableFrom(session.getClass())) {
				return adapter.cast(session);
			}
			
			// AutomationSession implements IAdaptable, so this check only skips a null session.
			if (session instanceof IAdaptable) {
				return session.getAdapter(adapter);
			}
		}
		return null;
	}

	abstract public List<? extends AttachableWindow> getWindowList() throws Exception;
}
