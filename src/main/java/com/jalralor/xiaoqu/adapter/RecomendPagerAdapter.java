package com.jalralor.xiaoqu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.fragment.RecommendFragment;

/**
 * Tabs of RecommendActivity: shops, groupons and coupons, the recommend types 1 to 3. Titles are
 * the entries of favorite_array at those types.
 */
public class RecomendPagerAdapter extends FragmentPagerAdapter {
	private static final int TYPE_COUNT = 3;
	private final String[] CONTENT = Res.getStringArray(R.array.favorite_array);

	public RecomendPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return RecommendFragment.newInstance(position + 1);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position + 1];
	}

	@Override
	public int getCount() {
		return TYPE_COUNT;
	}
}
