/*
 * Extracts entries from ZIP archives given as a java.io.File or an Eclipse IFileStore, and
 * recognises ZIP files by their leading bytes. Single-entry extraction scans the archive until a
 * name matches and copies that entry into a byte array or a file. Bulk extraction writes every
 * entry below a directory, optionally dropping folder paths. All extraction opens the archive
 * through getZipInputStream and copies through the private unzipFile(ZipInputStream, Object),
 * which closes whatever stream it writes to.
 */
package org.nordador.orqa.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;

public class ZipUtils {
	
	/**
	 * Each array is compared in full against the first four bytes read by isZipFile.
	 */
	private static final List<byte[]> ZIP_FILE_SIGNATURES = Arrays.asList(new byte[] { 0x50, 0x4b, 0x03, 0x04 }, new byte[] { 0x50, 0x4b, 0x05, 0x06 }, new byte[] { 0x50, 0x4b, 0x07, 0x08 });
	
	public static byte[] unzipFile(Object archive, String archivePath) throws ZipException, IOException, CoreException, FileNotFoundException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		unzipFileToTarget(archive, archivePath, outputStream);
		// Reading the bytes after the copy still works, because closing a ByteArrayOutputStream
		// has no effect on its buffer.
		return outputStream.toByteArray();
	}
	
	public static void unzipFile(Object archive, String archivePath, File targetFile) throws ZipException, IOException, CoreException, FileNotFoundException {
		unzipFileToTarget(archive, archivePath, targetFile);
	}
	
	private static void unzipFileToTarget(
			Object archive, 
			String archivePath, 
			Object target
	) throws ZipException, IOException, CoreException, FileNotFoundException {
		boolean fileFound = false;
		// Both sides are normalised to forward slashes and compared ignoring case, so
		// "Dir\File.TXT" matches an entry "dir/file.txt"; the first match wins and the scan stops
		// there.
		archivePath = archivePath.replace("\\", "/");
		try (InputStream inputStream = getZipInputStream(archive)) {
			try (ZipInputStream zipStream = new ZipInputStream(inputStream)) {
				ZipEntry entry = null;
				while ((entry = zipStream.getNextEntry()) != null) {
					String entryName = entry.getName().replace("\\", "/");
					if (entryName.equalsIgnoreCase(archivePath)) {
						unzipFile(zipStream, target);
						fileFound = true;
						break;
					}
				}
			}
		}
		
		if (!fileFound) {
			// An absent entry is reported with the archive and path joined, e.g.
			// "a.zip/dir/x.txt".
			throw new FileNotFoundException(archive.toString() + "/" + archivePath);
		}
	}
	
	public static void unzipFiles(Object archive, File unzipDirectory, boolean flat) throws ZipException, IOException, CoreException {
		try (InputStream inputStream = getZipInputStream(archive)) {
			try (ZipInputStream zipStream = new ZipInputStream(inputStream)) {
				
				ZipEntry entry = null;
				while ((entry = zipStream.getNextEntry()) != null) {
					String entryName = entry.getName();
					if (flat) {
						// Flat mode keeps only the last name segment, so "a/b/c.txt" becomes
						// "c.txt"; entries sharing a base name overwrite each other, since
						// FileOutputStream truncates the file.
						entryName = new File(entryName).getName();
					}
					File outputFile = new File(unzipDirectory, entryName);
					
					// reject entries that would end up outside of the target directory
					if (unzipDirectory != null && !outputFile.getCanonicalFile().toPath()
							.startsWith(unzipDirectory.getCanonicalFile().toPath())) {
						// Canonical paths resolve ".." segments, so an entry such as "../x" is
						// refused before anything is written.
						throw new ZipException("Entry is outside of the target directory: " + entry.getName());
					}
					
					// in flat mode directory entries are skipped, and all other entries are just files
					if (entry.isDirectory()) {
						if (!flat) {
							outputFile.mkdirs();
						}
					} else {
						unzipFile(zipStream, outputFile);
					}
				}
			}
		}
	}
	
	/**
	 * The target is either a File, whose parent folders are created first, or an OutputStream
	 * supplied by the caller; either way it is closed once the entry is copied.
	 */
	private static void unzipFile(ZipInputStream zipStream, Object target) throws FileNotFoundException, IOException {
		OutputStream outputStream = null;
		if (target instanceof File) {
			File parentDir = ((File)target).getParentFile();
			if (parentDir != null) {
				parentDir.mkdirs();
			}
			outputStream = new FileOutputStream((File)target);
		} else if (target instanceof OutputStream) {
			outputStream = (OutputStream)target;
		} else {
			if (target == null) {
				throw new NullPointerException();
			} else {
				throw new IllegalArgumentException(target.getClass().toString());
			}
		}
		
		byte[] buffer = new byte[8192];
		try (OutputStream closeableOutputStream = outputStream) {
			int bytesRead = 0;
			// ZipInputStream.read returns -1 at the end of the current entry, so only this entry's
			// bytes are copied.
			while ((bytesRead = zipStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, bytesRead);
			}
		}
	}
	
	private static InputStream getZipInputStream(Object archive) throws FileNotFoundException, CoreException {
		if (archive instanceof File) {
			return new FileInputStream((File)archive);
		} else if (archive instanceof IFileStore) {
			return ((IFileStore)archive).openInputStream(EFS.NONE, null);
		} else if (archive == null) {
			throw new NullPointerException();
		} else {
			throw new IllegalArgumentException(archive.getClass().toString());
		}
	}
	
	public static boolean isZipFile(Object file) throws IOException, CoreException, InterruptedException {
		// A null result, for instance when fewer than four bytes can be read, counts as not a ZIP
		// file.
		byte[] signature = FileUtils.getFileBytes(file, 4);
		if (signature == null) {
			return false;
		}
		
		for (byte[] zipSignature : ZIP_FILE_SIGNATURES) {
			if (Arrays.equals(signature, zipSignature)) {
				return true;
			}
		}
		
		return false;
	}

}
