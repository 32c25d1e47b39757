/*
 * Screen that sets the app-suggestion layout in initGlobal and its title from a string resource in
 * initData; initViews only looks up the parent and list views and posts a delayed Runnable, while
 * initProperty and initListener are empty.
 */
package com.jalralor.xiaoqu.activity;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalralor.xiaoqu.R;

public class AppSuggestActivity extends PinBaseActivity {

    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_app_suggest);
    }

    @Override
    protected void initViews() {
        ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
        ListView listView = (ListView) findViewById(R.id.list);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
    }

    @Override
    protected void initProperty() {

    }

    @Override
    protected void initData() {
        setTitle(R.string.suggest_title);
    }

    @Override
    protected void initListener() {

    }
}
