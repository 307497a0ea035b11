/*
 * Exposes one remote path reached over SCP as an Eclipse file store. It keeps no open connection:
 * each read, write or mkdir opens its own SSH client through the endpoint and closes it again.
 * Reads download the whole file into a local temp file and stream from that; writes collect bytes
 * in a temp file and upload it when the stream is closed. Child and parent stores share the
 * endpoint and differ only in path, and a static field shared by all instances records the store
 * last opened for writing, which delete consults.
 */
package org.nordador.orqa.filesystem.sftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.xfer.FileSystemFile;
import net.schmizz.sshj.xfer.scp.SCPDownloadClient;
import net.schmizz.sshj.xfer.scp.SCPFileTransfer;
import net.schmizz.sshj.xfer.scp.SCPUploadClient;
import net.schmizz.sshj.xfer.scp.ScpCommandLine.EscapeMode;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class SCPFileStore extends FileStore
{
	private final SCPEndpoint endpoint;
	private final IPath path;
	/**
	 * Compared by identity in delete, so only this exact object is spared, not another store for
	 * the same path.
	 */
	private static SCPFileStore lastWrittenFile;

	public SCPFileStore(SCPEndpoint endpoint, IPath path)
	{
		this.endpoint = endpoint;
		this.path = path;
	}

	@Override
	public URI toURI()
	{
		// withAuth true puts user and password into the URI; toString passes false and leaves them
		// out.
		return endpoint.uriFromPath(path, true);
	}

	@Override
	public String toString()
	{
		return endpoint.uriFromPath(path, false).toString();
	}

	@Override
	public String getName()
	{
		String name = path.lastSegment();
		// The root path "/" has no segments, so lastSegment is null and an empty name is returned
		// instead.
		return name == null ? "" : name;
	}

	@Override
	public IFileStore getChild(String child)
	{
		return new SCPFileStore(endpoint, path.append(child));
	}

	@Override
	public IFileStore getParent()
	{
		// The root has no parent, and the IFileStore contract expects null there.
		if (path.segmentCount() == 0)
		{
			return null;
		}

		return new SCPFileStore(endpoint, path.removeLastSegments(1));
	}

	@Override
	public String[] childNames(int options, IProgressMonitor monitor) throws CoreException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException
	{
		FileInfo info = new FileInfo(path.lastSegment());
		info.setExists(true);
		return info;
	}

	@Override
	public void putInfo(IFileInfo info, int options, IProgressMonitor monitor) throws CoreException
	{
	}

	/**
	 * Override super implementation to avoid deleting files after writing to them.
	 */
	@Override
	public void delete(int options, IProgressMonitor monitor) throws CoreException
	{
		// Skip deletion of the store most recently opened for writing.
		if (lastWrittenFile == this)
		{
			return;
		}

		super.delete(options, monitor);
	}

	private static boolean needsEscaping(String path)
	{
		// A path holding any listed shell-special character is sent double-quoted to the remote
		// scp; e.g. "/a b" is quoted, "/a_b.txt" is sent as is.
		return path.matches(".*[ !&',:;<=>@`{}\"\\|\\[\\]\\^\\?\\$\\(\\)\\*].*");
	}

	@Override
	public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException
	{
		// The client closes when this block exits, so the download finishes first and the returned
		// stream reads only the local temp file.
		try(SSHClient sshClient = endpoint.sshjConnect())
		{
			SCPFileTransfer scpTransfer = sshClient.newSCPFileTransfer();
			File tmp = File.createTempFile("scp", null);

			String pathString = path.toPortableString();
			EscapeMode escapeMode = needsEscaping(pathString) ? EscapeMode.DoubleQuote : EscapeMode.NoEscape;
			SCPDownloadClient downloadClient = scpTransfer.newSCPDownloadClient();
			try
			{
				downloadClient.copy(pathString, new FileSystemFile(tmp), escapeMode);
			}
			catch (Throwable e)
			{
				// The partial temp file is removed before the error propagates.
				tmp.delete();
				throw e;
			}

			return new FilterInputStream(new BufferedInputStream(new FileInputStream(tmp)))
			{
				boolean closed = false;

				@Override
				public int read(byte[] b) throws IOException
				{
					return in.read(b);
				}

				@Override
				public void close() throws IOException
				{
					// The flag makes close idempotent; the finally removes the temp file even when
					// closing the stream throws.
					if (!closed)
					{
						closed = true;
						try
						{
							in.close();
						}
						catch (Exception e)
						{
							throw new IOException(e);
						}
						finally
						{
							tmp.delete();
						}
					}
				}
			};
		}
		catch (Throwable e)
		{
			// Any failure, from connecting, creating the temp file or downloading, reaches the
			// caller wrapped in an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public OutputStream openOutputStream(int options, IProgressMonitor monitor) throws CoreException
	{
		// Set before the stream exists, so a delete of this store during or after the write
		// returns early.
		lastWrittenFile = this;

		try
		{
			File tmp = File.createTempFile("scp", null);
			// Backup cleanup at JVM exit for when close is never called.
			tmp.deleteOnExit();

			return new FilterOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))
			{
				boolean closed = false;

				@Override
				public void write(byte[] b) throws IOException
				{
					out.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException
				{
					out.write(b, off, len);
				}

				@Override
				public void close() throws IOException
				{
					if (!closed)
					{
						closed = true;
						try
						{
							// Closing first flushes the buffered bytes into the temp file, which
							// the upload then reads; the upload only runs on the first close.
							out.close();

							try (SSHClient sshClient = endpoint.sshjConnect())
							{
								SCPFileTransfer scpTransfer = sshClient.newSCPFileTransfer();
								String pathString = path.toPortableString();
								EscapeMode escapeMode = needsEscaping(pathString) ? EscapeMode.DoubleQuote : EscapeMode.NoEscape;
								SCPUploadClient uploadClient = scpTransfer.newSCPUploadClient();
								uploadClient.copy(new FileSystemFile(tmp.getAbsoluteFile()), pathString, escapeMode);
							}
						}
						catch (Exception e)
						{
							throw new IOException(e);
						}
						finally
						{
							// The temp file is removed whether or not the upload succeeded.
							tmp.delete();
						}
					}
				}
			};

		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public IFileStore mkdir(int options, IProgressMonitor monitor) throws CoreException
	{
		File tmpDirRoot = null;

		try(SSHClient sshClient = endpoint.sshjConnect())
		{
			tmpDirRoot = Files.createTempDirectory(null).toFile();

			SCPFileTransfer scpTransfer = sshClient.newSCPFileTransfer();
			// Walks prefixes of the path; for "/a/b", i=0 uploads an empty directory "a" into "/",
			// and i=1 uploads "b" into "/a".
			for (int i = 0; i < path.segmentCount(); i++)
			{
				String currentRoot = path.removeLastSegments(path.segmentCount() - i).toPortableString();
				File tmpDir = null;

				try
				{
					tmpDir = new File(tmpDirRoot, path.segment(i));
					tmpDir.mkdir();
					scpTransfer.upload(new FileSystemFile(tmpDir.getAbsoluteFile()), currentRoot);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					// A rough way to do mkdir -p: an empty temp directory is uploaded for every segment of the
					// path, and failures for segments that already exist are ignored.
				}
				finally
				{
					if (tmpDir != null)
					{
						tmpDir.delete();
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (tmpDirRoot != null)
			{
				tmpDirRoot.delete();
			}
		}

		return this;

	}
}
