/*
 * Keeps one file's bytes in memory and exposes them through the Eclipse file-store API under the
 * "data" file system. String content is stored as UTF-8 bytes, and every constructor ends in the
 * byte-array one, which records the creation time and passes the property keys to the superclass.
 * Each input stream reads the current array, while an output stream buffers writes and swaps them
 * in, with a new timestamp, only when it is closed. The store has no parent and no children, so
 * child lookups and mkdir return the store itself.
 */
package org.nordador.orqa.filesystem.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.nordador.orqa.filesystem.FileStoreWithMapProperties;

public class DataFileStore extends FileStoreWithMapProperties {
	
	private final String name;
	private byte[] content;
	private long lastModified;
	private final Map<String, Object> additionalProperties;


	public DataFileStore(String content) {
		// With no name given, getName reports an empty name.
		this(content, null);
	}

	public DataFileStore(byte[] content) {
		this(content, null);
	}

	public DataFileStore(String content, String name) {
		// An empty map means no extra property keys are registered with the superclass.
		this(content,name, Collections.emptyMap());
	}

	public DataFileStore(byte[] content, String name) {
		this(content,name, Collections.emptyMap());
	}


	public DataFileStore(String content, String name, Map<String, Object> additionalProperties) {
		this(content.getBytes(StandardCharsets.UTF_8), name, additionalProperties);
	}

	public DataFileStore(byte[] content, String name, Map<String, Object> additionalProperties) {
		// additionalProperties must not be null, because its keys become the property names handed
		// to the superclass.
		super(additionalProperties.keySet().toArray(new String[0]));
		this.content = content;
		this.lastModified = new Date().getTime();
		this.additionalProperties = additionalProperties;
		this.name = name;
	}

	@Override
	public IFileSystem getFileSystem() {
		try {
			return EFS.getFileSystem("data");
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if( this == obj)
			return true;
		if( !(obj instanceof DataFileStore))
			return false;
		// Equality looks only at the bytes, so stores with different names or properties but equal
		// content are equal, and hashCode follows the same rule.
		return Arrays.equals(this.content, ((DataFileStore)obj).content);
	}


	@Override
	public int hashCode() {
		return Arrays.hashCode(this.content);
	}

	@Override
	public URI toURI() {
		return DataURI.fromBytes(content);
	}

	@Override
	public String toString() {
		return "<data>";
	}



	@Override
	public String getName() {
		return this.name != null ? this.name : "";
	}

	@Override
	public IFileStore getChild(String name) {
		// Any child name resolves to this same store, since a data file has no hierarchy.
		return this;
	}

	@Override
	public IFileStore getParent() {
		return null;
	}

	@Override
	public String[] childNames(int options, IProgressMonitor monitor) throws CoreException {
		return EMPTY_STRING_ARRAY;
	}

	@Override
	public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException {
		FileInfo info = new FileInfo(getName());
		info.setExists(true);
		// Length is taken from the current array, so it reflects the last output stream that was
		// closed.
		info.setLength(content.length);
		info.setLastModified(lastModified);
		return info;
	}

	@Override
	public void putInfo(IFileInfo info, int options, IProgressMonitor monitor) throws CoreException {

	}

	public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException {
		return new ByteArrayInputStream(this.content);
	}

	@Override
	public OutputStream openOutputStream(int options, IProgressMonitor monitor) throws CoreException {
		// written bytes replace the content once the stream is closed
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				super.close();
				// Because the array is replaced only on close, a stream that is never closed
				// leaves the old content and timestamp in place.
				content = this.toByteArray();
				lastModified = new Date().getTime();
			}
		};
	}


	@Override
	public IFileStore mkdir(int options, IProgressMonitor monitor) throws CoreException {
		return this;
	}

	@Override
	public Object get(Object key) {
		// Keys not supplied at construction give null.
		return additionalProperties.get(key);
	}
}
