package com.zenmerex.usemap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Local stand-in for the game's server. The JVM proxy setting sends every request of the code
 * here; it answers by path and query with the test's data, and images with the app's icon.
 * A test holds it as a rule, which starts it before the test and stops it after.
 */
class GameServer extends ExternalResource {

	final List<String> requests = new CopyOnWriteArrayList<>();
	private final Map<String, String> replies = new ConcurrentHashMap<>();
	private HttpServer server;

	@Override
	protected void before() throws IOException {
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			requests.add(uri);
			byte[] body = uri.endsWith(".png") ? png : reply(uri).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Answers every request whose address holds {@code part} with {@code body}. */
	void answer(String part, String body) {
		replies.put(part, body);
	}

	private String reply(String uri) {
		for (Map.Entry<String, String> e : replies.entrySet()) {
			if (uri.contains(e.getKey())) {
				return e.getValue();
			}
		}
		return "";
	}

	/** The requests whose address holds {@code part}, in the order they came. */
	List<String> requestsFor(String part) {
		List<String> found = new CopyOnWriteArrayList<>();
		for (String r : requests) {
			if (r.contains(part)) {
				found.add(r);
			}
		}
		return found;
	}

	/** Runs the main looper until the background work has made {@code done} true. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	@Override
	protected void after() {
		server.stop(0);
	}
}
