/*
 * Supplies the main screen's pages: positions 0 to 3 create the home, life, circle and broadcast
 * fragments, while titles and the page count come from the main_array string resource.
 */
package com.jalralor.xiaoqu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.fragment.BroadcastFragment;
import com.jalralor.xiaoqu.fragment.CircleFragment_;
import com.jalralor.xiaoqu.fragment.EventFrameFragment;
import com.jalralor.xiaoqu.fragment.HomeFragment_;
import com.jalralor.xiaoqu.fragment.LifeFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

	private final String[] CONTENT = Res.getStringArray(R.array.main_array);

	public MainPagerAdapter(FragmentManager fm){
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		EventFrameFragment fragment = null;
		// A position outside 0 to 3 matches no case and returns null.
		switch (position) {
		case 0:
			fragment = new HomeFragment_();
			break;
		case 1:
			fragment = new LifeFragment();
			break;
		case 2:
			fragment = new CircleFragment_();
			break;
		case 3:
			fragment = new BroadcastFragment();
			break;
		}

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any position inside the title array, and the title is upper-cased using
		// the default locale.
		return CONTENT[position % CONTENT.length].toUpperCase();
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

}
