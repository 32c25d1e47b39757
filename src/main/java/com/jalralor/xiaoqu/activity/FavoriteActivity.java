/*
 * Shows the user's favorites as tabbed pages. FavoritePagerAdapter supplies the pages and
 * TabPageIndicator draws the tabs for the pager. The four POSITION constants name tab indices 0 to
 * 3.
 */
package com.jalralor.xiaoqu.activity;

import android.support.v4.view.ViewPager;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.FavoritePagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 收藏的类
 */
public class FavoriteActivity extends PinBaseActivity{
    public static final int POSITION_SHOP = 0;
    public static final int POSITION_GROUPON = 1;
    public static final int POSITION_COUPON = 2;
    public static final int POSITION_TOPIC = 3;
    private TabPageIndicator mTabPageIndicator;
    private ViewPager mViewPager;

    @Override
    protected void initData() {

    }

    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_favority);
    }

    @Override
    protected void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.favoritePager);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.favoriteIndicator);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initProperty() {
        getSupportActionBar().setTitle(R.string.favorite_textview_title);
        // The adapter is set before setViewPager because the indicator reads the pager's adapter
        // to build its tabs and rejects a pager that has none.
        mViewPager.setAdapter(new FavoritePagerAdapter(getSupportFragmentManager()));
        mTabPageIndicator.setViewPager(mViewPager);
    }
}
