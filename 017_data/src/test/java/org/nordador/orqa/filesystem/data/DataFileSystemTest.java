package org.nordador.orqa.filesystem.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.junit.jupiter.api.Test;

class DataFileSystemTest {
	private static String read(IFileStore store) throws Exception {
		return new String(store.openInputStream(EFS.NONE, null).readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void storeUriRoundTripsThroughTheDataScheme() throws Exception {
		DataFileStore store = new DataFileStore("caf\u00e9, 100% & more");

		assertEquals("caf\u00e9, 100% & more", read(new DataFileSystem().getStore(store.toURI())));
	}

	@Test
	void percentEncodedTextTakesTheCharsetOfTheMediaType() throws Exception {
		assertEquals("a b", read(new DataFileSystem().getStore(new URI("data:,a%20b"))));
		assertEquals("caf\u00e9", read(new DataFileSystem().getStore(new URI("data:text/plain;charset=ISO-8859-1,caf%E9"))));
	}

	@Test
	void percentEncodedBytesWithoutCharsetAreKept() throws Exception {
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 0 },
				new DataFileSystem().getStore(new URI("data:application/octet-stream,%89P%00")).openInputStream(EFS.NONE, null).readAllBytes());
	}

	@Test
	void uriWithoutDataIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> new DataFileSystem().getStore(new URI("data:text/plain")));
	}
}
