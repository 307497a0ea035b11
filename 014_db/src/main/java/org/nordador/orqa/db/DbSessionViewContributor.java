/*
 * Plugs database sessions into the session view under the Database category. cacheSessionData
 * copies a session's username and connect string into a map under two fixed keys, and the two
 * columns added by addTableColumns read those keys back from each entry's cached data, so the keys
 * must stay in step. Switching to a database session is not supported.
 */
package org.nordador.orqa.db;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.nordador.orqa.core.ui.TableControl;
import org.nordador.orqa.session.Session;
import org.nordador.orqa.session.SessionManager;
import org.nordador.orqa.session.view.ISessionViewContributor;
import org.nordador.orqa.session.view.SessionViewEntry;

public class DbSessionViewContributor implements ISessionViewContributor {
	/**
	 * Resolved once at class initialization from the ID that DbActivator.start stores, so it
	 * depends on the bundle having started first.
	 */
	private static final ImageDescriptor DB_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(DbActivator.PLUGIN_ID, "images/database.png");
	private static final String USERNAME_CACHE_KEY = "USERNAME";
	private static final String CONNECTION_STRING_CACHE_KEY = "CONNECTION_STRING";
	
	@Override
	public SessionManager<?> getSessionManager() {
		return DbSessionManager.INSTANCE;
	}

	@Override
	public String getSessionCategory() {
		return "Database";
	}

	@Override
	public Map<String, Object> cacheSessionData(Session session) {
		Map<String, Object> cachedData = new LinkedHashMap<>();
		
		// Any session that is not a DbSession fails here with a ClassCastException.
		DbSession dbSession = (DbSession)session;
		cachedData.put(USERNAME_CACHE_KEY, dbSession.getUsername());
		cachedData.put(CONNECTION_STRING_CACHE_KEY, dbSession.getConnectString());
		
		return cachedData;
	}

	@Override
	public void addTableColumns(TableControl<SessionViewEntry> table) {
		// Username column
		TableControl<SessionViewEntry>.Column usernameColumn = table.new Column("Username", SWT.LEFT, 1, 150) {
			@Override
			protected String getText(SessionViewEntry session) {
				return (String)session.getCachedData().get(USERNAME_CACHE_KEY);
			}
		};
		
		// Connection String column
		table.new Column("Connection String", SWT.LEFT, 2, 600) {
			@Override
			protected String getText(SessionViewEntry session) {
				return (String)session.getCachedData().get(CONNECTION_STRING_CACHE_KEY);
			}
		};
		
		// Size the username column to fit its content
		usernameColumn.pack();
	}
	
	@Override
	public boolean supportsSwitchTo() {
		return false;
	}

	@Override
	public void switchTo(Session s) throws Exception {}

	@Override
	public ImageDescriptor getImageDescriptorForSession(Session s) {
		return DB_ICON;
	}
}
