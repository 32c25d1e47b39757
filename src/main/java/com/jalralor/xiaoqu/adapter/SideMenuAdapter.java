/*
 * Builds side-menu rows that pair each label from main_menu_array with an icon drawn left of the
 * text. A row also shows a badge image when its entry has a new-message flag set. addNewMessage
 * and removeNewMessage set or clear a flag by menu index and redraw the list, and isNewMessage
 * reports whether any flag is set.
 */
package com.jalralor.xiaoqu.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;

public class SideMenuAdapter extends PinBaseAdapter {

	private String[] mMenuArray = PinApplication.getApp().getResources()
			.getStringArray(R.array.main_menu_array);
	private int[] mIcon = {
			R.drawable.side_home_button, R.drawable.side_img_button,
			R.drawable.side_favorite_button, R.drawable.side_from_button,
			R.drawable.side_msg_button, R.drawable.side_manage_button };

	/**
	 * One flag per icon, where 1 means the badge shows; an index outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] mNewMessageFlag = new int[mIcon.length];

	public void addNewMessage(int newMessageTage) {
		mNewMessageFlag[newMessageTage] = 1;

		notifyDataSetChanged();
	}

	public void removeNewMessage(int newMessageTage) {
		mNewMessageFlag[newMessageTage] = 0;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMenuArray.length;
	}

	public boolean isNewMessage() {
		for (int i = 0; i < mNewMessageFlag.length; i++) {
			if (mNewMessageFlag[i] == 1)
				return true;
		}
		return false;
	}

	@Override
	public Object getItem(int position) {
		// The item is just its position, since rows are looked up by index.
		return position;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_side_menu, null);
		}
		TextView textView = (TextView) convertView
				.findViewById(R.id.MainMenuName);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.MainMenuRemendImageView);
		// Both branches set visibility, so a recycled row drops a stale badge.
		if (mNewMessageFlag[position] == 1) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}

		textView.setText(mMenuArray[position]);
		Drawable drawable = PinApplication.getApp().getResources()
				.getDrawable(mIcon[position]);
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		return convertView;
	}

}
