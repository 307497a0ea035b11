package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

/**
 * Base of the pricing responses. A pricing service that fails keeps the exception here instead of
 * throwing it, so the caller gets the response either way.
 */
public abstract class ResponseBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private Exception error;

	public Exception getError() {
		return error;
	}

	public boolean hasError() {
		return error != null;
	}
}
