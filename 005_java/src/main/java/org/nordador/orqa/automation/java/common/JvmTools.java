package org.nordador.orqa.automation.java.common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JvmTools {
	/**
	 * Example: the line java version "1.8.0_292" yields "1.8.0_292". At least one dot is required,
	 * so version "17" alone does not match.
	 */
	private static final Pattern JAVA_VERSION_PATTERN = Pattern.compile(".*(\\s|^)version\\s+\"?(?<version>[\\da-z-_]+(\\.[\\da-z-_]+)+)\"?(\\s|$)", Pattern.CASE_INSENSITIVE);
	private static final int JAVA_VERSION_TIMEOUT = 5000;
	
	public static int getJavaMajorVersion() {
		return getJavaMajorVersion(System.getProperty("java.version"));
	}

	/**
	 * Examples: "1.8.0_292" gives 8, "17.0.2" gives 17 and "21" gives 21. null, "" and "9-ea" give
	 * -1.
	 */
	public static int getJavaMajorVersion(String version) {
		if (version == null) {
			return -1;
		}
		String[] segments = version.split("\\.");
		String majorVersion = "1".equals(segments[0]) && segments.length > 1 ? segments[1] : segments[0]; 
		if (!majorVersion.matches("\\d+")) {
			return -1;
		}
		return Integer.parseInt(majorVersion);
	}
	
	public static int getJvmMajorVersion(File jvmExeFile) throws IOException, InterruptedException {
		return getJavaMajorVersion(getJvmVersion(jvmExeFile));
	}
	
	private static String getJvmVersion(File jvmExeFile) throws IOException, InterruptedException {
		String exeName = jvmExeFile.getName();
		String expectedExeName = "java";
		if (System.getProperty("os.name").toLowerCase().contains("win")) {
			expectedExeName += ".exe";
		}
		
		// Any other file name is replaced by java (java.exe on Windows) in the same directory.
		if (!expectedExeName.equals(exeName)) {
			jvmExeFile = new File(jvmExeFile.getParentFile(), expectedExeName);
		}
		
		if (!jvmExeFile.isFile()) {
			return null;
		}
		
		// try to run java -version
		Process process = new ProcessBuilder().command(jvmExeFile.getCanonicalPath(), "-version").start();
		JavaProcessOutputConsumer processConsumer = new JavaProcessOutputConsumer(process, true, false);
		// Waits up to 5 s for stdout to end; on timeout the process is destroyed and whatever
		// output arrived is scanned. The combined output is scanned because java -version writes
		// to stderr.
		processConsumer.awaitApplicationTermination(JAVA_VERSION_TIMEOUT);
		
		// scan the output lines for the version string
		for (String line : processConsumer.getCombinedOut().split("\r?\n")) {
			Matcher matcher = JAVA_VERSION_PATTERN.matcher(line);
			if (matcher.find()) {
				// Group 2 is the named version group; the first matching line wins.
				return matcher.group(2);
			}
		}
					
		return null;
	}
	
	/**
	 * Lets have a definition for JDK
	 * <ul>
	 * <li><strong>JDK</strong>: comes with JRE, jps, jstat, etc. utilities</li>
	 * <li><strong>JRE</strong>: does not come with these utilities</li>
	 * </ul>
	 * @param jdkPath path to probe for JDK installation
	 * @return <code>true</code> if the specified path corresponds to JDK installation
	 */
	public static boolean isJdk(String jdkPath) {
		if (jdkPath == null || jdkPath.isEmpty() || !new File(jdkPath).isDirectory()) {
			return false;
		}
		// Having jps under bin, ../bin or the directory itself is the only test.
		String jpsPath = JvmTools.findJdkComponent("bin", "jps", jdkPath);
		if (jpsPath == null) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Find path of <code>filename</code> from <code>givenPath</code>:
	 * <ul>
	 * <li><code>givenPath</code> may be direct absolute path to <code>filename</code></li>
	 * <li>first conventional relative path, that is <code>{contextDirectory}/{dir}</code>, e.g. <code>javaPath/bin/jps.exe</code></li>
	 * <li>second conventional relative path, that is <code>{contextDirectory}/../{dir}</code> for case like: <code>javaPath/bin/../lib/tools.jar</code></li>
	 * <li>direct relative path: <code>filename</code> in directory <code>contextDirectory</code></li>
	 * </ul>
	 * @param dir second part of conventional relative path, e.g. "bin"
	 * @param filename name of the JDK component to look for
	 * @param givenPath absolute or relative path to look for the component from
	 * @return Canonical path of JDK component <code>filename</code> if found, <code>null</code> -- otherwise
	 */
	public static String findJdkComponent(String dir, String filename, String givenPath) {
		File path = new File(givenPath);
		if (!path.exists()) {
			return null;
		}
		// A file path is replaced by its directory; a file with no parent yields null.
		if (!path.isDirectory()) {
			path = path.getParentFile();
		}
		if (path == null) {
			return null;
		}
		String absPath = path.getAbsolutePath();
		// Tried in order: dir, ../dir, then the directory itself; the first existing candidate
		// wins. On Windows a name without a dot is also tried with .exe, after the plain name. A
		// candidate whose canonical path fails is skipped.
		List<String> possibleLocations = Arrays.asList(dir, "../" + dir, ".");
		for (String location : possibleLocations) {
			List<String> filenames = new ArrayList<String>(Arrays.asList(filename));
			if (!filename.contains(".") && System.getProperty("os.name").toLowerCase().contains("win")) {
				filenames.add(filename + ".exe");
			}
			for (String name : filenames) {
				File candidate = new File(absPath + "/" + location + "/" + name);
				if (candidate.exists()) {
					try {
						return candidate.getCanonicalPath();
					} catch (IOException e) {
						// ignore, continue
					}
				}
			}
		}
		return null;
	}
}
