/*
 * Singleton that finds the current city through the AMap SDK. startLocation sets LOADING, posts a
 * 12-second timeout and requests network location updates. Each fix is reverse-geocoded on a new
 * thread: the locality, with "市" removed, is looked up with City.getByName, and the result reaches
 * the registered Handler as a SUCCESS or FAIL message. Success, failure and the timeout all remove
 * the listener and destroy the location proxy, which only getInstance recreates, so getInstance
 * must run again before the next start. asyRequestAddress is a separate one-shot lookup that sends
 * a full address to a given handler without touching the shared status.
 */
package com.jalralor.lib.utils;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.search.geocoder.Geocoder;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.CityInfo;
import com.jalralor.xiaoqu.model.City;

import java.util.List;

public class AMapLocationHelper {
	public static final int LOCATION_STATUS_LOADING = 0;
	public static final int LOCATION_STATUS_SUCCESS = 1;
	public static final int LOCATION_STATUS_FAIL = 2;
	/**
	 * Milliseconds after LOADING before mLocationCallback reports failure, unless success or
	 * failure has removed it first.
	 */
	public final int LOCATION_OUT_TIME = 12000;
	private final int FIVE_SECONDS = 5000;
	private final int TEN_METERS = 10;
	private static AMapLocationHelper mLocationHelper = null;
	private static LocationManagerProxy mAMapLocationManager = null;
	/**
	 * 本地不存储
	 */
	public static String mLocationAddress;
	/**
	 * City id of the first City.getByName match; when nothing matches, it keeps the value from an
	 * earlier fix.
	 */
	public static long mLocationCId;
	public static double mLongitude;
	public static double mLatitude;

	/**
	 * -1 is none of the three states, so the first startLocation always proceeds.
	 */
	private int mLocationStatus = -1;
	private Handler mLocationHandler;
	/**
	 * Created with the instance and bound to that thread's looper, which must exist; the timeout
	 * runs on that thread.
	 */
	private Handler mOutTimeHandler = new Handler();
	private Runnable mLocationCallback = new Runnable() {

		@Override
		public void run() {
			updateLocationStatus(LOCATION_STATUS_FAIL);
		}
	};

