/*
 * Embeds a street-view panorama for the stored location into ViewStreetLayout and lets the host
 * hide or show it. initData asks the StreetViewShow singleton for the view, and each listener
 * callback moves onto the UI thread through runOnUiThread before touching any view. onViewReturn
 * keeps the view in mStreetView for showMenu, showContent and onLoaded to use. release tears down
 * the singleton, and getData separately requests a thumbnail and hands it on through mHandler.
 */
package com.jalralor.xiaoqu.controls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.utils.ToastUtils;
import com.tencent.street.StreetThumbListener;
import com.tencent.street.StreetViewListener;
import com.tencent.street.StreetViewShow;
import com.tencent.street.map.basemap.GeoPoint;
import com.tencent.street.overlay.ItemizedOverlay;

public class ViewStreet extends ViewBase {

	private ViewGroup mViewStreetLayout;
	private View mStreetView;
	private TextView mViewStreetTextView;
	private Handler mHandler;

	public ViewStreet(ViewGroup view, Activity context, int layoutId) {
		super(view, context, layoutId);
	}

	/**
	 * The null check covers calls made before the panorama view has arrived.
	 */
	public void showMenu() {
		if (mStreetView != null)
			mStreetView.setVisibility(View.GONE);
	}

	public void showContent() {
		if (mStreetView != null)
			mStreetView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initViews() {
		mViewStreetLayout = (ViewGroup) mView
				.findViewById(R.id.ViewStreetLayout);
		mViewStreetTextView = (TextView) mView
				.findViewById(R.id.ViewStreetTextView);
	}

	@Override
	protected void initProperty() {

	}

	@Override
	protected void initData() {

		// Posted rather than run inline, so the request starts after the current main-thread work
		// finishes.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Degrees are scaled to integer microdegrees, so a latitude of 39.9 becomes
				// 39900000; the cast truncates any finer fraction.
				GeoPoint geoPoint = new GeoPoint(
						(int) (Preferences.getLatitude() * 1E06),
						(int) (Preferences.getLongitude() * 1E06));
				String myKey = "YOUR_STREET_VIEW_KEY";

				StreetViewShow.getInstance().showStreetView(mContext,
						geoPoint, 100, new StreetViewListener() {

							@Override
							public void onViewReturn(final View view) {
								// Stored before the UI post so onLoaded and the show and hide
								// methods can reach the view.
								mStreetView = view;
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mViewStreetLayout.addView(view);
									}
								});
							}

							@Override
							public void onNetError() {
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtils
												.showFailureToast(R.string.common_toast_network_error);
									}
								});
							}

							@Override
							public ItemizedOverlay getOverlay() {
								return null;
							}

							@Override
							public void onLoaded() {
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mStreetView.setVisibility(View.VISIBLE);
									}
								});
							}

							@Override
							public void onDataError() {
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Reveals ViewStreetTextView when the library reports a
										// data error.
										mViewStreetTextView
												.setVisibility(View.VISIBLE);
									}
								});

							}

							@Override
							public void onAuthFail() {
							}
						}, 0, 0, myKey);

			}
		});
	}

	@Override
	protected void initListener() {

	}

	@Override
	public void getData() {
		StreetViewShow.getInstance().requestStreetThumb(
				"10041002111120153536407", new StreetThumbListener() {

					@Override
					public void onGetThumbFail() {

					}

					@Override
					public void onGetThumb(Bitmap bitmap) {
						// The bitmap travels as Message.obj and is sent only when a handler has
						// been set.
						Message msg = new Message();
						msg.obj = bitmap;
						if (mHandler != null)
							mHandler.sendMessage(msg);
					}
				});
	}

	@Override
	public void release() {
		StreetViewShow.getInstance().destory();
	}

}
