/*
 * Copies a command line for the first selected element of the active workbench page to the
 * clipboard as text. The element is adapted to a file executor descriptor, and the command is
 * built as orqac, the OS-form file path, then one placeholder per parameter. Returns null in every
 * case.
 */
package org.nordador.orqa.navigator.copycli;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.HandlerUtil;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;

public class CopyCLIHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage activePage = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();
		if (activePage.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) activePage.getSelection();

			// Only the first element counts; if adapting gives null, nothing is copied.
			FileExecutorDescriptor descriptor = TypeAdapter.adapt(selection.getFirstElement(),
					FileExecutorDescriptor.class);
			if (descriptor != null) {

				String filePath = descriptor.getFilePath().toOSString();
				// Quoting keeps a spaced path as one argument: C:\My Files\a becomes "C:\My
				// Files\a".
				if (filePath.contains(" ")) {
					filePath = String.format("\"%s\"", filePath);
				}
				filePath = String.format("orqac %s", filePath);

				// Parameters a and b give orqac path a=? b=?, which the user fills in.
				for (IExecutorParameter parameter : descriptor.getParameters()) {
					filePath += String.format(" %s=?", parameter.getName());
				}

				Clipboard clipboard = new Clipboard(Display.getCurrent());
				try {
					clipboard.setContents(new String[] { filePath, }, new Transfer[] { TextTransfer.getInstance() });
				} finally {
					// Disposing in finally frees the clipboard even if setContents throws.
					clipboard.dispose();
				}
			}
		}
		return null;
	}
}
