package org.nordador.orqa.automation.windows;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;

/**
 * A global low-level mouse hook, installed on construction on a thread of its own (the hook
 * needs that thread's message loop) until stop(). mouseEvent sees each button press and release;
 * returning true swallows it, so the clicked application never gets it.
 */
public abstract class WindowsMouseListener {
	private static final int WM_QUIT = 0x0012;

	private volatile int threadId;
	private volatile WinUser.HHOOK hook;

	public WindowsMouseListener() {
		Thread thread = new Thread("orqa windows mouse hook") {
			@Override
			public void run() {
				threadId = Kernel32.INSTANCE.GetCurrentThreadId();
				WinUser.LowLevelMouseProc proc = new WinUser.LowLevelMouseProc() {
					@Override
					public WinDef.LRESULT callback(int nCode, WinDef.WPARAM wParam, WinUser.MSLLHOOKSTRUCT info) {
						if (nCode >= 0) {
							LowLevelInputEvent.LowLevelMouseEvent event = LowLevelInputEvent.LowLevelMouseEvent.fromMessage(wParam.intValue(), info);
							try {
								if (event != null && mouseEvent(event)) {
									return new WinDef.LRESULT(1);
								}
							} catch (RuntimeException e) {
								// a failing listener must not break the user's mouse
							}
						}
						return User32.INSTANCE.CallNextHookEx(hook, nCode, wParam, new WinDef.LPARAM(Pointer.nativeValue(info.getPointer())));
					}
				};
				hook = User32.INSTANCE.SetWindowsHookEx(WinUser.WH_MOUSE_LL, proc, Kernel32.INSTANCE.GetModuleHandle(null), 0);
				WinUser.MSG message = new WinUser.MSG();
				while (User32.INSTANCE.GetMessage(message, null, 0, 0) > 0) {
					User32.INSTANCE.TranslateMessage(message);
					User32.INSTANCE.DispatchMessage(message);
				}
				User32.INSTANCE.UnhookWindowsHookEx(hook);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** @return true to swallow the event */
	public abstract boolean mouseEvent(LowLevelInputEvent.LowLevelMouseEvent e);

	/** Removes the hook and ends its thread. */
	public void stop() {
		User32.INSTANCE.PostThreadMessage(threadId, WM_QUIT, new WinDef.WPARAM(0), new WinDef.LPARAM(0));
	}
}
