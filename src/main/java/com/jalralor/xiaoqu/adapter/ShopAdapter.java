/*
 * Backs a shop list that can start with advertisement rows. addAd stores the size of the list it
 * gets as the ad count and appends it, add appends regular shops, and clean resets both.
 * getItemViewType marks positions below the ad count as ads; these use the header layout and show
 * the description instead of the subtitle. When a row has a phone number, its dial button records
 * a counter event and opens the dialer, and offers a choice when several numbers are listed.
 */
package com.jalralor.xiaoqu.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.model.Counter;
import com.jalralor.xiaoqu.utils.Const;
import com.jalralor.xiaoqu.utils.PDUtils;
import com.jalralor.xiaoqu.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopAdapter extends PinBaseAdapter  {
	/** 0默认条目类型 1广告条目类型 */
	private final int DEFAULT_TYPE = 0;
	/**
	 * Because getViewTypeCount returns 2, these values must stay within 0 and 1, as ListView
	 * requires.
	 */
	private final int AD_TYPE = DEFAULT_TYPE + 1;

	/**
	 * Number of ad rows at the head of the list; 0 means no ads.
	 */
	private int mAdPosition;

	private List<ShopInfo> shopInfos;
	private Activity mActivity;

	public ShopAdapter(Activity activity) {
		shopInfos = new ArrayList<ShopInfo>();
		this.mActivity = activity;
	}

	public void add(List<ShopInfo> shopInfos) {
		this.shopInfos.addAll(shopInfos);
		notifyDataSetChanged();
	}

	/**
	 * Sets the ad count to this list's size, not to an offset, so ads fill the first rows only
	 * when the adapter is empty, for example after clean(). With 2 ads followed by add() of 5
	 * shops, positions 0 and 1 are ads and positions 2 to 6 are regular rows.
	 */
	public void addAd(List<ShopInfo> shopInfos) {
		this.mAdPosition = shopInfos.size();
		this.shopInfos.addAll(shopInfos);
		notifyDataSetChanged();
	}

	public void clean() {
		this.mAdPosition = 0;
		this.shopInfos.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shopInfos.size();
	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<ShopInfo> getShopInfos() {
		return shopInfos;
	}

	@Override
	public ShopInfo getItem(int position) {
		return shopInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return shopInfos.get(position).shopId;
	}

	/**
	 * Two view types let the ListView recycle ad rows and regular rows separately, so a
	 * convertView always comes from the layout of its own type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < mAdPosition ? AD_TYPE : DEFAULT_TYPE;
	}

	static class ViewHolder {
		public ImageView shopImageAd;

		public TextView shopTextViewName;
		public TextView shopTextViewDistence;

		public ImageView shopImageViewGrounpon;
		public ImageView shopImageViewCoupon;
		public ImageView shopImageViewOnline;
		public View shopTextViewDel;
		public View ShopCheap;
		public TextView item_shop_subtitle_TextView;
		public TextView item_shop_recommend_TextView;
		public TextView item_shop_dial_TextView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == AD_TYPE) {
				convertView = mInflater.inflate(R.layout.item_shop_header, null);
			} else {
				convertView = mInflater.inflate(R.layout.item_shop, null);
			}
			// Both layouts are searched with the same ids, and an id missing from a layout leaves
			// that holder field null.
			holder.shopImageAd = (ImageView) convertView.findViewById(R.id.itemShopAdImage);
			holder.shopTextViewName = (TextView) convertView.findViewById(R.id.shopTextViewName);
			holder.shopTextViewDistence = (TextView) convertView.findViewById(R.id.shopTextViewDistence);
			holder.shopImageViewGrounpon = (ImageView) convertView.findViewById(R.id.CommonImageGroupon);
			holder.shopImageViewCoupon = (ImageView) convertView.findViewById(R.id.CommonImageCoupon);
			holder.shopImageViewOnline = (ImageView) convertView.findViewById(R.id.CommonImageOnline);
			holder.shopTextViewDel = convertView.findViewById(R.id.shopDel);
			holder.ShopCheap = convertView.findViewById(R.id.ShopCheap);
			holder.item_shop_subtitle_TextView = (TextView) convertView.findViewById(R.id.item_shop_subtitle_TextView);
			holder.item_shop_recommend_TextView = (TextView) convertView
					.findViewById(R.id.item_shop_recommend_TextView);
			holder.item_shop_dial_TextView = (TextView) convertView.findViewById(R.id.item_shop_dial_TextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ShopInfo shopInfo = getItem(position);

		if (getItemViewType(position) == AD_TYPE) {
			ImageLoaderUtils.displayImage(shopInfo.image, holder.shopImageAd);
			if (TextUtils.isEmpty(shopInfo.description)) {
				holder.item_shop_subtitle_TextView.setVisibility(View.GONE);
			} else {
				holder.item_shop_subtitle_TextView.setVisibility(View.VISIBLE);
				holder.item_shop_subtitle_TextView.setText(shopInfo.description);
			}
		} else {
			if (TextUtils.isEmpty(shopInfo.subtitle)) {
				holder.item_shop_subtitle_TextView.setVisibility(View.GONE);
			} else {
				holder.item_shop_subtitle_TextView.setVisibility(View.VISIBLE);
				holder.item_shop_subtitle_TextView.setText(shopInfo.subtitle);
			}
		}
		// A zero count hides its line. Otherwise StringUtils.changeSpanTextColor gets the range
		// from 0 to the count's digit length, for example 0 to 3 for 128, which covers the number
		// only when the formatted text begins with it.
		if (shopInfo.countRecommend == 0) {
			holder.item_shop_recommend_TextView.setVisibility(View.GONE);
		} else {
			holder.item_shop_recommend_TextView.setVisibility(View.VISIBLE);
			holder.item_shop_recommend_TextView.setText(StringUtils.changeSpanTextColor(PinApplication.getApp()
					.getString(R.string.common_recommend, shopInfo.countRecommend), 0, String.valueOf(
					shopInfo.countRecommend).length()));
		}
		if (shopInfo.countDialed == 0) {
			holder.item_shop_dial_TextView.setVisibility(View.GONE);
		} else {
			holder.item_shop_dial_TextView.setVisibility(View.VISIBLE);
			holder.item_shop_dial_TextView.setText(StringUtils.changeSpanTextColor(PinApplication.getApp()
					.getString(R.string.common_dialed, shopInfo.countDialed), 0, String.valueOf(shopInfo.countDialed)
					.length()));
		}

		holder.shopTextViewName.setText(shopInfo.name);
		// A distance of zero hides the distance text instead of showing zero.
		if (shopInfo.distance == 0) {
			holder.shopTextViewDistence.setVisibility(View.GONE);
		} else {
			holder.shopTextViewDistence.setVisibility(View.VISIBLE);
			holder.shopTextViewDistence.setText(PDUtils.m2km(shopInfo.distance));
		}
		if (shopInfo.isGroupon > 0) {
			holder.shopImageViewGrounpon.setVisibility(View.VISIBLE);
		} else {
			holder.shopImageViewGrounpon.setVisibility(View.GONE);
		}
		if (shopInfo.isCoupon > 0) {
			holder.shopImageViewCoupon.setVisibility(View.VISIBLE);
		} else {

			holder.shopImageViewCoupon.setVisibility(View.GONE);
		}
		if (shopInfo.isStore > 0) {
			holder.shopImageViewOnline.setVisibility(View.VISIBLE);
		} else {
			holder.shopImageViewOnline.setVisibility(View.GONE);
		}
		// INVISIBLE, unlike GONE, keeps the button's space in the row. An invisible view receives
		// no clicks, so a listener left over from a recycled row does nothing.
		if (TextUtils.isEmpty(shopInfo.telnum)) {
			holder.shopTextViewDel.setVisibility(View.INVISIBLE);
		} else {
			holder.shopTextViewDel.setVisibility(View.VISIBLE);
			// The listener is set again on each bind and captures this row's shopInfo, so a
			// recycled row dials the shop it now shows.
			holder.shopTextViewDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Counter.counter(1, shopInfo.shopId, Const.Counter.TEL, null);
					Pattern p = Pattern.compile("\\s");
					Matcher m = p.matcher(shopInfo.telnum.trim());
					// Whitespace inside the trimmed number means there are several numbers. For
					// example, "123 456" splits on whitespace runs into two choices, which are
					// shown in a dialog.
					if (m.find()) {
						final String[] array = shopInfo.telnum.trim().split("\\s+");
						AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity)
								.setTitle(R.string.common_del)
								.setItems(array,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_DIAL);
												// ACTION_DIAL opens the dialer with the number
												// filled in but does not place the call, and
												// startActivity adds FLAG_ACTIVITY_NEW_TASK.
												intent.setData(Uri.parse("tel:" + array[which]));
												startActivity(intent);
											}
										});
						dialog.show().setCanceledOnTouchOutside(true);
					} else {
						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + shopInfo.telnum));
						startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

}
