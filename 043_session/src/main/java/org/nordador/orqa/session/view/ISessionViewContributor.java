package org.nordador.orqa.session.view;

import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.nordador.orqa.core.ui.TableControl;
import org.nordador.orqa.session.Session;
import org.nordador.orqa.session.SessionManager;

/**
 * Adds one kind of session to the Sessions view. Registered as a "contributor" element with a
 * "class" attribute on the extension point org.nordador.orqa.session.viewContributors.
 */
public interface ISessionViewContributor {
	SessionManager<?> getSessionManager();

	String getSessionCategory();

	/**
	 * Reads what the contributor's columns show, once for each refresh of the view.
	 */
	Map<String, Object> cacheSessionData(Session session);

	void addTableColumns(TableControl<SessionViewEntry> table);

	boolean supportsSwitchTo();

	void switchTo(Session session) throws Exception;

	ImageDescriptor getImageDescriptorForSession(Session session);
}
