/*
 * Holds a raw queue from Session.createQueue for producers and consumers.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

public class Queue extends WrappedJMSObject {

	Queue(Object queue) {
		super(queue);
	}

}
