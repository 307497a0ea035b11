/*
 * Executes a documented test step. A step that has sub-steps just runs them. Otherwise, when
 * manualPrompt is true and the shell is not a TestScenarioExecutionShell, it asks a person to
 * perform the step in a Pass/Fail dialog, so documentation runs open no dialog.
 */
package org.nordador.orqa.documentation;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.swt.graphics.ImageData;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutable;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.operations.DialogExecutor;

public class TestStepExecutor implements IExecutor {
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String description = (String) arguments.get("description");
		String expectedResult = (String) arguments.get("expectedResult");
		IFileStore screenshotFile = (IFileStore) arguments.get("screenshot");
		Boolean showManualPrompt = (Boolean) arguments.get("manualPrompt");

		List<IExecutable> subSteps = context.getSubSteps();
		if (!subSteps.isEmpty()) {
			context.executeSubSteps();
		}
		else if (showManualPrompt && !(context.getShell() instanceof TestScenarioExecutionShell)) {
			String title = "Manual Action: " + context.getName();
			String message = "Please perform the manual action: '" + context.getName() + "'";
			if (description != null && !description.trim().isEmpty()) {
				// A name "Login" with description "Enter user" gives "Please perform the manual
				// action: 'Login'", a blank line, "Description:" and "Enter user". Blank or
				// whitespace-only texts are left out.
				message += "\r\n\r\nDescription:\r\n" + description;
			}
			if (expectedResult != null && !expectedResult.trim().isEmpty()) {
				message += "\r\n\r\nExpected Result:\r\n" + expectedResult;
			}

			ImageData screenshot = null;
			if (screenshotFile != null) {
				try (InputStream in = screenshotFile.openInputStream(EFS.NONE, null)) {
					screenshot = new ImageData(in);
				}
				catch (Exception e) {
				}
			}

			@SuppressWarnings("unchecked")
			LinkedHashMap<String, Object> result = DialogExecutor.showDialog(new String[] { "Pass", "Fail" }, title, message, DialogExecutor.DialogInputType.NONE,
					screenshot, false);

			// Any answer other than Fail counts as a pass.
			if ("Fail".equals(result.get("Button"))) {
				context.reportError("Manual action resulted in failure.");
			}
		}
		return null;
	}
}
