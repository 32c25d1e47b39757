/*
 * Stand-in for the Umeng social share SDK: the WeChat (friends or circle) platform's title and
 * the link a share points to.
 */
package com.umeng.socialize.controller;

public class UMWXHandler {

    private final String mContentUrl;
    private String mTitle;

    public UMWXHandler(String contentUrl) {
        mContentUrl = contentUrl;
    }

    public void setWXTitle(String title) {
        mTitle = title;
    }

    public void setCircleTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContentUrl() {
        return mContentUrl;
    }
}
