/*
 * Wizard for creating a new task file, seeded with an empty task element that declares
 * specification 1.1.
 */
package org.nordador.orqa.task;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.nordador.orqa.core.ui.NewFileWizard;

public class TaskWizard extends NewFileWizard {
	public TaskWizard() {
		super("New Task",
			  "Select the location and enter a name for the new task.",
			  "task");
	}
	
	protected InputStream getInitialContents() {
		String contents = "<task specification=\"1.1\"></task>";
        // getBytes() with no argument uses the platform default charset.
        return new ByteArrayInputStream(contents.getBytes());
	}
}
