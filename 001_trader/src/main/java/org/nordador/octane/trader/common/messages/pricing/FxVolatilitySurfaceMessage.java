/*
 * Reuses the caplet volatility surface message unchanged for FX, with its own serialization
 * version.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

public class FxVolatilitySurfaceMessage extends CapletVolatilitySurfaceMessage implements Serializable
{

	private static final long serialVersionUID = 4409284565638096823L;

}
