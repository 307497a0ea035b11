package org.nordador.orqa.automation.windows.ops;

import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;

import java.util.Map;

import org.eclipse.swt.graphics.Point;
import org.nordador.orqa.automation.windows.WindowsElement;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * Left-clicks the element the target XPath selects in the last Windows session, at its clickable
 * point.
 */
public class WindowsClick implements IExecutor {

	@Override
	public Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {
		final String target = (String) arguments.get("target");
		final WindowsElement element = WindowsElement.getTargetElement(target, null);
		final Point point = element.getClickablePoint();
		if (point == null) {
			throw new RuntimeException(String.format("Target '%s' has no clickable point", target));
		}
		User32.INSTANCE.SetCursorPos(point.x, point.y);
		sendMouseInput(0x0002); // MOUSEEVENTF_LEFTDOWN
		sendMouseInput(0x0004); // MOUSEEVENTF_LEFTUP
		return null;
	}

	private static void sendMouseInput(final int flags) {
		final WinUser.INPUT input = new WinUser.INPUT();
		input.type = new WinDef.DWORD(WinUser.INPUT.INPUT_MOUSE);
		input.input.setType("mi");
		input.input.mi.dwFlags = new WinDef.DWORD(flags);
		User32.INSTANCE.SendInput(new WinDef.DWORD(1), (WinUser.INPUT[]) input.toArray(1), input.size());
	}
}
