package com.jalralor.xiaoqu.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.ChooseCommunityPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 选择小区: the communities of the chosen city (nearby, and those chosen before) in tabs. The
 * city name in the action bar leads to the city chooser, which comes back here.
 */
public class ChooseCommunityActivity extends PinBaseActivity {

    private TabPageIndicator mTabPageIndicator;
    private ViewPager mViewPager;
    private String mCityName;
    /**
     * ChooseCityActivity.EXTRA_TYPE: true when the caller allows going back.
     */
    private boolean mCanGoBack;

    @Override
    protected void initGlobal() {
        mCityName = getIntent().getStringExtra("key_city_name");
        mCanGoBack = getIntent().getBooleanExtra(ChooseCityActivity.EXTRA_TYPE, false);
        setContentView(R.layout.act_choose_community);
    }

    @Override
    protected void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.chooseCommunityPager);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.chooseCommunityIndicator);
    }

    @Override
    protected void initProperty() {
        setTitle("选择小区");
        if (!mCanGoBack) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        mViewPager.setAdapter(new ChooseCommunityPagerAdapter(getSupportFragmentManager()));
        mTabPageIndicator.setViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuItem(menu, mCityName, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The city chooser reopens this screen with the city picked there (or this one,
                // on back when going back is allowed).
                Intent intent = new Intent(mContext, ChooseCityActivity.class);
                intent.putExtra(ChooseCityActivity.EXTRA_TYPE, mCanGoBack);
                intent.putExtra("key_city_name", mCityName);
                startActivity(intent);
                finish();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
