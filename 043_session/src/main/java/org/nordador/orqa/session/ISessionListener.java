package org.nordador.orqa.session;

public interface ISessionListener {
	void newSession(Session session);

	void sessionClosed(Session session);
}
