package com.jalralor.xiaoqu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralor.xiaoqu.fragment.HostTopicListFragment;
import com.jalralor.xiaoqu.fragment.HostTopicListFragment_;

/**
 * Tabs of the user's topics: the ones posted (POST_TYPE) and the ones replied to (REPLY_TYPE).
 */
public class HostTopicListAdapter extends FragmentPagerAdapter {
	private static final int[] TYPES = { HostTopicListFragment.POST_TYPE, HostTopicListFragment.REPLY_TYPE };
	private static final String[] TITLES = { "我发表的", "我参与的" };

	public HostTopicListAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return HostTopicListFragment_.builder().mTopicType(TYPES[position]).build();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return TYPES.length;
	}
}
