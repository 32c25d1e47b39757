package com.jalralor.xiaoqu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.FavoriteActivity;
import com.jalralor.xiaoqu.fragment.FavoriteFragment;

/**
 * Tabs of FavoriteActivity in its POSITION_ order: shop, groupon, coupon, topic. The favorite
 * types are 1 to 4 in the same order, so a page shows type position + 1, and its title is the
 * entry of favorite_array at that type (entry 0 is "all").
 */
public class FavoritePagerAdapter extends FragmentPagerAdapter {
	private final String[] CONTENT = Res.getStringArray(R.array.favorite_array);

	public FavoritePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return FavoriteFragment.newInstance(position + 1);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position + 1];
	}

	@Override
	public int getCount() {
		return FavoriteActivity.POSITION_TOPIC + 1;
	}
}
