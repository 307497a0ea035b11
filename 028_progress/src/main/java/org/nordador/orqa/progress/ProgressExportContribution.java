package org.nordador.orqa.progress;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.results.ExecutionReport;

/**
 * The report exporters contributed to {@value #EXPORT_EXTENSION_POINT} (<code>&lt;exporter label="..."
 * class="ProgressExportContribution.IReportExporter"/&gt;</code>), offered by the Save As button of a finished run.
 */
public class ProgressExportContribution {

	public static final String EXPORT_EXTENSION_POINT = "org.nordador.orqa.progress.export"; //$NON-NLS-1$

	private static final Logger LOG = Logger.getLogger(ProgressExportContribution.class);

	private static final String MENU_MANAGER_KEY = ProgressExportContribution.class.getName() + ".menuManager"; //$NON-NLS-1$

	/**
	 * Saves the report of a finished run.
	 */
	public interface IReportExporter {
		void export(ExecutionReport report, ExecutionContext context, Button source) throws Exception;
	}

	private static IConfigurationElement[] getExporters() {
		return Platform.getExtensionRegistry().getConfigurationElementsFor(EXPORT_EXTENSION_POINT);
	}

	public static boolean isAvailable() {
		return getExporters().length > 0;
	}

	/**
	 * Shows the exporters as a menu below the button; the chosen one saves the report.
	 */
	public static void popupMenuForReport(final ExecutionReport report, final ExecutionContext context, final Button button) {
		Object previous = button.getData(MENU_MANAGER_KEY);
		if (previous instanceof MenuManager) {
			((MenuManager) previous).dispose();
		} else {
			button.addDisposeListener(e -> ((MenuManager) button.getData(MENU_MANAGER_KEY)).dispose());
		}
		MenuManager menuManager = new MenuManager();
		button.setData(MENU_MANAGER_KEY, menuManager);
		for (final IConfigurationElement element : getExporters()) {
			menuManager.add(new Action(element.getAttribute("label")) { //$NON-NLS-1$
				@Override
				public void run() {
					try {
						((IReportExporter) element.createExecutableExtension("class")).export(report, context, button); //$NON-NLS-1$
					} catch (CoreException e) {
						LOG.error(e.getLocalizedMessage(), e);
					} catch (Exception e) {
						LOG.error(e.getLocalizedMessage(), e);
					}
				}
			});
		}
		Menu menu = menuManager.createContextMenu(button);
		Point location = button.toDisplay(0, button.getSize().y);
		menu.setLocation(location);
		menu.setVisible(true);
	}
}
