package org.nordador.orqa.installation.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * 023_license inside orqac against the stand-in licence server (stubs/LicenceServerStub.java, which always refuses),
 * pointed at by the orqa.server setting: the licence stays unobtained and the refusal is the licence error.
 */
class LicenceJobsTest {
	@TempDir
	Path workspace;

	private Process stub;
	private String server;

	@BeforeEach
	void startStub() throws Exception {
		Path source = Path.of("..", "stubs", "LicenceServerStub.java").toAbsolutePath().normalize();
		stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), source.toString(), "0")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		server = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1);
	}

	@AfterEach
	void stopStub() {
		stub.destroy();
	}

	@Test
	void licenceIsRefused() throws Exception {
		Files.writeString(Orqac.model(workspace).resolve("licence.task"), Orqac.task("",
				Orqac.print("org.nordador.orqa.license.LicenseManager.getLicense()"),
				Orqac.print("org.nordador.orqa.license.LicenseManager.getLicenseError().getTitle()"),
				Orqac.print("org.nordador.orqa.license.LicenseManager.getLicenseError().getMessage()")));

		Orqac.Result result = Orqac.runWith(workspace, "-Dorqa.server=" + server, null, "licence.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("null", "Licence refused", "The licence server refused the licence: NO_MORE_LICENSES_AVAILABLE"),
				result.printed(), result.output());
	}
}
