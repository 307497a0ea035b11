package org.nordador.orqa.navigator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IEditorPart;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;

/**
 * Adapts a file of the Model project, or an editor on one, to the descriptor that runs it: the file type the
 * execution registry knows for its extension. Files of other projects and files without a file type don't adapt.
 */
public class FileExecutorAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType != FileExecutorDescriptor.class) {
			return null;
		}
		IFile file = null;
		if (adaptableObject instanceof IFile) {
			file = (IFile) adaptableObject;
		} else if (adaptableObject instanceof IEditorPart) {
			file = ((IEditorPart) adaptableObject).getEditorInput().getAdapter(IFile.class);
		}
		if (file == null || !file.getProject().equals(ProjectManager.getDefaultInstance().getProject())) {
			return null;
		}
		IExecutorDescriptor descriptor = ExecutionRegistry.getDefaultInstance().getDescriptorForFile(file.getProjectRelativePath(),
				ProjectManager.getDefaultInstance().getProjectStore());
		return descriptor instanceof FileExecutorDescriptor ? adapterType.cast(descriptor) : null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { FileExecutorDescriptor.class };
	}
}
