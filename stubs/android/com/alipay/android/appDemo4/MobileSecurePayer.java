/*
 * Stand-in for the helper class of Alipay's client-payment demo (billing, not rebuilt). A payment
 * answers unpaid: resultStatus 6001 (the user cancelled), sent to the callback Handler as a
 * Message with the caller's what and the result string as obj. Only a test may set another
 * answer, through setResultForTest.
 */
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

    private static final String UNPAID = "resultStatus={6001};memo={};result={}";

    private static String sResult = UNPAID;

    /** For tests only: the result string the next payments answer; null restores unpaid. */
    public static void setResultForTest(String result) {
        sResult = result == null ? UNPAID : result;
    }

    public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
        return callback.sendMessage(callback.obtainMessage(what, sResult));
    }
}
