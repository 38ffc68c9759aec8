/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android no longer ships (android-all 15
 * lacks it). Only the members the SDK calls: newInstance, getParams, execute, close. The work is
 * handed on to Apache HttpClient 4.5, built with the JVM's system properties (http.proxyHost and
 * http.proxyPort among them); the timeouts and redirect flag set in getParams() apply to each
 * request. Plain http only: the SDK sends nothing else through this client, and HttpClient's TLS
 * socket factory cannot load beside the old org.apache.http.conn.ssl classes in android-all.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AndroidHttpClient {

    private final CloseableHttpClient client;
    /**
     * Starts empty, so timeouts of 0 mean none and redirects are followed, unlike Android's
     * newInstance, which set 60-second timeouts and turned redirects off.
     */
    private final HttpParams params = new BasicHttpParams();

    private AndroidHttpClient(String userAgent) {
        Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .build();
        client = HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent)
                .setConnectionManager(new BasicHttpClientConnectionManager(schemes))
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        if (request instanceof HttpRequestBase) {
            ((HttpRequestBase) request).setConfig(RequestConfig.custom()
                    .setConnectTimeout(HttpConnectionParams.getConnectionTimeout(params))
                    .setSocketTimeout(HttpConnectionParams.getSoTimeout(params))
                    .setRedirectsEnabled(HttpClientParams.isRedirecting(params))
                    .build());
        }
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException ignored) {
            // nothing is left to release
        }
    }
}
