package org.nordador.orqa.installation.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.nordador.orqa.installation.Orqac.assigned;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.step;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * 017_data and 018_gzip through orqac: an in-memory data file copied into a gzip file, and a
 * data: URI read through a gzip store.
 */
class DataGzipJobsTest {
	@TempDir
	Path workspace;

	@Test
	void dataFileCopiedIntoGzipFileAndDataUriReadThroughGzip() throws Exception {
		Path model = Orqac.model(workspace);
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
			out.write("packed text".getBytes(StandardCharsets.UTF_8));
		}
		Files.writeString(model.resolve("files.task"), Orqac.task("",
				assigned("d", op("data.file", "content", "hello gzip")),
				assigned("g", op("gzip.file", "filePath", "out.txt.gz")),
				step(op("core.evaluate", "expression", "d.copy(g, 0, null)")),
				assigned("p", op("gzip.file", "filePath", "data:;base64," + Base64.getEncoder().encodeToString(packed.toByteArray()))),
				step(op("core.evaluate", "expression", "assert p.openInputStream(0, null).text == 'packed text'"))));

		Orqac.Result result = Orqac.run(workspace, "files.task");

		assertEquals(0, result.exit(), result.output());
		try (InputStream in = new GZIPInputStream(Files.newInputStream(model.resolve("out.txt.gz")))) {
			assertEquals("hello gzip", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	void readingPlainDataAsGzipFails() throws Exception {
		Path model = Orqac.model(workspace);
		Files.writeString(model.resolve("bad.task"), Orqac.task("",
				assigned("p", op("gzip.file", "filePath", "data:,not%20gzip")),
				step(op("core.evaluate", "expression", "p.openInputStream(0, null).text"))));

		Orqac.Result result = Orqac.run(workspace, "bad.task");

		assertNotEquals(0, result.exit(), result.output());
	}
}
