/*
 * Lists communities, one row each with the name and the address. addCommuityInfos appends and
 * clear empties the list, and both notify the view at once. Row ids come from comId.
 */
package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.CommunityInfo;

import java.util.ArrayList;
import java.util.List;

public class ChooseCommunityAdapter extends PinBaseAdapter {
	private List<CommunityInfo> mCommunityInfos = new ArrayList<CommunityInfo>();
	
	/**
	 * Appends without checking for duplicates, so adding the same page twice shows its rows twice.
	 */
	public void addCommuityInfos(List<CommunityInfo> communityInfos){
		mCommunityInfos.addAll(communityInfos);
		notifyDataSetChanged();
	}
	
	public void clear(){
		mCommunityInfos.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCommunityInfos.size();
	}

	@Override
	public CommunityInfo getItem(int position) {
		return mCommunityInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mCommunityInfos.get(position).comId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first inflation both TextViews are cached in the view's tag. Recycled rows reuse them
		// instead of calling findViewById again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_choose_community, null);
			holder = new ViewHolder();
			holder.ItemChooseCommunityName = (TextView) convertView
					.findViewById(R.id.ItemChooseCommunityName);
			holder.ItemChooseCommunityAddress = (TextView) convertView
					.findViewById(R.id.ItemChooseCommunityAddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunityInfo communityInfo = mCommunityInfos.get(position);
		holder.ItemChooseCommunityName.setText(communityInfo.name);
		holder.ItemChooseCommunityAddress.setText(communityInfo.address);
		return convertView;
	}

	static class ViewHolder {
		public TextView ItemChooseCommunityName;
		public TextView ItemChooseCommunityAddress;
	}

}
