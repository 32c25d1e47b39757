/*
 * Stand-in for the Umeng social share SDK: which platforms the share chooser offers. The WeChat
 * platforms are offered once supported; removePlatform takes platforms out.
 */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

    private final List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL));
    private final Map<SHARE_MEDIA, UMWXHandler> mWXHandlers = new EnumMap<SHARE_MEDIA, UMWXHandler>(SHARE_MEDIA.class);

    /** Sign-in is not rebuilt: no sign-in activity is started, so no handler is kept. */
    public void setSsoHandler(UMSsoHandler handler) {
    }

    /** Null: no request code belongs to a sign-in here. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
        mPlatforms.removeAll(Arrays.asList(platforms));
    }

    public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
        return support(SHARE_MEDIA.WEIXIN, contentUrl);
    }

    public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
        return support(SHARE_MEDIA.WEIXIN_CIRCLE, contentUrl);
    }

    private UMWXHandler support(SHARE_MEDIA platform, String contentUrl) {
        UMWXHandler handler = new UMWXHandler(contentUrl);
        mWXHandlers.put(platform, handler);
        if (!mPlatforms.contains(platform)) {
            mPlatforms.add(platform);
        }
        return handler;
    }

    /** The platforms offered, in order. */
    public List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<SHARE_MEDIA>(mPlatforms);
    }

    /** The handler of a supported WeChat platform, else null. */
    public UMWXHandler getWXHandler(SHARE_MEDIA platform) {
        return mWXHandlers.get(platform);
    }
}
