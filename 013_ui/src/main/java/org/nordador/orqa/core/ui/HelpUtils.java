package org.nordador.orqa.core.ui;

import java.net.URI;

import org.eclipse.help.IContext;
import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.core.TypeAdapter;

public class HelpUtils {
	/**
	 * @param o anything the help system can show (including a String referencing a <cx org.eclipse.help.contexts> element)
	 */
	public static boolean displayHelp(Object o) {
		if (o == null) {
			return false;
		}

		// A String is looked up as a help context. If it can't be adapted, the method returns
		// false.
		if (o instanceof String) {
			o = TypeAdapter.adapt((String) o, IContext.class);
		}

		if (o == null) {
			return false;
		}

		// Try to display it directly. If it fails ask the help system for a help URL for the given object
		URI uri = TypeAdapter.adapt(o, URI.class);

		// Objects with no direct URI are adapted to IContext first, then asked again for a URI.
		if (uri == null) {
			o = TypeAdapter.adapt(o, IContext.class);

			if (o == null) {
				return false;
			}

			uri = TypeAdapter.adapt(o, URI.class);
		}

		if (uri == null) {
			return false;
		}

		String contentPage = uri.toString();
		// Relative paths get a leading slash, e.g. "plugin/doc.html" becomes "/plugin/doc.html".
		// Full URLs and absolute paths pass unchanged.
		if (!contentPage.contains("://") && !contentPage.startsWith("/")) {
			contentPage = "/" + contentPage;
		}

		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(contentPage);
		return true;
	}
}
