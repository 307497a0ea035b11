/*
 * Plugin start-up hook. It registers the ImageIO service providers found on the classpath and
 * installs the filter that drops known PDFBox log messages. Stopping does nothing.
 */
package org.nordador.orqa.pdf;

import javax.imageio.spi.IIORegistry;

import org.nordador.orqa.core.JavaLoggerBridge;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class PDFActivator implements BundleActivator {
	public void start(BundleContext context) throws Exception {
		
		// Read new SPIs right on startup.
		IIORegistry.getDefaultInstance().registerApplicationClasspathSpis();
		
		// Filter known PDFBox log messages.
		JavaLoggerBridge.addLogListener(PDFLogFilter.INSTANCE, PDFLogFilter.class.getSimpleName(), 100);
	}
	
	public void stop(BundleContext context) throws Exception {
		
	}
}
