// Stand-in for the platform's server (a game's server, not rebuilt): answers on 127.0.0.1 the
// addresses that UrlManager gives, and prints each request it gets. Payments are never paid.
package server;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PlatformServer implements HttpHandler {

	// 收到的每个请求: 地址与表单
	public static final List<String> requests = new CopyOnWriteArrayList<>();

	// 返回服务器地址, 如 http://127.0.0.1:12345
	public static String start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new PlatformServer());
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = new TreeMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
			}
		}
		requests.add(path + " " + form);
		System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " " + form);
		String purchase = form.get("purchaseID");
		byte[] body = switch (path) {
			case "/sdk/navigation" -> Files.readAllBytes(Paths.get("stubs/server/navigation.json"));
			case "/sdk/report", "/sdk/language" -> "{\"status\":200}".getBytes(UTF_8);
			case "/pay/samsung" -> (purchase == null ? "{\"status\":400}"
					: "{\"status\":402,\"order_id\":\"" + form.get("order_id") + "\",\"purchaseID\":\""
							+ purchase + "\"}").getBytes(UTF_8);
			default -> path.startsWith("/img/") ? Files.readAllBytes(Paths.get("stubs/server" + path))
					: "{\"status\":404}".getBytes(UTF_8);
		};
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
