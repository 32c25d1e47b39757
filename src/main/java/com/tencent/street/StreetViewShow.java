/*
 * Entry point for showing a street panorama, kept as a single shared instance. Each showStreetView
 * call stores the context, listener and key, then runs a key check through a. Only when the check
 * reports code 0 does it open the panorama, either by searching around a point or directly by
 * svid. Results and errors come back through the callback methods, which forward them to the
 * stored listener under the instance lock. destory clears that state and drops the instance.
 */
package com.tencent.street;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.street.data.StreetInfo;
import com.tencent.street.map.basemap.GeoPoint;

import java.io.InputStream;

/**
 * 全景显示，控制类
 */
public class StreetViewShow implements ac, ap.a {
	/**
	 * Created on the first getInstance call; destory sets it to null so the next call builds a
	 * fresh one.
	 */
	private static StreetViewShow mSelf;
	private StreetViewListener mListener;

	private Context mContext;
	private String mAppName;
	private String mKey;

	/**
	 * Codes read from msg.arg1 after the key check, where a sets 0 or 1, and from the search
	 * result's error value.
	 */
	private static final int DATA_OK = 0;
	private static final int DATA_NET_ERROR = 1;
	private static final int DATA_PARSE_ERROR = 2;

	public static StreetViewShow getInstance() {
		if (mSelf == null) {
			mSelf = new StreetViewShow();
		}

		return mSelf;
	}

	/**
	 * Appends three parameters with "&", assuming url already has a query; "u?x=1" becomes
	 * "u?x=1&pf=Android_SDK&from=<package>&key=<key>", and before any showStreetView call the last
	 * two read "null".
	 */
	public String packageUrl(String url) {
		String from = "from=" + mAppName;
		String key = "key=" + mKey;
		StringBuilder newUrl = new StringBuilder(url);
		newUrl.append("&").append("pf=Android_SDK");
		newUrl.append("&").append(from);
		newUrl.append("&").append(key);
		return newUrl.toString();
	}

	@Override
	public synchronized void onStreetViewSearchResult(int error,
			an svPoi) {
		if (mListener != null) {
			// Codes other than the three known ones are ignored, as are all results when no
			// listener is set.
			switch (error) {
			case DATA_OK: {
				ad sv = new ad(mContext, svPoi.a, this);
				mListener.onViewReturn(sv);
			}
				break;

			case DATA_NET_ERROR: {
				mListener.onNetError();
			}
				break;

			case DATA_PARSE_ERROR: {
				mListener.onDataError();
			}
				break;
			}
		}
	}

