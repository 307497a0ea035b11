package org.nordador.orqa.automation.windows;

import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinUser;

import org.nordador.orqa.automation.windows.interfaces.IUIAutomationElement;

/**
 * An input event seen by a low-level (global) hook.
 */
public class LowLevelInputEvent {
	private static final int VK_CONTROL = 0x11;

	protected final boolean ctrlDown;

	protected LowLevelInputEvent() {
		ctrlDown = (User32.INSTANCE.GetAsyncKeyState(VK_CONTROL) & 0x8000) != 0;
	}

	public boolean isCtrlDown() {
		return ctrlDown;
	}

	/**
	 * A mouse button going down or up; button 0 is the left, 1 the right and 2 the middle one.
	 */
	public static class LowLevelMouseEvent extends LowLevelInputEvent {
		private final int button;
		private final boolean buttonUp;
		private final int x;
		private final int y;
		private IUIAutomationElement element;

		LowLevelMouseEvent(int button, boolean buttonUp, int x, int y) {
			this.button = button;
			this.buttonUp = buttonUp;
			this.x = x;
			this.y = y;
		}

		/** The event for a hook message, or null for messages other than button presses and releases. */
		static LowLevelMouseEvent fromMessage(int message, WinUser.MSLLHOOKSTRUCT info) {
			switch (message) {
			case 0x0201: // WM_LBUTTONDOWN
				return new LowLevelMouseEvent(0, false, info.pt.x, info.pt.y);
			case 0x0202: // WM_LBUTTONUP
				return new LowLevelMouseEvent(0, true, info.pt.x, info.pt.y);
			case 0x0204: // WM_RBUTTONDOWN
				return new LowLevelMouseEvent(1, false, info.pt.x, info.pt.y);
			case 0x0205: // WM_RBUTTONUP
				return new LowLevelMouseEvent(1, true, info.pt.x, info.pt.y);
			case 0x0207: // WM_MBUTTONDOWN
				return new LowLevelMouseEvent(2, false, info.pt.x, info.pt.y);
			case 0x0208: // WM_MBUTTONUP
				return new LowLevelMouseEvent(2, true, info.pt.x, info.pt.y);
			default:
				return null;
			}
		}

		public int getButton() {
			return button;
		}

		public boolean isButtonUp() {
			return buttonUp;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		/** The UI Automation element under the pointer, looked up on first use. */
		public synchronized IUIAutomationElement getElement() {
			if (element == null) {
				long point = (x & 0xFFFFFFFFL) | ((long) y << 32);
				element = WindowsDocument.getAutomation().elementFromPointBuildCache(point, WindowsElement.ELEMENT_CACHE_REQUEST);
			}
			return element;
		}
	}
}
