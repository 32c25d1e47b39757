/*
 * Shows the user's topic lists as swipeable pages with tabs, reusing the favorites layout.
 * HostTopicListAdapter supplies the fragments to the pager, and the tab indicator is bound to the
 * pager once the adapter is set.
 */
package com.jalralor.xiaoqu.activity;

import android.support.v4.view.ViewPager;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.HostTopicListAdapter;
import com.viewpagerindicator.TabPageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_favority)
public class HostTopicListActivity extends PinBaseActivity {

    @ViewById(R.id.favoriteIndicator)
    TabPageIndicator mTabPageIndicator;
    @ViewById(R.id.favoritePager)
    ViewPager mViewPager;

    @AfterViews
    void init() {
        getSupportActionBar().setTitle(R.string.setting_host_topic_list_title);
        mViewPager.setAdapter(new HostTopicListAdapter(getSupportFragmentManager()));
        // The indicator reads its tabs from the pager, so the adapter has to be set first.
        mTabPageIndicator.setViewPager(mViewPager);
    }
}
