/*
 * Shows a fixed list of nine category labels with a radio mark that the user can toggle. Labels
 * and ids live in two parallel arrays indexed by position. A separate list holds the chosen ids:
 * add toggles one position's id, addByIds swaps in a whole list, and getSelectIds returns it. Each
 * of those calls triggers a redraw, and getView then checks the row's id against the list to pick
 * the checked or unchecked drawable.
 */
package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;

import java.util.ArrayList;
import java.util.List;

public class BroadcastNotifyAdapter extends PinBaseAdapter {

	/**
	 * Parallel to ids: index i of each array describes the same row. getCount uses this array's
	 * length, so both arrays must stay the same length.
	 */
	private String nameArray[] = { "美食", "购物", "健身", "运动", "美容/美发", "亲子",
			"洗浴按摩", "汽车", "休闲娱乐" };
	private long ids[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	private List<Long> selectIds = new ArrayList<Long>();

	/**
	 * Toggles the id at this position. If the id is found, it is removed and not added back;
	 * otherwise it is appended. For example, with selections [3], add(2) yields [] and a following
	 * add(0) yields [1].
	 */
	public void add(int position) {
		boolean isAdd = false;
		long selectId = ids[position];

		for (int i = 0; i < selectIds.size(); i++) {
			long id = selectIds.get(i);
			if (selectId == id) {
				isAdd = true;
				selectIds.remove(i);
			}
		}

		if (!isAdd) {
			selectIds.add(selectId);
		}

		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, so later toggles change that list,
	 * and getSelectIds hands the same object back.
	 */
	public void addByIds(List<Long> selectIds) {
		this.selectIds = selectIds;
		notifyDataSetChanged();
	}

	public List<Long> getSelectIds() {
		return selectIds;
	}

	@Override
	public int getCount() {
		return nameArray.length;
	}

	@Override
	public Long getItem(int position) {
		return ids[position];
	}

	@Override
	public long getItemId(int position) {
		return ids[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_broadcast_notify,
					null);

			holder = new ViewHolder();
			holder.itemBroadcastNotifyTextView = (TextView) convertView
					.findViewById(R.id.itemBroadcastNotifyTextView);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.itemBroadcastNotifyTextView.setText(nameArray[position]);
		boolean isAdd = false;
		// The id comes from the ids array, so a row is checked exactly when its id appears
		// anywhere in selectIds.
		long id = getItemId(position);
		for (int i = 0; i < selectIds.size(); i++) {
			if (id == selectIds.get(i)) {
				isAdd = true;
			}
		}

		// The drawable goes in the right-hand slot, and both branches set it so that a recycled
		// row never keeps the previous row's mark.
		if (isAdd) {
			holder.itemBroadcastNotifyTextView
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							PinApplication.getApp().getResources()
									.getDrawable(R.drawable.ic_radio_checked),
							null);
		} else {
			holder.itemBroadcastNotifyTextView
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							PinApplication.getApp().getResources()
									.getDrawable(R.drawable.ic_radio_check),
							null);
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView itemBroadcastNotifyTextView;
	}

}
