/*
 * Singleton that merges the sessions of all registered child session managers into one view.
 * Children register through a static method, and the child, listener and session-type lists are
 * static and all guarded by the childSessionManagers monitor. Listeners are both stored and pushed
 * to every child, so a child registered later still receives each listener added before it.
 */
package org.nordador.orqa.automation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.nordador.orqa.session.ISessionListener;
import org.nordador.orqa.session.Session;
import org.nordador.orqa.session.SessionManager;

public class AutomationSessionManager extends SessionManager<AutomationSession> {

	public static final AutomationSessionManager INSTANCE = new AutomationSessionManager();
	
	private static List<SessionManager<? extends AutomationSession>> childSessionManagers 
	= new ArrayList<SessionManager<? extends AutomationSession>>();
	
	private static List<ISessionListener> sessionListeners = new ArrayList<ISessionListener>();
	
	private static List<Class<? extends AutomationSession>> sessionTypes = new ArrayList<Class<? extends AutomationSession>>();
	
	private AutomationSessionManager() {}
	
	/**
	 * Registering the same manager twice lists it twice, so its sessions appear twice in
	 * getSessions and its types twice in getSessionTypes.
	 */
	public static void registerChildSessionManager(SessionManager<? extends AutomationSession> childSessionManager) {
		synchronized(childSessionManagers) {
			childSessionManagers.add(childSessionManager);
			sessionTypes.addAll(childSessionManager.getSessionTypes());
			for (ISessionListener sessionListener: sessionListeners) {
				childSessionManager.addSesssionListener(sessionListener);
			}
		}
	}
	
	@Override
	public Collection<AutomationSession> getSessions(boolean purgeDeadSessions) {
		synchronized(childSessionManagers) {
			// A fresh list is built on each call, so callers may change it without touching any
			// child.
			List<AutomationSession> result = new ArrayList<AutomationSession>();
			for (SessionManager<? extends AutomationSession> childSessionManager: childSessionManagers) {
				// Children purge dead sessions only when purgeDeadSessions asks for it.
				result.addAll(childSessionManager.getSessions(purgeDeadSessions));
			}
			return result;
		}
	}
	
	@Override
	public void addSesssionListener(ISessionListener sessionListener) {
		synchronized(childSessionManagers) {
			sessionListeners.add(sessionListener);
			for (SessionManager<? extends AutomationSession> childSessionManager: childSessionManagers) {
				childSessionManager.addSesssionListener(sessionListener);
			}
		}
	}
	
	@Override
	public void removeSesssionListener(ISessionListener sessionListener) {
		synchronized(childSessionManagers) {
			// Only the first matching entry is removed from the stored list, while every child is
			// asked to remove the listener.
			sessionListeners.remove(sessionListener);
			for (SessionManager<? extends AutomationSession> childSessionManager: childSessionManagers) {
				childSessionManager.removeSesssionListener(sessionListener);
			}
		}
	}
	
	public static SessionManager<?> getSessionManagerForSession(Session session) {
		if (session == null) {
			return null;
		}
		synchronized(childSessionManagers) {
			Class<? extends Session> c = session.getClass();

			for (SessionManager<? extends AutomationSession> childSessionManager: childSessionManagers) {
				// The match is on the exact runtime class: a session whose class only extends a
				// listed type finds no manager and gives null.
				if (childSessionManager.getSessionTypes().contains(c)) {
					return childSessionManager;
				}
			}
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void closeSession(Session session) throws Exception {
		// The owning child closes the session; the cast is unchecked because
		// getSessionManagerForSession returns a wildcard type.
		SessionManager<Session> sm = (SessionManager<Session>) getSessionManagerForSession(session);
		sm.closeSession(session);
	}
	
	@Override
	public List<Class<? extends AutomationSession>> getSessionTypes() {
		synchronized(childSessionManagers) {
			// A copy is returned so callers cannot change the shared list outside the lock.
			return new ArrayList<Class<? extends AutomationSession>>(sessionTypes);
		}
	}
}
