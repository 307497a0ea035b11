/*
 * Adapts an object by asking the object itself, through its own getAdapter, when it is IAdaptable,
 * and returns null otherwise; IFile is the only adapter type it declares.
 */
package org.nordador.orqa.task;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;

public class TaskAdapterFactory implements IAdapterFactory {
    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if(adaptableObject instanceof IAdaptable) {
            IAdaptable taskFile = (IAdaptable)adaptableObject;
            return taskFile.getAdapter(adapterType);
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[] {
                IFile.class
        };
    }
}
