/*
 * Feeds a sticky-header list with coupon rows. Callers append to or empty one backing list through
 * add and clear, and each call triggers a redraw. The list widget then reads counts, items, row
 * views and header views by position from that same list. Rows show the name, effective date and
 * image of a coupon. Headers show the item's date text, and items with equal date text get the
 * same header id, so adjacent ones are grouped under one header.
 */
package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.CouponInfo;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BroadcastCouponAdapter extends PinBaseAdapter implements
		StickyListHeadersAdapter {

	/**
	 * Holds the items for both rows and headers, in display order. Grouping only merges adjacent
	 * positions, so items with the same date text should sit next to each other.
	 */
	private List<CouponInfo> mGrouponInfos = new ArrayList<>();

	/**
	 * Appends rather than replaces, so pages loaded one after another pile up; call clear first to
	 * start over. The argument must not be null, since addAll would throw.
	 */
	public void add(List<CouponInfo> GrouponInfos) {
		mGrouponInfos.addAll(GrouponInfos);
		this.notifyDataSetChanged();
	}

	public void clear() {
		mGrouponInfos.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGrouponInfos.size();
	}

	@Override
	public CouponInfo getItem(int position) {
		return mGrouponInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the coupon's own id from the data rather than the position as the row id.
		return getItem(position).couId;
	}

	public class ViewHolder {
		TextView itemBroadcastCouponNameTextView;
		TextView itemBroadcastCouponValueTextView;
		ImageView itemBroadcastCouponImageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Child views are looked up only for a fresh row. Recycled rows get their holder back from
		// the tag set below, so setTag must run before the view is first returned.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_view_broadcast_coupon,
					null);
			holder.itemBroadcastCouponNameTextView = (TextView) convertView
					.findViewById(R.id.itemBroadcastCouponNameTextView);
			holder.itemBroadcastCouponValueTextView = (TextView) convertView
					.findViewById(R.id.itemBroadcastCouponValueTextView);
			holder.itemBroadcastCouponImageView = (ImageView) convertView
					.findViewById(R.id.itemBroadcastCouponImageView);

			convertView.setTag(holder);
		} else { // Get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}

		CouponInfo couponInfo = getItem(position);
		
		holder.itemBroadcastCouponNameTextView.setText(couponInfo.couName);
		// The view named for a value is filled with the coupon's effective date.
		holder.itemBroadcastCouponValueTextView.setText(couponInfo.couEffectiveDate);
		ImageLoaderUtils.displayImage(couponInfo.couImageUrl, holder.itemBroadcastCouponImageView);

		return convertView;
	}

	class HeaderViewHolder {
		TextView itemBroadcastNickTitleTextView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.item_stick_title, null);
			holder.itemBroadcastNickTitleTextView = (TextView) convertView
					.findViewById(R.id.itemBroadcastNickTitleTextView);

			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The header text comes from the same position's date, so it matches the grouping done by
		// getHeaderId.
		holder.itemBroadcastNickTitleTextView
				.setText(mGrouponInfos.get(position).date);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Equal date strings always hash the same, so they share a header. A null date throws here
		// and in getHeaderView.
		return mGrouponInfos.get(position).date.hashCode();
	}

}
