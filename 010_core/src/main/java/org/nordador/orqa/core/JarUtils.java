package org.nordador.orqa.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class JarUtils {

	/**
	 * find plugin JAR files.
	 * @param pluginName a plugin name
	 * @return absolute path to the JAR file
	 * @throws FileNotFoundException unable to find JAR file
	 * scans:
	 *  - sibling directory of installation location
	 *  - [install location]/load/
	 *  - [install location]/plugins/
	 */
  public static String findPluginJar(String pluginName) throws FileNotFoundException {
    // pluginName is used as a regular expression, so a '.' in it matches any character. "a.b"
    // gives "a.b.*\.jar", which matches "a.b-1.0.jar".
    String filePattern = pluginName + ".*\\.jar";
    String workingDir = new File(Platform.getInstallLocation().getURL().getFile()).getPath();
    for (String directory : Arrays.asList(new File(workingDir).getParent() + "/" + pluginName + "/target", workingDir + "/load/", workingDir + "/plugins/")) {
      File dir = new File(directory);
      if (!dir.exists()) { continue; }
      // The first matching file wins, in whatever order listFiles returns.
      for (File file : dir.listFiles()) {
        if (file.getName().matches(filePattern)) {
          return file.getAbsolutePath();
        }
      }
    }
    throw new FileNotFoundException(filePattern);
  }
  
  /**
   * Gets the absolute path for a file inside a OSGi bundle
   * @param bundleName a bundle name
   * @param filePath a file path inside the bundle
   * @return absoulte path of the file targeted
   * @throws FileNotFoundException
   */
  public static String getBundleFile(String bundleName, String filePath) throws FileNotFoundException {
    for (Bundle bundle : CoreActivator.getBundleContext().getBundles()) {
      try {
        // This is a prefix match on the symbolic name. A bundle with no name, no such entry, or no
        // file form throws, and the loop moves on to the next bundle.
        if (!bundle.getSymbolicName().startsWith(bundleName)) { continue; }
        return new File(FileLocator.toFileURL(bundle.getEntry(filePath)).getPath()).getCanonicalPath();
      } catch (Exception e) {}
    }
    throw new FileNotFoundException(bundleName + "/" + filePath);
  }

}
