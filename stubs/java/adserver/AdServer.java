package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the ad service, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers each path with what it was given (the ad JSON and its headers, images, pages, APKs,
 * whole or from a byte range) and records every request it receives, tracker pings among them.
 * routeHttpTraffic() points the JVM's standard http proxy properties at it, so the hosts that the
 * SDK names reach it unchanged.
 */
public class AdServer {

    /** One request as received. */
    public static class Request {
        public final String method;
        public final URI uri;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, URI uri, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    private static class Answer {
        final int status;
        final Map<String, String> headers;
        final byte[] body;

        Answer(int status, Map<String, String> headers, byte[] body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServer start() throws IOException {
        return new AdServer();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** This server's address of a path, for URLs in the ads it answers. */
    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }

    /** Sends the JVM's plain http traffic, to whatever host, through this server. */
    public void routeHttpTraffic() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /** What a path answers from now on, whatever its host and query. */
    public void answer(String path, int status, Map<String, String> headers, byte[] body) {
        answers.put(path, new Answer(status, headers, body));
    }

    public void answer(String path, int status, Map<String, String> headers, String body) {
        answer(path, status, headers, body.getBytes(StandardCharsets.UTF_8));
    }

    public void serve(String path, String contentType, byte[] content) {
        answer(path, 200, Collections.singletonMap("Content-Type", contentType), content);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests to a path so far. */
    public List<Request> requests(String path) {
        List<Request> matching = new ArrayList<>();
        for (Request request : requests()) {
            if (path.equals(request.uri.getPath())) {
                matching.add(request);
            }
        }
        return matching;
    }

    /** Waits until the path has had count requests; the requests to it. */
    public List<Request> await(String path, int count, long timeoutMillis) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        while (requests(path).size() < count && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        return requests(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        URI uri = exchange.getRequestURI();
        requests.add(new Request(exchange.getRequestMethod(), uri, exchange.getRequestHeaders(),
                body.toString(StandardCharsets.UTF_8)));

        Answer answer = answers.get(uri.getPath());
        if (answer == null) {
            answer = new Answer(200, Collections.emptyMap(), new byte[0]);
        }
        for (Map.Entry<String, String> header : answer.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        byte[] content = answer.body;
        int status = answer.status;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from < content.length) {
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
                byte[] rest = new byte[content.length - from];
                System.arraycopy(content, from, rest, 0, rest.length);
                content = rest;
                status = 206;
            }
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || content.length == 0 ? -1 : content.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
        exchange.close();
    }
}
