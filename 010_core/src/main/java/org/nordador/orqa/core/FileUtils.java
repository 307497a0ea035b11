package org.nordador.orqa.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

/**
 * This utility class provides some static helper functions mainly intended for
 * file management.
 */
public class FileUtils
{
	/**
	 * Shared by all static helpers; a failed architecture lookup for the working directory is
	 * logged through it.
	 */
	private static final Logger LOG = Logger.getLogger(FileUtils.class);

	// Architecture strings for Windows
	/**
	 * The {@value #WINDOWS_64_BIT_ARCHITECTURE} architecture string.
	 */
	public static final String WINDOWS_64_BIT_ARCHITECTURE = "x64";
	/**
	 * The {@value #WINDOWS_32_BIT_ARCHITECTURE} architecture string.
	 */
	public static final String WINDOWS_32_BIT_ARCHITECTURE = "x86";

	// Seek for the start of the actual PE (portable executable) header. The
	// start of the PE header offset is defined within the DOS header at
	// 0x0000003c (bytes 60, 61, 62, 63) as 4 byte offset
	// which can be read in littleEndian.
	private static final int WINDOWS_PE_SIGNATURE_OFFSET_START = 0x0000003c; // 60

	/**
	 * The four bytes found at the offset stored in the DOS header must equal this prefix, or the
	 * file is not treated as a PE image.
	 */
	private static final byte[] WINDOWS_PE_SIGNATURE_PREFIX = new byte[] { 80, 69, 0, 0 }; // 80, 69 = PE followed by 0, 0

	/**
	 * The two-byte machine field follows the PE prefix directly, so six bytes in total are read
	 * from the header start.
	 */
	private static final int WINDOWS_PE_ARCHITECTURE_SIGNATURE_LENGTH = 2;

	/**
	 * Java bytes are signed, so -122 is the byte 0x86; read little-endian, the pair is the machine
	 * value 0x8664.
	 */
	private static final byte[] WINDOWS_PE_64_BIT_SIGNATURE = new byte[] { 100, -122 }; // 64 86

	/**
	 * Read little-endian, this pair is the machine value 0x014c.
	 */
	private static final byte[] WINDOWS_PE_32_BIT_SIGNATURE = new byte[] { 76, 1 }; // 4c 01

	/**
	 * Replaces all characters that are not allowed in file names on Windows
	 * systems (e.g. *, ?, :, ...).
	 *
	 * @param fileName the file name that shall be sanitized
	 * @return the sanitized file name
	 */
	public static String windowsSafeFileName(String fileName)
	{
		// Each forbidden character becomes one underscore, e.g. "a:b?.txt" becomes "a_b_.txt"; a
		// null name throws.
		return fileName.replaceAll("[\\\\\\/\\:\\*\\?\\\"\\<\\>\\|\t\r\n]", "_");
	}

	/**
	 * Returns the specified file's extension or, if the file has no extension,
	 * null. Note that directories may have extensions,
	 * too, depending on how their name is chosen.
	 *
	 * @param file the file whose extension shall be determined
	 * @return the specified file's extension, null if the file has no file extension
	 */
	public static String getExtension(File file)
	{
		String fileName = file.getName();
		// Only the last dot counts: "archive.tar.gz" gives "gz", ".bashrc" gives "bashrc" and
		// "name." gives an empty string rather than null.
		if (!fileName.contains(".")) return null;
		return fileName.substring(fileName.lastIndexOf(".") + 1);
	}

	/**
	 * Returns the specified file's extension or, if the file has no extension,
	 * null. Note that directories may have extensions,
	 * too, depending on how their name is chosen.
	 *
	 * @param path the file whose extension shall be determined
	 * @return the specified file's extension, null if the file has no file extension
	 */
	public static String getExtension(String path)
	{
		// The directory part is cut off first, so a dot in a parent folder is ignored: "a.b/c"
		// gives null.
		String fileName = getFileName(path);
		if (!fileName.contains(".")) return null;
		return fileName.substring(fileName.lastIndexOf(".") + 1);
	}

	/**
	 * The same as {@link File#getName()} if the given file name has no extension
	 * and without the file extension and the dot (.)
	 * before the file extension starts if the given file does have an extension,
	 * e.g. test.txt becomes test
	 *
	 * @param file the file whose file name is determined
	 * @return the given file's file name without its extension (if it has any)
	 */
	public static String getFilenameSansExtension(File file)
	{
		String fileName = file.getName();
		if (!fileName.contains(".")) return fileName;
		// Cuts at the last dot: "archive.tar.gz" gives "archive.tar" and ".bashrc" gives an empty
		// string.
		return fileName.substring(0, fileName.lastIndexOf("."));
	}

