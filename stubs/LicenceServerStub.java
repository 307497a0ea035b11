// STAND-IN, NOT A LICENCE SERVER: a test double of the orqa licence server that ALWAYS REFUSES.
// It answers POST /api/license/register with {"result":"REFUSED","reason":"NO_MORE_LICENSES_AVAILABLE"} (HTTP 200, the
// protocol's refusal with a reason),
// and /api/license/deregister with 200 {}. It grants no lease and no licence, ever.
// Run (Java 11+ single-file source): java stubs/LicenceServerStub.java [port]   (port 0 or none = any free port)
// It listens on 127.0.0.1 only and prints "LICENCE STUB LISTENING <port>"; point orqa at it with
// -Dorqa.server=http://127.0.0.1:<port>.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServerStub {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/license/register",
				exchange -> reply(exchange, 200, "{\"result\":\"REFUSED\",\"reason\":\"NO_MORE_LICENSES_AVAILABLE\"}"));
		server.createContext("/api/license/deregister", exchange -> reply(exchange, 200, "{}"));
		server.start();
		System.out.println("LICENCE STUB LISTENING " + server.getAddress().getPort());
		System.out.flush();
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
