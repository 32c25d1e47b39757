/*
 * Stand-in for the helper class of Alipay's client-payment demo (billing, not rebuilt): the
 * payment client counts as present, its place taken by the stand-in MobileSecurePayer.
 */
package com.alipay.android.appDemo4;

import android.content.Context;

public class MobileSecurePayHelper {

    public MobileSecurePayHelper(Context context) {
    }

    public boolean detectMobile_sp() {
        return true;
    }
}
