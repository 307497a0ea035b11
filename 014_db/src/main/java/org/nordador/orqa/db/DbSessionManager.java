/*
 * Tracks database sessions through one static instance: shared sessions are registered by name in
 * a concurrent map, while single-use ones are returned unregistered. Listeners hear about each
 * shared session that is started, replaced, purged or closed. The last started or selected session
 * is remembered per thread in an inheritable thread-local, so child threads start with the
 * parent's value, and globally in a static field. Both hold only the name and are resolved through
 * the map on lookup, so a removed session resolves to null.
 */
package org.nordador.orqa.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.nordador.orqa.session.ISessionListener;
import org.nordador.orqa.session.Session;
import org.nordador.orqa.session.SessionManager;

public class DbSessionManager extends SessionManager<DbSession> {
	private static List<ISessionListener> sessionListeners = new ArrayList<ISessionListener>();
	private static Map<String, DbSession> allSessions = new ConcurrentHashMap<String, DbSession>();
	private static InheritableThreadLocal<String> lastSession = new InheritableThreadLocal<String>();
	private static String lastSessionGlobal = null;
	
	public static final DbSessionManager INSTANCE = new DbSessionManager();
	
	private DbSessionManager(){}
	
	public DbSession startSession(final String sessionName, final String connectString, final String username, final String password, final boolean singleUse) throws Exception {
		String givenSessionName = sessionName;
		// Sessions started without a name get a random UUID name; the given name, possibly null,
		// is kept separately for display.
		String pSessionName = sessionName != null ? sessionName : UUID.randomUUID().toString();
		DbSession session = new DbSession(pSessionName, givenSessionName, connectString, username, password, singleUse);
		if(!singleUse) {
			DbSession previous = allSessions.put(session.getName(), session);
			// Starting a session under an existing name closes the old one and reports it closed
			// before the new one is announced.
			if(previous != null && previous != session) {
				previous.close();
				for(ISessionListener sessionListener : sessionListeners) {
					sessionListener.sessionClosed(previous);
				}
			}
			for(ISessionListener sessionListener : sessionListeners) {
				sessionListener.newSession(session);
			}
			
			setLastSession(session);
			return session; 
		}
		else{
			return session;
		}
	}
	
	public DbSession getSession(final String sessionName) {
		if(sessionName == null) return null;
		return allSessions.get(sessionName);
	}
	
	public void setLastSession(final DbSession session) {
		String sessionName = session != null ? session.getName() : null;
		lastSession.set(sessionName);
		lastSessionGlobal = sessionName;
	}
	
	public DbSession getLastSessionUsedByThisThread() {
		return getSession(lastSession.get());
	}
	
	public DbSession getLastSession() {
		return getSession(lastSessionGlobal);
	}
	
	public Collection<DbSession> getSessions(boolean purgeDeadSessions) {
		List<DbSession> result = new ArrayList<>();
		// Iterates a copy of the values so sessions can be removed from the map during the loop;
		// with purgeDeadSessions true, each isAlive probe may contact the database.
		for (DbSession session : new ArrayList<>(allSessions.values())) {
			if(!purgeDeadSessions || session.isAlive()) {
				result.add(session);
			} else {
				allSessions.remove(session.getName());
				for(ISessionListener sessionListener : sessionListeners) {
					sessionListener.sessionClosed(session);
				}
			}
		}
		return result;
	}
	
	@Override
	public void closeSession(Session session) {
		DbSession dbSession = (DbSession) session;
		if(session != null) {
			dbSession.close();
			allSessions.remove(dbSession.getName());
			for(ISessionListener sessionListener : sessionListeners) {
				sessionListener.sessionClosed(dbSession);
			}
		}
	}
	
	public void addSesssionListener(final ISessionListener sessionListener) {
		sessionListeners.add(sessionListener);
	}
	
	public void removeSesssionListener(final ISessionListener sessionListener) {
		sessionListeners.remove(sessionListener);
	}

	@Override
	public List<Class<? extends DbSession>> getSessionTypes() {
		return Arrays.asList(DbSession.class);
	}
}
