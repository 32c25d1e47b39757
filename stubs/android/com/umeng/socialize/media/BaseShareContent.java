/*
 * Stand-in for the Umeng social share SDK: the content of a share for one platform.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

    private String mShareContent;

    BaseShareContent(UMImage image) {
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public abstract SHARE_MEDIA getTargetPlatform();
}
