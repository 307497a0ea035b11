/*
 * Supplies the session view with an "Automation" category backed by
 * AutomationSessionManager.INSTANCE. When the view asks, cacheSessionData reads the process ID,
 * window names and command line into a map, and the PID, Window Names and Command columns render
 * from that cached map. The Type column and the icon are read live from the session each time, and
 * switching to a session brings its window to the front.
 */
package org.nordador.orqa.automation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ui.TableControl;
import org.nordador.orqa.core.ui.TableControl.Column;
import org.nordador.orqa.session.Session;
import org.nordador.orqa.session.SessionManager;
import org.nordador.orqa.session.view.ISessionViewContributor;
import org.nordador.orqa.session.view.SessionViewEntry;

public class AutomationSessionViewContributor implements ISessionViewContributor {
	private static final Logger LOG = Logger.getLogger(AutomationSessionViewContributor.class);
	
	private static final String PID_CACHE_KEY = "PID";
	private static final String WINDOW_NAMES_CACHE_KEY = "WINDOWS_NAMES";
	private static final String COMMAND_CACHE_KEY = "COMMAND";

	@Override
	public SessionManager<?> getSessionManager() {
		return AutomationSessionManager.INSTANCE;
	}

	@Override
	public String getSessionCategory() {
		return "Automation";
	}

	@Override
	public Map<String, Object> cacheSessionData(Session s) {
		AutomationSession automationSession = (AutomationSession)s;
		Map<String, Object> cache = new HashMap<String, Object>();
		// The three reads run in order and stop at the first failure, which is only logged at
		// debug level: if getWindowNames throws, the map holds only the PID and the Window Names
		// and Command cells get null.
		try {
			cache.put(PID_CACHE_KEY, automationSession.getProcessId());
			cache.put(WINDOW_NAMES_CACHE_KEY, automationSession.getWindowNames());
			cache.put(COMMAND_CACHE_KEY, automationSession.getCommandLine());
		} catch (Exception e) {
			LOG.debug(e.getLocalizedMessage(), e);
		}
		return cache;
	}

	@Override
	public void addTableColumns(TableControl<SessionViewEntry> table) {
		Column typeColumn = table.new Column("Type", SWT.LEFT, 1, 150) {

			@Override
			protected String getText(SessionViewEntry session) {
				return ((AutomationSession)session.getSession()).getSessionTypeDisplayName();
			}
		};
		Column pidColumn = table.new Column("PID", SWT.LEFT, 1, 100) {
			
			@Override
			protected String getText(SessionViewEntry session) {
				Object pid = session.getCachedData().get(PID_CACHE_KEY);
				// A PID that is missing after a failed read gives null rather than the text
				// "null".
				return pid!=null?pid.toString():null;
			}
		};

		Column windowNamesColumn = table.new Column("Window Names", SWT.LEFT, 1, 350) {
			
			@SuppressWarnings("unchecked")
			@Override
			protected String getText(SessionViewEntry session) {
				List<String> windowNames = (List<String>)session.getCachedData().get(WINDOW_NAMES_CACHE_KEY);
				if (windowNames == null) {
					return null;
				}
				// For example, the names Main and Editor become "Main, Editor"; an empty list
				// gives an empty string.
				return String.join(", ", windowNames);
			}
		};
		
		table.new Column("Command", SWT.LEFT, 2, 600) {

			@Override
			protected String getText(SessionViewEntry session) {
				return (String)session.getCachedData().get(COMMAND_CACHE_KEY);
			}
		};
		
		typeColumn.pack();
		pidColumn.pack();
		windowNamesColumn.pack();
	}

	@Override
	public boolean supportsSwitchTo() {
		return true;
	}

	@Override
	public void switchTo(Session s) throws Exception {
		((AutomationSession)s).bringToFront();
	}

	@Override
	public ImageDescriptor getImageDescriptorForSession(Session session) {
		return ((AutomationSession)session).getIcon();
	}

}
