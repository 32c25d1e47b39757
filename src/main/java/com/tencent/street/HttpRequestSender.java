/*
 * Starts a new background HttpRequestTask for each connect call and passes the application context
 * rather than the caller's; the field keeps only the latest task.
 */
package com.tencent.street;

import android.content.Context;

public class HttpRequestSender implements HttpConnector {

    private HttpRequestTask task;

    @Override
    public void connect(Context context, int id, boolean isGetOrPost,
            String url, String userAgent, byte[] postData, boolean retry,
            boolean keepAlive, HttpTask user) {
        task = new HttpRequestTask(id, isGetOrPost, url, userAgent, postData,
                retry, keepAlive, user);
        task.execute(new Context[] { context.getApplicationContext() });
    }

}
