/*
 * Stores the bundle's symbolic name on OSGi start; SFTPEndpoint puts it into the error statuses it
 * builds, and it stays null until start runs.
 */
package org.nordador.orqa.filesystem.sftp;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class SFTPActivator implements BundleActivator
{
	public static String PLUGIN_ID;

	@Override
	public void start(BundleContext context) throws Exception
	{
		PLUGIN_ID = context.getBundle().getSymbolicName();
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
	}
}
