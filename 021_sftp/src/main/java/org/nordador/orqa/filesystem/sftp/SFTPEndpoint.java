/*
 * Runs SFTP commands against one server and reuses connections per calling thread. A ThreadLocal
 * gives each thread its own LocalThreadSftpClientManager, and a command borrows an SFTPClient from
 * it and returns it with releaseSftpClient. The manager holds one SSH connection, counts current
 * users, closes the connection 60 seconds after the count reaches zero, and also closes it once
 * the owning thread ends. executeCommand wraps any command failure in a CoreException.
 */
package org.nordador.orqa.filesystem.sftp;

import java.io.File;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.SFTPClient;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.nordador.orqa.core.Logger;

public class SFTPEndpoint
{
	private static final Logger LOG = Logger.getLogger(SFTPEndpoint.class);
	
	/**
	 * Each getSftpClient should be paired with one releaseSftpClient, because the count of open
	 * uses decides when the idle closer runs.
	 */
	public static interface SftpClientManager
	{
		SFTPClient getSftpClient() throws Exception;
		
		void releaseSftpClient();
	}
		
	public static interface Command<T>
	{
		T execute(SftpClientManager sftpClientManager) throws Exception;
	}
	
	/**
	 * The connection fields are read and changed under lock, and the closer and monitor threads
	 * take that same lock.
	 */
	private class LocalThreadSftpClientManager implements SftpClientManager
	{
		/**
		 * Milliseconds, i.e. 60 seconds without users before disconnecting.
		 */
		private static final int NO_USAGE_SHUTDOWN_DELAY = 60000;

		private final SSHConnectionConfig sshConfig;
		private final Object lock = new Object();
		private final String displayName;

		private SSHClient activeSshClient;
		private SFTPClient activeSftpClient;
		private AtomicInteger usageCount = new AtomicInteger(0);
		private Thread inactiveCloserThread;
		private Thread parentThreadShutdownMonitor;

		public LocalThreadSftpClientManager(SSHConnectionConfig sshConfig)
		{
			this.sshConfig = sshConfig;
			// Captures the thread that first asked for the manager, which is the ThreadLocal
			// owner.
			displayName = sshConfig.uriFromPath(Path.EMPTY, false).toString() + " on " + Thread.currentThread().toString();
		}
		
		@Override
		public SFTPClient getSftpClient() throws Exception
		{
			synchronized (lock)
			{
				try
				{
					// A live connection is reused: the count goes up and any pending idle closer
					// is interrupted so its sleep ends without closing.
					if ((activeSshClient != null) && (activeSshClient.isConnected()))
					{
						usageCount.incrementAndGet();
						LOG.debug(String.format("SFTP channel %s reused.", displayName));
						
						if (inactiveCloserThread != null)
						{
							inactiveCloserThread.interrupt();
						}
	
						return activeSftpClient;
					}
				}
				catch (Exception e)
				{
				}
					
				// Reached when there is no live connection or the check threw; leftovers are
				// cleared before reconnecting.
				disconnectClient();
				
				// Kept so the monitor below can wait for this caller thread to end.
				Thread parentThread = Thread.currentThread();
				
				activeSshClient = newSshClient();
				try
				{
					activeSftpClient = activeSshClient.newSFTPClient();
					
				}
				catch (Exception e)
				{
					// If the SFTP subsystem cannot start, the SSH connection is dropped and the error is passed on.
					try
					{
						activeSshClient.disconnect();
					}
					catch (Exception e1) { }
					
					activeSshClient = null;
					throw e;
				}
				
				LOG.debug(String.format("SFTP channel %s connected.", displayName));
				
				usageCount.incrementAndGet();
				
				if (inactiveCloserThread != null)
				{
					inactiveCloserThread.interrupt();
				}
				
				// Waits for the owning thread to die and then closes the connection;
				// disconnectClient interrupts this thread, ending the join early, when the
				// connection is dropped by other means.
				parentThreadShutdownMonitor = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							parentThread.join();
							
							if (disconnectClient())
							{
								LOG.debug(String.format("SFTP channel %s disconnected due to parent thread shutdown.", displayName));
							}
						}
						catch (Exception e) { }
					}
				};
				parentThreadShutdownMonitor.start();
				
