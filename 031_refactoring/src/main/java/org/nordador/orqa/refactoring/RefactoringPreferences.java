/*
 * Provides the project-scoped store that holds whether references are updated on move or rename,
 * and a preference page that edits that one key as a combo of prompt, always or never.
 */
package org.nordador.orqa.refactoring;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.nordador.orqa.core.ProjectManager;

public class RefactoringPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public static final String REFACTORING_ACTION = "refactoring.action";
	public static final String REFACTORING_ACTION_ALWAYS = "always";
	public static final String REFACTORING_ACTION_NEVER = "never";
	public static final String REFACTORING_ACTION_PROMPT = "prompt";

	/**
	 * Created once on first use and then reused, so it stays bound to the project that was current
	 * at that time. getStore is synchronized so concurrent callers share one instance.
	 */
	private static IPreferenceStore store;

	public synchronized static IPreferenceStore getStore() {
		if (store == null) {
			ProjectScope scope = new ProjectScope(ProjectManager.getDefaultInstance().getProject());
			store = new ScopedPreferenceStore(scope, "org.nordador.orqa.refactoring");
			// With no stored value, the dialog is shown.
			store.setDefault(REFACTORING_ACTION, REFACTORING_ACTION_PROMPT);
		}

		return store;
	}

	@Override
	public void init(IWorkbench workbench) {
		// The page edits the same project-scoped store that shouldRefactor reads.
		setPreferenceStore(getStore());
	}

	@Override
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();

		// Each row pairs the label shown to the user with the value that is stored.
		ComboFieldEditor editor = new ComboFieldEditor(REFACTORING_ACTION, "&Update File References on Move or Rename",
				new String[][] { { "Ask Each Time", REFACTORING_ACTION_PROMPT }, { "Always", REFACTORING_ACTION_ALWAYS },
						{ "Never", REFACTORING_ACTION_NEVER } },
				parent);

		addField(editor);
	}
}
