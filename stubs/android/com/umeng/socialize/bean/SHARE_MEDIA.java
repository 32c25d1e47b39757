/*
 * Stand-in for the Umeng social share SDK: the share platforms, with the name the chooser shows.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("新浪微博"), WEIXIN("微信好友"), WEIXIN_CIRCLE("微信朋友圈"), QZONE("QQ空间"),
    TENCENT("腾讯微博"), RENREN("人人网"), DOUBAN("豆瓣"), EMAIL("邮件");

    private final String mLabel;

    SHARE_MEDIA(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
