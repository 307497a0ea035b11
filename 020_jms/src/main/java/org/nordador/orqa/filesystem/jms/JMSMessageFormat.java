package org.nordador.orqa.filesystem.jms;

/**
 * The kind of message a JMS file sends: TEXT as a UTF-8 TextMessage, BINARY as a BytesMessage.
 */
public enum JMSMessageFormat {
	TEXT,
	BINARY
}
