/*
 * Stand-in for the iFlytek speech SDK: the login to the speech service (a sign-in service, not
 * rebuilt). A login succeeds at once.
 */
package com.iflytek.cloud.speech;

import android.content.Context;

public class SpeechUser {

    public enum Login_State {
        Unlogin, Logined
    }

    private static final SpeechUser sUser = new SpeechUser();

    private Login_State mState = Login_State.Unlogin;

    public static SpeechUser getUser() {
        return sUser;
    }

    public Login_State getLoginState() {
        return mState;
    }

    public void login(Context context, String user, String password, String params, SpeechListener listener) {
        mState = Login_State.Logined;
        if (listener != null) {
            listener.onCompleted(null);
        }
    }
}
