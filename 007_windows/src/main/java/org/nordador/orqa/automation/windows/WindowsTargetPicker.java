/*
 * Lets a property editor pick a Windows UI element by clicking it: opening installs a mouse
 * listener, and a press on another process's element builds that element's XPath on a background
 * thread and posts it to the editor on the SWT display thread. Capture state is static, so only
 * one picker capture exists across instances, and it ends when the shell is disposed or the user
 * clicks in this process's own windows.
 */
package org.nordador.orqa.automation.windows;

import com.sun.jna.platform.win32.Kernel32;

import java.util.Map;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationElement;
import org.nordador.orqa.core.ui.editors.IEditorValuePicker;
import org.nordador.orqa.core.ui.editors.PropertyEditor;

public class WindowsTargetPicker implements IEditorValuePicker {

	/**
	 * A non-null editor means a capture is active; stopCapture clears it and stops the listener.
	 */
	private static PropertyEditor<?> editor;
	private static WindowsTargetPickerMouseListener mouseListener;
	/**
	 * Non-null while an XPath build runs; further presses are ignored until that thread clears it.
	 */
	private static volatile Thread xpathBuilderThread;

	@Override
	public void open(Shell shell, PropertyEditor<?> pickerEditor, Map<String, PropertyEditor<?>> propertyPageEditorSet) {
		// Any earlier capture is stopped first so the new editor takes over.
		stopCapture();
		startCapture(pickerEditor);
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				stopCapture();
				shell.removeDisposeListener(this);
			}
		});
	}

	private void startCapture(PropertyEditor<?> editor) {
		if(WindowsTargetPicker.editor == null) {
			WindowsTargetPicker.editor = editor;
			WindowsTargetPicker.mouseListener = new WindowsTargetPickerMouseListener();
		}
	}

	private void stopCapture() {
		if (WindowsTargetPicker.editor != null) {
			WindowsTargetPicker.mouseListener.stop();
			WindowsTargetPicker.editor = null;
		}
	}

	private class WindowsTargetPickerMouseListener extends WindowsMouseListener {
		final int ourProcessId = Kernel32.INSTANCE.GetCurrentProcessId();

		@Override
		public boolean mouseEvent(LowLevelInputEvent.LowLevelMouseEvent e) {
			// Ctrl-held events are always passed over with false; only presses, not releases, stop
			// capture or start an XPath build.
			if (e.isCtrlDown())
				return false;
			if (e.getElement().currentProcessId() == ourProcessId) {
				if (!e.isButtonUp()) stopCapture();
				return false;
			} else {
				if (!e.isButtonUp()) startXPathBuilder(e.getElement());
				return true;
			}
		}

	}

	/**
	 * The document is rooted at the PID of the clicked element's window; the value is set through
	 * asyncExec because SWT widgets must be touched on the display thread, and editor is checked
	 * again there because capture may have stopped meanwhile.
	 */
	private void startXPathBuilder(IUIAutomationElement clickedElement) {
		if (xpathBuilderThread != null) return;
		xpathBuilderThread = new Thread()
		{
			@Override
			public void run() {

				try {
					if (clickedElement == null) return;
					int rootPid = WindowsDocument.getWindowElement(clickedElement, null).currentProcessId();
					WindowsDocument rootNode = new WindowsDocument(rootPid);
					WindowsElement clickedNode = rootNode.findAutomatableElement(clickedElement);
					if (clickedNode == null) return;
					try {
						String xpath = clickedNode.getXPath(null);
						Display.getDefault().asyncExec(new Runnable()
						{
							@Override
							public void run() {
								if (editor != null) editor.setValue(xpath);
							}
						});
					} catch (Exception exc) {
						// do nothing
					}
				} finally {
					// Cleared in finally so the next press can start a build, including after the
					// early returns above.
					xpathBuilderThread = null;
				}
			}
		};
		xpathBuilderThread.start();
	}
}
