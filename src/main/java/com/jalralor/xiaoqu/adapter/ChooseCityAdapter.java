/*
 * Backs a city picker list with sticky section headers and text filtering. The displayed list
 * starts with one location row; after initData it holds that row, then the hot cities, then all
 * cities, so positions 1 to hotCount are hot cities. getHeaderId groups rows into location, hot
 * and per-letter sections. getAllCityPosition computes where each letter section starts, for a
 * side index. The filter replaces the displayed list: an empty query restores the full layout, and
 * any other query keeps only the matching entries of the all-cities list.
 */
package com.jalralor.xiaoqu.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.CityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ChooseCityAdapter extends PinBaseAdapter implements Filterable, StickyListHeadersAdapter {
	private List<CityInfo> mAllCityInfos = new ArrayList<CityInfo>();
	private List<CityInfo> mHotCityInfos = new ArrayList<CityInfo>();
	private List<CityInfo> mDisplayInfos = new ArrayList<CityInfo>();
	/**
	 * Held apart from the display list so that updateLocation and an empty filter query can
	 * rebuild row 0.
	 */
	private CityInfo mLocationInfo;
	Filter mFilter;
	boolean mShouldShowIndexChar = true;
	
	/**
	 * Placeholder location row, shown first until updateLocation replaces it.
	 */
	public ChooseCityAdapter() {
		CityInfo city = new CityInfo();
		city.name = Res.getString(R.string.choose_city_textview_gps_city);
		mLocationInfo = city;
		mDisplayInfos.add(city);
	}

	/**
	 * Overwrites row 0 of the displayed list only while that list is non-empty. The value is also
	 * stored in mLocationInfo, so a later empty filter query shows the new name rather than the
	 * placeholder.
	 */
	public void updateLocation(String locationCity) {
		CityInfo city = new CityInfo();
		city.name = locationCity;
		mLocationInfo = city;
		if (!mDisplayInfos.isEmpty()) {
			mDisplayInfos.set(0, city);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends rather than replaces, so a second call duplicates entries. The hot cities go right
	 * after the existing location row, then all cities follow.
	 */
	public void initData(List<CityInfo> hotCityInfos, List<CityInfo> cityInfos) {
		mHotCityInfos.addAll(hotCityInfos);
		mAllCityInfos.addAll(cityInfos);
		mDisplayInfos.addAll(mHotCityInfos);
		mDisplayInfos.addAll(mAllCityInfos);
		mShouldShowIndexChar = true;
	}

	@Override
	public int getCount() {
		return mDisplayInfos.size();
	}

	@Override
	public CityInfo getItem(int position) {
		return mDisplayInfos.get(position);
	}
	
	/**
	 * Empties only the source lists. mDisplayInfos keeps its rows and no change is notified, so
	 * the view changes only when the next filter result is published.
	 */
	public void clear(){
		mAllCityInfos.clear();
		mHotCityInfos.clear();
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).cid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_choose_city, null);
			holder = new ViewHolder();
			holder.sItemChooseCityTextViewName = (TextView) convertView.findViewById(R.id.ItemChooseCityTextViewName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityInfo cityInfo = getItem(position);
		holder.sItemChooseCityTextViewName.setText(cityInfo.name);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.item_stick_title, null);
			holder.itemBroadcastNickTitleTextView = (TextView) convertView.findViewById(R.id.itemBroadcastNickTitleTextView);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// Position 0 takes the location title and hot rows take the hot-city title. Other rows
		// show the uppercased first pinyin letter, so pinyin "beijing" gives "B".
		if (position == 0) {
			holder.itemBroadcastNickTitleTextView.setText(R.string.choose_city_textview_iam_city);
		} else if (getItem(position).isHot) {
			holder.itemBroadcastNickTitleTextView.setText(R.string.choose_city_textview_hot_city);
		} else {
			holder.itemBroadcastNickTitleTextView.setText(String.valueOf(getItem(position).pinyin.charAt(0)).toUpperCase());
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		if (position == 0) {
			return 0;
		} else if (getItem(position).isHot && position <= mHotCityInfos.size()) {
			return 1;
		}
		// Letter sections use the character code as id, so 'b' gives 98, which keeps them apart
		// from ids 0 and 1.
		return getItem(position).pinyin.charAt(0);
	}

	/**
	 * Maps each index key to the list position where its section starts. It first counts all
	 * cities by the uppercased first letter of first_py. It then walks the resource array: entries
	 * 0 and 1 map to positions 0 and 1, and each later key starts where the previous sections end.
	 * For example, with 3 hot cities the first letter key starts at 4, and if that letter has 2
	 * cities the next key starts at 6. The positions are right only if the all-cities list is
	 * grouped by letter in the array's order.
	 */
	public HashMap<String, Integer> getAllCityPosition() {
		HashMap<String, List<String>> pinYinCountMap = new HashMap<String, List<String>>();
		for (int i = 0, j = mAllCityInfos.size(); i < j; i++) {
			String cityString = mAllCityInfos.get(i).first_py;
			String firstChar = String.valueOf(cityString.charAt(0)).toUpperCase();
			if (pinYinCountMap.containsKey(firstChar)) {
				pinYinCountMap.get(firstChar).add(cityString);
			} else {
				ArrayList<String> addListData = new ArrayList<String>();
				addListData.add(cityString);
				pinYinCountMap.put(firstChar, addListData);
			}
		}

		HashMap<String, Integer> pinYinPositionMap = new HashMap<String, Integer>();

		String[] allCityFirstChar = PinApplication.getApp().getResources().getStringArray(R.array.all_city_first_string);

		pinYinPositionMap.put(allCityFirstChar[0], 0);
		pinYinPositionMap.put(allCityFirstChar[1], 1);

		// The + 1 skips the location row, and the hot count skips the hot rows.
		int currentPosition = mHotCityInfos.size() + 1;

		for (int i = 2; i < allCityFirstChar.length; i++) {
			String key = allCityFirstChar[i];
			pinYinPositionMap.put(allCityFirstChar[i], currentPosition);
			int currentCitySize = 0;
			if (pinYinCountMap.containsKey(key)) {
				currentCitySize = pinYinCountMap.get(key).size();
			}
			// A key with no cities adds 0, so it shares its start position with the next key.
			currentPosition = currentPosition += currentCitySize;
		}
		return pinYinPositionMap;
	}

	static class ViewHolder {
		public TextView sItemChooseCityTextViewName;
	}

	static class HeaderViewHolder {
		TextView itemBroadcastNickTitleTextView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new CityFilter();
		}
		return mFilter;
	}

	private class CityFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			List<CityInfo> tempCityInfos = new ArrayList<CityInfo>();
			String prefixString = constraint.toString().toLowerCase();
			// An empty query rebuilds the location row, then the hot and all lists.
			if (TextUtils.isEmpty(prefixString)) {
				mShouldShowIndexChar = true;
				tempCityInfos.add(mLocationInfo);
				tempCityInfos.addAll(mHotCityInfos);
				tempCityInfos.addAll(mAllCityInfos);
			} else {
				mShouldShowIndexChar = false;
				// Only the all-cities list is searched, not the hot list or the location row.
				// Entries missing pinyin or name are skipped. An entry matches if first_py equals
				// the raw query (case-sensitive), or if its pinyin or name starts with the
				// lowercased query.
				for (CityInfo cityInfo : mAllCityInfos) {
					String pinyin = cityInfo.pinyin;
					String name = cityInfo.name;
					String capital = cityInfo.first_py;
					if (TextUtils.isEmpty(pinyin) || TextUtils.isEmpty(name)) {
						continue;
					}
					if (TextUtils.equals(capital, constraint) || pinyin.startsWith(prefixString) || name.startsWith(prefixString)) {
						tempCityInfos.add(cityInfo);
					}
				}
			}

			filterResults.count = tempCityInfos.size();
			filterResults.values = tempCityInfos;

			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread after filtering. An empty result invalidates the list instead
			// of reporting a change.
			mDisplayInfos.clear();
			mDisplayInfos.addAll((List<CityInfo>) results.values);
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
