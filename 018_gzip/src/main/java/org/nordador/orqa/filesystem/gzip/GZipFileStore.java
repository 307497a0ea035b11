/*
 * Presents one underlying file store as a single gzip-compressed file. Reads decompress through a
 * GZIPInputStream and writes compress through a GZIPOutputStream, while name, URI, parent,
 * metadata and deletion pass straight to the wrapped store. Copy and move between two wrappers act
 * on the underlying stores, so the compressed bytes travel unchanged; any other destination falls
 * back to the inherited FileStore behaviour.
 */
package org.nordador.orqa.filesystem.gzip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GZipFileStore extends FileStore
{
	private final IFileStore rootStore;

	public GZipFileStore(IFileStore rootStore)
	{
		this.rootStore = rootStore;
	}
	
	@Override
	public URI toURI()
	{
		return rootStore.toURI();
	}
	@Override
	public String toString()
	{
		return rootStore.toString();
	}

	@Override
	public String getName()
	{
		return rootStore.getName();
	}
	
	@Override
	public IFileStore getChild(String name)
	{
		// The wrapped file is treated as a leaf, so it has no children to resolve.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public IFileStore getParent()
	{
		return rootStore.getParent();
	}

	@Override
	public String[] childNames(int options, IProgressMonitor monitor) throws CoreException
	{
		// Matches getChild: a leaf has no children to list.
		return EMPTY_STRING_ARRAY;
	}

	@Override
	public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException
	{
		return rootStore.fetchInfo(options, monitor);
	}

	@Override
	public void putInfo(IFileInfo info, int options, IProgressMonitor monitor) throws CoreException
	{
		rootStore.putInfo(info, options, monitor);
	}

	@Override
	public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException
	{
		InputStream in = null;
		try
		{
			in = rootStore.openInputStream(options, monitor);
			// The GZIPInputStream constructor reads the gzip header at once, so a non-gzip or
			// truncated file fails here with an IOException.
			return new GZIPInputStream(in);
		}
		catch (IOException e)
		{
			if (in != null)
			{
				try
				{
					// Closes the raw stream so a failed header read does not leave it open.
					in.close();
				}
				catch (IOException ignored)
				{
				}
			}
			// Reports the failure under this bundle's id, with code 0 and the IOException as
			// cause.
			throw new CoreException(new Status(IStatus.ERROR, GZipActivator.PLUGIN_ID, 0, null, e));
		}
	}
	
	@Override
	public OutputStream openOutputStream(int options, IProgressMonitor monitor) throws CoreException
	{
		try
		{
			// GZIPOutputStream writes the header on construction, which is where the IOException
			// can arise; the caller must close the stream so the gzip trailer is written.
			return new GZIPOutputStream(rootStore.openOutputStream(options, monitor));
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, GZipActivator.PLUGIN_ID, 0, null, e));
		}
	}
	
	@Override
	public void copy(IFileStore destFile, int options, IProgressMonitor monitor) throws CoreException
	{
		// Only wrapper-to-wrapper copies can skip decompressing and recompressing.
		if (destFile instanceof GZipFileStore)
		{
			IFileStore destRootStore = ((GZipFileStore)destFile).rootStore;
			rootStore.copy(destRootStore, options, monitor);
		}
		else
		{
			super.copy(destFile, options, monitor);
		}
	}
	

	@Override
	public void move(IFileStore destFile, int options, IProgressMonitor monitor) throws CoreException
	{
		if (destFile instanceof GZipFileStore)
		{
			IFileStore destRootStore = ((GZipFileStore)destFile).rootStore;
			rootStore.move(destRootStore, options, monitor);
		}
		else
		{
			super.move(destFile, options, monitor);
		}
	}
	
	@Override
	public void delete(int options, IProgressMonitor monitor) throws CoreException
	{
		rootStore.delete(options, monitor);
	}

}
