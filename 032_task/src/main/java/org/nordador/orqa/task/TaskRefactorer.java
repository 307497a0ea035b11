/*
 * Applies a RefactoringChangeSet to the steps of a task, either to a serialised task read from a
 * stream or to the model open in a TaskEditor. Both paths walk the step tree through
 * refactorSteps, which recurses into nested parents and rewrites each step's URI and any
 * path-valued query arguments. The stream path re-serialises only when something changed.
 */
package org.nordador.orqa.task;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.refactoring.IRefactoringDelegate;
import org.nordador.orqa.refactoring.RefactoringChangeSet;

public class TaskRefactorer implements IRefactoringDelegate {

    @Override
    public InputStream refactorStream(InputStream stream, IPath sourcePath, RefactoringChangeSet changeSet, IFileStore projectRoot) throws Exception {
        TaskModel model = new TaskModel();
        model.load(stream);
        boolean modelUpdated = refactorSteps(model, changeSet);
        // A null result means nothing changed.
        return modelUpdated ? new ByteArrayInputStream(model.serialise(projectRoot, true)) : null;
    }
    
    @Override
    public void refactorEditor(IEditorPart editor, final RefactoringChangeSet changeSet) throws Exception {
        // The editor must be a TaskEditor, or the cast throws.
        final TaskModel model = ((TaskEditor)editor).getModel();
        
        // The dirty flag is saved so refactoring doesn't mark the editor dirty. A clean model
        // records its refactored state through updateSavedState; a dirty one calls
        // clearSavedState.
        boolean isDirtyCache = model.isDirty();
        
        model.alterModelAsSingleAction(new Runnable() {
            @Override
            public void run() {
                refactorSteps(model, changeSet);
            }
        });
        
        model.setDirty(isDirtyCache);
        if (!isDirtyCache) {
            model.updateSavedState();
        }
        else {
            model.clearSavedState();
        }
    }
    
    /**
     * Every child is visited without short-circuiting, with nested steps first.
     * refactorStepArguments runs after refactorStepUri, so it reads the already rewritten URI.
     */
    private static boolean refactorSteps(TaskStepParent parent, RefactoringChangeSet changeSet) {
        boolean updated = false;
        
        for (TaskStep child : parent.getChildren()) {
            if (child instanceof TaskStepParent) {
                if (refactorSteps((TaskStepParent)child, changeSet)) {
                    updated = true;
                }
            }
            
            if (refactorStepUri(child, changeSet)) {
                updated = true;
            }
            
            if (refactorStepArguments(child, changeSet)) {
                updated = true;
            }
        }
        
        return updated;
    }

    private static boolean refactorStepUri(TaskStep step, RefactoringChangeSet changeSet) {
        URI oldURI = step.getUri();
        
        URI newURI = changeSet.getChangedURI(oldURI);
        if (newURI != null) {
            step.setUri(newURI);
            // Clears any descriptor cached for the old URI.
            step.resetCachedDescriptor();
            return true;
        }
        
        return false;
    }

    private static boolean refactorStepArguments(TaskStep step, RefactoringChangeSet changeSet) {
        boolean updated = false;
        
        URI oldURI = step.getUri();
        
        String oldQuery = oldURI.getRawQuery();
        
        if (oldQuery != null) {
            Map<String, String> arguments = URIUtils.mapFromQueryString(oldQuery);
            
            for (Map.Entry<String, String> argument : arguments.entrySet()) {
                if (argument.getValue() != null) {
                    IPath oldPath = Path.fromOSString(argument.getValue());
                    IPath pathToCheck = oldPath;
                    IPath newPath = null;
                    
                    // walk up the path until a changed ancestor is found
                    while ((newPath = changeSet.getChangedPath(pathToCheck)) == null && pathToCheck.segmentCount() > 1) {
                        pathToCheck = pathToCheck.removeLastSegments(1);
                    }
                    
                    if (newPath != null) {
                        // Keeps the segments below the matched ancestor: three segments minus two
                        // leaves "b.txt", giving "/proj/c/b.txt".
                        IPath virtualSegment = oldPath.removeFirstSegments(pathToCheck.segmentCount());
                        String result = newPath.append(virtualSegment).toOSString();
                        
                        argument.setValue(result);
                        updated = true;
                    }
                }
            }
            
            if (updated) {
                // The query is rebuilt only when at least one argument was rewritten, so unchanged
                // URIs keep their original form.
                String newQuery = URIUtils.queryStringFromMap(arguments);
                
                step.setUri(URIUtils.uriWithNewQuery(oldURI, newQuery));
            }
        }
        
        return updated;
    }

}
