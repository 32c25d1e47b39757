/*
 * Shows a web page whose URL and title arrive as intent extras. initGlobal reads the extras,
 * initViews configures the WebView, initProperty sets the title and initData loads the URL.
 * Loading relies on initGlobal having run before initData.
 */
package com.jalralor.xiaoqu.activity;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalralor.xiaoqu.R;

public class OrderWebActivity extends PinBaseActivity {

    /**
     * Key under which callers pass the page URL.
     */
    public final static String EXTRA_URL = "extra_url";

    /**
     * Key under which callers pass the screen title.
     */
    public final static String EXTRA_TITLE = "extra_title";

    private WebView mOrderWebviewView;

    private String mUrl;
    private String mTitle;

    final String mimeType = "text/html";
    final String encoding = "utf-8";

    @Override
    protected void initGlobal() {
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        
        setContentView(R.layout.act_order_web);
    }

    @Override
    protected void initViews() {

        mOrderWebviewView = (WebView)findViewById(R.id.OrderWebview);
        WebSettings settings = mOrderWebviewView.getSettings();
        WebSettings webSetting = mOrderWebviewView.getSettings();
        settings.setBuiltInZoomControls(true);//设置启用内置的缩放控件
        webSetting.setJavaScriptEnabled(true);//启用js
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(true);
        // Pages are fetched from the network every time, even though the app cache is turned on.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mOrderWebviewView.setVerticalScrollBarEnabled(false);

        mOrderWebviewView.setHorizontalScrollBarEnabled(false);
        mOrderWebviewView.getSettings().setBlockNetworkImage(false);
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are accepted so that pages can keep a session while the user moves between them.
        cookieManager.setAcceptCookie(true);

        mOrderWebviewView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loads each clicked link in this same WebView, so navigation stays inside the
                // screen.
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }
    
    
    @Override
    protected void initProperty() {
        setTitle(mTitle);
    }

    @Override
    protected void initData() {
        mOrderWebviewView.loadUrl(mUrl);
    }

    @Override
    protected void initListener() {
    }

}
