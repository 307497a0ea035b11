package org.nordador.orqa.automation;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.wizard.Wizard;

/**
 * One-page wizard around an AttachWindowWizardPage. It answers String with the chosen window's
 * title and passes every other adapter request to the page.
 */
public class WindowSelectionWizard extends Wizard implements IAdaptable {
	private final AttachWindowWizardPage page;

	public WindowSelectionWizard(String title, AttachWindowWizardPage page) {
		this.page = page;
		setWindowTitle(title);
		setHelpAvailable(true);
	}

	@Override
	public void addPages() {
		addPage(page);
	}

	@Override
	public boolean canFinish() {
		return page.canFinish();
	}

	@Override
	public boolean performFinish() {
		return page.canFinish();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == String.class) {
			AttachableWindow window = page.getAdapter(AttachableWindow.class);
			return window != null ? adapter.cast(window.getTitle()) : null;
		}
		return page.getAdapter(adapter);
	}
}
