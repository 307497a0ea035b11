package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

/**
 * Response of the simple barrier option pricing; carries only the inherited error.
 */
public class SimpleBarrierOptionResponse extends ResponseBase implements Serializable {

	private static final long serialVersionUID = 1L;

}
