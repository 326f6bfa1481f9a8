/*
 * Stand-in for the ad service (an ad server, not rebuilt here): one JDK HttpServer on localhost at
 * the port that settings.properties names. It answers
 *   /settings  the settings API: the JSON it was started with,
 *   /ad        the ad URL: HTML built from the query it was asked with (spot ID, subscriber ID, lat/lon),
 *   /spot      AdstirView's spot settings: the networks it was started with, one "no,fields" a line.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdServer {

	public static final int PORT = 18080;

	private final HttpServer server;

	public AdServer(final String settingsJson, final String... networks) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/settings", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, settingsJson);
			}
		});
		server.createContext("/ad", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				answer(exchange, "<html><body>ad " + query.replace("&", " ") + "</body></html>");
			}
		});
		server.createContext("/spot", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, String.join("\n", networks));
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
