/*
 * Bundle lifecycle hooks for the refactoring plugin; both start and stop do nothing.
 */
package org.nordador.orqa.refactoring;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class RefactoringActivator implements BundleActivator {
	public void start(BundleContext context) throws Exception {}

	public void stop(BundleContext context) throws Exception {}
}
