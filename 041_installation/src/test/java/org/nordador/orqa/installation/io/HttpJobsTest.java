package org.nordador.orqa.installation.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.assigned;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.step;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 019_http through orqac against a loopback HTTP server with basic authentication: download,
 * upload, form submit and URL download.
 */
class HttpJobsTest {
	@TempDir
	Path workspace;

	private HttpServer server;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	@BeforeEach
	void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle).setAuthenticator(new BasicAuthenticator("orqa") {
			@Override
			public boolean checkCredentials(String user, String password) {
				return user.equals("user") && password.equals("secret");
			}
		});
		server.start();
		files.put("/files/a.txt", "served text".getBytes(StandardCharsets.UTF_8));
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (exchange.getRequestMethod().equals("GET")) {
			byte[] content = files.getOrDefault(path, "no such file".getBytes(StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(files.containsKey(path) ? 200 : 404, content.length);
			exchange.getResponseBody().write(content);
		} else {
			files.put(path, body);
			byte[] reply = "stored".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
		}
		exchange.close();
	}

	@Test
	void downloadUploadFormSubmitAndUrlDownload() throws Exception {
		Path model = Orqac.model(workspace);
		Files.writeString(model.resolve("up.txt"), "uploaded text");
		String[] server = { "host", "127.0.0.1", "port", "=port", "username", "user", "password", "secret" };
		Files.writeString(model.resolve("http.task"), Orqac.task(" parameters=\"port\"",
				step(op("http.download", concat(server, "path", "/files/a.txt", "targetPath", "down.txt"))),
				step(op("http.upload", concat(server, "path", "/files/up.txt", "sourcePath", "up.txt", "method", "PUT"))),
				assigned("form", op("http.file", concat(server, "path", "/form", "method", "POST"))),
				assigned("response", op("http.submitForm", "endpoint", "=form", "formData", "=[field: 'form value']")),
				step(op("core.evaluate", "expression", "assert response.responseCode == 200")),
				step(op("url.download", "sourcePath", "=\"http://user:secret@127.0.0.1:${port}/files/a.txt\"", "targetPath", "url.txt"))));

		Orqac.Result result = Orqac.run(workspace, "http.task", "port=" + this.server.getAddress().getPort());

		assertEquals(0, result.exit(), result.output());
		assertEquals("served text", Files.readString(model.resolve("down.txt")));
		assertEquals("uploaded text", new String(files.get("/files/up.txt"), StandardCharsets.UTF_8));
		String form = new String(files.get("/form"), StandardCharsets.UTF_8);
		assertTrue(form.contains("name=\"field\"") && form.contains("form value"), form);
		assertEquals("served text", Files.readString(model.resolve("url.txt")));
	}

	@Test
	void readAfterAFailedReadSendsANewRequest() throws Exception {
		Path model = Orqac.model(workspace);
		Files.writeString(model.resolve("late.txt"), "late text");
		String[] server = { "host", "127.0.0.1", "port", "=port", "username", "user", "password", "secret" };
		Files.writeString(model.resolve("reread.task"), Orqac.task(" parameters=\"port\"",
				assigned("late", op("http.file", concat(server, "path", "/files/late.txt"))),
				step(op("core.evaluate", "expression", "try { late.openInputStream(0, null).text } catch (Exception e) { }")),
				step(op("http.upload", concat(server, "path", "/files/late.txt", "sourcePath", "late.txt", "method", "PUT"))),
				Orqac.print("late.openInputStream(0, null).text")));

		Orqac.Result result = Orqac.run(workspace, "reread.task", "port=" + this.server.getAddress().getPort());

		assertEquals(0, result.exit(), result.output());
		assertEquals(java.util.List.of("late text"), result.printed(), result.output());
	}

	@Test
	void downloadFromUnreachableHostFails() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		Path model = Orqac.model(workspace);
		Files.writeString(model.resolve("unreachable.task"), Orqac.task("",
				step(op("http.download", "host", "127.0.0.1", "port", String.valueOf(closedPort), "path", "/a.txt",
						"targetPath", "never.txt", "maxAttempts", "1", "retryDelay", "0"))));

		Orqac.Result result = Orqac.run(workspace, "unreachable.task");

		assertNotEquals(0, result.exit(), result.output());
		assertTrue(Files.notExists(model.resolve("never.txt")) || Files.size(model.resolve("never.txt")) == 0);
	}

	private static String[] concat(String[] first, String... second) {
		String[] result = java.util.Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
