package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for an outside HTTP server (the crash log server, the update server, the tracking
 * server) on this machine's loopback: it serves the files it is given and keeps each request's
 * query and body. Held, it keeps each answer back until released, 5 s at most.
 */
public class LocalServer {
	private final HttpServer server;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
	private volatile CountDownLatch hold = new CountDownLatch(0);

	public LocalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			try {
				hold.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] file = files.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
			OutputStream out = exchange.getResponseBody();
			if (file != null) {
				out.write(file);
			}
			out.close();
		});
		server.start();
	}

	public LocalServer serve(String path, byte[] content) {
		files.put(path, content);
		return this;
	}

	public void hold() {
		hold = new CountDownLatch(1);
	}

	public void release() {
		hold.countDown();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}
}
