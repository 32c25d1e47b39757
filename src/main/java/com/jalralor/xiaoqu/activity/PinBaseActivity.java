package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.lib.widget.WidgetView;

/**
 * Base of the app's activities. onCreate runs the hooks in this order: initGlobal (extras,
 * setContentView), initViews (findViewById), initProperty (title, adapters), initData (loading)
 * and initListener. AndroidAnnotations subclasses get their layout after onCreate and use
 * @AfterViews instead. The action bar shows the up arrow, which closes the screen.
 */
public class PinBaseActivity extends AppCompatActivity {

    protected FragmentActivity mContext = this;
    protected LayoutInflater mLayoutInflater;
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = getLayoutInflater();
        // Null for a theme without an action bar. Subclasses may turn the arrow off in their hooks.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initGlobal();
        initViews();
        initProperty();
        initData();
        initListener();
    }

    protected void initGlobal() {
    }

    protected void initViews() {
    }

    protected void initProperty() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds a text action to the action bar.
     */
    protected MenuItem addMenuItem(Menu menu, CharSequence title, MenuItem.OnMenuItemClickListener listener) {
        MenuItem item = menu.add(title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(listener);
        return item;
    }

    /**
     * Checks every CheckEditView of the content view; the first that fails shows its message.
     */
    protected boolean validate() {
        return WidgetView.rValidate(findViewById(android.R.id.content));
    }

    /**
     * May be called from any thread (@Background methods call it), like closeLoadingDialog.
     */
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
                    mLoadingDialog = LoadingDialog.show(PinBaseActivity.this);
                }
            }
        });
    }

    public void closeLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            }
        });
    }
}
