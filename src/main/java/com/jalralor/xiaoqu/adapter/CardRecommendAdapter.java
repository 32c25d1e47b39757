package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.CardRecommendInfo;

import java.util.List;

/**
 * Rows of the home recommend card: the kind of what neighbours recommend (shop, groupon, coupon)
 * and its name.
 */
public class CardRecommendAdapter extends PinBaseAdapter {
	/**
	 * favorite_array names the object types by their code: 1 shop, 2 groupon, 3 coupon.
	 */
	private final String[] TYPE_NAMES = Res.getStringArray(R.array.favorite_array);
	private List<CardRecommendInfo.Recommend> mRecommends;

	public CardRecommendAdapter(List<CardRecommendInfo.Recommend> recommends) {
		mRecommends = recommends;
	}

	@Override
	public int getCount() {
		return mRecommends.size();
	}

	@Override
	public CardRecommendInfo.Recommend getItem(int position) {
		return mRecommends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_card_recommend, parent, false);
		}
		CardRecommendInfo.Recommend recommend = getItem(position);
		TextView type = (TextView) convertView.findViewById(R.id.item_card_recommend_type);
		// An unknown type gets no label.
		type.setText(recommend.type > 0 && recommend.type < TYPE_NAMES.length ? TYPE_NAMES[recommend.type] : "");
		((TextView) convertView.findViewById(R.id.item_card_recommend_name)).setText(recommend.name);
		return convertView;
	}
}
