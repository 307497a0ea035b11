/*
 * Records old-to-new path pairs for moved or copied resources and answers lookups by
 * project-relative path, absolute filesystem path, OS string or file URI. Each addChange fills all
 * maps at once, and hasChanges reads only the URI map, which every addChange writes.
 */
package org.nordador.orqa.refactoring;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.URIUtils;

/**
 * Holds references to changes for renaming and moving files and folders. Note that relative paths are project
 * relative.
 */
public class RefactoringChangeSet {
	private final Map<IPath, IPath> oldPathToNewPathMap = new HashMap<>();
	private final Map<IPath, IPath> newPathToOldPathMap = new HashMap<>();
	private final Map<String, String> uriPathMap = new HashMap<>();

	public boolean hasChanges() {
		return !uriPathMap.isEmpty();
	}

	/**
	 * For example, with from a/x.txt, to b/x.txt and root /ws/proj, this maps a/x.txt->b/x.txt,
	 * /ws/proj/a/x.txt->/ws/proj/b/x.txt, and the URI path /a/x.txt->/b/x.txt. A repeated fromPath
	 * overwrites its earlier target.
	 */
	public void addChange(IPath fromPath, IPath toPath, IPath rootPath) {
		oldPathToNewPathMap.put(fromPath, toPath);
		newPathToOldPathMap.put(toPath, fromPath);

		if (rootPath != null) {
			// also map the paths resolved against the root location
			IPath fullFromPath = rootPath.append(fromPath);
			IPath fullToPath = rootPath.append(toPath);

			oldPathToNewPathMap.put(fullFromPath, fullToPath);
			newPathToOldPathMap.put(fullToPath, fullFromPath);
		}

		String uriFromPath = fromPath.makeAbsolute().toString();
		String uriToPath = toPath.makeAbsolute().toString();

		uriPathMap.put(uriFromPath, uriToPath);
	}

	public String getChangedPath(String path) {
		if (path == null) {
			return null;
		}

		IPath result = oldPathToNewPathMap.get(Path.fromOSString(path));
		return result == null ? null : result.toOSString();
	}

	public IPath getChangedPath(IPath path) {
		return oldPathToNewPathMap.get(path);
	}

	/**
	 * Reverse lookup; paths that were never a move target come back unchanged.
	 */
	public IPath getOriginalPath(IPath path) {
		if (newPathToOldPathMap.containsKey(path)) {
			return newPathToOldPathMap.get(path);
		}

		return path;
	}

	/**
	 * Non-file schemes and paths missing from the URI map give null. The URI path is matched in
	 * its rooted project-relative form, such as /a/x.txt.
	 */
	public URI getChangedURI(URI uri) {
		if (!"file".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}

		String oldPath = uri.getPath();
		String newPath = uriPathMap.get(oldPath);
		if (newPath == null) {
			return null;
		}

		return URIUtils.uriWithNewPath(uri, newPath);
	}
}
