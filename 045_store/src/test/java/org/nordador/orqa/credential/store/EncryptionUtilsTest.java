package org.nordador.orqa.credential.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class EncryptionUtilsTest {

	@Test
	void decryptsWithTheKeyOnlyAndRefusesAnother() throws Exception {
		byte[] data = "{\"db\"=\"s3cret\"}".getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = EncryptionUtils.encryptData(data, "key one".getBytes(StandardCharsets.UTF_8));

		assertArrayEquals(data, EncryptionUtils.decryptData(encrypted, "key one".getBytes(StandardCharsets.UTF_8)));
		assertThrows(Exception.class, () -> EncryptionUtils.decryptData(encrypted, "key two".getBytes(StandardCharsets.UTF_8)));
	}
}
