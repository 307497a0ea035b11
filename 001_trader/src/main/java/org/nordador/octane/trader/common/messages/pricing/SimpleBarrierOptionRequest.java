package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

/**
 * Request of the simple barrier option pricing. It has no fields of its own yet.
 */
public class SimpleBarrierOptionRequest extends RequestBase implements Serializable {

	private static final long serialVersionUID = 1L;

}