	/**
	 * The same as {@link File#getName()} if the given file name has no extension
	 * and without the file extension and the dot (.)
	 * before the file extension starts if the given file does have an extension,
	 * e.g. test.txt becomes test
	 *
	 * @param path the file whose file name is determined
	 * @return the given file's file name without its extension (if it has any)
	 */
	public static String getFilenameSansExtension(String path)
	{
		String fileName = getFileName(path);
		if (!fileName.contains(".")) return fileName;
		return fileName.substring(0, fileName.lastIndexOf("."));
	}

	/**
	 * Extracts the file name from the given path. This method does not need to refer to an actual file or folder.
	 * It only uses the last part of the given path (substring after the last path separators like / or \) to
	 * determine the file name.
	 *
	 * @param path the path whose base file name shall be extracted
	 * @return the file name
	 */
	public static String getFileName(String path)
	{
		String result = path;
		// Both separators are stripped in turn, so mixed paths work: "a/b\c.txt" gives "c.txt". A
		// trailing separator gives an empty string.
		for (String sep : Arrays.asList("/", "\\"))
		{
			int index = result.lastIndexOf(sep);
			if (index != -1)
			{
				result = result.substring(index + 1);
			}
		}
		return result;
	}

	/**
	 * Returns a file instance referencing the file with the given file name in the given parent directory if such a
	 * file does not exist and a file instance referencing
	 * another non-existing file whose path and name is equivalent with the exception of a suffix of the form _(#) in
	 * the file name where # is an integer number (>= 1)
	 * otherwise.
	 *
	 * @param parentDirectory the directoy that shall contain the file
	 * @param desiredFileName the desired file name of the file
	 * @return the unique file reference
	 */
	public static File getUniqueFile(File parentDirectory, String desiredFileName)
	{
		File targetFile = new File(parentDirectory, desiredFileName);
		// The suffix goes between prefix and extension, so "report.txt" is tried as
		// "report_(1).txt", then "report_(2).txt", and so on until a free name is found.
		String filePrefix = FileUtils.getFilenameSansExtension(targetFile);
		String fileExtension = FileUtils.getExtension(targetFile);
		// Without an extension no dot is appended: "report" becomes "report_(1)".
		fileExtension = (fileExtension == null) ? "" : "." + fileExtension;
		Integer i = 1;
		while (targetFile.exists())
		{
			targetFile = new File(parentDirectory, filePrefix + "_(" + i + ")" + fileExtension);
			i++;
		}
		return targetFile;
	}

	/**
	 * Deletes the file or folder (if it is empty). Recursive deletion can be
	 * controlled by the specified parameter.
	 *
	 * @param f         the file or folder to delete
	 * @param recursive whether sub-folders shall be deleted even if not empty
	 * @return true if the file was deleted successfully, false otherwise
	 */
	public static boolean delete(File f, boolean recursive)
	{
		// Children go first because File.delete fails on a non-empty directory. Their results are
		// ignored, so the return value reports only f itself and is false if anything inside it
		// remained.
		if (f.isDirectory() && recursive)
		{
			for (File c : f.listFiles())
			{
				delete(c, recursive);
			}
		}
		return f.delete();
	}

	private static File orqaWorkingDirectory = null;

	/**
	 * Returns the working directory ORQA was started in.
	 *
	 * @return the ORQA working directory
	 */
	public static synchronized File getOrqaWorkingDirectory()
	{
		// Resolved once and cached. If the osgi.install.area property is missing or not a URL,
		// "./" is used, which is relative to the process directory, and that fallback is cached
		// too.
		if (orqaWorkingDirectory == null)
		{
			String workingDirectoryPath = "./";
			try
			{
				// resolve the installation location of the OSGi framework
				final URL locationUrl = new URL(System.getProperty("osgi.install.area"));
				workingDirectoryPath = new File(locationUrl.getFile()).getCanonicalPath();
			}
			catch (Exception e)
			{
				LOG.error(e.getLocalizedMessage(), e);
			}
			orqaWorkingDirectory = new File(workingDirectoryPath);

		}
		return orqaWorkingDirectory;
	}
	/**
	 * Returns the configuration directory of the Eclipse OSGi framework as given by the
	 * bundles.configuration.location system property (default: configuration). A relative
	 * path is resolved against the installation location.
	 *
	 * @return the startup configuration directory of the Eclipse OSGi framework
	 */
	public static synchronized File getOrqaConfigDirectory() {
		// Unlike the working and temp directories, this is recomputed on every call. An absolute
		// property value is used as is.
		File installDir = new File(Platform.getInstallLocation().getURL().getFile());
		String configDirPath = System.getProperty("bundles.configuration.location");
		if (configDirPath == null || configDirPath.isEmpty()) {
			configDirPath = "configuration";
		}
		File configDir = new File(configDirPath);
		if (!configDir.isAbsolute()) {
			configDir = new File(installDir, configDirPath);
		}
		return configDir;
	}

