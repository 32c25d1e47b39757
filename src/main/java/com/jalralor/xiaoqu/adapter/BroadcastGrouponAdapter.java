/*
 * Feeds a sticky-header list with group-buy rows grouped under date headers. Callers fill or empty
 * one backing list through add and clear, and each call redraws. The list widget reads rows and
 * headers by position from that list. Each row shows the name, the current price, the
 * struck-through original price, the buyer count and an image. Header ids are the hash of each
 * item's date text, so adjacent items with the same date share one header.
 */
package com.jalralor.xiaoqu.adapter;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.GrouponInfo;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BroadcastGrouponAdapter extends PinBaseAdapter implements
		StickyListHeadersAdapter {

	/**
	 * Holds the items for both rows and headers, in display order. Header grouping assumes that
	 * items with equal date text are adjacent.
	 */
	private List<GrouponInfo> mGrouponInfos = new ArrayList<>();

	/**
	 * Appends to the current items instead of replacing them, so call clear first for a fresh
	 * load. A null argument makes addAll throw.
	 */
	public void add(List<GrouponInfo> GrouponInfos) {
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
	public GrouponInfo getItem(int position) {
		return mGrouponInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is the group-buy id taken from the item itself.
		return getItem(position).groId;
	}

	class ViewHolder {
		TextView itemBroadcastGrouponNameTextView;
		TextView itemBroadcastGrouponDateTextView;
		TextView itemBroadcastGrouponDatePersonBuyTextView;
		TextView itemBroadcastGrouponNumberPersonBuyTextView;
		ImageView itemBroadcastGrouponImageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Views are inflated and looked up once per new row. A recycled row brings its holder back
		// through the tag, so setTag below must stay on this path.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(
					R.layout.item_view_broadcast_groupon, null);
			holder.itemBroadcastGrouponNameTextView = (TextView) convertView
					.findViewById(R.id.itemBroadcastGrouponNameTextView);
			holder.itemBroadcastGrouponDateTextView = (TextView) convertView
					.findViewById(R.id.itemBroadcastGrouponDateTextView);
			holder.itemBroadcastGrouponDatePersonBuyTextView = (TextView) convertView
					.findViewById(R.id.itemBroadcastGrouponDatePersonBuyTextView);
			holder.itemBroadcastGrouponNumberPersonBuyTextView = (TextView) convertView
					.findViewById(R.id.itemBroadcastGrouponNumberPersonBuyTextView);
			holder.itemBroadcastGrouponImageView = (ImageView) convertView
					.findViewById(R.id.itemBroadcastGrouponImageView);

			// 设置中划线
			holder.itemBroadcastGrouponDatePersonBuyTextView.getPaint()
					.setFlags(holder.itemBroadcastGrouponDatePersonBuyTextView
							.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			// The strike-through flag set just above lives on the view's paint, so it carries over
			// when the row is recycled and is not set again on reuse.
			convertView.setTag(holder);
		} else { // Get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}

		// Same lookup as getItem, done directly on the list.
		GrouponInfo grouponInfo = mGrouponInfos.get(position);

		holder.itemBroadcastGrouponNameTextView.setText(grouponInfo.groName);
		// The yuan sign is joined with the raw field value, so the number shows exactly as string
		// concatenation renders it.
		holder.itemBroadcastGrouponDateTextView.setText("¥"
				+ grouponInfo.price);
		holder.itemBroadcastGrouponDatePersonBuyTextView.setText("¥"
				+ grouponInfo.originalPrice);
		// Wraps the bought count in a fixed phrase, e.g. a count of 12 yields 已有12人购买.
		holder.itemBroadcastGrouponNumberPersonBuyTextView.setText("已有"
				+ grouponInfo.groBought + "人购买");

		// The image is requested on every bind, so a recycled row gets the current item's picture.
		ImageLoaderUtils.displayImage(grouponInfo.groImageUrl,
				holder.itemBroadcastGrouponImageView);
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
		// Header text is the date of the item at this position, the same field that getHeaderId
		// hashes.
		holder.itemBroadcastNickTitleTextView
				.setText(mGrouponInfos.get(position).date);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Equal date strings give equal ids and share a header. A null date throws here.
		return mGrouponInfos.get(position).date.hashCode();
	}

}
