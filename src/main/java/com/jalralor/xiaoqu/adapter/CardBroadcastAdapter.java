/*
 * Shows a favorites list that mixes shops, group buys and coupons. Two parallel lists hold the
 * rows: one holds a type code per position (1 shop, 2 group buy, 3 coupon) and the other holds the
 * matching entity. Both must stay aligned index by index through updateData and delete.
 * getItemViewType turns each code into one of three layouts, getView inflates that layout once,
 * and a shared holder fills it. Shop rows also fit the name width to the screen and wire a dial
 * button that counts the click and opens the dialer, first offering a picker when several numbers
 * are stored.
 */
package com.jalralor.xiaoqu.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.log.Logger;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.model.Counter;
import com.jalralor.xiaoqu.utils.Const;
import com.jalralor.xiaoqu.utils.PDUtils;
import com.jalralor.xiaoqu.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 收藏列表
 */
public class CardBroadcastAdapter extends PinBaseAdapter {
	/**
	 * Type code per position: 1 for a shop, 2 for a group buy, 3 for a coupon, as read by
	 * getItemId and getItemViewType.
	 */
	private List<Integer> mTypes = new ArrayList<Integer>();
	/**
	 * Untyped on purpose. The element at each index must be of the class that mTypes names at that
	 * index, or the casts in getItemId and getView throw.
	 */
	private List mFavorites = new ArrayList();
	private Activity mActivity;

	/**
	 * The view types run from 0 to 2 and must stay below this count, which is the range the list
	 * widget requires for recycling by type.
	 */
	private final int ITEM_TYPE_COUNT = 3;
	private final int ITEM_TYPE_SHOP = 0;
	private final int ITEM_TYPE_GROUPON = 1;
	private final int ITEM_TYPE_COUPON = 2;

