package org.nordador.orqa.automation.java;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.nordador.orqa.automation.java.common.JvmTools;

/**
 * Preferences of Java automation: the JDK used to attach to running JVMs, and whether element
 * capture looks beneath glass panes.
 */
public class JavaAutomationPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public static final String PAGE_ID = "org.nordador.orqa.automation.java.JavaAutomationPreferences";
	public static final String JDK_PATH = "java.jdk.path";
	public static final String SUPPRESS_GLASSPANE = "java.glasspane.suppress";

	private static IPreferenceStore store;

	public synchronized static IPreferenceStore getStore() {
		if (store == null) {
			store = new ScopedPreferenceStore(InstanceScope.INSTANCE, JavaAutomationActivator.PLUGIN_ID);
		}
		return store;
	}

	/** Whether the JDK preference names a JDK (one with jps and the attach tools). */
	public static boolean isJdkConfigured() {
		String jdkPath = getStore().getString(JDK_PATH);
		return jdkPath != null && !jdkPath.isEmpty() && JvmTools.isJdk(jdkPath);
	}

	/** Opens this page in the preferences dialog and waits until it is closed. */
	public static void openPreferencesDialog() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				PreferencesUtil.createPreferenceDialogOn(null, PAGE_ID, new String[] { PAGE_ID }, null).open();
			}
		});
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(getStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(new DirectoryFieldEditor(JDK_PATH, "&JDK directory:", getFieldEditorParent()));
		addField(new BooleanFieldEditor(SUPPRESS_GLASSPANE, "&Capture elements beneath glass panes", getFieldEditorParent()));
	}
}
