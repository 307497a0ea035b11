package org.nordador.orqa.automation.windows;

import java.util.HashMap;
import java.util.Map;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.ptr.IntByReference;

import org.nordador.orqa.automation.windows.interfaces.IUIAutomationElement;

/**
 * Finds "orphaned" windows: visible top-level popups (menus, drop-downs, ...) that UI
 * Automation shows under the desktop although another window of the process owns them. Such a
 * popup is shown as a child of the element whose native window owns it. The owner table is built
 * once per cache (cleared on normalize).
 */
public class OrphanedWindowManager {
	private static final int GW_OWNER = 4;

	private Map<Long, WinDef.HWND> popupsByOwner;

	public synchronized void clearCache() {
		popupsByOwner = null;
	}

	/** The popup owned by the element's own native window, or null. */
	public IUIAutomationElement getOrphanedWindowBranchRoot(WindowsElement element) {
		int handle = element.getElement().currentNativeWindowHandle();
		if (handle == 0) {
			return null;
		}
		WinDef.HWND popup = getPopupsByOwner(element.getOwnerDocument().getProcessId()).get((long) handle);
		if (popup == null) {
			return null;
		}
		return WindowsDocument.getAutomation().elementFromHandleBuildCache((int) Pointer.nativeValue(popup.getPointer()),
				WindowsElement.ELEMENT_CACHE_REQUEST);
	}

	private synchronized Map<Long, WinDef.HWND> getPopupsByOwner(final int processId) {
		if (popupsByOwner == null) {
			final Map<Long, WinDef.HWND> result = new HashMap<Long, WinDef.HWND>();
			User32.INSTANCE.EnumWindows(new WinUser.WNDENUMPROC() {
				@Override
				public boolean callback(WinDef.HWND hWnd, Pointer data) {
					if (User32.INSTANCE.IsWindowVisible(hWnd)) {
						IntByReference windowProcess = new IntByReference();
						User32.INSTANCE.GetWindowThreadProcessId(hWnd, windowProcess);
						WinDef.HWND owner = User32.INSTANCE.GetWindow(hWnd, new WinDef.DWORD(GW_OWNER));
						if (windowProcess.getValue() == processId && owner != null) {
							result.put(Pointer.nativeValue(owner.getPointer()), hWnd);
						}
					}
					return true;
				}
			}, Pointer.createConstant(0));
			popupsByOwner = result;
		}
		return popupsByOwner;
	}
}
