/*
 * Pages a list of sale banners in a ViewPager, one image per entry, loaded from the entry's banner
 * URL. Tapping an image opens a shop, groupon or coupon screen, chosen by the entry's resource
 * type, and passes the resource id as an extra. Entries with any other type do nothing on tap.
 * Each page is inflated fresh in instantiateItem and removed in destroyItem, and the page view
 * itself is the key object the pager tracks.
 */
package com.jalralor.xiaoqu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.CouponActivity;
import com.jalralor.xiaoqu.activity.GrouponActivity;
import com.jalralor.xiaoqu.activity.ShopDetailActivity;
import com.jalralor.xiaoqu.entity.CardSaleInfo;

import java.util.List;

public class CardSaleAdapter extends PagerAdapter {
	private Activity mActivity;
	/**
	 * The caller's list is kept by reference, not copied, and getCount reads its size directly.
	 */
	List<CardSaleInfo.SaleInfo> mGrouponInfos;

	public CardSaleAdapter(Activity activity, List<CardSaleInfo.SaleInfo> grouponInfos) {
		mActivity = activity;
		mGrouponInfos = grouponInfos;

	}

	@Override
	public int getCount() {
		return mGrouponInfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view as its key, so an identity comparison is enough.
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup view, int position) {
		View imageLayout = mActivity.getLayoutInflater().inflate(
				R.layout.item_card_sale, null);
		ImageView itemImage = (ImageView) imageLayout.findViewById(R.id.item_care_sale_image);
		// Declared final so the click listener below captures the entry for this page.
		final CardSaleInfo.SaleInfo grouponInfo=mGrouponInfos.get(position);
		ImageLoaderUtils.displayImage(grouponInfo.bannerImage, itemImage);
		itemImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (grouponInfo.resourceType) {
					case 1:
						//商铺
						intent.setClass(mActivity, ShopDetailActivity.class);
						intent.putExtra("extra_shopid", grouponInfo.resourceId);
						break;
					case 2:
						intent.setClass(mActivity, GrouponActivity.class);
						intent.putExtra("extra_groid", grouponInfo.resourceId);
						break;
					// A coupon gets its id twice, as a single extra and as a one-element array;
					// resourceId 42 becomes EXTRA_COU_ID=42 and EXTRA_COU_IDS={42}.
					case 3:
						intent.setClass(mActivity, CouponActivity.class);
						intent.putExtra(CouponActivity.EXTRA_COU_ID, grouponInfo.resourceId);
						long[] couponIds=new long[1];
						couponIds[0]=grouponInfo.resourceId;
						intent.putExtra(CouponActivity.EXTRA_COU_IDS,couponIds);
						break;
					// Returning here skips startActivity, so an Intent with no target class is
					// never launched.
					default:
						return;
				}
				mActivity.startActivity(intent);
			}
		});
		((ViewPager) view).addView(imageLayout, 0);
		return imageLayout;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}



}
