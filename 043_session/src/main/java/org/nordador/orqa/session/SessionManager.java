package org.nordador.orqa.session;

import java.util.Collection;
import java.util.List;

/**
 * Keeps the open sessions of one kind and tells listeners when one opens or closes.
 */
public abstract class SessionManager<T extends Session> {
	public abstract Collection<T> getSessions(boolean purgeDeadSessions);

	public abstract void addSesssionListener(ISessionListener sessionListener);

	public abstract void removeSesssionListener(ISessionListener sessionListener);

	public abstract void closeSession(Session session) throws Exception;

	public abstract List<Class<? extends T>> getSessionTypes();
}