				return activeSftpClient;
			}
		}
		
		@Override
		public void releaseSftpClient()
		{
			synchronized (lock)
			{
				LOG.debug(String.format("SFTP channel %s access released.", displayName));
				
				// Only the release that brings the count to zero schedules a closer; e.g. two gets
				// then two releases schedule it once.
				if (usageCount.decrementAndGet() == 0)
				{
					inactiveCloserThread = new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								// A get during this sleep interrupts it, and the
								// InterruptedException lands in the empty catch, so nothing is
								// closed.
								Thread.sleep(NO_USAGE_SHUTDOWN_DELAY);
								
								synchronized (lock)
								{
									// Checked again under lock because a get may have begun right
									// after the sleep ended.
									if (usageCount.get() <= 0)
									{
										if (disconnectClient())
										{
											LOG.debug(String.format("SFTP channel %s disconnected due to inactivity.", displayName));
										}
									}
								}
							}
							catch (Exception e) { }
						}
					};
					
					inactiveCloserThread.start();
				}
			}
		}

		public SSHClient newSshClient() throws Exception
		{
			SSHClient sshClient = new SSHClient();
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
				// The half-open connection is closed before the failure propagates.
				sshClient.close();
				throw e;
			}
			
			return sshClient;
		}

		/**
		 * Returns true only if a connected client was actually closed; the fields are cleared and
		 * the monitor stopped in every case, and the lock is reentrant for callers that already
		 * hold it.
		 */
		private boolean disconnectClient()
		{
			boolean result = false;
			
			synchronized (lock)
			{
				if ((activeSshClient != null) && activeSshClient.isConnected())
				{
					result = true;
					
					try
					{
						activeSftpClient.close();
						
					}
					catch (Exception e) { }
	
					try
					{
						activeSshClient.disconnect();
					}
					catch (Exception e) { }
				}
				
				activeSshClient = null;
				activeSftpClient = null;
	
				if (parentThreadShutdownMonitor != null)
				{
					parentThreadShutdownMonitor.interrupt();
					parentThreadShutdownMonitor = null;
				}
			}
			
			return result;
		}
	}
		
	/**
	 * initialValue reads sshConfig on each thread's first get, after the constructor has set it,
	 * even though the field is declared below.
	 */
	private ThreadLocal<LocalThreadSftpClientManager> sftpClientManager = new ThreadLocal<LocalThreadSftpClientManager>()
			
	{
		@Override
		protected LocalThreadSftpClientManager initialValue()
		{
			return new LocalThreadSftpClientManager(sshConfig);
		}
	};
	
	private final SSHConnectionConfig sshConfig;

	public SFTPEndpoint(String host, int port, String user, String password, IFileStore privateKeyPath, boolean useCompression, boolean useReadAhead)
	{
		sshConfig = new SSHConnectionConfig(host, port, user, password, privateKeyPath, "sftp", useCompression, useReadAhead);
	}

	public SFTPEndpoint(URI uri)
	{
		sshConfig = new SSHConnectionConfig(uri);
	}

	public URI uriFromPath(IPath path, boolean withAuth)
	{
		return sshConfig.uriFromPath(path, withAuth);
	}

	public SSHConnectionConfig getSshConfig()
	{
		return sshConfig;
	}
	
	public <T> T executeCommand(Command<T> command) throws CoreException
	{
		try
		{
			// The command runs with the calling thread's manager, creating it on that thread's
			// first call.
			return command.execute(sftpClientManager.get());
		}
		catch (Exception e)
		{
			// An error status with the plugin ID and no message, keeping the original exception as
			// its cause.
			throw new CoreException(new Status(
					Status.ERROR,
					SFTPActivator.PLUGIN_ID,
					0,
					null,
					e));
		}
	}
}
