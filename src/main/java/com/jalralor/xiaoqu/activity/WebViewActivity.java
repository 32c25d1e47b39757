package com.jalralor.xiaoqu.activity;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalralor.xiaoqu.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * A web page with a title, set up as OrderWebActivity sets up its own (same layout).
 */
@EActivity(R.layout.act_order_web)
public class WebViewActivity extends PinBaseActivity {

    @Extra("key_title")
    String mTitle;

    @Extra("key_url")
    String mUrl;

    @ViewById(R.id.OrderWebview)
    WebView mWebView;

    @AfterViews
    void init() {
        setTitle(mTitle);
        WebSettings settings = mWebView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        CookieManager.getInstance().setAcceptCookie(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this WebView, not in a browser.
                return false;
            }
        });
        mWebView.loadUrl(mUrl);
    }
}
