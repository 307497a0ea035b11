/*
 * Opens the workbench intro page when the command runs, by creating the standard INTRO action for
 * the active window and running it.
 */
package org.nordador.orqa.welcome;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class WelcomeHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A fresh action is created on each execution, bound to whichever workbench window is
		// active at that moment.
		ActionFactory.IWorkbenchAction introAction = ActionFactory.INTRO.create(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow());
		introAction.run();
		// The command yields no result value.
		return null;
	}

}
