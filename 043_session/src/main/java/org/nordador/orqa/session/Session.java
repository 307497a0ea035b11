package org.nordador.orqa.session;

import java.util.Date;

/**
 * A connection or process kept open across operations (a database session, an automated
 * application, ...), listed in the Sessions view by its manager.
 */
public abstract class Session {
	private final Date creationTime = new Date();

	public abstract String getDisplayName();

	/**
	 * The name the user gave the session, or null.
	 */
	public abstract String getGivenName();

	public abstract String getName();

	public abstract boolean isAlive();

	public abstract void close();

	public Date getCreationTime() {
		return creationTime;
	}
}
