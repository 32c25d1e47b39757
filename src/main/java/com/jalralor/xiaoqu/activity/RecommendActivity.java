/*
 * Hosts a tab strip over a ViewPager of recommendation pages. The layout is set in initGlobal and
 * the two views are looked up in initViews. initProperty then gives the pager its adapter and
 * binds the indicator to the pager.
 */
package com.jalralor.xiaoqu.activity;

import android.support.v4.view.ViewPager;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.RecomendPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class RecommendActivity extends PinBaseActivity {

	TabPageIndicator mTabPageIndicator;

	ViewPager mViewPgaer;

	@Override
	protected void initGlobal() {
		setContentView(R.layout.act_recommend);
	}

	@Override
	protected void initViews() {
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mViewPgaer = (ViewPager) findViewById(R.id.viewPager);
	}

	@Override
	protected void initProperty() {
		getSupportActionBar().setTitle(R.string.recommend_title);
		mViewPgaer.setAdapter(new RecomendPagerAdapter(getSupportFragmentManager()));
		// The pager must already have its adapter at this point, because the indicator builds its
		// tabs from that adapter.
		mTabPageIndicator.setViewPager(mViewPgaer);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {

	}

}
