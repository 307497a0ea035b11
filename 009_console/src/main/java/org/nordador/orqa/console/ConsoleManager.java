/*
 * Sets up an Eclipse console named "System Output" at workbench startup and routes the program's
 * standard input, output and error through it. Standard output goes through ConsoleStdOut, which
 * holds one console stream per log level and switches among them when the ConsoleLogger reports a
 * level change on the stdout print stream. Colours are applied later on the UI thread. Any SWT
 * colours created here are kept in a list and disposed together with the console. Timestamp and
 * execution-log settings are read from ConsolePreferences both here and in autoStartup.
 */
package org.nordador.orqa.console;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.nordador.orqa.core.AsyncOutputStream;
import org.nordador.orqa.core.ConsoleLogger;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.results.ExecutionListener;
import org.nordador.orqa.core.problem.ProblemLevel;
import org.nordador.orqa.core.startup.StartupExtension;
import org.nordador.orqa.core.startup.StartupResult;

public class ConsoleManager implements IStartup, StartupExtension {
	private static final Logger LOG = Logger.getLogger(ConsoleManager.class);
	private static final String ID = "org.nordador.orqa.console.consoleView"; //$NON-NLS-1$
	/**
	 * DEBUG and ERROR hold boxed SWT system colour constants, WARN holds an AWT colour that must
	 * be converted, and INFO is null, so the info stream's colour is set to null.
	 */
	private static final Object DEBUG_COLOUR = SWT.COLOR_DARK_CYAN;
	private static final Object INFO_COLOUR = null;
	private static final Object WARN_COLOUR = new Color(200, 90, 50);
	private static final Object ERROR_COLOUR = SWT.COLOR_RED;

	/**
	 * Only colours built from AWT values land here; system colours from the display are not added
	 * and are never disposed.
	 */
	private List<Resource> resourcesToDispose = new ArrayList<Resource>(); 

	public static void setTimestampOverride(Boolean tiemstampOverride) {
		ConsoleLogger.setDefaultTimestampOverride(tiemstampOverride);
	}
	@Override
	public void earlyStartup() {
		// Anonymous subclass so that disposing the console also disposes the colours created for
		// it.
		IOConsole console = new IOConsole("System Output", null) { //$NON-NLS-1$
			@Override
			public String getHelpContextId() {
				return ID;
			}

			@Override
			public void dispose() {
				super.dispose();
				for (Resource res : resourcesToDispose)
					res.dispose();
			}
		};

		// Once the text passes the high mark of 1000000 characters, the console trims it back to
		// about 500000.
		console.setWaterMarks(500000, 1000000);

		// Add the console to the console plugin list
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });

		// Anything read from System.in afterwards comes from what the user types in this console.
		System.setIn(console.getInputStream());

		setTimestampOverride(ConsolePreferences.getTimestampOverride());
		ExecutionListener.setShowExecutionLog(
				ConsolePreferences.getStore().getBoolean(ConsolePreferences.SHOW_EXECUTION_LOG_IN_CONSOLE_VIEW));

		// Must exist before the listener below, which captures it to redirect output on level
		// changes.
		final ConsoleStdOut outputStream = new ConsoleStdOut(console);

		final PrintStream stdOutPrintStream = new PrintStream(outputStream);

		ConsoleLogger.setStdOut(stdOutPrintStream, false, true);

		IOConsoleOutputStream errorStream = console.newOutputStream();
		final PrintStream stdErrPrintStream = new PrintStream(errorStream);

		// add one for the error stream. This isn't stored anywhere but assigned to the std.err logger.
		ConsoleLogger.setStdErr(stdErrPrintStream, false, true);

		// Error output always uses one stream, so it gets a single fixed colour rather than the
		// per-level switching used for stdout.
		if (ConsoleLogger.getLogColourEnabled(true)) {
			setConsoleColour(errorStream, ERROR_COLOUR);
		}

		ConsoleLogger.addConsoleLogListener(new ConsoleLogger.ConsoleLogListener() {

			@Override
			public void logLevelChanged(ProblemLevel newLevel, PrintStream printStream) {
				// only interested in this streams changes.
				if (printStream != stdOutPrintStream) {
					return;
				}
				outputStream.setProblemLevel(newLevel);
			}

			@Override
			public boolean publish(ConsoleLogger.ConsoleLogEntry logEntry) {
				return true;
			}

		}, ConsoleManager.class.getName(), 100);
	}

	/**
	 * Schedules the colour change with asyncExec and does not wait, so the colour may appear after
	 * the first output. The catch only covers failures while scheduling, not inside run().
	 */
	private void setConsoleColour(final IOConsoleOutputStream consoleStream, final Object colour) {
		try {
			Display.getDefault().asyncExec(
					new Runnable() {
						@Override
						public void run() {
							// Stays null for the info colour or any other type, and is then passed
							// to setColor as is.
							org.eclipse.swt.graphics.Color col = null;
							if (colour instanceof Color) {
								Color c = (Color) colour;
								// Display.getCurrent() is valid here because run() executes on the
								// UI thread.
								col = new org.eclipse.swt.graphics.Color(Display.getCurrent(),
										c.getRed(), c.getGreen(), c.getBlue());
								resourcesToDispose.add(col);

							} else if (colour instanceof Integer) {
								col = Display.getCurrent()
										.getSystemColor(((Integer) colour).intValue());
							}
							consoleStream.setColor(col);
						}
					});
		} catch (Exception e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public StartupResult autoStartup() {
		// set up the timestamp override from the preferences.
		setTimestampOverride(ConsolePreferences.getTimestampOverride());
		return StartupResult.SUCCESS;
	}

	@Override
	public StartupResult startup(String[] args) {
		return StartupResult.SUCCESS;
	}

	@Override
	public String getUsage() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getShortDescription() {
		return ""; //$NON-NLS-1$
	}

	private class ConsoleStdOut extends AsyncOutputStream {
		private final IOConsoleOutputStream infoStream;
		private final IOConsoleOutputStream debugStream;
		private final IOConsoleOutputStream warnStream;

		public ConsoleStdOut(IOConsole console) {
			// Starts with no destination, which is replaced at once by the info stream.
			super(null);
			infoStream = console.newOutputStream();
			debugStream = console.newOutputStream();
			warnStream = console.newOutputStream();
			// assign the default output stream.
			setDestination(infoStream);
			if (ConsoleLogger.getLogColourEnabled(true)) {
				setConsoleColour(infoStream, INFO_COLOUR);
				setConsoleColour(debugStream, DEBUG_COLOUR);
				setConsoleColour(warnStream, WARN_COLOUR);
			}
		}

		/**
		 * Any level other than WARNING or DEBUG, null included, falls back to the info stream.
		 */
		public void setProblemLevel(ProblemLevel level) {
			if (level == ProblemLevel.WARNING) {
				setDestination(warnStream);
			} else if (level == ProblemLevel.DEBUG) {
				setDestination(debugStream);
			} else {
				setDestination(infoStream);
			}
		}
	}
}
