package org.nordador.orqa.task;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Utility functions for the task design editor(s)
 */
public class EditorUtils {

    /**
     * Adds a new tab holding an empty composite to a tab folder.
     *
     * @param  groupName  the text shown on the tab.
     *
     * @param  tabFolder  the container into which to create the new tab.
     *
     * @return  the newly added tab.
     */
    public static CTabItem createTab(String groupName, CTabFolder tabFolder) {
        // Final so the anonymous tab subclass below can dispose it.
        final Composite parent = new Composite(tabFolder, SWT.NONE);

        // layout data for the composite to be added as a tab
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // Fills the folder's client area in both directions.
        parent.setLayoutData(layoutData);

        // reset the layout of the parent
        GridLayout parentLayout = new GridLayout();
        // Zero margins so the tab content sits flush with the tab edges.
        parentLayout.marginHeight = 0;
        parentLayout.marginWidth = 0;
        parent.setLayout(parentLayout);

        // create the tab to render the composite
        final CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE) {
                                      // dispose the underlying composite along with the tab
                                      @Override
                                      public void dispose() {
                                          super.dispose();
                                          // The composite goes after the item, so nothing is left
                                          // behind once the tab is gone.
                                          parent.dispose();
                                      }
                                  };

        tabItem.setText(groupName);
        tabItem.setControl(parent);

        return tabItem;
    }

}
