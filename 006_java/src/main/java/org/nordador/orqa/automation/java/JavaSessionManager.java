package org.nordador.orqa.automation.java;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.nordador.orqa.session.ISessionListener;
import org.nordador.orqa.session.Session;
import org.nordador.orqa.session.SessionManager;

/**
 * Singleton keeping the open Java sessions by name, with the last session used.
 */
public class JavaSessionManager extends SessionManager<ProxySession> {
	public static final JavaSessionManager INSTANCE = new JavaSessionManager();

	private final List<ISessionListener> sessionListeners = new CopyOnWriteArrayList<ISessionListener>();
	private final Map<String, ProxySession> allSessions = new ConcurrentHashMap<String, ProxySession>();
	private volatile String lastSession;

	private JavaSessionManager() {
	}

	/**
	 * Launches the command as a new session.
	 *
	 * @param timeout milliseconds to wait for the application's automation proxy
	 */
	public ProxySession startSession(String sessionName, String command, String workingDirectory, long timeout) throws Exception {
		String name = sessionName != null ? sessionName : UUID.randomUUID().toString();
		ProxySession session = ProxyRunner.launch(sessionName, name, command, workingDirectory, timeout);
		setSession(session);
		return session;
	}

	/**
	 * Attaches to a running JVM as a new session.
	 *
	 * @param timeout milliseconds to wait for the application's automation proxy
	 */
	public ProxySession attachSession(String sessionName, String attach, long timeout) throws Exception {
		String name = sessionName != null ? sessionName : UUID.randomUUID().toString();
		ProxySession session = ProxyRunner.attach(sessionName, name, attach, timeout);
		setSession(session);
		return session;
	}

	public void setSession(ProxySession session) {
		allSessions.put(session.getName(), session);
		for (ISessionListener sessionListener : sessionListeners) {
			sessionListener.newSession(session);
		}
	}

	public ProxySession getSession(String sessionName) {
		return sessionName != null ? allSessions.get(sessionName) : null;
	}

	public void setLastSession(ProxySession session) {
		lastSession = session != null ? session.getName() : null;
	}

	public ProxySession getLastSession() {
		return getSession(lastSession);
	}

	@Override
	public Collection<ProxySession> getSessions(boolean purgeDeadSessions) {
		List<ProxySession> result = new ArrayList<ProxySession>();
		for (ProxySession session : new ArrayList<ProxySession>(allSessions.values())) {
			if (!purgeDeadSessions || session.isAlive()) {
				result.add(session);
			} else {
				session.close(false);
				forget(session);
			}
		}
		return result;
	}

	/** A null session is ignored. */
	@Override
	public void closeSession(Session session) {
		if (session != null) {
			session.close();
			forget((ProxySession) session);
		}
	}

	private void forget(ProxySession session) {
		if (allSessions.remove(session.getName(), session)) {
			for (ISessionListener sessionListener : sessionListeners) {
				sessionListener.sessionClosed(session);
			}
		}
	}

	@Override
	public void addSesssionListener(ISessionListener sessionListener) {
		sessionListeners.add(sessionListener);
	}

	@Override
	public void removeSesssionListener(ISessionListener sessionListener) {
		sessionListeners.remove(sessionListener);
	}

	@Override
	public List<Class<? extends ProxySession>> getSessionTypes() {
		return Arrays.asList(ProxySession.class);
	}
}
