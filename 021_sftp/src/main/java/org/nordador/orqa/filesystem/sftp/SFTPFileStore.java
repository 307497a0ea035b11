package org.nordador.orqa.filesystem.sftp;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.schmizz.sshj.sftp.FileAttributes;
import net.schmizz.sshj.sftp.FileMode;
import net.schmizz.sshj.sftp.OpenMode;
import net.schmizz.sshj.sftp.RemoteFile;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * File store on an SFTP server. Each operation borrows the calling thread's SFTP client from the endpoint and
 * releases it when done; a stream releases it when closed.
 */
public class SFTPFileStore extends FileStore
{
	/** Unconfirmed read-ahead or write requests kept in flight. */
	private static final int MAX_UNCONFIRMED = 16;

	private final SFTPEndpoint endpoint;
	private final IPath path;

	private interface SftpCall<T>
	{
		T call(SFTPClient client) throws Exception;
	}

	public SFTPFileStore(SFTPEndpoint endpoint, IPath path)
	{
		this.endpoint = endpoint;
		this.path = path;
	}

	private <T> T run(SftpCall<T> call) throws CoreException
	{
		return endpoint.executeCommand(manager -> {
			SFTPClient client = manager.getSftpClient();
			try
			{
				return call.call(client);
			}
			finally
			{
				manager.releaseSftpClient();
			}
		});
	}

	private String remotePath()
	{
		return path.toPortableString();
	}

	@Override
	public URI toURI()
	{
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
		return name == null ? "" : name;
	}

	@Override
	public IFileStore getChild(String child)
	{
		return new SFTPFileStore(endpoint, path.append(child));
	}

	@Override
	public IFileStore getParent()
	{
		if (path.segmentCount() == 0)
		{
			return null;
		}
		return new SFTPFileStore(endpoint, path.removeLastSegments(1));
	}

	@Override
	public String[] childNames(int options, IProgressMonitor monitor) throws CoreException
	{
		return run(client -> {
			if (client.statExistence(remotePath()) == null)
			{
				return EMPTY_STRING_ARRAY;
			}
			List<String> names = new ArrayList<>();
			for (RemoteResourceInfo info : client.ls(remotePath()))
			{
				if (!info.getName().equals(".") && !info.getName().equals(".."))
				{
					names.add(info.getName());
				}
			}
			return names.toArray(new String[0]);
		});
	}

	@Override
	public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException
	{
		return run(client -> {
			FileInfo info = new FileInfo(getName());
			FileAttributes attributes = client.statExistence(remotePath());
			if (attributes == null)
			{
				info.setExists(false);
				return info;
			}
			info.setExists(true);
			info.setDirectory(attributes.getType() == FileMode.Type.DIRECTORY);
			info.setLength(attributes.getSize());
			info.setLastModified(attributes.getMtime() * 1000L);
			int mode = attributes.getMode().getPermissionsMask();
			for (Map.Entry<Integer, Integer> permission : SSHFileSystem.getPermissionMap())
			{
				info.setAttribute(permission.getKey(), (mode & permission.getValue()) != 0);
			}
			if (client.lstat(remotePath()).getType() == FileMode.Type.SYMLINK)
			{
				info.setAttribute(EFS.ATTRIBUTE_SYMLINK, true);
				info.setStringAttribute(EFS.ATTRIBUTE_LINK_TARGET, client.readlink(remotePath()));
			}
			return info;
		});
	}

	@Override
	public void putInfo(IFileInfo info, int options, IProgressMonitor monitor) throws CoreException
	{
		run(client -> {
			if ((options & EFS.SET_ATTRIBUTES) != 0)
			{
				int mode = 0;
				for (Map.Entry<Integer, Integer> permission : SSHFileSystem.getPermissionMap())
				{
					if (info.getAttribute(permission.getKey()))
					{
						mode |= permission.getValue();
					}
				}
				client.chmod(remotePath(), mode);
			}
			if ((options & EFS.SET_LAST_MODIFIED) != 0)
			{
				FileAttributes current = client.stat(remotePath());
				long mtime = info.getLastModified() / 1000L;
				client.setattr(remotePath(), new FileAttributes.Builder().withAtimeMtime(current.getAtime(), mtime).build());
			}
			return null;
		});
	}

	@Override
	public void delete(int options, IProgressMonitor monitor) throws CoreException
	{
		run(client -> {
			delete(client, remotePath());
			return null;
		});
	}

	private static void delete(SFTPClient client, String remotePath) throws IOException
	{
		FileAttributes attributes = client.statExistence(remotePath);
		if (attributes == null)
		{
			return;
		}
		if (attributes.getType() == FileMode.Type.DIRECTORY && client.lstat(remotePath).getType() == FileMode.Type.DIRECTORY)
		{
			for (RemoteResourceInfo child : client.ls(remotePath))
			{
				if (!child.getName().equals(".") && !child.getName().equals(".."))
				{
					delete(client, child.getPath());
				}
			}
			client.rmdir(remotePath);
		}
		else
		{
			client.rm(remotePath);
		}
	}

	@Override
	public IFileStore mkdir(int options, IProgressMonitor monitor) throws CoreException
	{
		run(client -> {
			if ((options & EFS.SHALLOW) != 0)
			{
				if (client.statExistence(remotePath()) == null)
				{
					client.mkdir(remotePath());
				}
			}
			else
			{
				client.mkdirs(remotePath());
			}
			return null;
		});
		return this;
	}

	@Override
	public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException
	{
		return endpoint.executeCommand(manager -> {
			SFTPClient client = manager.getSftpClient();
			try
			{
				RemoteFile file = client.open(remotePath(), EnumSet.of(OpenMode.READ));
				InputStream in = endpoint.getSshConfig().getUseReadAhead()
						? file.new ReadAheadRemoteFileInputStream(MAX_UNCONFIRMED)
						: file.new RemoteFileInputStream();
				return new FilterInputStream(in)
				{
					private boolean closed;

					@Override
					public void close() throws IOException
					{
						if (closed) return;
						closed = true;
						try
						{
							super.close();
							file.close();
						}
						finally
						{
							manager.releaseSftpClient();
						}
					}
				};
			}
			catch (Exception e)
			{
				manager.releaseSftpClient();
				throw e;
			}
		});
	}

	@Override
	public OutputStream openOutputStream(int options, IProgressMonitor monitor) throws CoreException
	{
		return endpoint.executeCommand(manager -> {
			SFTPClient client = manager.getSftpClient();
			try
			{
				boolean append = (options & EFS.APPEND) != 0;
				Set<OpenMode> modes = append
						? EnumSet.of(OpenMode.WRITE, OpenMode.CREAT, OpenMode.APPEND)
						: EnumSet.of(OpenMode.WRITE, OpenMode.CREAT, OpenMode.TRUNC);
				RemoteFile file = client.open(remotePath(), modes);
				OutputStream out = file.new RemoteFileOutputStream(append ? file.length() : 0, MAX_UNCONFIRMED);
				return new FilterOutputStream(out)
				{
					private boolean closed;

					@Override
					public void write(byte[] b, int off, int len) throws IOException
					{
						out.write(b, off, len);
					}

					@Override
					public void close() throws IOException
					{
						if (closed) return;
						closed = true;
						try
						{
							try
							{
								super.close();
							}
							finally
							{
								file.close();
							}
						}
						finally
						{
							manager.releaseSftpClient();
						}
					}
				};
			}
			catch (Exception e)
			{
				manager.releaseSftpClient();
				throw e;
			}
		});
	}
}
