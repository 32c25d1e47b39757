/*
 * Runs one HTTP request off the UI thread through AsyncTask, retrying on failure when asked.
 * doInBackground stores the response bytes and charset in fields, and onPostExecute passes them
 * with the success flag to the HttpTask callback on the UI thread.
 */
package com.tencent.street;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;

public class HttpRequestTask extends AsyncTask<Context, Void, Boolean> {

    private boolean isPost;
    private String url;
    private String userAgent;
    private byte[] postData;
    private byte[] responseData;
    private String responseEncoding;
    private int id;
    private boolean retry;
    private boolean keepAlive;
    private HttpTask callback;

    public HttpRequestTask(int id, boolean isGetOrPost, String url,
            String userAgent, byte[] postData, boolean retry,
            boolean keepAlive, HttpTask user) {
        this.id = id;
        this.isPost = isGetOrPost;
        this.url = url;
        this.userAgent = userAgent;
        this.postData = postData;
        this.retry = retry;
        this.keepAlive = keepAlive;
        this.callback = user;
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        // Stays false unless a request returns; it becomes the Boolean that onPostExecute
        // receives.
        boolean fine = false;

        if (params != null && params.length == 1) {
            Context context = params[0];
            int retryTimes = 0;
            String tmpUrl = this.url;
            do {
                try {
                    TextPayload response = HttpUtils.request(context,
                            this.isPost, tmpUrl, this.userAgent, postData,
                            keepAlive);
                    responseData = response.data;
                    responseEncoding = response.charset;
                    fine = true;
                } catch (Exception e) {
                    retryTimes++;
                    // With retry set, the request is tried up to four times, 2 seconds apart.
                    // Attempts one to three use the given URL and the fourth uses the fallback;
                    // after the fourth failure retryTimes is 4 and the loop ends. Cancellation
                    // stops further retries.
                    if (this.retry && retryTimes <= 3 && !this.isCancelled()) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                        }
                        // the last retry goes to the fallback address
                        if (retryTimes == 3) {
                            tmpUrl = buildFallbackUrl(url);
                        }
                        continue;
                    }
                }
                // Reached after a success or when no retry applies, so a successful request never
                // loops again.
                break;
            } while (true);
        }

        return fine;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Delivers only if the callback still expects this id, so a response to an older request
        // is dropped.
        if (callback != null && callback.getRequestId() == this.id) {
            callback.onResult(result, responseData, responseEncoding);
        }
    }

    private String buildFallbackUrl(String url) {
        String tmpUrl = null;
        try {
            URL netUrl = new URL(url);
            String host = netUrl.getHost();
            int port = netUrl.getPort();
            // URL reports -1 when no port is written, so 80 is assumed for the host:port match.
            if (port == -1) {
                port = 80;
            }
            if (url.indexOf(host + ":" + port) != -1) {
                tmpUrl = url.replaceFirst(host + ":" + port,
                        "203.0.113.23:80");
            } else {
                tmpUrl = url.replaceFirst(host, "203.0.113.23:80");
            }
        } catch (Exception e) {
            tmpUrl = null;
        }

        // A parse failure or an empty result falls back to the original URL.
        if (StringUtils2.isEmpty(tmpUrl)) {
            tmpUrl = url;
        }

        return tmpUrl;
    }

}
