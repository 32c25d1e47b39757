/*
 * Stand-in for the Umeng social share SDK: an image for a share, from a resource or a URL. The
 * stand-in shares text only, so the image is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
