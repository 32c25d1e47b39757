/*
 * Stand-in for Android's removed android.net.http.AndroidHttpClient: hands on to Apache
 * HttpClient 4.3 (served), with the given User-Agent.
 */
package android.net.http;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class AndroidHttpClient {

    public static CloseableHttpClient newInstance(String userAgent) {
        return HttpClients.custom().setUserAgent(userAgent).build();
    }
}
