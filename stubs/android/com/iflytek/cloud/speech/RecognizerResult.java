/*
 * Stand-in for the iFlytek speech SDK (speech recognition is a device): a recognition result as
 * JSON text.
 */
package com.iflytek.cloud.speech;

public class RecognizerResult {

    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