	private static File orqaTempDirectory = null;

	/**
	 * Returns ORQA's temporary directory (should be used for temporary files -
	 * files that probably will not exist after the current
	 * session ends, however files can be stored within this folder persistently
	 * as well).
	 *
	 * @return ORQA's temporary directory
	 */
	public static synchronized File getOrqaTempDirectory()
	{
		if (orqaTempDirectory == null)
		{
			// Only the path is built; the directory is not created here.
			orqaTempDirectory = new File(getOrqaWorkingDirectory(), "tmp");
		}
		return orqaTempDirectory;
	}

	/**
	 * Returns a list of all files (files, folders or both optionally recursively) matching the file name pattern.
	 *
	 * @param directory the directory to search in
	 * @param filePattern the file pattern that returned files should match
	 * @param includeFiles whether files shall be added to returned list
	 * @param includeDirs whether directories shall be added to returned list
	 * @param recursive whether subfolders of the given folder shall be searched as well
	 * @return a list of all files matching the given filePattern in the given directory optionally searched recursively
	 */
	public static List<File> findFilesByPattern(File directory, RegexUtils.Regex filePattern, boolean includeFiles, boolean includeDirs, boolean recursive)
	{
		List<File> result = new ArrayList<File>();

		// A null or non-directory argument gives an empty list, not null.
		if (directory == null || !directory.isDirectory())
		{
			return result;
		}

		for (File child : directory.listFiles())
		{
			// && binds tighter than ||. A directory that is added is not descended into; recursion
			// happens only into directories that were not added themselves.
			if ((includeFiles && child.isFile() || includeDirs && child.isDirectory()) && filePattern.matcher(child.getName()).matches())
			{
				result.add(child);
			}
			else if (recursive && child.isDirectory())
			{
				result.addAll(findFilesByPattern(child, filePattern, includeFiles, includeDirs, recursive));
			}
		}
		return result;
	}