	/**
	 * 根据指定的地理坐标跟半径，显示该坐标点的街首全景
	 * 
	 * @param p
	 *            地理坐标（经纬度）
	 * @param radiu
	 *            检索范围
	 * @param listener
	 *            回调接口
	 * @param yaw
	 *            偏航角度
	 * @param pitch
	 *            俯仰角度
	 */
	public synchronized void showStreetView(Context context, GeoPoint p,
			int radiu, StreetViewListener listener, float yaw, float pitch,
			String key) {
		// Each call overwrites the shared fields, so the most recent caller's listener gets every
		// later callback.
		mContext = context;
		mAppName = context.getPackageName();
		mListener = listener;
		mKey = key;

		// 准备请求参数
		final al poi = new al();
		poi.h = p;
		// The point and search radius are stored on the request object before it is handed on.
		poi.n.e = radiu;

		new a().a(context, key, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// arg1 1 from the key check means failure and reaches onAuthFail; any other value
				// besides 0 does nothing.
				switch (msg.arg1) {
				case DATA_OK:
					ap.b().a(context, poi, StreetViewShow.this);

					f.a().b(yaw);
					f.a().c(pitch);
					break;
				case DATA_NET_ERROR:
					synchronized (StreetViewShow.this) {
						if (mListener != null) {
							mListener.onAuthFail();
						}
					}
					break;
				}
				return false;
			}
		});

	}

	/**
	 * 根据指定的svid，显示街首全景
	 * 
	 * @param listener
	 *            回调接口
	 * @param yaw
	 *            偏航角度
	 * @param pitch
	 *            俯仰角度
	 */
	public synchronized void showStreetView(final Context context,
			final String svid, StreetViewListener listener, final float yaw,
			final float pitch, String key) {
		mContext = context;
		mAppName = context.getPackageName();
		mListener = listener;
		mKey = key;

		Log.d("svdebug", mAppName + " --- "
				+ context.getApplicationContext().getPackageName() + " --- "
				+ context.getApplicationInfo().packageName);

		new a().a(context, key, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.arg1) {
				case DATA_OK:
					f.a().b(yaw);
					f.a().c(pitch);
					// The panorama is built with mContext, not the context parameter, so it uses
					// whatever the latest call or destory left there.
					ad sv = new ad(mContext, svid,
							StreetViewShow.this);
					mListener.onViewReturn(sv);

					break;
				case DATA_NET_ERROR:
					synchronized (StreetViewShow.this) {
						if (mListener != null) {
							mListener.onAuthFail();
						}
					}
					break;
				}
				return false;
			}
		});

	}

	/**
	 * 根据svid请求一帧小图，用于快速显示
	 */
	public void requestStreetThumb(final String svid,
			final StreetThumbListener listener) {
		// The download and decode run on a new thread; this method does not touch the shared
		// fields or the lock.
		new Thread() {
			@Override
			public void run() {
				t.a().c(svid,
						new s() {

							@Override
							public boolean a(InputStream stream) {
								return false;
							}

							@Override
							public void a(Exception e) {
								listener.onGetThumbFail();
							}

							@Override
							public boolean a(byte[] bytes) {
								Bitmap bitmap = q
										.a(bytes);
								// A failed decode is reported through onGetThumbFail, the same as
								// a failed download.
								if (bitmap == null) {
									listener.onGetThumbFail();
								} else {
									listener.onGetThumb(bitmap);
								}

								return true;
							}
						});
			}

		}.start();
	}

	/**
	 * 获取当前街首全景的姿态，位置
	 */
	public StreetViewStatus getStreetStatus() {
		StreetViewStatus viewStatus = new StreetViewStatus();
		viewStatus.yawAngle = f.a().e();
		viewStatus.pitchAngle = f.a().f();

		// 如果还没显示街首，则获取不到街首，返回的经纬度为0，0
		StreetInfo street = ab.a().e();
		if (street != null) {
			// The stored coordinates are cast to int, dropping any fraction, before conversion.
			int ox = (int) street.orix;
			int oy = (int) street.oriy;

			GeoPoint gp = as.a(ox, oy);
			viewStatus.latitudeE6 = gp.getLatitudeE6();
			viewStatus.longitudeE6 = gp.getLongitudeE6();
		}

		// svid is filled in even when no street is loaded, unlike latitude and longitude.
		viewStatus.svid = ad.e();
		return viewStatus;
	}

	@Override
	public synchronized boolean onNetException() {
		// Reports the error to the listener, if one is set, and returns false.
		if (mListener != null) {
			mListener.onNetError();
		}
		return false;
	}

	@Override
	public synchronized boolean onParserException() {
		if (mListener != null) {
			mListener.onDataError();
		}
		return false;
	}

	@Override
	public synchronized void onLoadOverlay(com.tencent.street.overlay.d overlayMgr) {
		// The listener's overlay is added only when a listener exists and it returns a non-null
		// overlay.
		if (mListener != null) {
			com.tencent.street.overlay.b overlay = mListener.getOverlay();
			if (overlay != null) {
				overlayMgr.a(overlay);
			}
		}
	}

	@Override
	public synchronized void onStreetLoaded() {
		if (mListener != null) {
			mListener.onLoaded();
		}
	}

	public synchronized void destory() {
		// With the listener cleared, the callbacks that check mListener turn into no-ops.
		mListener = null;
		mContext = null;
		mSelf = null;
	}

}
