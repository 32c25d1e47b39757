/*
 * Backs a flat, searchable city list with no headers. The constructor copies the given cities into
 * a private search set. The display list stays empty until the first filter result is published.
 * An empty query then shows every city, and any other query keeps only the cities whose first_py,
 * pinyin or name matches.
 */
package com.jalralor.xiaoqu.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.CityInfo;

import java.util.ArrayList;
import java.util.List;

public class ChooseCitySearchAdapter extends PinBaseAdapter implements Filterable {
	/**
	 * Filled only by publishResults, so getCount is 0 until the filter has run once.
	 */
	private List<CityInfo> mDisplayInfos = new ArrayList<CityInfo>();
	private List<CityInfo> mAllInfos = new ArrayList<CityInfo>();
	Filter mFilter;
	boolean mShouldShowIndexChar = true;

	/**
	 * The entries are copied into a list of its own, so later adds or removals on the caller's
	 * list do not change the search set.
	 */
	public ChooseCitySearchAdapter(List<CityInfo> cityInfos) {
		mAllInfos.addAll(cityInfos);
	}

	@Override
	public int getCount() {
		return mDisplayInfos.size();
	}

	@Override
	public CityInfo getItem(int position) {
		return mDisplayInfos.get(position);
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
			if (TextUtils.isEmpty(prefixString)) {
				mShouldShowIndexChar = true;
				tempCityInfos.addAll(mAllInfos);
			} else {
				mShouldShowIndexChar = false;
				// Entries without pinyin or name are skipped. A match needs first_py equal to the
				// raw query, which is case-sensitive, or pinyin or name starting with the
				// lowercased query; "sh" matches pinyin "shanghai".
				for (CityInfo cityInfo : mAllInfos) {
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
			// Replaces the displayed rows on the UI thread and invalidates the list when nothing
			// matched.
			mDisplayInfos.clear();
			mDisplayInfos.addAll((List<CityInfo>) results.values);
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	static class ViewHolder {
		public TextView sItemChooseCityTextViewName;
	}

}
