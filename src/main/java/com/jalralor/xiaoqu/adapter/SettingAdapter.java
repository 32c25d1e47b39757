/*
 * Backs the settings list, whose rows come from two parallel arrays: titles from a string resource
 * and left icons from a drawable id array, both chosen by setLoginStatus. The logged-in set puts
 * two extra rows in front of the logged-out set. getView shows section headers above certain
 * titles, a new-message dot on the message row when flagged, and the app version on the last row.
 */
package com.jalralor.xiaoqu.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.HostActivity;
import com.jalralor.xiaoqu.application.PinApplication;

public class SettingAdapter extends PinBaseAdapter {

	static class ViewHolder {
		public View itemGroup;
		public TextView textViewGroup;
		public TextView textViewTitle;
		public TextView textViewDescription;
		public View newMessage;
	}

	/**
	 * Icons for the logged-out list. mName[i] is drawn with mIds[i], so array_setting must match
	 * this array in length and order.
	 */
	private int[] mIds = { R.drawable.host_favorite, R.drawable.host_broadcast,
			R.drawable.host_order_form, R.drawable.host_remind, R.drawable.host_feedback,
			R.drawable.host_customer, R.drawable.host_agreement, R.drawable.ic_host_share,
			R.drawable.host_version };
	/**
	 * The same icons as mIds with two extra in front for logged-in users, so this array pairs with
	 * array_setting_login.
	 */
	private int[] mLoginIds = { R.drawable.ic_host_massage, R.drawable.ic_host_topic,
			R.drawable.host_favorite, R.drawable.host_broadcast, R.drawable.host_order_form,
			R.drawable.host_remind, R.drawable.host_feedback, R.drawable.host_customer,
			R.drawable.host_agreement, R.drawable.ic_host_share, R.drawable.host_version };
	private String[] mName;
	private int[] mImageId;

	private boolean mLoginStatus;

	public SettingAdapter(boolean loginStatus) {
		setLoginStatus(loginStatus);
	}

	/**
	 * Swaps both arrays together so titles and icons stay aligned. The constructor also calls it,
	 * so mName is never null once the adapter exists.
	 */
	public void setLoginStatus(boolean loginStatus) {
		this.mLoginStatus = loginStatus;
		if (loginStatus) {
			mName = Res.getStringArray(R.array.array_setting_login);
			mImageId = mLoginIds;
		} else {
			mName = Res.getStringArray(R.array.array_setting);
			mImageId = mIds;
		}
		notifyDataSetChanged();
	}

	private boolean mNewMessage;

	/**
	 * Only the row titled HostActivity.TITLE_MESSAGE responds to this flag.
	 */
	public void setNewMessage(boolean newMessage) {
		this.mNewMessage = newMessage;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mName.length;
	}

	@Override
	public String getItem(int position) {
		return mName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_setting, null);
			holder.itemGroup = convertView.findViewById(R.id.item_setting_group);
			holder.textViewGroup = (TextView) convertView.findViewById(R.id.item_setting_group_title);
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.item_setting_title);
			holder.textViewDescription = (TextView) convertView.findViewById(R.id.item_setting_description);
			holder.newMessage = convertView.findViewById(R.id.setting_new_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The group header is hidden by default. It appears only above the rows whose title equals
		// HostActivity.TITLE_ALERT or TITLE_SUGGEST, since getItem returns the title text.
		holder.itemGroup.setVisibility(View.GONE);
		if (TextUtils.equals(getItem(position), HostActivity.TITLE_ALERT)) {
			holder.textViewGroup.setText(R.string.setting_group_alert);
			holder.itemGroup.setVisibility(View.VISIBLE);
		}

		if (TextUtils.equals(getItem(position), HostActivity.TITLE_SUGGEST)) {
			holder.textViewGroup.setText(R.string.setting_group_other);
			holder.itemGroup.setVisibility(View.VISIBLE);
		}

		// The else branch is needed because a recycled row may still show the dot from another
		// row.
		if (TextUtils.equals(getItem(position), HostActivity.TITLE_MESSAGE) && mNewMessage) {
			holder.newMessage.setVisibility(View.VISIBLE);
		} else {
			holder.newMessage.setVisibility(View.GONE);
		}

		holder.textViewTitle.setText(mName[position]);
		holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(mImageId[position], 0, 0, 0);

		// The last row's title is replaced with the version string, for example the ninth of nine
		// rows when logged out; the version is read again on every bind.
		if (position == mName.length - 1) {
			holder.textViewTitle.setText(Res.getString(R.string.common_version, PinApplication.getApp().getVersionName()));
		}

		return convertView;
	}

}
