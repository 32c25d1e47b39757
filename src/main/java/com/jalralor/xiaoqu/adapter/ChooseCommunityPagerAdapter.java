/*
 * Supplies the community-picker tabs, creating one ChooseCommunityFragment per page index. Titles
 * come from a string array resource. Only the first tab exists while no saved communities are
 * found.
 */
package com.jalralor.xiaoqu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.CommunityInfo;
import com.jalralor.xiaoqu.fragment.ChooseCommunityFragment;
import com.jalralor.xiaoqu.model.Community;

import java.util.List;

public class ChooseCommunityPagerAdapter extends FragmentPagerAdapter {
	private final String[] CONTENT = Res.getStringArray(R.array.array_choose_community);

	public ChooseCommunityPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return  ChooseCommunityFragment.newInstance(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index inside the title array; the result is uppercased.
		return CONTENT[position % CONTENT.length].toUpperCase();
	}

	@Override
	public int getCount() {
		List<CommunityInfo> commnnitys=Community.getAll();
		// Community.getAll runs on every count query. With a null or empty result only page 0 is
		// offered.
		if(commnnitys!=null&&commnnitys.size()!=0){
			return CONTENT.length;
		}else{
			return 1;
		}
	}

}
