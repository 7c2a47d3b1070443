// Stand-in for Discord's webhook API (no Discord here): one webhook on loopback HTTP that keeps its messages in memory.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST <hook>?wait=true stores the message with a new numeric "id" and answers it; PATCH
 * <hook>/messages/<id> replaces it; DELETE removes it (204). Unknown ids and paths get 404.
 */
public class DiscordWebhookServer {
    private static final String HOOK = "/api/webhooks/1/token";
    /** Any webhook id and token: group 1 is the message id of a ".../messages/<id>" path. */
    private static final Pattern PATH = Pattern.compile("/api/webhooks/[^/]+/[^/]+(?:/messages/([^/]+))?");

    private final HttpServer server;
    private final Map<String, JsonObject> messages = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private long nextId = 1;

    public DiscordWebhookServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + HOOK;
    }

    /** The current content of each message, by id. */
    public synchronized Map<String, JsonObject> messages() {
        return new LinkedHashMap<>(messages);
    }

    /** Each request as "METHOD path?query", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        System.out.println("[discord] " + method + " " + path + (query == null ? "" : "?" + query) + " " + body);

        Matcher matcher = PATH.matcher(path);
        // Any webhook id and token match here, whereas Discord answers an unknown webhook or a
        // wrong token with an error.
        boolean hook = matcher.matches();
        String id = hook ? matcher.group(1) : null;
        try {
            if (method.equals("POST") && hook && id == null) {
                JsonObject message = JsonParser.parseString(body).getAsJsonObject();
                // Ids count up from 1 as decimal strings, unlike Discord's snowflake ids.
                message.addProperty("id", String.valueOf(nextId++));
                messages.put(message.get("id").getAsString(), message);
                // Without wait=true Discord answers 204 and no message.
                if ("wait=true".equals(query)) answer(exchange, 200, message.toString());
                else answer(exchange, 204, null);
            } else if (method.equals("PATCH") && id != null && messages.containsKey(id)) {
                // The body replaces the stored message whole, whereas Discord keeps the fields an
                // edit leaves out.
                JsonObject message = JsonParser.parseString(body).getAsJsonObject();
                message.addProperty("id", id);
                messages.put(id, message);
                answer(exchange, 200, message.toString());
            } else if (method.equals("DELETE") && id != null && messages.remove(id) != null) {
                answer(exchange, 204, null);
            } else {
                // Discord's 404 body names the unknown webhook or message and carries a numeric
                // error code; this one does neither.
                answer(exchange, 404, "{\"message\": \"Not Found\"}");
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "{\"message\": \"Bad Request\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, json == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        DiscordWebhookServer server = new DiscordWebhookServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("Discord webhook stand-in at " + server.url());
    }
}
