package org.nordador.orqa.session.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ui.TableControl;
import org.nordador.orqa.session.ISessionListener;
import org.nordador.orqa.session.Session;

/**
 * Lists the open sessions of every registered contributor, one tab per session category. A
 * double-click switches to the session where the contributor supports it.
 */
public class SessionView extends ViewPart {
	public static final String ID = "org.nordador.orqa.session.SessionView";
	public static final String CONTRIBUTORS_EXTENSION_POINT = "org.nordador.orqa.session.viewContributors";

	private static final Logger LOG = Logger.getLogger(SessionView.class);

	private final Map<ISessionViewContributor, TableControl<SessionViewEntry>> tables = new LinkedHashMap<>();
	private final ISessionListener sessionListener = new ISessionListener() {
		@Override
		public void newSession(Session session) {
			asyncRefresh();
		}

		@Override
		public void sessionClosed(Session session) {
			asyncRefresh();
		}
	};
	private LocalResourceManager resources;
	private CTabFolder tabFolder;

	@Override
	public void createPartControl(Composite parent) {
		resources = new LocalResourceManager(JFaceResources.getResources(), parent);
		parent.setLayout(new FillLayout());
		tabFolder = new CTabFolder(parent, SWT.BOTTOM | SWT.FLAT);

		for (ISessionViewContributor contributor : loadContributors()) {
			CTabItem item = new CTabItem(tabFolder, SWT.NONE);
			item.setText(contributor.getSessionCategory());
			TableControl<SessionViewEntry> table = new TableControl<>(tabFolder, SWT.MULTI);
			table.new Column("Name", SWT.LEFT, 1, 200) {
				@Override
				protected String getText(SessionViewEntry entry) {
					return entry.getSession().getDisplayName();
				}

				@Override
				protected Image getImage(SessionViewEntry entry) {
					ImageDescriptor descriptor = contributor.getImageDescriptorForSession(entry.getSession());
					return descriptor == null ? null : resources.create(descriptor);
				}
			};
			contributor.addTableColumns(table);
			if (contributor.supportsSwitchTo()) {
				table.addDoubleClickListener(event -> {
					for (SessionViewEntry entry : TableControl.selectionToList(event.getSelection(), SessionViewEntry.class)) {
						try {
							contributor.switchTo(entry.getSession());
						} catch (Exception e) {
							MessageDialog.openError(getSite().getShell(), "Switch to Session", e.getLocalizedMessage());
						}
					}
				});
			}
			item.setControl(table);
			tables.put(contributor, table);
			contributor.getSessionManager().addSesssionListener(sessionListener);
		}
		if (tabFolder.getItemCount() > 0) {
			tabFolder.setSelection(0);
		}

		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		toolBar.add(new Action("Refresh") {
			{
				setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_REDO));
			}

			@Override
			public void run() {
				refresh();
			}
		});
		toolBar.add(new Action("Close Session") {
			{
				setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVE));
			}

			@Override
			public void run() {
				closeSelectedSessions();
			}
		});
		refresh();
	}

	private static List<ISessionViewContributor> loadContributors() {
		List<ISessionViewContributor> contributors = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(CONTRIBUTORS_EXTENSION_POINT)) {
			try {
				contributors.add((ISessionViewContributor) element.createExecutableExtension("class"));
			} catch (Exception e) {
				LOG.error("Unable to load session view contributor from " + element.getContributor().getName(), e);
			}
		}
		return contributors;
	}

	private void closeSelectedSessions() {
		for (Map.Entry<ISessionViewContributor, TableControl<SessionViewEntry>> tableEntry : tables.entrySet()) {
			if (!tableEntry.getValue().isVisible()) {
				continue;
			}
			for (SessionViewEntry entry : TableControl.selectionToList(tableEntry.getValue().getViewer().getSelection(), SessionViewEntry.class)) {
				try {
					tableEntry.getKey().getSessionManager().closeSession(entry.getSession());
				} catch (Exception e) {
					MessageDialog.openError(getSite().getShell(), "Close Session", e.getLocalizedMessage());
				}
			}
		}
		refresh();
	}

	/**
	 * Lists the sessions again once the UI thread is free, without checking their liveness: a manager may announce a
	 * new session before it has opened its connection, and a liveness check then would close it.
	 */
	private void asyncRefresh() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> refresh(false));
	}

	public void refresh() {
		refresh(true);
	}

	/**
	 * @param purgeDeadSessions whether each manager checks its sessions' liveness and drops the dead ones
	 */
	private void refresh(boolean purgeDeadSessions) {
		if (tabFolder == null || tabFolder.isDisposed()) {
			return;
		}
		for (Map.Entry<ISessionViewContributor, TableControl<SessionViewEntry>> tableEntry : tables.entrySet()) {
			ISessionViewContributor contributor = tableEntry.getKey();
			List<SessionViewEntry> entries = new ArrayList<>();
			for (Session session : contributor.getSessionManager().getSessions(purgeDeadSessions)) {
				entries.add(new SessionViewEntry(session, contributor));
			}
			tableEntry.getValue().setInput(entries);
		}
	}

	@Override
	public void setFocus() {
		tabFolder.setFocus();
	}

	@Override
	public void dispose() {
		for (ISessionViewContributor contributor : tables.keySet()) {
			contributor.getSessionManager().removeSesssionListener(sessionListener);
		}
		super.dispose();
	}
}
