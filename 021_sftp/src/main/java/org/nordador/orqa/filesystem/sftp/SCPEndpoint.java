/*
 * Holds SSH connection settings for SCP and opens authenticated sshj clients from them. An
 * endpoint is built either from explicit values, which fix the scheme to "scp" and turn read-ahead
 * off, or by parsing a URI. uriFromPath and sshjConnect both read the same SSHConnectionConfig.
 * Each sshjConnect call opens a new connection that the caller must close.
 */
package org.nordador.orqa.filesystem.sftp;

import java.io.File;
import java.net.URI;

import net.schmizz.sshj.SSHClient;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;

public class SCPEndpoint
{
	private final SSHConnectionConfig sshConfig;

	public SCPEndpoint(String host, int port, String user, String password, IFileStore privateKeyPath, boolean useCompression)
	{
		sshConfig = new SSHConnectionConfig(host, port, user, password, privateKeyPath, "scp", useCompression, false);
	}

	public SCPEndpoint(final URI uri)
	{
		sshConfig = new SSHConnectionConfig(uri);
	}

	public URI uriFromPath(IPath path, boolean withAuth)
	{
		return sshConfig.uriFromPath(path, withAuth);
	}

	/**
	 * Connects, then authenticates by public key when a key store is set and by password
	 * otherwise; if any step after creation fails, the client is closed and the original exception
	 * is rethrown.
	 */
	public SSHClient sshjConnect() throws Exception
	{
		SSHClient sshClient = new SSHClient();
		// Host keys are checked against the entries loaded here, so loading must come before
		// connect.
		sshClient.loadKnownHosts();
		
		if (sshConfig.getUseCompression())
		{
			sshClient.useCompression();
		}

		try
		{
		sshClient.connect(sshConfig.getHost(), sshConfig.getPort());
		
		if (sshConfig.getPrivateKeyPath() != null)
		{
			// The key store is copied to a local cache file so sshj can read it by path. The copy
			// is removed once authentication is done.
			File privateKeyCache = sshConfig.getPrivateKeyPath().toLocalFile(EFS.CACHE, null);
			try
			{
				sshClient.authPublickey(sshConfig.getUser(), privateKeyCache.getAbsolutePath());
			}
			finally
			{
				privateKeyCache.delete();
			}
		}
		else
		{
			sshClient.authPassword(sshConfig.getUser(), sshConfig.getPassword());
		}
		}
		catch (Exception e)
		{
			try
			{
				sshClient.close();
			}
			catch (Exception closeError)
			{
				// The close failure rides along as suppressed so the connect or auth error stays
				// the one that propagates.
				e.addSuppressed(closeError);
			}
			throw e;
		}
		
		return sshClient;
	}
}
