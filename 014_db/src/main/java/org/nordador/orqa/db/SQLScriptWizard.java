/*
 * Creates new ".sql" files through the shared new-file wizard, seeding each with a one-line SELECT
 * statement.
 */
package org.nordador.orqa.db;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.nordador.orqa.core.ui.NewFileWizard;

public class SQLScriptWizard extends NewFileWizard {

	public SQLScriptWizard() {
		super("New SQL Script", "Select the location and enter a name for the new SQL script.", "sql");
	}

	@Override
	protected InputStream getInitialContents() {
		String contents = "SELECT 'Hello World!';";
		// Encoded with the platform default charset.
		return new ByteArrayInputStream(contents.getBytes());
	}
}
