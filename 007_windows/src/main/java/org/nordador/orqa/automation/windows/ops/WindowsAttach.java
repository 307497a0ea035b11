/*
 * Attaches to an already running desktop application by searching visible top-level windows for a
 * title matching a name pattern, then registering a session for the process that owns that window.
 * execute builds the pattern from either a raw regex or a wildcard name, then repeats
 * findProcessWithName until it finds a process or the timeout expires. On success the new session
 * becomes both the current and the last session in the shared session manager, and the matched
 * window is brought to the foreground.
 */
package org.nordador.orqa.automation.windows.ops;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.ptr.IntByReference;

import java.util.Map;
import java.util.regex.Pattern;

import org.nordador.orqa.automation.windows.WindowsSession;
import org.nordador.orqa.automation.windows.WindowsSessionManager;
import org.nordador.orqa.core.StringUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class WindowsAttach implements IExecutor {

	@Override
	public Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {
		final String name = (String) arguments.get("name");
		final Float timeout = (Float) arguments.get("timeout");
		final String sessionName = (String) arguments.get("session");
		final boolean useRegex = (Boolean) arguments.get("useRegex");
		Thread.sleep(100);

		final String regexString;

		if (useRegex) {
			regexString = name;
		} else {
			regexString = StringUtils.createWildcardRegex(name);
		}

		final Pattern namePattern = Pattern.compile(regexString);

		// The timeout is given in seconds as a float, so 2.5 becomes a deadline 2500 ms from now.
		final long stopTime = System.currentTimeMillis() + (long) (timeout * 1000f);
		while (true) {
			final int processId;
			processId = findProcessWithName(namePattern);

			if (processId != 0) {
				final WindowsSession session = new WindowsSession(processId, sessionName);
				WindowsSessionManager.INSTANCE.setSession(session);
				WindowsSessionManager.INSTANCE.setLastSession(session);
				return session;
			}

			final long remainingTime = stopTime - System.currentTimeMillis();
			if (remainingTime <= 0) {
				throw new RuntimeException("Application not found");
			}
			// The sleep is capped at the time left, so with 40 ms remaining it sleeps 40 ms,
			// searches once more, and only then throws.
			Thread.sleep(Math.min(100, remainingTime));
		}
	}


	private static int findProcessWithName(final Pattern namePattern) {
		final int currentProcessId = Kernel32.INSTANCE.GetCurrentProcessId();
		final IntByReference processIdRef = new IntByReference();

		User32.INSTANCE.EnumWindows(new WinUser.WNDENUMPROC() {
			@Override
			public boolean callback(final WinDef.HWND hWnd, final Pointer lParam) {
				if (User32.INSTANCE.IsWindowVisible(hWnd)) {
					final char[] textBuffer = new char[1024];
					final int textLength = User32.INSTANCE.GetWindowText(hWnd, textBuffer, textBuffer.length);
					final String textString = new String(textBuffer, 0, textLength).trim();

					// matches() requires the whole trimmed title to fit the pattern, not just part
					// of it.
					if (namePattern.matcher(textString).matches()) {
						User32.INSTANCE.GetWindowThreadProcessId(hWnd, processIdRef);
						// Stop enumerating at the first matching window of another process
						if (processIdRef.getValue() != currentProcessId) {
							User32.INSTANCE.SetForegroundWindow(hWnd);
							return false;
						}
						// Ignore windows belonging to this process
						processIdRef.setValue(0);
					}
				}
				return true;
			}
		}, Pointer.createConstant(0));
		// This is 0 when no window matched, because the reference starts at 0 and is reset after
		// matches owned by this process; execute treats 0 as not found.
		return processIdRef.getValue();
	}
}
