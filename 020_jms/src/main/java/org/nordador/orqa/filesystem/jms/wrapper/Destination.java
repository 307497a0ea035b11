/*
 * Holds the raw destination from MessageProducer.getDestination; only getWrapped exposes it.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

public class Destination extends WrappedJMSObject {

	Destination(Object destination) {
		super(destination);
	}

}
