/*
 * Adapts a problem or a file location to the workspace file it names, or to a text marker placed
 * on that file's line.
 */
package org.nordador.orqa.core.problem;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.nordador.orqa.core.ProjectManager;

public class ProblemAdapterFactory implements IAdapterFactory {
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adaptableObject instanceof Problem) {
			// A problem is adapted through its first call stack entry.
			adaptableObject = ((Problem)adaptableObject).getLocation();
		}

		if (adaptableObject instanceof FileLocation) {
			FileLocation location = (FileLocation) adaptableObject;
			
			IFile file = ProjectManager.getDefaultInstance().getProject().getFile(location.getFilePath());
			
			if (adapterType == IFile.class) {
				return adapterType.cast(file);
			} else if (adapterType == IMarker.class && file != null) {
				try {
					// Existing text markers on this file alone are removed first, so each marker
					// request leaves just the new one on the file.
					file.deleteMarkers(IMarker.TEXT, false, IResource.DEPTH_ZERO);
					IMarker fileMarker = file.createMarker(IMarker.TEXT);
					
					fileMarker.setAttribute(IMarker.LINE_NUMBER, location.getLineNumber());
					
					return adapterType.cast(fileMarker);
				} catch (CoreException e) {
					// Failures from the marker calls yield null, as do unsupported adapter types.
					return null;
				}
			}
		}
		
		return null;
	}
	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IFile.class, IMarker.class };
	}
}
