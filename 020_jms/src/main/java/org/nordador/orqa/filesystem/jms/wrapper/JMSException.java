/*
 * Checked exception whose cause is the failing JMS or reflection exception.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

public class JMSException extends Exception {
	private static final long serialVersionUID = -2196732593403832080L;
	JMSException(Exception e) {
		super(e);
	}
}
