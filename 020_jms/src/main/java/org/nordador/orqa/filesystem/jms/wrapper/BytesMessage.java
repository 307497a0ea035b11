/*
 * Exposes the body operations of a JMS bytes message from either the jakarta.jms or javax.jms API.
 * Each call is dispatched on the wrapped object's runtime type through the inherited
 * wrappedFunction and wrappedAction helpers, which turn either API's checked exception into this
 * package's JMSException.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

public class BytesMessage extends Message {

	BytesMessage(Object wrapped) {
		super(wrapped);
	}

	//----------------------------------------------------------------------------------------------

	public long getBodyLength() throws JMSException {
		// Reads the length through wrappedFunction with Long.class and then unboxes it; the long
		// that either API returns is autoboxed to Long by the lambda.
		return wrappedFunction(Long.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.BytesMessage)
				return ((jakarta.jms.BytesMessage)wrapped).getBodyLength();
			if (wrapped instanceof javax.jms.BytesMessage)
				return ((javax.jms.BytesMessage)wrapped).getBodyLength();
			return -1;
		}).longValue();
	}

	//----------------------------------------------------------------------------------------------

	public void readBytes(final byte[] messageBytes) throws JMSException {
		wrappedAction((wrapped) -> {
			if (wrapped instanceof jakarta.jms.BytesMessage)
				((jakarta.jms.BytesMessage)wrapped).readBytes(messageBytes);
			if (wrapped instanceof javax.jms.BytesMessage)
				((javax.jms.BytesMessage)wrapped).readBytes(messageBytes);
		});
	}

	//----------------------------------------------------------------------------------------------

	public void writeBytes(final byte[] byteArray) throws JMSException {
		wrappedAction((wrapped) -> {
			if (wrapped instanceof jakarta.jms.BytesMessage)
				((jakarta.jms.BytesMessage)wrapped).writeBytes(byteArray);
			if (wrapped instanceof javax.jms.BytesMessage)
				((javax.jms.BytesMessage)wrapped).writeBytes(byteArray);
		});
	}

}
