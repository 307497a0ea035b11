package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.awt.Window;
import java.util.Arrays;
import java.util.Collection;

/** AWT helpers for the target JVM. */
public class AwtTools {

	private AwtTools() {
	}

	/** Every window this JVM's AWT knows, shown or not, owned or not. */
	public static Collection<Window> getWindows() {
		return Arrays.asList(Window.getWindows());
	}
}
