/*
 * Shows a list of coupons that starts from bare coupon IDs and fills in each row as full
 * CouponInfo records arrive through update. A row stays invisible until its coupon has a name,
 * then shows the text fields and an image loaded asynchronously behind a progress bar. Each row
 * also wires taps: the image opens ImageActivity, the phone label dials (or first offers a picker
 * when the text holds several whitespace-separated numbers), the address opens ShopsMapActivity,
 * and the shop label opens ShopDetailActivity. Before the map opens, the address tap puts a
 * one-shop list into ShopsCache. Rows keep the ID order given to the constructor, and update only
 * replaces entries; it never adds them.
 */
package com.jalralor.xiaoqu.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.jalralor.lib.cache.ShopsCache;
import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.ImageActivity;
import com.jalralor.xiaoqu.activity.ShopDetailActivity;
import com.jalralor.xiaoqu.activity.ShopsMapActivity;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.utils.PDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CouponAdapter extends PinBaseAdapter {

	/**
	 * One entry per constructor ID, in the same order; each starts as a placeholder with only
	 * couId set, so getView hides it until update supplies the rest.
	 */
	List<CouponInfo> mCouponInfos = new ArrayList<CouponInfo>();
	/**
	 * Used to build the number-picker dialog and the explicit intents for the map and shop detail
	 * screens.
	 */
	private Context mContext = null;

	/**
	 * Makes one placeholder per ID, so duplicate IDs give duplicate rows; a null array throws
	 * NullPointerException at couIds.length.
	 */
	public CouponAdapter(long[] couIds, Context context) {
		mContext = context;
		for (int i = 0; i < couIds.length; i++) {
			CouponInfo info = new CouponInfo();
			info.couId = couIds[i];
			mCouponInfos.add(info);
		}

	}

	@Override
	public int getCount() {
		return mCouponInfos.size();
	}

	/**
	 * Replaces only the first entry whose couId matches, then redraws; an unknown ID changes
	 * nothing. With IDs {7, 7}, an update for 7 fills only the first row.
	 */
	public void update(CouponInfo c) {
		for (int i = 0; i < mCouponInfos.size(); i++) {
			CouponInfo info = mCouponInfos.get(i);
			if (info.couId == c.couId) {
				mCouponInfos.set(i, c);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public CouponInfo getItem(int position) {
		return mCouponInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever its previous coupon set, so each branch below sets
		// visibility as well as content.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_coupon, null);
		}

		final TextView itemCrouponNameTextView = (TextView) convertView
				.findViewById(R.id.itemCrouponNameTextView);
		TextView itemCrouponEffectiveDateTextView = (TextView) convertView
				.findViewById(R.id.itemCrouponEffectiveDateTextView);
		TextView itemCrouponDetailTextView = (TextView) convertView
				.findViewById(R.id.itemCrouponDetailTextView);

		final ImageView itemCrouponPicImageView = (ImageView) convertView
				.findViewById(R.id.itemCrouponPicImageView);

		final ProgressBar itemCrouponPicProgressBar = (ProgressBar) convertView
				.findViewById(R.id.itemCrouponPicProgressBar);

		TextView itemCrouponWebsiteTextView = (TextView) convertView
				.findViewById(R.id.itemCrouponWebsiteTextView);
		TextView CouponCallTextView = (TextView) convertView
				.findViewById(R.id.CouponCallTextView);
		TextView CouponPositionTextView = (TextView) convertView
				.findViewById(R.id.CouponPositionTextView);
		TextView CouponShopTextView = (TextView) convertView
				.findViewById(R.id.CouponShopTextView);

		final CouponInfo couponInfo = getItem(position);
		// A placeholder has no name yet, so the row is INVISIBLE but still takes its space; the
		// phone, address and shop bindings below run either way.
		if (TextUtils.isEmpty(couponInfo.couName)) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);

			itemCrouponNameTextView.setText(couponInfo.couName);
			itemCrouponEffectiveDateTextView
					.setText(couponInfo.couEffectiveDate);
			itemCrouponDetailTextView.setText(couponInfo.couDetail);
			// The website is inserted into the coupon_website string resource as its format
			// argument.
			itemCrouponWebsiteTextView.setText(PinApplication.getApp()
					.getString(R.string.coupon_website, couponInfo.couWebsite));

			// Shows the progress bar in place of the image while loading, and swaps back on
			// failure or completion; cancelling changes nothing.
			ImageLoaderUtils.displayImage(couponInfo.couImageUrl,
					itemCrouponPicImageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							itemCrouponPicProgressBar
									.setVisibility(View.VISIBLE);
							itemCrouponPicImageView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							itemCrouponPicProgressBar.setVisibility(View.GONE);
							itemCrouponPicImageView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							itemCrouponPicProgressBar.setVisibility(View.GONE);
							itemCrouponPicImageView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			itemCrouponPicImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PinApplication.getApp(),
							ImageActivity.class);
					// The viewer gets a one-element URL array under "key_image_urls".
					intent.putExtra("key_image_urls",
							new String[] { couponInfo.couImageUrl });
					startActivity(intent);
				}
			});
		}
		// Hiding the label when there is no number keeps a recycled row from showing the previous
		// coupon's number.
		if (TextUtils.isEmpty(couponInfo.telnum)) {
			CouponCallTextView.setVisibility(View.GONE);
		} else {
			CouponCallTextView.setVisibility(View.VISIBLE);
			CouponCallTextView.setText(couponInfo.telnum);
			CouponCallTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records a statistic tagged "tel" for this shop before any dialing.
					PDUtils.statistics(3, couponInfo.shopId, "tel");
					String phonenum = couponInfo.telnum;
					if (!TextUtils.isEmpty(phonenum)) {

						// Any whitespace inside the trimmed text means several numbers: "111 222"
						// splits into {"111", "222"} and shows a picker, while "111222" is dialed
						// directly.
						Pattern pattern = Pattern.compile("\\s");
						Matcher matcher = pattern.matcher(couponInfo.telnum
								.trim());
						boolean b = matcher.find();

						if (b) {
							// several numbers separated by whitespace: let the user pick one

							final String[] array = phonenum.trim().split("\\s+");
							AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
									.setTitle(R.string.common_del).setItems(
											array,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent();
													intent.setAction(Intent.ACTION_DIAL);
													// ACTION_DIAL opens the dialer with the chosen
													// number filled in; it does not place the call.
													intent.setData(Uri
															.parse("tel:"
																	+ array[which]));
													startActivity(intent);
												}
											});
							// show() returns the dialog, which is then set to close on a touch
							// outside it.
							dialog.show().setCanceledOnTouchOutside(true);
						} else {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + phonenum));
							startActivity(intent);
						}
					}
				}
			});
		}
		CouponPositionTextView.setText(couponInfo.address);
		CouponPositionTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The shop reaches the map through ShopsCache rather than the intent; only the
				// is_from_shop flag travels as an extra.
				ShopInfo shopInfo = new ShopInfo();
				shopInfo.shopId = couponInfo.shopId;
				shopInfo.latitude = couponInfo.latitude;
				shopInfo.longitude = couponInfo.longitude;
				shopInfo.name = couponInfo.shopName;
				shopInfo.distance = couponInfo.distance;
				shopInfo.address = couponInfo.address;

				List<ShopInfo> shopInfos = new ArrayList<ShopInfo>();
				shopInfos.add(shopInfo);

				ShopsCache.put(shopInfos);
				Intent intent = new Intent(mContext, ShopsMapActivity.class);
				intent.putExtra("is_from_shop", false);
				startActivity(intent);
			}
		});

		CouponShopTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shop ID and name travel as the extras "extra_shopid" and "extre_shop_name".
				Intent intent = new Intent(mContext, ShopDetailActivity.class);
				intent.putExtra("extra_shopid",
						couponInfo.shopId);
				intent.putExtra("extre_shop_name",
						couponInfo.shopName);
				startActivity(intent);
			}
		});
		return convertView;
	}

}
