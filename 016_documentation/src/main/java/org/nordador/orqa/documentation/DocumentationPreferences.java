/*
 * Holds one lazily built preference store in the current project's scope under the documentation
 * plug-in's node, with keys and defaults for what the test step view shows.
 */
package org.nordador.orqa.documentation;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.nordador.orqa.core.ProjectManager;

public class DocumentationPreferences {

    public final static String TEST_STEP_VIEW_SHOW_TEST_STEPS = "teststepview.showteststeps";

    public final static String TEST_STEP_VIEW_SHOW_TEST_CASES = "teststepview.showtestcases";

    private static ScopedPreferenceStore store;

    /**
     * Gets the scoped preferences store.
     * 
     * @return the preferences store of the documentation plug-in for the current project
     */
    public static synchronized ScopedPreferenceStore getStore() {
        // Synchronization makes sure only one store is built, and it stays tied to the project
        // returned on the first call.
        if (store == null) {
            ProjectScope scope = new ProjectScope(ProjectManager.getDefaultInstance().getProject());
            store = new ScopedPreferenceStore(scope, "org.nordador.orqa.documentation");

            // set defaults

            store.setDefault(TEST_STEP_VIEW_SHOW_TEST_STEPS, true);
            store.setDefault(TEST_STEP_VIEW_SHOW_TEST_CASES, false);

        }
        return store;
    }
}
