package org.nordador.orqa.installation.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.op;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * 025_manager through orqac, on a local password store in a temporary folder secured by a key file: set, get,
 * generate, TOTP, export and import steps, `orqac passwordmanager`, and the refusals of a missing password and a
 * wrong file password.
 */
class PasswordJobsTest {
	@TempDir
	Path workspace;
	@TempDir
	Path stores;

	private String storeOptions() {
		return "-DlocalPasswordStore=" + stores.resolve("local.store") + " -DlocalPasswordStoreSecurity=keyfile";
	}

	@Test
	void passwordSteps() throws Exception {
		Path model = Orqac.model(workspace);
		Files.writeString(model.resolve("passwords.task"), Orqac.task("",
				Orqac.step(op("password.set", "id", "db", "password", "s3cret")),
				Orqac.step(op("password.set", "id", "otp", "password", "JBSWY3DPEHPK3PXP")),
				Orqac.assigned("pw", op("password.get", "id", "db")),
				Orqac.print("pw.toString()"),
				Orqac.assigned("generated", op("password.generate", "length", "12", "symbols", "false")),
				Orqac.print("generated.toString() ==~ /[A-Za-z0-9]{12}/"),
				Orqac.assigned("code", op("password.totp", "id", "otp", "minTimeToExpire", "5")),
				Orqac.print("code.toString()"),
				Orqac.step(op("password.export", "filePath", "export.store", "filepassword", "file pw")),
				Orqac.step(op("password.set", "id", "db", "password", "changed")),
				Orqac.step(op("password.import", "filePath", "export.store", "filepassword", "file pw")),
				Orqac.assigned("again", op("password.get", "store", "LOCAL", "id", "db")),
				Orqac.print("again.toString()")));

		Orqac.Result result = Orqac.runWith(workspace, storeOptions(), null, "passwords.task");

		assertEquals(0, result.exit(), result.output());
		List<String> printed = result.printed();
		assertEquals(List.of("s3cret", "true"), printed.subList(0, 2), result.output());
		assertEquals(totp("JBSWY3DPEHPK3PXP", System.currentTimeMillis() / 1000 / 30), printed.get(2), result.output());
		assertEquals("s3cret", printed.get(3), result.output());
		assertTrue(Files.readString(model.resolve("export.store")).startsWith("#Equinox secure storage"));
	}

	@Test
	void exportToAGzipStoreAndImportBack() throws Exception {
		Orqac.write(workspace, "gzip.task", Orqac.task("",
				Orqac.step(op("password.set", "id", "db", "password", "s3cret")),
				Orqac.assigned("g", op("gzip.file", "filePath", "export.store.gz")),
				Orqac.step(op("password.export", "filePath", "=g", "filepassword", "file pw")),
				Orqac.step(op("password.set", "id", "db", "password", "changed")),
				Orqac.step(op("password.import", "filePath", "=g", "filepassword", "file pw")),
				Orqac.assigned("again", op("password.get", "id", "db")),
				Orqac.print("again.toString()")));

		Orqac.Result result = Orqac.runWith(workspace, storeOptions(), null, "gzip.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("s3cret"), result.printed(), result.output());
	}

	@Test
	void passwordManagerCommandAndRefusals() throws Exception {
		Path model = Orqac.model(workspace);
		Files.writeString(model.resolve("set.task"), Orqac.task("", Orqac.step(op("password.set", "id", "api", "password", "key1"))));
		Files.writeString(model.resolve("missing.task"), Orqac.task("", Orqac.assigned("pw", op("password.get", "id", "nosuch"))));
		String file = "file=" + stores.resolve("cli.store");

		assertEquals(0, Orqac.runWith(workspace, storeOptions(), null, "set.task").exit());
		Orqac.Result export = Orqac.runWith(workspace, storeOptions(), "abc\n", "passwordmanager", "--export", file, "--passwordFromStdin");
		Orqac.Result wrongPassword = Orqac.runWith(workspace, storeOptions(), null, "passwordmanager", "--import", file, "filepassword=wrong");
		Orqac.Result missing = Orqac.runWith(workspace, storeOptions(), null, "missing.task");
		Orqac.Result imported = Orqac.runWith(workspace, "-DlocalPasswordStore=" + stores.resolve("other.store")
				+ " -DlocalPasswordStoreSecurity=keyfile", null, "passwordmanager", "--import", file, "filepassword=abc");

		assertEquals(0, export.exit(), export.output());
		assertEquals(1, wrongPassword.exit(), wrongPassword.output());
		assertTrue(wrongPassword.output().contains("Bad keystore file or incorrect password"), wrongPassword.output());
		assertEquals(5, missing.exit(), missing.output());
		assertTrue(missing.output().contains("No password with id 'nosuch'"), missing.output());
		assertEquals(0, imported.exit(), imported.output());
		assertTrue(Files.exists(stores.resolve("other.store.key")));
	}

	/** RFC 6238 TOTP, SHA1, 6 digits. */
	private static String totp(String base32Key, long step) throws Exception {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
		java.io.ByteArrayOutputStream key = new java.io.ByteArrayOutputStream();
		int buffer = 0, bits = 0;
		for (char c : base32Key.toCharArray()) {
			buffer = (buffer << 5) | alphabet.indexOf(c);
			bits += 5;
			if (bits >= 8) {
				key.write(buffer >> (bits - 8) & 0xff);
				bits -= 8;
			}
		}
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
		mac.init(new javax.crypto.spec.SecretKeySpec(key.toByteArray(), "HmacSHA1"));
		byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
		int offset = hash[hash.length - 1] & 0xf;
		int binary = java.nio.ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
		return String.format("%06d", binary % 1_000_000);
	}
}
