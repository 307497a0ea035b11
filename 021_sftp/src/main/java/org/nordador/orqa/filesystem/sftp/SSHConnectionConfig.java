/*
 * Holds one set of SSH connection settings, either from explicit values or parsed from a URI.
 * Settings parsed from a URI never carry a private key, and they leave compression and read-ahead
 * off. uriFromPath builds a URI back from these fields with any given path.
 */
package org.nordador.orqa.filesystem.sftp;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;

public class SSHConnectionConfig
{
	private static final int DEFAULT_PORT = 22;
	
	private final String host;
	private final int port;
	private final String user;
	private final String password;
	private final IFileStore privateKeyPath;
	private final String uriScheme;
	private final boolean useCompression;
	private final boolean useReadAhead;
	
	public SSHConnectionConfig(String host, int port, String user, String password, IFileStore privateKeyPath, String uriScheme, boolean useCompression, boolean useReadAhead)
	{
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.privateKeyPath = privateKeyPath;
		this.uriScheme = uriScheme;
		this.useCompression = useCompression;
		this.useReadAhead = useReadAhead;
	}

	public SSHConnectionConfig(final URI uri)
	{
		host = uri.getHost();
		port = uri.getPort() != -1 ? uri.getPort() : DEFAULT_PORT;

		String userInfo = uri.getUserInfo();
		if (userInfo == null)
		{
			user = null;
			password = null;
		}
		else
		{
			// Splits at the first colon, e.g. "a:b:c" gives user "a" and password "b:c".
			int index = userInfo.indexOf(':');
			if (index == -1)
			{
				user = userInfo;
				password = null;
			}
			else
			{
				user = userInfo.substring(0, index);
				password = userInfo.substring(index + 1);
			}
		}

		privateKeyPath = null;
		uriScheme = uri.getScheme();
		useCompression = false;
		useReadAhead = false;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public IFileStore getPrivateKeyPath()
	{
		return privateKeyPath;
	}
	
	public boolean getUseCompression()
	{
		return useCompression;
	}
	
	public boolean getUseReadAhead()
	{
		return useReadAhead;
	}

	public URI uriFromPath(IPath path, boolean withAuth)
	{
		try
		{
			String userInfo = null;
			if (withAuth && user != null)
			{
				userInfo = user;
				if (password != null)
				{
					userInfo += ":" + password;
				}
			}
			return new URI(uriScheme, userInfo, host, port == DEFAULT_PORT ? -1 : port, path.toString(), null, null);
		}
		catch (URISyntaxException e)
		{
			throw new RuntimeException(e);
		}
	}
}
