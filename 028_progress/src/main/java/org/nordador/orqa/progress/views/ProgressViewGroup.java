package org.nordador.orqa.progress.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The tabs of a progress form (summary, output, artifacts, defects, problems); hidden until shown.
 */
public class ProgressViewGroup {

	private final CTabFolder tabFolder;
	private final GridData layoutData;

	public ProgressViewGroup(Composite parent) {
		tabFolder = new CTabFolder(parent, SWT.BOTTOM | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.exclude = true;
		tabFolder.setLayoutData(layoutData);
		tabFolder.setVisible(false);
	}

	public void show() {
		layoutData.exclude = false;
		tabFolder.setVisible(true);
		tabFolder.getParent().layout(true, true);
	}

	public boolean isVisible() {
		return tabFolder.isVisible();
	}

	/**
	 * Tabs are at least about this many pixels wide.
	 */
	public void setTabWidth(int width) {
		tabFolder.setMinimumCharacters(Math.max(1, width / 8));
	}

	/**
	 * Adds a tab; the first one is selected. Its content is laid out once the view has been created in it.
	 *
	 * @return the composite of the tab's content
	 */
	public Composite createTab(String name) {
		Composite content = new Composite(tabFolder, SWT.NONE);
		content.setLayout(new FillLayout());
		content.requestLayout();
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(name);
		item.setControl(content);
		if (tabFolder.getSelectionIndex() < 0) {
			tabFolder.setSelection(item);
		}
		return content;
	}

	/**
	 * Selects the tab that holds the filter's control.
	 */
	public void selectTabForControl(ProgressViewFilter<?> filter) {
		for (CTabItem item : tabFolder.getItems()) {
			for (Control control = filter.getControl(); control != null; control = control.getParent()) {
				if (control == item.getControl()) {
					tabFolder.setSelection(item);
					return;
				}
			}
		}
	}
}
