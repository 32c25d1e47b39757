package com.jalralor.xiaoqu.network;

import android.content.Context;

import com.jalralor.lib.network.HttpBlockSession;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.parser.PinResponseParser;

public class HttpConnects {

    /**
     * One session is shared by every request in the app.
     */
    static HttpBlockSession httpBlockSessionCommon = new HttpBlockSession();

    /**
     * Uses the application context, so no Activity is referenced by the request.
     */
    public static HttpResult getData(String urlData, byte[] data, PinResponseParser parser) {
        Context context = PinApplication.getApp().getApplicationContext();
        return httpBlockSessionCommon.startSession(context, urlData, data, parser, true);
    }

}
