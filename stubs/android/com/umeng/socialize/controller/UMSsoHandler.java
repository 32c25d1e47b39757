/*
 * Stand-in for the Umeng social share SDK: single sign-on with a platform's app (a sign-in
 * service, not rebuilt). No sign-in is started, so no result comes back to finish.
 */
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
