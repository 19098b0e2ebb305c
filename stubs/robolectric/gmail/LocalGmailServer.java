// Stand-in for the Gmail server: a local HTTP server that takes the Gmail API's users.messages.send
// (POST .../users/{userId}/messages/send with JSON {"raw": base64url MIME}) and keeps each message
// it receives, its MIME decoded. Point the app at it with the system property gmail.rootUrl
// (its rootUrl()); failNext(n) answers the next n sends with an error.
package gmail;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LocalGmailServer implements AutoCloseable {

    /** One message the server took. */
    public static class Sent {
        public final String userId;
        public final String authorization;
        public final String mime;

        Sent(String userId, String authorization, String mime) {
            this.userId = userId;
            this.authorization = authorization;
            this.mime = mime;
        }
    }

    static final Pattern SEND = Pattern.compile(".*/users/([^/]+)/messages/send");

    public final List<Sent> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private int failures;

    public LocalGmailServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String rootUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public synchronized void failNext(int count) {
        failures = count;
    }

    private synchronized boolean failing() {
        if (failures == 0) return false;
        failures--;
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Matcher send = SEND.matcher(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("POST") || !send.matches()) {
            reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
        } else if (failing()) {
            reply(exchange, 500, "{\"error\":{\"code\":500,\"message\":\"Backend error\"}}");
        } else {
            String raw = JsonParser.parseString(body).getAsJsonObject().get("raw").getAsString();
            String mime = new String(Base64.getUrlDecoder().decode(raw), StandardCharsets.UTF_8);
            // Any Authorization header, or none, is only recorded; the real Gmail API answers 401
            // to a missing or invalid token.
            received.add(new Sent(send.group(1), exchange.getRequestHeaders().getFirst("Authorization"), mime));
            // The id and threadId are the count of messages kept so far, so the first send gets
            // "1"; real Gmail ids are opaque strings.
            reply(exchange, 200, "{\"id\":\"" + received.size() + "\",\"threadId\":\"" + received.size()
                    + "\",\"labelIds\":[\"SENT\"]}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
