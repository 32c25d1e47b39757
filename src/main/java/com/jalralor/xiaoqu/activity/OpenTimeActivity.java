/*
 * Shows a text value and a title that arrive as intent extras under EXTRA_VALUE and EXTRA_TITLE;
 * the title is used both as the screen title and in its own text view, while initViews must run
 * before initData because initData writes into the views found there.
 */
package com.jalralor.xiaoqu.activity;

import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public class OpenTimeActivity extends PinBaseActivity {
    
    
    public static String EXTRA_VALUE = "extra_value";
    public static String EXTRA_TITLE = "extra_title";
    public String mValue;
    public String title;
    private TextView mOpenTimeTextView;
    private TextView mOpenTimeTitle;

    @Override
    protected void initGlobal() {
        mValue = getIntent().getStringExtra(EXTRA_VALUE);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        setContentView(R.layout.act_open_time);
    }

    @Override
    protected void initViews() {
        mOpenTimeTextView = (TextView)findViewById(R.id.OpenTimeTextView);
        mOpenTimeTitle = (TextView)findViewById(R.id.OpenTimeTitle);
    }

    @Override
    protected void initProperty() {
        setTitle(title);
    }

    @Override
    protected void initData() {
       // A missing extra comes through here as null, since getStringExtra was read without a
       // default.
       mOpenTimeTitle.setText(title);
       mOpenTimeTextView.setText(mValue);
    }

    @Override
    protected void initListener() {

    }

}
