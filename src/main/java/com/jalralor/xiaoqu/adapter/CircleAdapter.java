/*
 * Lists forum boards, one row each with an icon loaded from its URL and the board name. The
 * adapter keeps the caller's list, so addAll and clear change it in place. addAll notifies the
 * view; clear does not.
 */
package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.BbsInfo;

import java.util.List;

public class CircleAdapter extends PinBaseAdapter {
	private int[] imageName = {
			R.drawable.ic_circle_broadcast,
			R.drawable.ic_circle_chat, 
			R.drawable.ic_circle_pet,
			R.drawable.ic_circle_second_hand, 
			R.drawable.ic_circle_rental_housing,
			R.drawable.ic_circle_mom_help, 
			R.drawable.ic_circle_carpooling };
	
	private String[] stringArray=Res.getStringArray(R.array.circle_array);

	private List<BbsInfo> mBbsInfos;
	
	/**
	 * The list is used as given, not copied. A null list makes addAll and clear do nothing.
	 */
	public CircleAdapter(List<BbsInfo> bbsInfos) {
		mBbsInfos=bbsInfos;
	}
	
	public void addAll(List<BbsInfo> bbsInfos){
		// Null input, or a null backing list, returns before any change or notification.
		if(bbsInfos==null||mBbsInfos==null){
			return;
		}
		mBbsInfos.addAll(bbsInfos);
		notifyDataSetChanged();
	}

	/**
	 * No notification is sent, so the view refreshes on the next addAll or when the caller
	 * notifies.
	 */
	public void clear(){
		if(mBbsInfos!=null){
			mBbsInfos.clear();
		}
	}

	@Override
	public int getCount() {
		return mBbsInfos.size();
	}

	@Override
	public BbsInfo getItem(int position) {
		return mBbsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).bbsId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The TextView and ImageView are cached in the tag on first inflation and reused for
		// recycled rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_circle, null);
			holder = new ViewHolder();
			holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
			holder.itemImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BbsInfo bbsInfo = getItem(position);
		ImageLoaderUtils.displayImage(bbsInfo.bbsIcon, holder.itemImageView);
		holder.itemName.setText(bbsInfo.bbsName);
		return convertView;
	}

	static class ViewHolder {
		public TextView itemName;
		public ImageView itemImageView;
	}

}
