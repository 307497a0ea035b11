/*
 * Wraps a single Eclipse workspace project named Model, which is created and opened if needed when
 * the class loads. It refreshes the whole project or a single file from disk, returns the
 * project's local file store, and turns a file store into a path relative to the model directory.
 * Construction also sets workspace preferences: linked resources are off by default and
 * lightweight auto refresh is on.
 */
package org.nordador.orqa.core;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Preferences;

public class ProjectManager {

    private static final Logger LOG = Logger.getLogger(ProjectManager.class);

    /**
     * Built eagerly when the class loads, so the workspace must be available before any member of
     * this class is first used.
     */
    private static ProjectManager defaultInstance = new ProjectManager("Model");

    private final IWorkspaceRoot root;
    private final IProject project;

    public static ProjectManager getDefaultInstance(){
        return defaultInstance;
    }
    
    private ProjectManager(final String projectName) {
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();

        root = workspace.getRoot();
        project = root.getProject(projectName);

        // Failures while creating or opening the project are only logged; the instance is still
        // built and the preference steps still run.
        try {
            if (project.exists() == false) {
                project.create(null);
            }

            if (project.isOpen() == false) {
                project.open(null);
            }

        } catch (final Exception e) {
            LOG.error(e.getClass().getSimpleName(), e);
        }

        disableLinking();
        enableLightweightAutoRefresh();
    }

    public void refresh(){
        try {
            project.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (final CoreException e) {
            LOG.error(e.getClass().getSimpleName(), e);
        }
    }
    
    /**
     * Stores outside the project directory are ignored; a matching file is refreshed on its own,
     * without children.
     */
    public void refresh(final IFileStore fileStore) {

        if (getProjectStore().isParentOf(fileStore)) {
            try {
                final IPath filePath = URIUtil.toPath(fileStore.toURI());
                final IFile file = root.getFileForLocation(filePath);

                file.refreshLocal(IResource.DEPTH_ZERO, null);
            } catch (final CoreException e) {
                LOG.error(e.getClass().getSimpleName(), e);
            }
        }
    }
    
    public IProject getProject() {
        return project;
    }

    public IFileStore getProjectStore() {
        return EFS.getLocalFileSystem().getStore(project.getLocation());
    }

    /**
     * Example: with project store /ws/Model and file /ws/Model/a/b.txt, the result is a/b.txt; a
     * file outside the store throws. A null projectStore falls back to the default instance's
     * store.
     */
    public static IPath getModelRelativePath(final IFileStore fileStore, final IFileStore projectStore) throws Exception {

        final IPath fileStorePath = fileStoreToPath(fileStore);

        final IFileStore modelStore = 
            projectStore != null 
            ? projectStore 
            : getDefaultInstance().getProjectStore();

        if (modelStore.isParentOf(fileStore) == false) {
            throw new Exception(fileStore.toString() + " is not in the model directory");
        }

        final IPath projectPath = fileStoreToPath(modelStore);
        return fileStorePath.makeRelativeTo(projectPath);
    }

    /**
     * Rebuilds the path from the name of each store up to the root, joined root first with
     * slashes, so both paths in getModelRelativePath are formed the same way.
     */
    private static IPath fileStoreToPath(IFileStore fileStore) {

        final List<String> pathSegments = new LinkedList<>();

        while (fileStore != null) {
            pathSegments.add(0, fileStore.getName());
            fileStore = fileStore.getParent();
        }

        final StringBuilder path = new StringBuilder();

        for (final String segment : pathSegments) {
            if (path.length() > 0) {
                path.append("/");
            }

            path.append(segment);
        }

        return Path.fromPortableString(path.toString());
    }

    private void disableLinking() {
        //Disable linked resources by default.
        
        final Preferences preferences = ResourcesPlugin.getPlugin().getPluginPreferences();
        // setDefault only changes the default, so a value set explicitly elsewhere still wins.
        preferences.setDefault(ResourcesPlugin.PREF_DISABLE_LINKING, true);
    }
    
    private void enableLightweightAutoRefresh() {
        final Preferences preferences = ResourcesPlugin.getPlugin().getPluginPreferences();
        // setValue, unlike the setting above, overrides any current value.
        preferences.setValue(ResourcesPlugin.PREF_LIGHTWEIGHT_AUTO_REFRESH, true);
    }
}