	public CardBroadcastAdapter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * With isClean true the rows are replaced, and with false they are appended. types and
	 * favorites must be the same length, or the two lists drift out of step.
	 */
	public void updateData(List<Integer> types, List favorites, boolean isClean) {
		if (isClean) {
			clean();
		}
		mTypes.addAll(types);
		mFavorites.addAll(favorites);
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the list itself; updateData calls notifyDataSetChanged after refilling.
	 */
	public void clean() {
		mTypes.clear();
		mFavorites.clear();
	}

	/**
	 * Removes the same index from both lists so that types stay paired with their entities.
	 */
	public void delete(int index) {
		mTypes.remove(index);
		mFavorites.remove(index);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTypes.size();
	}

	public int getItemType(int position) {
		return mTypes.get(position);
	}

	@Override
	public Object getItem(int position) {
		return mFavorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		int type = mTypes.get(position);
		// Casts by code: 1 reads shopId, 2 reads groId, and any other code is treated as a coupon,
		// e.g. code 3 returns couId.
		return type == 1 ? ((ShopInfo) getItem(position)).shopId : type == 2 ? ((GrouponInfo) getItem(position)).groId : ((CouponInfo) getItem(position)).couId;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		int type = mTypes.get(position);
		Logger.d("mTypes:" + mTypes.size() + "," + type);
		// Maps codes to layouts: 1 gives shop (0), 2 gives group buy (1) and 3 gives coupon (2).
		// Any other code falls back to the shop layout.
		return type == 1 ? ITEM_TYPE_SHOP : type == 2 ? ITEM_TYPE_GROUPON : type == 3 ? ITEM_TYPE_COUPON : ITEM_TYPE_SHOP;
	}

	/**
	 * One holder serves all three layouts. Only the fields of the inflated layout are set and the
	 * rest stay null, so the update method called must match the row's view type.
	 */
	public class ViewHolder {
		public TextView shopTextViewName;
		public TextView shopTextViewDistence;
		public View shopTextViewDel;
		public ImageView shopImageViewGrounpon;
		public ImageView shopImageViewCoupon;
		public TextView item_shop_subtitle_TextView;
		public TextView item_shop_recommend_TextView;
		public TextView item_shop_dial_TextView;
		
		public TextView itemBroadcastGrouponNameTextView;
		public TextView itemBroadcastGrouponDateTextView;
		public TextView itemBroadcastGrouponDatePersonBuyTextView;
		public TextView itemBroadcastGrouponNumberPersonBuyTextView;
		public ImageView itemBroadcastGrouponImageView;

		public TextView itemBroadcastCouponNameTextView;
		public TextView itemBroadcastCouponValueTextView;
		public ImageView itemBroadcastCouponImageView;

		public void updateShop(final ShopInfo shopInfo, View parent) {
			// Visibility is set in both branches because a recycled row may arrive with the
			// subtitle hidden or shown.
			if (TextUtils.isEmpty(shopInfo.subtitle)) {
				item_shop_subtitle_TextView.setVisibility(View.GONE);
			}else{
				item_shop_subtitle_TextView.setVisibility(View.VISIBLE);
				item_shop_subtitle_TextView.setText(shopInfo.subtitle);
			}
			
			if (shopInfo.countRecommend == 0) {
				item_shop_recommend_TextView.setVisibility(View.GONE);
			}else{
				item_shop_recommend_TextView.setVisibility(View.VISIBLE);
				// Formats the count into the string resource, then passes a range from 0 to the
				// count's digit length to changeSpanTextColor, e.g. 0 to 2 for a count of 25.
				item_shop_recommend_TextView.setText(StringUtils
						.changeSpanTextColor(PinApplication
								.getApp()
								.getString(R.string.common_recommend,
										shopInfo.countRecommend), 0, String.valueOf(shopInfo.countRecommend).length()));
			}
			
			if (shopInfo.countDialed == 0) {
				item_shop_dial_TextView.setVisibility(View.GONE);
			}else{
				item_shop_dial_TextView.setVisibility(View.VISIBLE);
				// Works the same way as the recommend count: a count of zero hides the line, and
				// otherwise the first digit-count characters are passed as the span.
				item_shop_dial_TextView.setText(StringUtils
						.changeSpanTextColor(PinApplication
								.getApp()
								.getString(R.string.common_dialed,
										shopInfo.countDialed), 0, String.valueOf(shopInfo.countDialed).length()));
			}
			
			shopTextViewName.setText(shopInfo.name);
			// A distance of zero hides the field; any other value is formatted through
			// PDUtils.m2km.
			if (shopInfo.distance != 0) {
				shopTextViewDistence.setVisibility(View.VISIBLE);
				shopTextViewDistence.setText(PDUtils
						.m2km(shopInfo.distance));
			} else {
				shopTextViewDistence.setVisibility(View.GONE);
			}

			if (shopInfo.isGroupon > 0) {
				shopImageViewGrounpon.setVisibility(View.VISIBLE);
			} else {
				shopImageViewGrounpon.setVisibility(View.GONE);
			}
			
			if (shopInfo.isCoupon > 0) {
				shopImageViewCoupon.setVisibility(View.VISIBLE);
			} else {
				shopImageViewCoupon.setVisibility(View.GONE);
			}
			

			// 动态加载名称
			shopTextViewDel.measure(0, 0);
			shopImageViewGrounpon.measure(0, 0);
			shopImageViewCoupon.measure(0, 0);
			// The name's maximum width is the screen width minus the natural widths of the dial
			// button and both icons, then minus 55 px. For example, a 1080 screen with widths 120,
			// 40 and 40 gives 880 and a maximum of 825. The widths are subtracted whether or not
			// those views are shown.
			int with = mActivity.getWindowManager().getDefaultDisplay()
					.getWidth()
					- shopTextViewDel.getMeasuredWidth()
					- shopImageViewCoupon.getMeasuredWidth()
					- shopImageViewGrounpon.getMeasuredWidth();
			shopTextViewName.setMaxWidth(with - 55);

			// The listener is replaced on every bind, so a recycled row always dials the shop it
			// now shows.
			if (TextUtils.isEmpty(shopInfo.telnum)) {
				shopTextViewDel.setVisibility(View.GONE);
			} else {
				shopTextViewDel.setVisibility(View.VISIBLE);
				shopTextViewDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击电话统计
						Counter.counter(1, shopInfo.shopId,
								Const.Counter.TEL, null);
						// Whitespace inside the trimmed number means several numbers were stored.
						// They are split on runs of whitespace, so "111  222" becomes a two-item
						// picker.
						Pattern pattern = Pattern.compile("\\s");
						Matcher matcher = pattern.matcher(shopInfo.telnum
								.trim());
						if (matcher.find()) {
							final String[] array = shopInfo.telnum.trim().split(
									"\\s+");

							AlertDialog.Builder dialog = new AlertDialog.Builder(
									mActivity)
									.setTitle(R.string.common_del)
									.setItems(
											array,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialogInterface,
														int i) {
													// ACTION_DIAL opens the dialer with the chosen
													// number filled in, leaving the user to place the
													// call.
													Intent intent = new Intent();
													intent.setAction(Intent.ACTION_DIAL);
													intent.setData(Uri
															.parse("tel:"
																	+ array[i]));
													startActivity(intent);
												}
											});
							// The dialog can be dismissed by tapping outside it without dialing.
							dialog.show().setCanceledOnTouchOutside(true);
						} else {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + shopInfo.telnum));
							startActivity(intent);
						}
					}
				});
			}
		}

		public void updateGroupon(GrouponInfo grouponInfo) {
			itemBroadcastGrouponNameTextView.setText(grouponInfo.groName);
			// Prices are framed with fixed labels and a 元 suffix. The original price gets its
			// strike-through once, when the row is inflated.
			itemBroadcastGrouponDateTextView.setText("团购价:"
					+ String.valueOf(grouponInfo.price) + "元");
			itemBroadcastGrouponDatePersonBuyTextView.setText("原价:"
					+ String.valueOf(grouponInfo.originalPrice) + "元");
			itemBroadcastGrouponNumberPersonBuyTextView.setText("已有"
					+ grouponInfo.groBought + "人购买");
		}

		public void updateCoupon(CouponInfo couponInfo) {
			// Trims the coupon name and shows the effective date followed by 截止.
			itemBroadcastCouponNameTextView.setText(couponInfo.couName.trim());
			itemBroadcastCouponValueTextView.setText(couponInfo.couEffectiveDate + "截止");
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view type is read once so that inflation and binding below follow the same branch.
		final int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			switch (type) {
			case ITEM_TYPE_SHOP:

				convertView = mInflater.inflate(R.layout.item_shop, null);

				holder.shopTextViewName = (TextView) convertView
						.findViewById(R.id.shopTextViewName);
				holder.shopTextViewDistence = (TextView) convertView
						.findViewById(R.id.shopTextViewDistence);
				holder.shopImageViewGrounpon = (ImageView) convertView
						.findViewById(R.id.CommonImageGroupon);
				holder.shopImageViewCoupon = (ImageView) convertView
						.findViewById(R.id.CommonImageCoupon);
				holder.shopTextViewDel = convertView
						.findViewById(R.id.shopDel);
				//副标题
				holder.item_shop_subtitle_TextView = (TextView) convertView
						.findViewById(R.id.item_shop_subtitle_TextView);
				//推荐数
				holder.item_shop_recommend_TextView = (TextView) convertView
						.findViewById(R.id.item_shop_recommend_TextView);
				//拨打电话
				holder.item_shop_dial_TextView = (TextView) convertView
						.findViewById(R.id.item_shop_dial_TextView);
				break;

			case ITEM_TYPE_GROUPON:
				convertView = mInflater.inflate(
						R.layout.item_card_broadcast_groupon, null);
				holder.itemBroadcastGrouponNameTextView = (TextView) convertView
						.findViewById(R.id.itemBroadcastGrouponNameTextView);
				holder.itemBroadcastGrouponDateTextView = (TextView) convertView
						.findViewById(R.id.itemBroadcastGrouponDateTextView);
				holder.itemBroadcastGrouponDatePersonBuyTextView = (TextView) convertView
						.findViewById(R.id.itemBroadcastGrouponDatePersonBuyTextView);
				holder.itemBroadcastGrouponNumberPersonBuyTextView = (TextView) convertView
						.findViewById(R.id.itemBroadcastGrouponNumberPersonBuyTextView);
				holder.itemBroadcastGrouponImageView = (ImageView) convertView
						.findViewById(R.id.itemBroadcastGrouponImageView);

				// 设置中划线
				holder.itemBroadcastGrouponDatePersonBuyTextView.getPaint()
						.setFlags(holder.itemBroadcastGrouponDatePersonBuyTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				break;

			case ITEM_TYPE_COUPON:
				convertView = mInflater.inflate(
						R.layout.item_card_broadcast_coupon, null);

				holder.itemBroadcastCouponNameTextView = (TextView) convertView
						.findViewById(R.id.itemBroadcastCouponNameTextView);
				holder.itemBroadcastCouponValueTextView = (TextView) convertView
						.findViewById(R.id.itemBroadcastCouponValueTextView);
				holder.itemBroadcastCouponImageView = (ImageView) convertView
						.findViewById(R.id.itemBroadcastCouponImageView);
				break;
			}

			// The tag lets recycled views of the same type skip inflation and lookups.
			convertView.setTag(holder);
		} else { // Get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding runs for both new and recycled views, refreshing every field from the entity at
		// this position.
		switch (type) {
		case ITEM_TYPE_SHOP:
			holder.updateShop((ShopInfo) getItem(position), convertView);
			break;
		case ITEM_TYPE_GROUPON:
			holder.updateGroupon((GrouponInfo) getItem(position));
			break;
		case ITEM_TYPE_COUPON:
			holder.updateCoupon((CouponInfo) getItem(position));
			break;
		}

		return convertView;
	}
}
