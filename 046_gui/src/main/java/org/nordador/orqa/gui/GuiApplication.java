package org.nordador.orqa.gui;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.core.ApplicationMode;
import org.nordador.orqa.core.ConsoleLogger;
import org.nordador.orqa.core.JavaLoggerBridge;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.StartupRegistry;
import org.nordador.orqa.core.startup.StartupResult;

/**
 * orqa, the workbench application of the product org.nordador.orqa.gui.product. It opens the Model project of the
 * workspace (-data), runs the auto-startups and then the workbench. A startup result that forces the shutdown ends
 * the application before the workbench opens.
 */
public class GuiApplication implements IApplication {

	private static final Logger LOG = Logger.getLogger(GuiApplication.class);

	@Override
	public Object start(IApplicationContext context) throws Exception {
		ApplicationMode.setApplicationMode(ApplicationMode.GUI_MODE);
		ConsoleLogger.init();
		JavaLoggerBridge.init();

		Display display = PlatformUI.createDisplay();
		try {
			// ProjectManager creates and opens the Model project when it is first used.
			ProjectManager.getDefaultInstance().getProject();

			StartupResult result = StartupRegistry.getDefaultInstance().processAutoStartups(true);
			if ((result.isFatal() || result.isForceShutdown()) && !result.isPreventShutdown()) {
				saveWorkspace();
				return result.isFatal() ? Integer.valueOf(1) : IApplication.EXIT_OK;
			}

			context.applicationRunning();
			int code = PlatformUI.createAndRunWorkbench(display, new GuiWorkbenchAdvisor());
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		display.syncExec(() -> {
			if (!display.isDisposed()) {
				workbench.close();
			}
		});
	}

	static void saveWorkspace() {
		try {
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}
}
