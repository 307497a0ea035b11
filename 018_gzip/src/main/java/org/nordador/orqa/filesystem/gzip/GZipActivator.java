/*
 * Captures the bundle's symbolic name on start so that error statuses built elsewhere in the
 * bundle can carry it.
 */
package org.nordador.orqa.filesystem.gzip;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class GZipActivator implements BundleActivator
{
	/**
	 * Stays null until start has run.
	 */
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
