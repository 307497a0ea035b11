/*
 * Provides the task preference page and a static accessor to a project-scoped preference store
 * under the node "org.nordador.orqa.task". The store is created lazily under synchronisation for
 * the default project's project at first use. It is then cached, so that first project stays fixed
 * for the life of the class. Defaults are XML save format and line numbers shown. The page lists
 * the save-format combo only when the system property checked below is set, and always shows the
 * line-number checkbox.
 */
package org.nordador.orqa.task;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.nordador.orqa.core.ProjectManager;

/**
 * Contains all project specific preference settings for the task manager
 */
public class TaskPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public static final String MIN_TASK_STEP_WIZARD_WIDTH = "taskstep.wizard.width";
	public static final String MIN_TASK_STEP_WIZARD_HEIGHT = "taskstep.wizard.height";

	public static final String TASK_SERIALIZATION_FORMAT = "task.serialization.format";
	public static final String TASK_SERIALIZATION_ID_PREFIX = "task.serialization.";
	public static final String TASK_SERIALIZATION_XML = "task.serialization.xml";
	public static final String TASK_EDITOR_SHOW_LINENUMBERS = "task.editor.showlinenumbers";

	/**
	 * Created on the first `getStore` call and reused afterwards.
	 */
	private static IPreferenceStore store;

	public synchronized static IPreferenceStore getStore() {

		if (store == null) {

			IProject project = ProjectManager.getDefaultInstance().getProject();
			IScopeContext scope = new ProjectScope(project);
			store = new ScopedPreferenceStore(scope, "org.nordador.orqa.task");

			// Defaults are set only when the store is first built, so they live only in this
			// instance.
			store.setDefault(TASK_SERIALIZATION_FORMAT, TASK_SERIALIZATION_XML);
			store.setDefault(TASK_EDITOR_SHOW_LINENUMBERS, true);
		}

		return store;
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(getStore());
	}

	private static String[][] getSerialisationOptions() {

		List<String[]> options = new ArrayList<>();
		// XML is listed first, matching the store's default format value.
		options.add(new String[] { "XML", TASK_SERIALIZATION_XML });

		for (String serialiserId : TaskModel.getAdditionalTaskSerialisers().keySet()) {
			// Each extra serialiser id becomes a combo entry, e.g. id "json" shows "JSON" and
			// stores "task.serialization.json".
			options.add(new String[] { serialiserId.toUpperCase(), TASK_SERIALIZATION_ID_PREFIX + serialiserId });
		}

		return options.toArray(new String[options.size()][]);
	}

	@Override
	protected void createFieldEditors() {

		Composite parent = getFieldEditorParent();
		// The page gives the field editor parent no layout; the format's field editor, when shown, sets its own.
		parent.setLayout(new GridLayout());

		if (isAlternateSerialisationEnabled()) {
			addField(new ComboFieldEditor(TASK_SERIALIZATION_FORMAT, "Task Save &Format",
				getSerialisationOptions(), parent));
		}

		// The checkbox editor gets its own child composite rather than sharing the parent
		// directly.
		Composite booleanComposite = new Composite(parent, SWT.NONE);
		addField(new BooleanFieldEditor(TASK_EDITOR_SHOW_LINENUMBERS, "Show &Line Numbers", booleanComposite));
	}

	/**
	 * Checks if alternate task serialisation is enabled.
	 *
	 * @return returns true if the system property "enableAlternateTaskSerialisation" exists.
	 */
	public static boolean isAlternateSerialisationEnabled() {
		if (System.getProperty("enableAlternateTaskSerialisation") != null) return true;
		return false;
	}
}
