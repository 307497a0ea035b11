/*
 * Runs another file of the model as a nested executable in the current context. The file must lie
 * below the shell's root store. Its relative path selects an executor descriptor from the default
 * registry, and the parsed argument string builds the URI the descriptor hands out. The shell then
 * creates the executable and runs it, and the value returned is whatever the context holds as the
 * last return value after that run.
 */
package org.nordador.orqa.core.operations;

import java.net.URI;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.ArgParser;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.IExecutable;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.problem.FileLocation;

public class ExecutableFileExecutor implements IExecutor {

	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		IFileStore file = (IFileStore) arguments.get("filePath");
		String argString = (String) arguments.get("arguments");
		// A missing argument string is treated as empty, so parsing yields no parameters.
		if (argString == null)
			argString = "";

		// The file must lie below the model root; its path is taken relative to that root
		IFileStore rootStore = ExecutionShell.getRootStore();
		URI rootUri = rootStore.toURI();
		URI fileUri = file.toURI();
		if (!rootStore.isParentOf(file) || !fileUri.getPath().startsWith(rootUri.getPath()))
			throw new Exception("Executable file must be contained within the Model.");

		// The root's path is cut from the front; for example, root /ws/model and file
		// /ws/model/a/b.x give /a/b.x, and makeRelative drops the leading separator to leave
		// a/b.x.
		String pathString = fileUri.getPath().substring(rootUri.getPath().length());
		IPath filePath = Path.fromOSString(pathString).makeRelative();

		ExecutionShell shell = context.getShell();
		FileLocation location = new FileLocation(filePath, 0, 0);

		ExecutionRegistry execRegistry = ExecutionRegistry.getDefaultInstance();
		IExecutorDescriptor descriptor = execRegistry.getDescriptorForFile(filePath, ExecutionShell.getRootStore());

		String[] fileArgs = ArgParser.parseArgs(argString).toArray(new String[0]);
		Map<String, String> fileParams = ArgParser.getParamsMap(fileArgs);

		URI uri = descriptor.getURI(fileParams);

		// The descriptor supplies both the name and whether the file counts as a test; the same
		// location, holding the relative path at position 0, 0, is passed in.
		IExecutable executable = shell.createExecutable(descriptor.getName(), uri, location, null, null, false,
				descriptor.isTest(), false, false, false, false);
		executable.execute(context);

		return context.getLastReturnValue();
	}
	
}
