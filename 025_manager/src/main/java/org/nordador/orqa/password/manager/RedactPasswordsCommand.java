/*
 * Command-line startup extension that rewrites model files so that their passwords are redacted,
 * for one file, one folder tree or the whole current project. startup resolves the optional path
 * argument and hands a file or container to the matching redactPasswords overload. The container
 * overload walks the tree recursively and passes each file to the file overload. That overload
 * picks a redactor by file extension and writes the redacted stream back into the file.
 */
package org.nordador.orqa.password.manager;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.core.startup.StartupExtension;
import org.nordador.orqa.core.startup.StartupResult;
import org.nordador.orqa.refactoring.password.IPasswordRedactor;
import org.nordador.orqa.refactoring.password.PasswordRedactorRegistry;

import lombok.SneakyThrows;

public class RedactPasswordsCommand implements StartupExtension {

	private static final Logger LOG = Logger.getLogger(RedactPasswordsCommand.class);

	@Override
	public StartupResult startup(String[] args) {
		try {
			PasswordRedactorRegistry passwordRedactorRegistry = PasswordRedactorRegistry.INSTANCE;
			IProject currentProject = ProjectManager.getDefaultInstance().getProject();
			// Only args[1] is read, as a path relative to the current project; with fewer than two
			// arguments the whole project is processed.
			if (args.length > 1) {
				IResource resToRefactor = currentProject.findMember(args[1]);
				if (resToRefactor instanceof IFile) {
					redactPasswords((IFile) resToRefactor, passwordRedactorRegistry);
				} else if (resToRefactor instanceof IContainer) {
					redactPasswords((IContainer) resToRefactor, passwordRedactorRegistry);
				} else {
					// A path that matches no project member ends here, so the run reports ERRORED
					// instead of silently doing nothing.
					throw new FileNotFoundException(args[1]);
				}
			} else {
				redactPasswords(currentProject, passwordRedactorRegistry);
			}
		} catch (Exception e) {
			final String message = ExceptionMessages.getExceptionMessage(e);
			System.err.println(message);
			LOG.error(message, e);
			return StartupResult.ERRORED;
		}
		// Failures on single files or folders are logged inside the helpers and never reach this
		// method, so the run still ends in success and shutdown.
		return StartupResult.SUCCESS_AND_SHUTDOWN;
	}

	@Override
	public String getUsage() {
		return getShortDescription() + "\nUsage: \n\torqac -redactPasswords [model relative directory or file]";
	}

	@Override
	public String getShortDescription() {
		return "Replaces passwords in the model with the string \"REDACTED\".";
	}

	@Override
	public StartupResult autoStartup() {
		// Runs only when requested on the command line, never at automatic startup.
		return StartupResult.NOT_EXECUTED;
	}

	@SneakyThrows
	private void redactPasswords(IFile fileToRedact, PasswordRedactorRegistry passwordRedactorRegistry) {
		IPasswordRedactor passwordRedactorForExtension = passwordRedactorRegistry
				.getPasswordRedactorForExtension(fileToRedact.getFileExtension());
		// Files whose extension has no registered redactor are left unchanged.
		if (passwordRedactorForExtension != null) {
			try (final InputStream redactedInputStream = passwordRedactorForExtension.redactPasswordsInStream(
					fileToRedact.getContents(), ProjectManager.getDefaultInstance().getProjectStore())) {
				// A null stream means there is nothing to write back, so the file keeps its
				// contents.
				if (redactedInputStream != null) {
					fileToRedact.setContents(redactedInputStream, true, true, null);
				}
			} catch (Exception e) {
				// The error is logged and not rethrown, so one bad file does not stop the walk
				// over the other files.
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
	}

	private void redactPasswords(IContainer rootDir, PasswordRedactorRegistry passwordRedactorRegistry) {
		try {
			for (IResource curResource : rootDir.members()) {
				// Members that no longer exist are skipped; subfolders recurse, and other resource
				// kinds are ignored.
				if (curResource.exists()) {
					if (curResource instanceof IContainer) {
						redactPasswords((IContainer) curResource, passwordRedactorRegistry);
					} else if (curResource instanceof IFile) {
						redactPasswords((IFile) curResource, passwordRedactorRegistry);
					}
				}
			}
		} catch (Exception e) {
			// If listing the members fails, only this folder is abandoned, and the caller goes on
			// with its siblings.
			LOG.error(e.getLocalizedMessage(), e);
		}
	}

}
