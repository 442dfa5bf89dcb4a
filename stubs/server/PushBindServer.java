// Stand-in for the app's push-binding backend (not available): keeps each objectId's posted
// binding form in memory. Run: java stubs/server/PushBindServer.java PORT (on 127.0.0.1).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushBindServer {

	public final Map<String, Map<String, String>> bindings = new ConcurrentHashMap<>();
	public final HttpServer server;

	public PushBindServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/bind", exchange -> answer(exchange, true));
		server.createContext("/unbind", exchange -> answer(exchange, false));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new PushBindServer(Integer.parseInt(args[0]));
		System.out.println("push-binding server on 127.0.0.1:" + args[0]);
	}

	private void answer(HttpExchange exchange, boolean bind) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		String objectId = form.getOrDefault("objectId", "");
		if (bind) {
			bindings.put(objectId, form);
		} else {
			bindings.remove(objectId);
		}
		System.out.println((bind ? "bound " : "unbound ") + objectId + ": " + form);
		byte[] reply = ("{\"bindings\":" + bindings.size() + "}").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}
}
