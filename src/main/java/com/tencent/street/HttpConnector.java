/*
 * Contract for sending one HTTP request and reporting back to the requesting HttpTask.
 */
package com.tencent.street;

import android.content.Context;

public interface HttpConnector {

    void connect(Context context, int contextId, boolean isGetOrPost, String url,
            String userAgent, byte[] postData, boolean retry, boolean keepAlive,
            HttpTask requester);

}
