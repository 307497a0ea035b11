/*
 * Bundle activator whose start and stop callbacks have empty bodies, so activation and shutdown
 * perform no work.
 */
package org.nordador.orqa.texteditor;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class TextEditorActivator implements BundleActivator {
	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
