/*
 * Registers itself at workbench startup as a workspace listener, and after each completed change
 * it collects moved resources and a possible folder copy from the resource delta. If either set
 * has changes and the preference or the dialog approves, a user-visible background job passes
 * every file under the affected root through the delegate registered for its extension. For moves
 * only, it then updates open editors on the UI thread. Each rewrite failure is logged and the run
 * goes on with the next resource.
 */
package org.nordador.orqa.refactoring;

import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;

public class RefactoringChangeListener implements IStartup, IResourceChangeListener {
	private static final Logger LOG = Logger.getLogger(RefactoringChangeListener.class);

	/**
	 * Called once by the workbench after startup; from then on every workspace change reaches
	 * resourceChanged.
	 */
	public void earlyStartup() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// Only completed changes are handled. The content rewrites done later by the job
			// arrive as CHANGED deltas, not ADDED ones, so they yield empty change sets and return
			// early below.
			if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
				return;
			}

			// Every recorded path is made relative to this project's full path and is also
			// resolved against its filesystem location.
			IProject project = ProjectManager.getDefaultInstance().getProject();
			ResourceChangeAccumulator changeAccumulator = new ResourceChangeAccumulator(project);

			// 1. accumulate changes
			event.getDelta().accept(changeAccumulator);

			// 2. process accumulated changes
			RefactoringChangeSet moveChangeSet = changeAccumulator.getMoveChangeSet();
			RefactoringCopyChangeSet copyChangeSet = changeAccumulator.getCopyChangeSet();

			// Nothing was moved or copied, so the user is not asked.
			if (!(moveChangeSet.hasChanges() || copyChangeSet.hasChanges())) {
				return;
			}

			// May block on a modal dialog on the UI thread when the preference is set to prompt.
			boolean shouldRefactor = RefactoringDialog.shouldRefactor();

			if (shouldRefactor) {
				if (moveChangeSet.hasChanges()) {
					// Moves rewrite every resource in the project, since any file may refer to a
					// moved one, and open editors as well.
					processChanges(moveChangeSet, project.members(), true);
				}

				if (copyChangeSet.hasChanges()) {
					// The destination is non-null here, because the copy set only gains changes
					// after its first added folder has been stored as the destination. Only files
					// inside the copy are rewritten, and editors are left alone.
					processChanges(copyChangeSet, copyChangeSet.getDestination().members(), false);
				}
			}

		} catch (CoreException ce) {
			LOG.error(ce.getClass().getSimpleName(), ce);
		}
	}

	/**
	 * Walks the delta tree and sorts added resources into moves, which carry a MOVED_FROM flag,
	 * and other additions, which the copy set may treat as the contents of a copied folder.
	 */
	private static class ResourceChangeAccumulator implements IResourceDeltaVisitor {
		private final RefactoringChangeSet moveChangeSet = new RefactoringChangeSet();
		private final RefactoringCopyChangeSet copyChangeSet = new RefactoringCopyChangeSet();

		private final IPath projectPath;
		private final IPath projectLocation;

		public ResourceChangeAccumulator(IProject project) {
			this.projectPath = project.getFullPath();
			this.projectLocation = project.getLocation();
		}

		@Override
		public boolean visit(IResourceDelta delta) throws CoreException {
			if (delta.getKind() == IResourceDelta.ADDED) {
				// A move or rename shows up as an ADDED delta at the new place carrying the old
				// path. For example, renaming /proj/a.txt to /proj/b.txt records a.txt -> b.txt.
				if ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0) {
					IPath from = delta.getMovedFromPath().makeRelativeTo(projectPath);
					IPath to = delta.getFullPath().makeRelativeTo(projectPath);
					moveChangeSet.addChange(from, to, projectLocation);
				} else {
					// Additions are fed in visit order, so the copy set takes the first one as the
					// copied top-level folder.
					IResource newResource = delta.getResource();
					copyChangeSet.addNewResource(newResource, projectLocation);
				}
			}

			// Returning true descends into children, so each moved or copied file below a folder
			// is recorded too.
			return true;
		}

		public RefactoringChangeSet getMoveChangeSet() {
			return moveChangeSet;
		}

		public RefactoringCopyChangeSet getCopyChangeSet() {
			return copyChangeSet;
		}
	}

	/**
	 * Runs in a job so that rewriting files does not block the event thread. The change set and
	 * registry are shared by the file pass and the editor pass.
	 */
	private void processChanges(RefactoringChangeSet changeSet, final IResource[] children, boolean refactorEditors) throws CoreException {
		Job job = new Job("Refactoring") {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				// A new registry is built for each job, so delegates are instantiated lazily
				// within this run.
				RefactoringRegistry registry = new RefactoringRegistry();

				// Progress counts only the top-level children; nested files are handled inside one
				// tick by the recursion.
				monitor.beginTask("Updating file references...", children.length);

				for (IResource child : children) {
					monitor.subTask(child.getName());
					refactorResource(child, changeSet, registry);
					monitor.worked(1);
				}

				if (refactorEditors) {
					// Editors must be touched on the UI thread. syncExec makes the job wait until
					// all editors are done before it reports completion.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							for (IEditorReference editorReference : page.getEditorReferences()) {
								refactorEditor(editorReference, changeSet, registry);
							}
						}
					});
				}

				monitor.done();
				return Status.OK_STATUS;
			}
		};
		// Shown to the user as a user-initiated job with progress.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Works depth-first, with containers recursing into their members. A resource is either a
	 * container or a file, so only one branch does work. Failures are logged per resource, so one
	 * bad file does not stop the rest.
	 */
	private static void refactorResource(IResource resource, RefactoringChangeSet changeSet, RefactoringRegistry registry) {
		try {
			if (resource instanceof IContainer) {
				for (IResource child : ((IContainer) resource).members()) {
					refactorResource(child, changeSet, registry);
				}
			}

			if (resource instanceof IFile) {
				// 1. Apply changes
				IFile file = (IFile) resource;

				// Files with no delegate registered for their extension, matched
				// case-insensitively, are skipped.
				IRefactoringDelegate delegate = registry.getDelegateForExtension(file.getFileExtension());
				if (delegate != null) {
					try (InputStream contentStream = file.getContents()) {
						// The delegate receives the pre-move path so it can resolve the file's own
						// relative references from where the file used to be; unmoved files keep
						// their current path.
						IPath originalPath = changeSet.getOriginalPath(file.getProjectRelativePath());
						try (InputStream outStream = delegate.refactorStream(contentStream, originalPath, changeSet,
								ProjectManager.getDefaultInstance().getProjectStore())) {
							// Null means no change, and try-with-resources skips closing a null
							// resource. setContents forces the write despite the sync state and
							// keeps local history.
							if (outStream != null) {
								file.setContents(outStream, true, true, null);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.error(e.getClass().getSimpleName(), e);
		}
	}

	private static void refactorEditor(IEditorReference editorReference, RefactoringChangeSet changeSet, RefactoringRegistry registry) {
		try {
			String editorId = editorReference.getId();
			IRefactoringDelegate delegate = registry.getDelegateForEditor(editorId);
			if (delegate != null) {
				// Passing false means editors that have not yet been restored return null and are
				// skipped instead of being instantiated.
				IEditorPart editor = editorReference.getEditor(false);

				// skip editors that failed to open
				if (editor != null && !editor.getClass().getName().equals("org.eclipse.ui.internal.ErrorEditorPart")) {
					delegate.refactorEditor(editor, changeSet);
				}
			}
		} catch (Exception e) {
			LOG.error(e.getClass().getSimpleName(), e);
		}

	}
}