	private AMapLocationListener mLocationListener = new AMapLocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		/**
		 * 定位成功后回调函数
		 */
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Every fix starts its own geocoding thread, and the listener stays registered until
			// one of them reports.
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			requestAddress(mLocationHandler, mLatitude, mLongitude);

		}

		@Override
		public void onLocationChanged(Location location) {

		}
	};

	private AMapLocationHelper() {

	}

	/**
	 * 单例获取实例
	 * 
	 * @return
	 */
	public static AMapLocationHelper getInstance() {
		if (mLocationHelper == null) {
			mLocationHelper = new AMapLocationHelper();
		}
		// Rebuilt after removeListenser has destroyed and nulled the proxy; isGpsEnable and
		// registListenser need it to be non-null.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(PinApplication.getApp());
		}
		return mLocationHelper;
	}

	public boolean isGpsEnable() {
		return mAMapLocationManager.isProviderEnabled("gps");
	}

	/**
	 * 注册网络定位
	 * 
	 * @param locationListener
	 *            用于回调
	 */
	private void registListenser(AMapLocationListener locationListener) {
		// 设置网络定位间隔5秒中
		mAMapLocationManager.requestLocationUpdates("lbs", FIVE_SECONDS, TEN_METERS,
				locationListener);
	}

	public void removeListenser(AMapLocationListener locationListener) {
		if (mAMapLocationManager != null) {
			// 移除定位监听
			mAMapLocationManager.removeUpdates(locationListener);
			// 销毁定位
			mAMapLocationManager.destory();
		}
		// Nulled even when it was already null, so the next getInstance creates a fresh proxy.
		mAMapLocationManager = null;
	}

	/**
	 * 开启定位
	 */
	public void startLocation() {
		// A call made while loading is ignored, so no second timeout or listener is added; after
		// SUCCESS or FAIL, a new start is allowed.
		if (mLocationStatus != LOCATION_STATUS_LOADING) {
			updateLocationStatus(LOCATION_STATUS_LOADING);
		}
	}

	public void registCallback(Handler handler) {
		mLocationHandler = handler;
	}

	/**
	 * Only the handler registered now is removed; one registered since is kept.
	 */
	public void unregistCallback(Handler handler) {
		if (mLocationHandler == handler) {
			mLocationHandler = null;
		}
	}

	public int getLocationStatus() {
		return mLocationStatus;
	}

	private void updateLocationStatus(int status) {
		mLocationStatus = status;
		switch (status) {
		case LOCATION_STATUS_LOADING:
			mOutTimeHandler.postDelayed(mLocationCallback, LOCATION_OUT_TIME);
			if (mLocationHandler != null) {
				// The LOADING message reaches the handler 200 ms later.
				mLocationHandler.sendEmptyMessageDelayed(LOCATION_STATUS_LOADING, 200);
			}
			registListenser(mLocationListener);
			break;
		case LOCATION_STATUS_SUCCESS:
			removeListenser(mLocationListener);
			mOutTimeHandler.removeCallbacks(mLocationCallback);
			if (mLocationHandler != null) {
				Message msg = Message.obtain(mLocationHandler, LOCATION_STATUS_SUCCESS);
				// Carries the city name with "市" removed.
				msg.obj = mLocationAddress;
				msg.sendToTarget();
			}
			break;
		case LOCATION_STATUS_FAIL:
			removeListenser(mLocationListener);
			mOutTimeHandler.removeCallbacks(mLocationCallback);
			if (mLocationHandler != null) {
				Message msg = Message.obtain(mLocationHandler, LOCATION_STATUS_FAIL);
				msg.sendToTarget();
			}
		default:
			break;
		}
	}

	/**
	 * 通过经纬度获取具体位置
	 * 
	 * @param lat
	 * @param lon
	 */

	public void requestAddress(final Handler h, final double lat, final double lon) {
		// Replaces the registered handler with h; from the listener, h is the current handler, so
		// nothing changes.
		mLocationHandler = h;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Geocoder coder = new Geocoder(PinApplication.getApp());
					// Any exception here, including an empty result or a null locality, ends in
					// the catch below and becomes FAIL.
					List<Address> address = (List<Address>) coder.getFromLocation(lat, lon, 3, 3, 3, 500).get(0);

					if (address != null && address.size() > 0) {
						Address addres = address.get(0);
						// Only the first "市" is removed: "北京市" becomes "北京".
						mLocationAddress = addres.getLocality().replaceFirst("市", "");
						List<CityInfo> infos = City.getByName(mLocationAddress);
						if (infos != null && infos.size() > 0) {
							mLocationCId = infos.get(0).cid;
						}
						// Reports success even when no city matched, leaving mLocationCId as it
						// was.
						updateLocationStatus(LOCATION_STATUS_SUCCESS);
					} else {
						updateLocationStatus(LOCATION_STATUS_FAIL);
					}
				} catch (Exception e) {
					updateLocationStatus(LOCATION_STATUS_FAIL);
				}
			}
		});
		t.start();
	}

	/**
	 * Leaves mLocationStatus, mLocationHandler and the static fields alone; the handler always
	 * gets exactly one message.
	 */
	public void asyRequestAddress(final Handler handler, final double lat, final double lon) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Geocoder coder = new Geocoder(PinApplication.getApp());
					List<Address> address = (List<Address>) coder.getFromLocation(lat, lon, 3, 3, 3, 500).get(0);
					if (address != null && address.size() > 0) {
						Address addres = address.get(0);
						Message msg = Message.obtain(handler, AMapLocationHelper.LOCATION_STATUS_SUCCESS);
						String a = addres.getAdminArea();
						String b = addres.getSubLocality();
						String c = addres.getFeatureName();
						// A null part becomes the text "null" in this concatenation.
						msg.obj = a + b + c;
						msg.sendToTarget();
						return;
					}
					Message msg = Message.obtain(handler, AMapLocationHelper.LOCATION_STATUS_FAIL);
					msg.sendToTarget();
					return;
				} catch (Exception e) {
					Message msg = Message.obtain(handler, AMapLocationHelper.LOCATION_STATUS_FAIL);
					msg.sendToTarget();
					return;
				}
			}
		});
		t.start();
	}
}
