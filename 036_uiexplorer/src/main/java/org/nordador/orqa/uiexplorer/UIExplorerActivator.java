package org.nordador.orqa.uiexplorer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class UIExplorerActivator implements BundleActivator {


	/**
	 * The plug-in ID
	 */
	public static String PLUGIN_ID;


	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start( BundleContext context ) throws Exception {
		// Stays null until the bundle starts; it is the bundle's symbolic name.
		PLUGIN_ID = context.getBundle().getSymbolicName();
	}


	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop( BundleContext bundleContext ) throws Exception {
	}


}
