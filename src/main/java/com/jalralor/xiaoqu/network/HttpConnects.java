package com.jalralor.xiaoqu.network;

import android.content.Context;

import com.jalralor.lib.network.HttpBlockSession;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.exception.HttpException;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.parser.PinResponseParser;

import java.io.IOException;

public class HttpConnects {

    /**
     * One session is shared by every request in the app.
     */
    static HttpBlockSession httpBlockSessionCommon = new HttpBlockSession();

    /**
     * Uses the application context, so no Activity is referenced by the request. The session's own
     * codes throw: -2 (no answer) an IOException, -3 (a bad answer) an HttpException. Every answer
     * of the server is handed back with its code.
     */
    public static HttpResult getData(String urlData, byte[] data, PinResponseParser parser) throws IOException {
        Context context = PinApplication.getApp().getApplicationContext();
        HttpResult result = httpBlockSessionCommon.startSession(context, urlData, data, parser, true);
        if (result.code == -2) {
            throw new IOException("network unreachable");
        } else if (result.code == -3) {
            throw new HttpException("bad response: " + result.message);
        }
        return result;
    }

}
