/*
 * Base of the wrapper classes: it holds one raw JMS object from either API and supplies the two
 * helpers that subclasses use to call it. wrappedAction runs a void call and wrappedFunction runs
 * a call that returns a value. Both skip the call when the raw object is null and convert either
 * API's JMSException into this package's JMSException.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

import java.lang.reflect.InvocationTargetException;

public class WrappedJMSObject {

	private final Object wrapped;

	protected WrappedJMSObject(Object wrapped) {
		this.wrapped = wrapped;
	}

	public Object getWrapped() {
		return wrapped;
	}

	//----------------------------------------------------------------------------------------------

	public void wrappedAction(JMSConsumer<Object> consumer) throws JMSException {
		if (getWrapped() == null) return;
		try {
			consumer.accept(getWrapped());
		} catch (javax.jms.JMSException | jakarta.jms.JMSException e) {
			throw new JMSException(e);
		}
	}

	//----------------------------------------------------------------------------------------------

	public <T> T wrappedFunction(Class<T> type, JMSFunction<Object, Object> function) throws JMSException {
		// When the target type is a wrapper class, the result is wrapped by reflectively calling
		// that class's constructor that takes Object. Every wrapper returned this way therefore
		// needs such a constructor and must not be abstract. Other types are simply cast, for
		// example a Long result for Long.class.
		if (getWrapped() == null) return null;
		final Object result;
		try {
			result = function.apply(getWrapped());
		} catch (javax.jms.JMSException | jakarta.jms.JMSException e) {
			throw new JMSException(e);
		}
		if (result == null) return null;
		// wrap
		if (WrappedJMSObject.class.isAssignableFrom(type)) {
			try {
				return type.getDeclaredConstructor(Object.class).newInstance(result);
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException | SecurityException e) {
				throw new JMSException(e);
			}
		}
		return type.cast(result);
	}

	//----------------------------------------------------------------------------------------------

	@FunctionalInterface
	public interface JMSFunction<T, R> {
		public R apply(T value) throws javax.jms.JMSException, jakarta.jms.JMSException;
	}

	//----------------------------------------------------------------------------------------------

	@FunctionalInterface
	public interface JMSConsumer<T> {
		public void accept(T value) throws javax.jms.JMSException, jakarta.jms.JMSException;
	}

}
