package org.nordador.orqa.automation.windows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.session.ISessionListener;
import org.nordador.orqa.session.Session;
import org.nordador.orqa.session.SessionManager;

/**
 * Singleton keeping the open Windows sessions by name, with the last session used.
 */
public class WindowsSessionManager extends SessionManager<WindowsSession> {
	public static final WindowsSessionManager INSTANCE = new WindowsSessionManager();

	private final List<ISessionListener> sessionListeners = new CopyOnWriteArrayList<ISessionListener>();
	private final Map<String, WindowsSession> allSessions = new ConcurrentHashMap<String, WindowsSession>();
	private volatile String lastSession;

	private WindowsSessionManager() {
	}

	public WindowsSession startSession(String sessionName, String command, String workingDirectory, ExecutionContext context) throws Exception {
		WindowsSession session = new WindowsSession(command, workingDirectory, sessionName, context);
		setSession(session);
		return session;
	}

	public void setSession(WindowsSession session) {
		allSessions.put(session.getName(), session);
		for (ISessionListener sessionListener : sessionListeners) {
			sessionListener.newSession(session);
		}
	}

	public WindowsSession getSession(String sessionName) {
		return sessionName != null ? allSessions.get(sessionName) : null;
	}

	public void setLastSession(WindowsSession session) {
		lastSession = session != null ? session.getName() : null;
	}

	public WindowsSession getLastSession() {
		return getSession(lastSession);
	}

	@Override
	public Collection<WindowsSession> getSessions(boolean purgeDeadSessions) {
		List<WindowsSession> result = new ArrayList<WindowsSession>();
		for (WindowsSession session : new ArrayList<WindowsSession>(allSessions.values())) {
			if (!purgeDeadSessions || session.isAlive()) {
				result.add(session);
			} else {
				forget(session);
			}
		}
		return result;
	}

	/** A null session is ignored. */
	@Override
	public void closeSession(Session session) throws Exception {
		if (session != null) {
			try {
				session.close();
			} finally {
				forget((WindowsSession) session);
			}
		}
	}

	private void forget(WindowsSession session) {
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
	public List<Class<? extends WindowsSession>> getSessionTypes() {
		return Arrays.asList(WindowsSession.class);
	}
}
