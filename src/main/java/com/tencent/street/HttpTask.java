/*
 * Base for one HTTP request whose outcome arrives through onResult. load passes true, no body and
 * no keep-alive to send, which hands the request to an HttpRequestSender.
 */
package com.tencent.street;

import android.content.Context;

/**
 * Subclasses implement onResult.
 */
public abstract class HttpTask {
    private HttpConnector connector;
    private int requestId;
    private static byte[] lock = new byte[0];
    private static int requestCounter = 0;

    public HttpTask() {
        this(false);
    }

    public HttpTask(final boolean socketPattern) {
        connector = new HttpRequestSender();
    }

    public void load(final Context context, final String url,
            final String userAgent, final boolean retry) {
        send(context, true, url, userAgent, null, retry, false);
    }

    /**
     * With no network, onResult(false, null, null) runs at once on the caller's thread and the
     * connector is never called. Otherwise the static counter gives this request an id under the
     * shared lock, so concurrent sends never get the same id.
     */
    private void send(final Context context, final boolean isGetOrPost,
            final String url, final String userAgent, final byte[] postData,
            final boolean retry, final boolean keepAlive) {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            onResult(false, null, null);
            return;
        }

        synchronized (lock) {
            requestId = ++requestCounter;
        }

        connector.connect(context, requestId, isGetOrPost, url, userAgent, postData,
                retry, keepAlive, this);
    }

    public int getRequestId() {
        return requestId;
    }

    abstract public void onResult(boolean success, byte[] result,
            String contentType);

}
