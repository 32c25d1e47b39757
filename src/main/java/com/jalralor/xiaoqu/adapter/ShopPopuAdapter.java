/*
 * Shows the names of a list of sub-entries as plain text rows, using each entry's sId as its row
 * id.
 */
package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.ShopSubInfo;

import java.util.List;

public class ShopPopuAdapter extends PinBaseAdapter {

	private List<ShopSubInfo> mShopSubInfo;

	/**
	 * Keeps the given list itself, not a copy, and redraws; passing null empties the view.
	 */
	public void update(List<ShopSubInfo> shopSubInfo) {
		mShopSubInfo = shopSubInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list is null before the first update, so the count is 0 and no row is requested.
		return mShopSubInfo == null ? 0 : mShopSubInfo.size();
	}

	@Override
	public ShopSubInfo getItem(int position) {
		return mShopSubInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).sId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_popu, null);
		}
		final TextView textView = (TextView) convertView.findViewById(R.id.itemPopuTextView);
		textView.setText(getItem(position).sName);
		return convertView;
	}

}
