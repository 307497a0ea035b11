/*
 * Adds or removes directories from the native library search paths at runtime. It updates both the
 * java.library.path system property and the static USER_PATHS array, which it reads by reflection
 * from the JDK's internal loader class. Both public methods go through one routine that applies
 * additions and then removals to each list. Added directories are stored as canonical paths, and
 * removals match by canonical file. Exceptions are logged and not rethrown.
 */
package org.nordador.orqa.core;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import sun.misc.Unsafe;

public class NativeLibUtils {

	private static final Logger LOG = Logger.getLogger(NativeLibUtils.class);

	public static void addLibDirectories(File... libDirectories) {
		modifyLibDirectories(libDirectories, null);
	}

	public static void removeLibDirectories(File... libDirectories) {
		modifyLibDirectories(null, libDirectories);
	}

	private static void modifyLibDirectories(File[] libDirectoriesToAdd, File[] libDirectoriesToRemove) {
		try {
			Class<?> libraryPathsClass = Class.forName("jdk.internal.loader.NativeLibraries$LibraryPaths");
			Field userPathsField = libraryPathsClass.getDeclaredField("USER_PATHS");
			userPathsField.setAccessible(true);
			// read system property java.library.path
			List<String> libPaths = new ArrayList<>(Arrays.asList(System.getProperty("java.library.path", "").split(File.pathSeparator)));
			// Entries are split and joined with the platform path separator.
			addLibDirsToList(libPaths, libDirectoriesToAdd);
			removeLibDirsFromList(libPaths, libDirectoriesToRemove);
			System.setProperty("java.library.path", String.join(File.pathSeparator, libPaths));
			// read user paths
			List<String> userPaths = new ArrayList<>(Arrays.asList((String[]) userPathsField.get(null)));
			addLibDirsToList(userPaths, libDirectoriesToAdd);
			removeLibDirsFromList(userPaths, libDirectoriesToRemove);
			// set modified user paths
			Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
			unsafeField.setAccessible(true);
			Unsafe unsafe = (Unsafe) unsafeField.get(null);
			// Writes the new array straight into the static field's storage, located by its base
			// object and offset, instead of through Field.set.
			unsafe.putObject(unsafe.staticFieldBase(userPathsField), unsafe.staticFieldOffset(userPathsField),
					userPaths.toArray(new String[0]));
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
	}

	private static void addLibDirsToList(List<String> dirList, File[] dirsToAdd) {
		if (dirsToAdd == null || dirsToAdd.length == 0) {
			return;
		}
		for (File dir : dirsToAdd) {
			try {
				String canonicalPath = dir.getCanonicalPath();
				if (!dirList.contains(canonicalPath)) {
					// New directories go ahead of existing entries and are skipped if already
					// present; for example, adding the same directory twice leaves one entry.
					dirList.add(0, canonicalPath);
				}
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
	}

	private static void removeLibDirsFromList(List<String> dirList, File[] dirsToRemove) {
		if (dirsToRemove == null || dirsToRemove.length == 0) {
			return;
		}
		List<File> canoninicalDirsToRemove = new ArrayList<>();
		for (File dir : dirsToRemove) {
			try {
				// A directory that cannot be canonicalized is logged and skipped, so it removes
				// nothing.
				canoninicalDirsToRemove.add(dir.getCanonicalFile());
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
		Iterator<String> listIterator = dirList.iterator();
		while (listIterator.hasNext()) {
			String next = listIterator.next();
			try {
				// Also drops empty entries, such as the one produced by splitting an empty
				// java.library.path; an entry whose canonicalization throws is logged and kept.
				if (StringUtils.isEmptyOrNull(next) || canoninicalDirsToRemove.contains(new File(next).getCanonicalFile())) {
					listIterator.remove();
				}
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
	}

}
