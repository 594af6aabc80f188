/*
 * Stand-in for the REST server behind constants.REST_API_BASE_URL, which can't be had here. Built
 * on the JDK's HTTP server, it serves POST /UserToken/AddWithPhone: it reads the multipart parts
 * Phone, Token and UserTokenType, keeps each phone's latest token and type, and answers JSON with
 * MessageType and Message as mainResualt reads them: 1 when it stored the token, 0 with a reason
 * when Phone or Token is empty.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserTokenServer {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer server;
    /** Phone to {Token, UserTokenType}. */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();

    /** Listens on the loopback address; port 0 takes a free one. */
    public UserTokenServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/UserToken/AddWithPhone", this::addWithPhone);
        server.start();
    }

    /** The base URL to give constants.REST_API_BASE_URL. */
    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    /** The latest {Token, UserTokenType} stored for the phone, or null. */
    public String[] stored(String phone) {
        return tokens.get(phone);
    }

    public void stop() {
        server.stop(0);
    }

    private void addWithPhone(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, 0, "POST only");
            return;
        }
        Map<String, String> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String phone = parts.getOrDefault("Phone", "").trim();
        String token = parts.getOrDefault("Token", "").trim();
        if (phone.isEmpty()) {
            reply(exchange, 200, 0, "Phone is empty");
        } else if (token.isEmpty()) {
            reply(exchange, 200, 0, "Token is empty");
        } else {
            tokens.put(phone, new String[]{token, parts.getOrDefault("UserTokenType", "").trim()});
            reply(exchange, 200, 1, "Token stored");
        }
    }

    /** Splits a multipart/form-data body into its parts' names and values. */
    private static Map<String, String> parts(String contentType, String body) {
        Map<String, String> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "");
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                String value = part.substring(split + 4);
                parts.put(name.group(1), value.endsWith("\r\n")
                        ? value.substring(0, value.length() - 2) : value);
            }
        }
        return parts;
    }

    private static void reply(HttpExchange exchange, int status, int messageType, String message)
            throws IOException {
        byte[] json = ("{\"MessageType\":" + messageType + ",\"Message\":\"" + message + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }
}
