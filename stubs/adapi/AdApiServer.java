/*
 * Stand-in of the ad API that NewAd_Service posts to (the manifest meta-data VXY_NewAd_Url),
 * which can't be had here. POST /api.php answers {"status":1} when the form's app_key and do
 * are both non-empty, else {"status":0}, and prints one line a request with its fields.
 * Start it by hand: java stubs/adapi/AdApiServer.java 8080
 */
package adapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AdApiServer {

    /** Starts the server on port (0 takes a free one) of this machine's loopback. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api.php", AdApiServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        boolean accepted = !form.getOrDefault("app_key", "").isEmpty() && !form.getOrDefault("do", "").isEmpty();
        System.out.println("POST /api.php " + form);

        byte[] reply = ("{\"status\":" + (accepted ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("ad API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
    }
}