	/**
	 * Returns the first child of the specified directory the name of which starts with
	 * the specified filePrefix (case-insensitive). If no such
	 * file is found null is returned.
	 *
	 * @param directory  the directory to search for the specified file
	 * @param filePrefix the file name prefix
	 * @return the first matching child if one is found
	 */
	public static File findFile(File directory, String filePrefix)
	{

		if (directory.exists())
		{
			// listFiles order depends on the file system, so "first" is not stable when several
			// files share the prefix. Directories are skipped, and both names are lower-cased with
			// the default locale.
			for (File child : directory.listFiles())
			{
				if (child.isFile() && child.getName().toLowerCase().startsWith(filePrefix.toLowerCase()))
				{
					return child;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Fixes file system specific permissions if necessary on non-Windows systems, so that the specified file is executable.
	 * The file is made executable (
	 * if not already executable) for the file's owner if and only if executed on
	 * non-Windows systems.
	 *
	 * @param fileToStartCmdOn the file to make executable
	 */
	public static void setFileExecutable(File fileToStartCmdOn)
	{
		try
		{
			// Only the owner execute bit is added; group and other bits are kept. The permissions
			// are written only when that bit is missing.
			if (!OSUtils.isWindows())
			{
				Set<PosixFilePermission> filePermissions = new HashSet<PosixFilePermission>(
						Files.getPosixFilePermissions(fileToStartCmdOn.toPath()));
				if (!filePermissions.contains(PosixFilePermission.OWNER_EXECUTE))
				{
					filePermissions.add(PosixFilePermission.OWNER_EXECUTE);
					// Any failure, such as a file system without POSIX attributes, ends in the
					// catch and the file stays as it was.
					Files.setPosixFilePermissions(fileToStartCmdOn.toPath(), filePermissions);

				}
			}
		}
		catch (Exception ex)
		{
			// ok to ignore here, only logged at debug level
			LOG.debug(ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * Returns the text representation of the given file object or null if the given input parameter is no file object
	 * or does not reference a file.
	 * The given input object may by of a type listed at
	 * {@link #getFileBytes(Object, Integer) getFileBytes} and is converted to the
	 * returned byte array using UTF-8 encoding.
	 * If an exception is thrown while obtaining the input stream to this
	 * file or retrieving its contents, this exception is silently ignored and null is returned.
	 *
	 * @param file the file whose contents shall be retrieved as string. Can be of a type listed at {@link #getFileBytes(Object, Integer)}
	 * @return the file contents as UTF-8 encoded string or null if given object is not a file reference or does not reference an actual file
	 */
	public static String safeGetFileText(Object file)
	{
		try
		{
			return getFileText(file);
		}
		catch (Exception ex)
		{
			// The interrupt flag is restored because the exception is swallowed here, so callers
			// can still notice the interruption.
			if (ex instanceof InterruptedException)
			{
				Thread.currentThread().interrupt();
			}
		}
		return null;
	}

	/**
	 * Returns the text representation of the given file object or null if the given input parameter is no file object
	 * or does not reference a file.
	 * The given input object may by of a type listed at
	 * {@link #getFileBytes(Object, Integer) getFileBytes} and is converted to the
	 * returned byte array using UTF-8 encoding.
	 *
	 * @param file the file whose contents shall be retrieved as string. Can be of a type listed at {@link #getFileBytes(Object, Integer)}
	 * @return the file contents as UTF-8 encoded string or null if given object is not a file reference or does not reference an actual file
	 */
	public static String getFileText(Object file) throws IOException, CoreException, InterruptedException
	{
		return getFileText(file, StandardCharsets.UTF_8);
	}

	/**
	 * Returns the text representation of the given file object or null if the given input parameter is no file object
	 * or does not reference a file.
	 * The given input object may by of a type listed at
	 * {@link #getFileBytes(Object, Integer) getFileBytes} and is converted to the
	 * returned byte array using the given charset for encoding.
	 *
	 * @param file the file whose contents shall be retrieved as string. Can be of a type listed at {@link #getFileBytes(Object, Integer)}
	 * @param charset   the charset whose default encoding shall be used when converting the retrieved binary file into a String
	 * @return the file contents as string or null if given object is not a file reference or does not reference an actual file
	 */
	public static String getFileText(Object file, Charset charset) throws IOException, CoreException, InterruptedException
	{
		// A null limit makes getFileBytes read the whole file.
		byte[] bytes = getFileBytes(file, null);
		return (bytes == null) ? null : new String(bytes, charset);
	}

	/**
	 * Returns the byte contents of the given file object or null if the given input parameter is no file object
	 * or does not reference a file.
	 * The given input object may by of type {@link File}, an implementation of
	 * the {@link IFileStore} interface or String (which is assumed to reference a File by its path) and
	 * the file content
	 * is read completely if the maxBytes parameter is null or non-positive or determines the number of
	 * bytes to return otherwise.
	 *
	 * @param file        a reference to the file. Can be of types File, String (referencing a file by its path) or an
	 *                    implementation of IFileStore.
	 * @param maxBytes the maximum amount of bytes to read.
	 *                    File contents is read completely if maxBytes is null or non-positive or returned array length in bytes otherwise
	 * @return the file contents or null if given object is not a file reference or does not reference an actual file
	 */
	public static byte[] getFileBytes(Object file, Integer maxBytes) throws IOException, CoreException, InterruptedException
	{
		InputStream inputStream;
		if (file instanceof IFileStore)
		{
			IFileStore fileStore = (IFileStore) file;
			IFileInfo fileInfo = fileStore.fetchInfo();
			// A missing store or a directory gives null before any stream is opened.
			if (!fileInfo.exists() || fileInfo.isDirectory())
			{
				return null;
			}
			inputStream = ((IFileStore) file).openInputStream(EFS.NONE, null);
		}
		else if (file instanceof File || file instanceof String)
		{
			if (file instanceof String)
			{
				file = new File((String) file);
			}

			// isFile is false for both missing paths and directories, so these give null instead
			// of a FileNotFoundException.
			if (!((File) file).isFile())
			{
				return null;
			}
			inputStream = new FileInputStream((File) file);
		}
		else
		{
			return null;
		}
		// Closes the stream opened by either branch, whichever branch returns.
		try (InputStream finalInputStream = inputStream)
		{
			if (maxBytes == null || maxBytes <= 0)
			{
				// read full content into byte array by default
				ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
				StreamUtils.transferStream(finalInputStream, tempStream);
				return tempStream.toByteArray();
			}
			else
			{
				// The array is always maxBytes long; any tail not filled before the end of the
				// stream stays zero.
				byte[] result = new byte[maxBytes];
				// reads until maxBytes are filled or the end of the stream is reached
				int offset = 0;
				int count;
				while (offset < maxBytes && (count = inputStream.read(result, offset, maxBytes - offset)) != -1)
				{
					offset += count;
				}
				return result;
			}
		}
	}

	/**
	 * Returns the version of the given binary file as reported by wmic, i.e. the output
	 * after the first '=' of the trimmed command output.
	 *
	 * @param binary the fie of the binary whose version shall be determined
	 * @return the detected version number string
	 */
	public static String getWindowsBinaryFileVersion(File binary) throws Exception
	{
		// query the version resource of the binary via wmic; the output has the form Version=<version>
		Map<String, String> wmicEnv = new HashMap<>();
		// Each backslash is doubled, e.g. C:\bin\x.exe becomes C:\\bin\\x.exe, as WQL string
		// literals need escaped backslashes.
		wmicEnv.put("BINARY", binary.getCanonicalPath().replaceAll("\\\\", RegexUtils.quoteReplacement("\\\\")));
		// The path reaches wmic through the BINARY environment variable, which cmd expands as
		// %BINARY%.
		ProcessOutput wmicOutput = ProcessUtils.runCommand("get binary version (wmic)", null, wmicEnv, true, "cmd", "/c",
				"wmic", "datafile", "where", "name=\"%BINARY%\"", "get", "Version", "/value");
		String version = wmicOutput.toString().trim();
		// With no "=" in the output, indexOf gives -1, so the whole trimmed output is returned.
		version = version.substring(version.indexOf("=") + 1);
		return version;
	}

	/**
	 * Returns the architecture ({@value #WINDOWS_32_BIT_ARCHITECTURE} or {@value #WINDOWS_64_BIT_ARCHITECTURE}) of
	 * the given binary file if it is a Windows Portable Executable, null otherwise or if the architecture is unknown.
	 *
	 * @param binary the binary file whose architecture shall be returned if the file is a Windows Portable Executable binary
	 * @return the architecture of the given binary if it is a Windows Portable Executable
	 */
	public static String getWindowsBinaryArchitecture(File binary) throws Exception
	{
		// 65535 + 4 + 2 = 65541 bytes: room for any offset held in two bytes, plus the prefix and
		// the machine field. getFileBytes pads shorter files with zeros.
		byte[] fileSample = FileUtils.getFileBytes(binary, 65535 + WINDOWS_PE_SIGNATURE_PREFIX.length +
				WINDOWS_PE_ARCHITECTURE_SIGNATURE_LENGTH);

		if (fileSample == null)
		{
			return null;
		}

		// Seek for the start of the actual PE (portable executable) header. The
		// start of the PE header offset is defined within the DOS header at
		// 0x0000003c (bytes 60 - 63) as 4 byte offset which can be read in
		// littleEndian; only the two lower bytes are used here.
		int peOffset = ((fileSample[WINDOWS_PE_SIGNATURE_OFFSET_START + 1] & 0xFF) << 8) + (fileSample[WINDOWS_PE_SIGNATURE_OFFSET_START] & 0xFF);

		// check for correct pe signature and get architecture
		byte[] peSignature = Arrays.copyOfRange(fileSample, peOffset, peOffset + WINDOWS_PE_SIGNATURE_PREFIX.length +
				WINDOWS_PE_ARCHITECTURE_SIGNATURE_LENGTH);
		// The sample always has 65541 bytes, so indexes 60, 61 and peOffset never go out of range,
		// even for tiny files; e.g. 0x80 0x00 at bytes 60 and 61 gives offset 128. Zero padding or
		// a non-PE file fails this comparison.
		if (!Arrays.equals(Arrays.copyOfRange(peSignature, 0, WINDOWS_PE_SIGNATURE_PREFIX.length), WINDOWS_PE_SIGNATURE_PREFIX))
		{
			return null;
		}

		// Bytes 4 and 5 after the PE start hold the machine field.
		byte[] architecture = Arrays
				.copyOfRange(peSignature, WINDOWS_PE_SIGNATURE_PREFIX.length, WINDOWS_PE_SIGNATURE_PREFIX.length + WINDOWS_PE_ARCHITECTURE_SIGNATURE_LENGTH);

		// is the file architecture information available at PE header?
		if (Arrays.equals(architecture, WINDOWS_PE_32_BIT_SIGNATURE))
		{
			return WINDOWS_32_BIT_ARCHITECTURE;
		}
		else if (Arrays.equals(architecture, WINDOWS_PE_64_BIT_SIGNATURE))
		{
			return WINDOWS_64_BIT_ARCHITECTURE;
		}
		// Any other machine value is reported as unknown.
		return null;
	}
}
