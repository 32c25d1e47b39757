/*
 * Backs a list of an order's goods with the list the caller passes in. Rows come from that list by
 * position, and each row's id is the good's itemId. getView reuses a recycled GoodsItemView or
 * builds one, then fills it.
 */
package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.view.GoodsItemView;
import com.jalralor.xiaoqu.view.GoodsItemView_;

import java.util.List;

/**
 * Goods of an order, one GoodsItemView per row without an action button.
 */
public class OrderGoodsListAdapter extends PinBaseAdapter {
	private List<GoodsInfo> mGoodsInfos;

	public OrderGoodsListAdapter(List<GoodsInfo> goodsInfos) {
		// Keeps the caller's list object itself, so clear() also empties that same list for the
		// caller.
		mGoodsInfos = goodsInfos;
	}

	public void clear() {
		mGoodsInfos.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGoodsInfos.size();
	}

	@Override
	public GoodsInfo getItem(int position) {
		return mGoodsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsItemView view = (GoodsItemView) convertView;
		if (view == null) {
			view = GoodsItemView_.build(parent.getContext());
		}
		view.setData(getItem(position));
		// No action code: the button is hidden.
		view.setAction(0);
		return view;
	}
}
