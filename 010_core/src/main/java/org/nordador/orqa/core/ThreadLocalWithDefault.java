/*
 * A ThreadLocal whose per-thread starting value is fixed at construction, and whose get falls back
 * to one shared default whenever a thread's value is null.
 */
package org.nordador.orqa.core;

public class ThreadLocalWithDefault<T> extends ThreadLocal<T> {

    private T initialValue;
    private T defaultValue;
    
    public ThreadLocalWithDefault() {
        this(null);
    }
    
    public ThreadLocalWithDefault(T initialValue) {
        this.initialValue = initialValue;
    }
    
    @Override
    protected T initialValue() {
        return initialValue;
    }
    
    /**
     * A new default takes effect at once for every thread whose value is null.
     */
    public void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }
    
    @Override
    public T get() {
        T result = super.get();
        return result != null ? result : defaultValue;
    }
}
