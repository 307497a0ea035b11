/*
 * Declares an abstract class with no members for message types to extend.
 */
package org.nordador.octane.trader.common.messages.pricing;

public abstract class ParameterMessage {

	
}
