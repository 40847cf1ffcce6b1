/*
 * Builds one pooled Apache HttpClient with fixed timeouts, hands it to Retrofit's ApacheClient,
 * and adjusts each request just before it is sent. The static factory runs once per instance,
 * inside the super call, so every request through that instance shares one pool. execute replaces
 * null header values with empty strings and gives body-less PUT and POST requests a zero
 * Content-Length before passing them to the client.
 */
package mellaria.mobi.ws;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;

import retrofit.client.ApacheClient;

/**
 * Retrofit client on Apache HttpClient, so that connection failures surface as the Apache
 * exceptions ClientFailure classifies (ConnectTimeoutException, HttpHostConnectException).
 */
public class MellariaClient extends ApacheClient {
    /**
     * Applies both to opening a socket and to waiting for a free pooled connection.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 15 * 1000;
    /**
     * Longest wait allowed for data once a connection is open.
     */
    private static final int READ_TIMEOUT_MILLIS = 30 * 1000;
    /**
     * The total and per-route limits are equal, so one host can use the whole pool of 20.
     */
    private static final int MAX_CONNECTIONS = 20;

    public MellariaClient() {
        // createHttpClient is static because it must run before the superclass constructor.
        super(createHttpClient());
    }

    private static HttpClient createHttpClient() {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(CONNECT_TIMEOUT_MILLIS)
                .setConnectionRequestTimeout(CONNECT_TIMEOUT_MILLIS)
                .setSocketTimeout(READ_TIMEOUT_MILLIS)
                .build();
        // Plain sockets only: the default registry builds the TLS socket factory, whose Apache
        // 4.5 code does not link against the older org.apache.http classes Android's framework
        // jar carries.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build());
        connections.setMaxTotal(MAX_CONNECTIONS);
        connections.setDefaultMaxPerRoute(MAX_CONNECTIONS);
        return HttpClientBuilder.create()
                .setConnectionManager(connections)
                .setDefaultRequestConfig(config)
                .build();
    }

    @Override
    protected HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        // The session header is null before the first login.
        for (Header header : request.getAllHeaders()) {
            // Replaced with an empty string rather than removed, so the header is still sent, just
            // with no value.
            if (header.getValue() == null) {
                request.setHeader(header.getName(), "");
            }
        }
        // Retrofit builds no entity for a PUT or POST without @Body: say so explicitly.
        String method = request.getMethod();
        // A request that already carries an entity is left alone, since its length comes from that
        // entity; GET and DELETE never get this header.
        if (!(request instanceof HttpEntityEnclosingRequest) && ("PUT".equals(method) || "POST".equals(method))) {
            request.setHeader("Content-Length", "0");
        }
        return client.execute(request);
    }
}
