/*
 * Stand-in for Android's removed android.net.http.AndroidHttpClient: hands on to Apache
 * HttpClient 4.3 (served), with the given User-Agent; close() shuts the client it wraps.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient extends CloseableHttpClient {

    private final CloseableHttpClient mClient;

    private AndroidHttpClient(CloseableHttpClient client) {
        mClient = client;
    }

    /**
     * Only the User-Agent is set here. Android's AndroidHttpClient also sets 60-second timeouts
     * and turns redirect following off, while this client follows redirects.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(HttpClients.custom().setUserAgent(userAgent).build());
    }

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException {
        return mClient.execute(target, request, context);
    }

    @Override
    public void close() throws IOException {
        mClient.close();
    }

    @Override
    @SuppressWarnings("deprecation")
    public HttpParams getParams() {
        return mClient.getParams();
    }

    @Override
    @SuppressWarnings("deprecation")
    public ClientConnectionManager getConnectionManager() {
        return mClient.getConnectionManager();
    }
}
