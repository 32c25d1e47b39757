/*
 * Stand-in for the iFlytek speech SDK: told about a call to the speech service.
 */
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
    void onEvent(int eventType, Bundle params);

    void onData(byte[] data);

    /** @param error null on success */
    void onCompleted(SpeechError error);
}
