/*
 * Abstract base type with no state and only a no-argument constructor.
 */
package org.nordador.octane.trader.common.messages.pricing;

public abstract class RequestBase {
	public RequestBase() {
		super();
	}

}
