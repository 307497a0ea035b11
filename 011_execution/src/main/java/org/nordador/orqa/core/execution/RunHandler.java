/*
 * Command handler that runs file executors picked in the workbench. execute saves all editors
 * first. It then runs the descriptor adapted from the active part, or, if the part does not adapt,
 * each item of a structured selection that adapts to one. executeFile asks for parameters through
 * RunDialog only when some are needed, and starts each run on a new thread so execution leaves the
 * UI thread. A cancelled dialog means no run.
 */
package org.nordador.orqa.core.execution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;

public class RunHandler extends AbstractHandler {
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPage page = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();

        // saveAllEditors(false) saves without asking for confirmation; a false result stops here,
        // before anything executes.
        if (!page.saveAllEditors(false)) {
            return null;
        }

        IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
        FileExecutorDescriptor descriptor = TypeAdapter.adapt(activePart,
                FileExecutorDescriptor.class);

        // The active part takes priority; the selection is consulted only when the part does not
        // adapt.
        if (descriptor != null) {
            executeFile(page, descriptor);
        } else {
            ISelection selection = HandlerUtil.getCurrentSelection(event);

            if (selection instanceof IStructuredSelection) {
                for (Object selectionItem : ((IStructuredSelection) selection).toArray()) {
                    descriptor = TypeAdapter.adapt(selectionItem, FileExecutorDescriptor.class);

                    if (descriptor != null) {
                        executeFile(page, descriptor);
                    }
                }

                return null;
            }
        }

        return null;
    }

    protected void executeFile(IWorkbenchPage page, final FileExecutorDescriptor descriptor) {
        final Map<String, String> arguments;

        // This is the same filtered list that RunDialog shows, so the dialog opens only when it
        // would have fields.
        if (getRunParameters(descriptor).isEmpty()) {
            // Parameterless execution; skip the dialog
            arguments = new HashMap<>();
        } else {
            RunDialog rd = new RunDialog(descriptor);
            rd.open(page.getWorkbenchWindow().getShell());
            arguments = rd.getParameters();
        }

        // Null arguments mean the dialog was not finished.
        if (arguments != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(descriptor, arguments);
                }
            }).start();
        }
    }

    protected void execute(final FileExecutorDescriptor descriptor, Map<String, String> arguments) {
        // The shell is closed when execution ends. Any throwable is rethrown unchecked and, on
        // this plain thread, reaches its uncaught-exception handler.
        try (ExecutionShell shell = new ExecutionShell()) {
            shell.execute(descriptor, arguments);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Gets a list of parameters that must be provided before execution.
     * 
     * @return {@link List} of {@link IExecutorParameter}s.
     */
    public static List<IExecutorParameter> getRunParameters(IExecutorDescriptor descriptor) {
        // Keeps the descriptor's order and drops parameters excluded from run arguments; a null
        // descriptor yields an empty list.
        List<IExecutorParameter> parameters = new ArrayList<>();

        if (descriptor != null) {
            for (IExecutorParameter parameter : descriptor.getParameters()) {
                if (parameter.isExcludedFromRunArguments()) {
                    continue;
                }

                parameters.add(parameter);
            }

            return parameters;
        }

        return parameters;
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the caller
        // infers T as RuntimeException and so needs no throws clause.
        throw (T) thrown;
    }
}
