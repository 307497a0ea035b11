package org.nordador.orqa.core;

/**
 * Extends {@link InheritableThreadLocal} and adds support
 * for globally defined default values.
 */
public class InheritableThreadLocalWithDefault<T> extends InheritableThreadLocal<T>
{
	private T initialValue = null;
	private T defaultValue;

	/**
	 * The initial value for the variable in each thread will be null.
	 */
	public InheritableThreadLocalWithDefault()
	{
		this(null);
	}

	/**
	 * @param initialValue the initial value for the variable in each thread.
	 */
	public InheritableThreadLocalWithDefault(T initialValue)
	{
		this.initialValue = initialValue;
	}

	@Override
	protected T initialValue()
	{
		// Used when a thread reads before any value was set or inherited; child threads start with
		// the parent's value.
		return initialValue;
	}

	/**
	 * Sets a global default value for this thread local variable in every thread. This value is returned
	 * if the value in the current thread is null.
	 *
	 * @param defaultValue the default value the variable shall have in every thread if it is null in that thread.
	 */
	public void setDefaultValue(T defaultValue)
	{
		// One value shared by all threads, unlike the per-thread values.
		this.defaultValue = defaultValue;
	}

	@Override
	public T get()
	{
		final T result = super.get();
		// A null value falls back to the default, so while a default is set no thread can read
		// null.
		return (result != null) ? result : defaultValue;
	}

}
