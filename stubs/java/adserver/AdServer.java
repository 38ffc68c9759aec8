package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the ad service, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers each path with what it was given (the ad JSON and its headers, images, pages, APKs,
 * whole or from a byte range) and records every request it receives, tracker pings among them.
 * routeHttpTraffic() points the JVM's standard http proxy properties at it, so the hosts that the
 * SDK names reach it unchanged; routeHttpsTraffic() does the same for https, ending TLS here with
 * a certificate made for the run.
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
    private static SSLContext tlsContext;
    private boolean routesHttp;
    private ServerSocket tlsProxy;
    private SSLSocketFactory savedSocketFactory;
    private HostnameVerifier savedHostnameVerifier;

    private AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServer start() throws IOException {
        return new AdServer();
    }

    /** Stops the server and puts back the JVM's http and https settings that the route calls changed. */
    public void stop() {
        server.stop(0);
        if (routesHttp) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        if (tlsProxy != null) {
            try {
                tlsProxy.close();
            } catch (IOException ignored) {
            }
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(savedSocketFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(savedHostnameVerifier);
        }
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
        routesHttp = true;
    }

    /**
     * Sends the JVM's https traffic, to whatever host, through this server too: it takes the
     * proxy's CONNECT, ends TLS with its own certificate (which https connections are set to
     * trust) and answers the request as for plain http.
     */
    public void routeHttpsTraffic() throws IOException {
        if (tlsProxy == null) {
            tlsProxy = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
            savedSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            savedHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            daemon(this::acceptTunnels);
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tlsProxy.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tlsContext().getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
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

    private void acceptTunnels() {
        while (!tlsProxy.isClosed()) {
            try {
                Socket client = tlsProxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One CONNECT: TLS ends here and the request inside goes on to the plain server. */
    private void tunnel(Socket client) {
        try (Socket plain = new Socket("127.0.0.1", getPort())) {
            InputStream in = client.getInputStream();
            String end = "\r\n\r\n";
            for (int matched = 0; matched < end.length(); ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == end.charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            SSLSocket tls = (SSLSocket) tlsContext().getSocketFactory()
                    .createSocket(client, "127.0.0.1", client.getPort(), true);
            tls.setUseClientMode(false);
            daemon(() -> copy(tls, plain));
            copy(plain, tls);
        } catch (IOException e) {
            // the client went away
        } finally {
            close(client);
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "adserver-tls");
        thread.setDaemon(true);
        thread.start();
    }

    /** A key and self-signed certificate made by the JDK's keytool, once per run. */
    private static synchronized SSLContext tlsContext() throws IOException {
        if (tlsContext == null) {
            Path dir = Files.createTempDirectory("adserver");
            Path store = dir.resolve("adserver.p12");
            try {
                Process keytool = new ProcessBuilder(
                        Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "adserver", "-keyalg", "RSA", "-keysize", "2048",
                        "-dname", "CN=adserver", "-validity", "2", "-storetype", "PKCS12",
                        "-keystore", store.toString(), "-storepass", "adserver")
                        .redirectErrorStream(true).start();
                keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                char[] password = "adserver".toCharArray();
                KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
                try (InputStream in = Files.newInputStream(store)) {
                    keys.load(in, password);
                }
                KeyStore trusted = KeyStore.getInstance("PKCS12", "SUN");
                trusted.load(null, null);
                trusted.setCertificateEntry("adserver", keys.getCertificate("adserver"));
                // the JVM's own providers, or those a test framework put first
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, password);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(trusted);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                tlsContext = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            } finally {
                Files.deleteIfExists(store);
                Files.deleteIfExists(dir);
            }
        }
        return tlsContext;
    }
}
