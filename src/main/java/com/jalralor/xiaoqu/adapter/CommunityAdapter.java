/*
 * Backs a list of community categories: add2All replaces the whole list and clear empties it, and
 * both then call notifyDataSetChanged so the attached view redraws. getView reuses rows through a
 * ViewHolder kept in each row's tag. It shows the category name, loads the icon URL through
 * ImageLoaderUtils, and shows the groupon, coupon and store badges only when the matching flag is
 * above zero.
 */
package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class CommunityAdapter extends PinBaseAdapter {

	private int[] imageName = {
	// @formatter:off
			R.drawable.common_wuye,
			R.drawable.common_bianlidian,
			R.drawable.common_waimai,
			R.drawable.common_jiazheng,
			R.drawable.common_ganxidian,
			R.drawable.common_songshui,
			R.drawable.common_kuaidi,
			R.drawable.common_dache,
			R.drawable.common_jiadianweixiu,
			R.drawable.common_kaisuo,
			R.drawable.common_guandaoshutong,
			R.drawable.common_shoufeipin,
			R.drawable.common_yaodian,
			R.drawable.common_chongwu,
			R.drawable.common_yinhang,
			R.drawable.common_meishi,
			R.drawable.common_meirong,
			R.drawable.common_gouwu,
			R.drawable.common_jianshen,
			R.drawable.common_yundong,
			R.drawable.common_sangna,
			R.drawable.common_qinzi,
			R.drawable.common_qichefuwu,
			R.drawable.common_xiuxian,
			R.drawable.common_caishichang,
			R.drawable.common_gongyuan,
			R.drawable.common_banjia,
	// @formatter:on 
	};

	public void clear() {
		if (mCategoryInfos != null) {
			mCategoryInfos.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the contents rather than appending. categoryInfos must not be null, because
	 * ArrayList.addAll throws on a null collection.
	 */
	public void add2All(List<CategoryInfo> categoryInfos) {
		mCategoryInfos.clear();
		mCategoryInfos.addAll(categoryInfos);
		notifyDataSetChanged();
	}

	/**
	 * Created eagerly and only cleared or refilled, never reassigned, so getCount returns 0 before
	 * the first add2All.
	 */
	private List<CategoryInfo> mCategoryInfos = new ArrayList<CategoryInfo>();

	@Override
	public int getCount() {
		return mCategoryInfos.size();
	}

	@Override
	public CategoryInfo getItem(int position) {
		return mCategoryInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the category's cateId as the row id, so ids follow the data rather than the
		// position.
		return getItem(position).cateId;
	}

	static class ViewHolder {
		public ImageView CommonImageGroupon;
		public ImageView CommonImageCoupon;
		public ImageView CommonImageOnline;
		public ImageView CommunityImageView;
		public TextView CommunityName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no recycled row is available, so a row is inflated and its
		// child views are cached in a ViewHolder stored as the tag; later binds then skip
		// findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_community, null);
			holder = new ViewHolder();
			holder.CommunityName = (TextView) convertView.findViewById(R.id.CommunityName);
			holder.CommonImageGroupon = (ImageView) convertView.findViewById(R.id.CommonImageGroupon);
			holder.CommonImageCoupon = (ImageView) convertView.findViewById(R.id.CommonImageCoupon);
			holder.CommunityImageView = (ImageView) convertView.findViewById(R.id.CommunityImageView);
			holder.CommonImageOnline = (ImageView) convertView.findViewById(R.id.CommonImageOnline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Badges start hidden on each bind because a recycled row may still show the badges of the
		// category it held before.
		holder.CommonImageGroupon.setVisibility(View.GONE);
		holder.CommonImageCoupon.setVisibility(View.GONE);
		holder.CommonImageOnline.setVisibility(View.GONE);
		CategoryInfo categoryInfo = mCategoryInfos.get(position);
		holder.CommunityName.setText(categoryInfo.cateName);
		// A flag counts as set only when it is above zero, so both 0 and negative values hide the
		// badge.
		if (categoryInfo.isGroupon > 0) {
			holder.CommonImageGroupon.setVisibility(View.VISIBLE);
		} else {

			holder.CommonImageGroupon.setVisibility(View.GONE);
		}
		if (categoryInfo.isCoupon > 0) {
			holder.CommonImageCoupon.setVisibility(View.VISIBLE);
		} else {
			holder.CommonImageCoupon.setVisibility(View.GONE);
		}

		if (categoryInfo.isStore > 0) {
			holder.CommonImageOnline.setVisibility(View.VISIBLE);
		} else {
			holder.CommonImageOnline.setVisibility(View.GONE);
		}

		// Requests this category's icon URL on every bind, since the ImageView may belong to a
		// recycled row that showed another category.
		ImageLoaderUtils.displayImage(categoryInfo.icon, holder.CommunityImageView);
		return convertView;
	}
}
