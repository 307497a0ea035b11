package org.nordador.orqa.automation.windows;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.ptr.IntByReference;

import org.nordador.orqa.automation.AttachWindowWizardPage;
import org.nordador.orqa.automation.AttachableWindow;
import org.nordador.orqa.automation.AutomationSession;
import org.nordador.orqa.core.execution.registry.OperationExecutorDescriptor;

/**
 * Lists the visible, titled top-level windows of other processes.
 */
public class AttachToNativeWindowPage extends AttachWindowWizardPage {

	public AttachToNativeWindowPage(String title) {
		super(title);
	}

	@Override
	public List<? extends AttachableWindow> getWindowList() {
		final List<NativeWindow> windows = new ArrayList<NativeWindow>();
		final int ourProcessId = Kernel32.INSTANCE.GetCurrentProcessId();
		User32.INSTANCE.EnumWindows(new WinUser.WNDENUMPROC() {
			@Override
			public boolean callback(WinDef.HWND hWnd, Pointer data) {
				if (User32.INSTANCE.IsWindowVisible(hWnd)) {
					char[] buffer = new char[1024];
					String title = new String(buffer, 0, User32.INSTANCE.GetWindowText(hWnd, buffer, buffer.length)).trim();
					IntByReference processId = new IntByReference();
					User32.INSTANCE.GetWindowThreadProcessId(hWnd, processId);
					if (!title.isEmpty() && processId.getValue() != ourProcessId) {
						windows.add(new NativeWindow(title, processId.getValue()));
					}
				}
				return true;
			}
		}, Pointer.createConstant(0));
		return windows;
	}

	/** A window of another process; attaching opens a session on that process. */
	static class NativeWindow implements AttachableWindow {
		private final String title;
		private final int processId;

		NativeWindow(String title, int processId) {
			this.title = title;
			this.processId = processId;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public AutomationSession attach() {
			WindowsSession session = new WindowsSession(processId, null);
			WindowsSessionManager.INSTANCE.setSession(session);
			WindowsSessionManager.INSTANCE.setLastSession(session);
			return session;
		}

		/** The win.attach operation for this window's title. */
		@Override
		public URI toOperationUri() {
			return OperationExecutorDescriptor.getURI("win.attach", Collections.singletonMap("name", title));
		}
	}
}
