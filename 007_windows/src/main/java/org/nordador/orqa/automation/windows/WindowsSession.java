/*
 * Wraps a Windows process as an automation session in one of three ways: attaching to a known PID,
 * wrapping an already started Process, or launching a command line and echoing its merged output
 * on a background thread. Liveness comes from the Process object when there is one, and otherwise
 * from scanning a Toolhelp process snapshot for the PID. Top-level windows are the children of a
 * WindowsDocument that is rebuilt on every getSessionDocument call, and they are focused or closed
 * through the UI Automation window pattern. Closing first asks each window to close and waits,
 * then destroys the process or runs taskkill, and fails if the process still lives.
 */
package org.nordador.orqa.automation.windows;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Tlhelp32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.nordador.orqa.automation.AutomationSession;
import org.nordador.orqa.automation.IElementReceiver;
import org.nordador.orqa.automation.IEventReceiver;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationWindowPattern;
import org.nordador.orqa.core.ArgParser;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProcessOutput;
import org.nordador.orqa.core.ProcessUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.w3c.dom.NodeList;

public class WindowsSession extends AutomationSession {

	private static final Logger LOG = Logger.getLogger(WindowsSession.class);
	public static final String WINDOWS_SESSION_TYPE_DISPLAY_NAME = "Windows App";
	private static final ImageDescriptor WINDOWS_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
			WindowsAutomationActivator.PLUGIN_ID, "images/op-icon.png");

	/**
	 * Milliseconds to wait for exit after the windows were asked to close; the forced timeout
	 * below is the wait after destroy or taskkill.
	 */
	private static final int GRACEFUL_SHUTDOWN_TIMEOUT = 10000;
	private static final int FORCED_SHUTDOWN_TIMEOUT = 2000;

	private final String sessionName;
	private final String givenSessionName;
	private final String displayName;
	private final Process process;
	private final WinNT.HANDLE processHandle;
	private final int processId;
	private String command;
	private String workingDirectory;
	/**
	 * Volatile because the output thread clears it when the child's stream ends, while other
	 * threads read it in isAlive.
	 */
	private volatile boolean processAlive;
	private WindowsEventTracker windowsEventTracker;
	private WindowsElementTracker windowsElementTracker;

	/**
	 * Attaches by PID with no Process or handle, so isAlive falls back to the snapshot scan, and
	 * command stays null, so getCommandLine and getWorkingDirectory query wmic.
	 */
	public WindowsSession(int processId, String sessionName) {
		this.givenSessionName = sessionName;
		// A random UUID keeps getName non-null, while givenSessionName keeps the null so
		// determineDisplayName falls back to the executable lookup.
		this.sessionName = sessionName != null ? sessionName : UUID.randomUUID().toString();
		this.process = null;
		this.processHandle = null;
		this.processId = processId;
		this.displayName = determineDisplayName();
	}

	public WindowsSession(Process process, String sessionName) throws Exception {
		this.givenSessionName = sessionName;
		this.sessionName = sessionName != null ? sessionName : UUID.randomUUID().toString();
		this.process = process;
		processHandle = WindowsProcessTool.INSTANCE.getProcessHandle(process);
		processId = WindowsProcessTool.INSTANCE.getPid(processHandle);
		processAlive = true;
		displayName = determineDisplayName();
	}

	public WindowsSession(String command, String workingDirectory, String sessionName, ExecutionContext context)
			throws Exception {
		this.givenSessionName = sessionName;
		this.sessionName = sessionName != null ? sessionName : UUID.randomUUID().toString();
		this.command = command;
		this.workingDirectory = workingDirectory;
		// The first parsed argument doubles as the app name in the process label when no session
		// name is given.
		List<String> args = ArgParser.parseArgs(command);
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		// Merging stderr into stdout lets the single reader thread below consume both streams.
		processBuilder.redirectErrorStream(true);
		if (workingDirectory != null) {
			processBuilder.directory(new File(workingDirectory));
		}
		String appName = (sessionName != null) ? sessionName : args.get(0);
		this.process = ProcessUtils.startProcess(processBuilder, "Windows Automation App - " + appName);

		// If the handle or PID lookup fails, the already started process is destroyed before
		// rethrowing so it is not left running unattached.
		try {
			processHandle = WindowsProcessTool.INSTANCE.getProcessHandle(process);
			processId = WindowsProcessTool.INSTANCE.getPid(processHandle);
			processAlive = true;
			displayName = determineDisplayName();
			// Copies each output line to System.out until end of stream; when the stream ends or
			// reading fails, it clears processAlive and destroys the process, so isAlive reports
			// false from then on.
			Thread outputThread = new Thread()
			{
				@Override
				public void run() {

					try (InputStream inputStream = process.getInputStream()) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
						String line;

						while ((line = reader.readLine()) != null) {
							System.out.println(line);
						}
					} catch (Exception e1) {
						context.reportError(e1);
					} finally {
						processAlive = false;
						process.destroy();
					}
				}
			};
			outputThread.start();
		} catch (Exception exc) {
			process.destroy();
			throw exc;
		}
	}

	/**
	 * Uses a non-empty given name; otherwise it scans a process snapshot for processId, producing
	 * for example "Windows App (notepad.exe)", or "Windows App (PID:1234)" when no entry matches.
	 */
	private String determineDisplayName() {
		String displayName;
		if (givenSessionName != null && !givenSessionName.isEmpty())
			displayName = givenSessionName;
		else {
			WinNT.HANDLE snapshot = Kernel32.INSTANCE.CreateToolhelp32Snapshot(Tlhelp32.TH32CS_SNAPPROCESS, new WinDef.DWORD(0L));
			Tlhelp32.PROCESSENTRY32.ByReference processEntry = new Tlhelp32.PROCESSENTRY32.ByReference();
			displayName = null;
			while (Kernel32.INSTANCE.Process32Next(snapshot, processEntry)) {
				if (processId == processEntry.th32ProcessID.intValue()) {
					// trim also strips the NUL padding of the fixed-size szExeFile array, since it
					// removes all characters up to U+0020.
					String exeName = new String(processEntry.szExeFile).trim();
					displayName = String.format("Windows App (%s)", exeName);
					break;
				}
			}
			Kernel32.INSTANCE.CloseHandle(snapshot);
			if (displayName == null || displayName.isEmpty()) {
				displayName = String.format("Windows App (PID:%s)", processId);
			}
		}
		return displayName;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getSessionTypeDisplayName() {
		return WINDOWS_SESSION_TYPE_DISPLAY_NAME;
	}

	@Override
	public String getGivenName() {
		return givenSessionName;
	}


	@Override
	public String getName() {
		return sessionName;
	}

	@Override
	public String getOpIdPrefix() {
		return "win";
	}

	@Override
	public ImageDescriptor getIcon() {
		return WINDOWS_ICON;
	}

	public Integer getProcessId() {
		return processId;
	}

	/**
	 * Launched sessions return the command as given; attached ones ask wmic and get null if the
	 * query fails or no line matches.
	 */
	public String getCommandLine() {
		if (command != null)
			return command;
		return getWmicProperty("CommandLine");
	}

	/**
	 * For launched sessions with no explicit directory, ProcessBuilder inherits the JVM's current
	 * directory, hence user.dir; attached sessions use the executable's folder, and a bare file
	 * name is made absolute first so getParent is not null.
	 */
	public String getWorkingDirectory() {
		if (command != null) {
			if (workingDirectory != null)
				return workingDirectory;
			return System.getProperty("user.dir");
		}
		String executablePath = getWmicProperty("ExecutablePath");
		if (executablePath == null)
			return null;
		File executableFile = new File(executablePath);
		if (executableFile.getParent() == null)
			executableFile = executableFile.getAbsoluteFile();
		return executableFile.getParent();
	}

	/**
	 * With /format:list wmic prints lines like "CommandLine=...", and the text after the first '='
	 * of the first line containing the property name is returned; errors are logged and yield
	 * null.
	 */
	private String getWmicProperty(String property) {
		try {
			ProcessOutput wmicOutput = ProcessUtils.runCommand("get process %s (wmic)",
					null,
					null,
					true,
					"wmic",
					"process",
					"where",
					"ProcessID=" + processId,
					"get",
					property,
					"/format:list");
			for (String line : wmicOutput) {
				if (line.contains(property)) {
					return line.substring(line.indexOf("=") + 1);
				}
			}
		} catch (Exception exc) {
			LOG.error(exc.getLocalizedMessage(), exc);
		}
		return null;
	}

	@Override
	public boolean isAlive() {
		if (process != null) {
			// Both the output thread's flag and the OS state must report alive.
			return processAlive && process.isAlive();
		} else {
			WinNT.HANDLE snapshot = Kernel32.INSTANCE.CreateToolhelp32Snapshot(Tlhelp32.TH32CS_SNAPPROCESS, new WinDef.DWORD(0L));
			Tlhelp32.PROCESSENTRY32.ByReference processEntry = new Tlhelp32.PROCESSENTRY32.ByReference();
			// The snapshot handle is closed in finally, so the early return true inside the loop
			// also releases it.
			try {
				while (Kernel32.INSTANCE.Process32Next(snapshot, processEntry)) {
					if (processId == processEntry.th32ProcessID.intValue()) {
						return true;
					}
				}
				return false;
			} finally {
				Kernel32.INSTANCE.CloseHandle(snapshot);
			}
		}
	}

	@Override
	public void bringToFront() {
		// bring all top level windows to front
		NodeList nodeList = getSessionDocument().getChildNodes();
		// Each child node of the session document is a top-level window; windows lacking the
		// pattern are skipped, and the pattern object is disposed once focus is set.
		for (int i = 0; i < nodeList.getLength(); i++) {
			WindowsElement window = (WindowsElement) nodeList.item(i);
			// 10009: UI Automation window pattern id
			IUIAutomationWindowPattern windowPattern = window.getPattern(10009, IUIAutomationWindowPattern.class);
			if (windowPattern != null) {
				window.setFocus();
				windowPattern.dispose();
			}
		}
	}

	/**
	 * Unnamed top-level windows are left out, so the list can be shorter than the number of
	 * windows.
	 */
	public List<String> getWindowNames() throws IOException {
		List<String> windowNames = new ArrayList<String>();
		NodeList windows = getSessionDocument().getChildNodes();
		for (int i = 0; i < windows.getLength(); i++) {
			WindowsElement window = (WindowsElement) windows.item(i);
			String name = window.getAttribute("name");
			if (!name.isEmpty())
				windowNames.add(name);
		}
		return windowNames;
	}

	@Override
	public void startEventCapture(IEventReceiver receiver, boolean captureXmlSnapshots, boolean isNewSession) {
		// The previous tracker is stopped before the field is overwritten, so at most one event
		// tracker is started by this session at a time.
		stopEventCapture();
		windowsEventTracker = new WindowsEventTracker(this, receiver);
		windowsEventTracker.startEventCapture();
	}

	@Override
	public void stopEventCapture() {
		if (windowsEventTracker != null)
			windowsEventTracker.stopEventCapture();
	}

	@Override
	public void startElementCapture(IElementReceiver receiver) throws Exception {
		// Same replacement rule as event capture, applied to the element tracker.
		stopElementCapture();
		windowsElementTracker = new WindowsElementTracker(this, receiver);
		windowsElementTracker.startElementCapture();
	}

	public void stopElementCapture() {
		if (windowsElementTracker != null)
			windowsElementTracker.stopElementCapture();
	}

	/**
	 * Session.close() declares no exceptions, so a failure to close comes as a RuntimeException.
	 */
	@Override
	public void close() {
		try {
			closeApplication();
		} catch (RuntimeException e) {
			// RuntimeExceptions pass through unwrapped so they are not nested twice.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private void closeApplication() throws Exception {
		boolean gracefulShutdownAttempted = false;
		// Any failure while listing or closing windows is swallowed; the flag records whether at
		// least one close request was sent, and only then is the graceful wait worth making.
		try {
			// close all top level windows
			NodeList nodeList = getSessionDocument().getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				WindowsElement window = (WindowsElement) nodeList.item(i);
				IUIAutomationWindowPattern windowPattern = window.
						getPattern(10009, IUIAutomationWindowPattern.class);
				if (windowPattern != null) {
					windowPattern.close();
					gracefulShutdownAttempted = true;
					windowPattern.dispose();
				}
			}
		} catch (Exception ignored) {
			// will use explicit process termination
		}
		// When no window offered the pattern, the 10 s wait is skipped and termination is forced
		// at once.
		if (gracefulShutdownAttempted && awaitProcessTermination(GRACEFUL_SHUTDOWN_TIMEOUT))
			return;
		// if still existing: kill process
		if (this.process != null) {
			this.process.destroy();
		} else if (this.processId != 0) {
			ProcessUtils.runCommand("terminate windows app",
					null,
					null,
					true,
					"taskkill", "/F",
					"/PID",
					Integer.toString(this.processId));
		}
		// After the 2 s forced wait a still-running process turns into an exception, which close
		// wraps in a RuntimeException.
		if (!awaitProcessTermination(FORCED_SHUTDOWN_TIMEOUT)) {
			throw new Exception("Unable to close windows application.");
		}

	}

	/**
	 * Polls isAlive every 50 ms until the deadline, so a 2000 ms timeout allows about 40 checks;
	 * the final check after the loop catches an exit during the last sleep.
	 */
	private boolean awaitProcessTermination(int timeout) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() < start + timeout) {
			if (!this.isAlive())
				return true;
			Thread.sleep(50);
		}
		return !this.isAlive();
	}

	@Override
	public WindowsDocument getSessionDocument() {
		// A new document is built on each call, so callers always see the current set of windows
		// rather than a cached tree.
		return new WindowsDocument(this);
	}
}
