package org.nordador.orqa.session.view;

import java.util.Map;

import org.nordador.orqa.session.Session;

/**
 * One row of the Sessions view: the session and the data its contributor cached for the columns.
 */
public class SessionViewEntry {
	private final Session session;
	private final ISessionViewContributor contributor;
	private final Map<String, Object> cachedData;

	public SessionViewEntry(Session session, ISessionViewContributor contributor) {
		this.session = session;
		this.contributor = contributor;
		this.cachedData = contributor.cacheSessionData(session);
	}

	public Session getSession() {
		return session;
	}

	public ISessionViewContributor getContributor() {
		return contributor;
	}

	public Map<String, Object> getCachedData() {
		return cachedData;
	}
}
