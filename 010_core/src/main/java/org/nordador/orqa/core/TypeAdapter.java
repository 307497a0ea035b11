package org.nordador.orqa.core;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * Helper class for casting between types, with progressively more costly
 * attempts:
 * 
 * - direct cast
 * - instanceof IAdaptable cast
 * - lookup in adapter manager
 * - load adapter (loads any remaining adapter classes and activates bundles)
 * 
 * All of these are only used if the previous step failed
 */
public class TypeAdapter {

    public static <T> T adapt(Object source, Class<T> type) {
        return adapt(source, type, false);
    }
    
    @SuppressWarnings("unchecked")
    public static <T> T adapt(Object source, Class<T> type, boolean forceLoad) {
        // A null source fails this check and falls through to the adapter manager.
        if (type.isInstance(source)) return (T) source;
        
        if (source instanceof IAdaptable) {
            Object result = ((IAdaptable) source).getAdapter(type);
            if (result != null) return (T) result;
        }

        // loadAdapter may load classes and activate bundles. getAdapter only uses adapters already
        // available. The result is not checked against type here.
        return forceLoad ? (T) Platform.getAdapterManager().loadAdapter(source, type.getName())
                         : Platform.getAdapterManager().getAdapter(source, type);
    }
}
