package org.nordador.orqa.filesystem.gzip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GZipFileStoreTest {
	@TempDir
	Path dir;

	private IFileStore gzip(String name) throws Exception {
		return (IFileStore) new GZipFileBuilder().execute(null,
				java.util.Map.of("filePath", new LocalFile(dir.resolve(name).toFile())));
	}

	@Test
	void writesCompressedAndReadsDecompressed() throws Exception {
		IFileStore store = gzip("a.gz");
		try (OutputStream out = store.openOutputStream(EFS.NONE, null)) {
			out.write("hello".getBytes(StandardCharsets.UTF_8));
		}

		try (InputStream raw = new GZIPInputStream(Files.newInputStream(dir.resolve("a.gz")))) {
			assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), raw.readAllBytes());
		}
		try (InputStream in = store.openInputStream(EFS.NONE, null)) {
			assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
