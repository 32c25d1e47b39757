/*
 * Pages coupon fragments, one for each id in the array passed in; each page's fragment gets the
 * coupon id for its position under the "cid" argument key.
 */
package com.jalralor.xiaoqu.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralor.xiaoqu.fragment.CouponFragment;

public class CouponPageAdapter extends FragmentPagerAdapter {

	long[] mCouIds;

	public CouponPageAdapter(long[] couIds, FragmentManager fm) {
		super(fm);
		this.mCouIds = couIds;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;

		// FragmentPagerAdapter calls this only when no fragment for the position exists yet.
		frag = CouponFragment.newInstance(position);
		Bundle bundle = new Bundle();
		bundle.putLong("cid", mCouIds[position]);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public int getCount() {
		return mCouIds.length;
	}

}
