/*
 * Static helpers with no shared state: list height measuring, readable byte and distance strings,
 * a per-resident database name, an intent resolvability check, a fire-and-forget statistics
 * request, an emptiness test and point-to-point distance. getDistanceBy1E6 feeds getDistance,
 * which uses rad.
 */
package com.jalralor.xiaoqu.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalralor.lib.utils.PinUUID;
import com.jalralor.xiaoqu.application.PinApplication;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 工具类
 * 
 */
public class PDUtils {

	/**
	 * 计算ListView的正确高度,以显示ListView内所有条目
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there is nothing to measure, so the layout is left unchanged.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// Each row is made anew with no recycled view and measured with spec 0 (unspecified),
			// so it reports its natural height rather than one bound by the list width.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Three 100px rows with a 2px divider give 300 + 2*2 = 304. With zero items, the height
		// becomes 0.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

    
    /**
     * 计算ListView显示所有条目所需的高度
     */
    public static int meauseListView(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Same sum as setListViewHeightBasedOnChildren, but returned instead of applied, and 0
        // without an adapter.
        if (listAdapter == null) {
            return 0;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        return totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
    }
    
	/**
	 * 将字节数转换为M或K
	 */
	public static String bytes2kb(long bytes) {
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		// Divides by 1,048,576 to two decimals, rounding up: 1,572,864 bytes gives 1.5M, while
		// 512,000 bytes gives 0.49 and falls to the K branch as 500.0K; exactly 1,048,576 gives
		// 1.0, which is not above 1, so it prints 1024.0K.
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		if (returnValue > 1)
			return (returnValue + "M");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		return (returnValue + "K");
	}

	/**
	 * 将m转化为km
	 * 
	 */
	public static String m2km(long m) {
		BigDecimal meters = new BigDecimal(m);
		BigDecimal thousand = new BigDecimal(1000);
		// Divides by 1000 to one decimal, rounding up: 950 becomes 1.0 and prints 1.0Km, 1234
		// prints 1.3Km, and 900 stays 0.9, so it prints 900m.
		float returnValue = meters.divide(thousand, 1, BigDecimal.ROUND_UP)
				.floatValue();
		if (returnValue >= 1)
			return (returnValue + "Km");
		return (m + "m");
	}

	public static String getDbName(long residentId) {
		// A residentId of 42 gives _rid_42.db.
		return String.format("_rid_%s.db", residentId);
	}

	public static boolean isIntentAvailable(Intent intent) {
		PackageManager packageManager = PinApplication.getApp()
				.getPackageManager();
		// With flags 0, any activity that can handle the intent counts; an empty list means there
		// is nothing to start.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				0);
		if (list.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 统计ui点击信息
	 * 
	 * @param type
	 * @param id
	 * @param action
	 */
	public static void statistics(final int type, final long id,
			final String action) {
		// action and the uuid are joined into the query without URL encoding.
		final String myurl = "http://api.stats.example/statistics" + "?type="
				+ type + "&id=" + id + "&action=" + action + "&uuid="
				+ PinUUID.get(PinApplication.getApp());
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... paramArrayOfParams) {
				InputStream is = null;

				try {
					URL u = new URL(myurl);
					HttpURLConnection conn = (HttpURLConnection) u
							.openConnection();
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();

					// Reading the response code makes the request go out; its value and the body
					// are ignored, and IO errors are dropped.
					conn.getResponseCode();

					is = conn.getInputStream();
				} catch (IOException e) {
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				return null;
			}

		}.execute();
	}

	public static boolean isTextEmpty(CharSequence text) {
		// The four-letter text null also counts as empty; equals is case-sensitive, so NULL does
		// not.
		return TextUtils.isEmpty(text) || "null".equals(text);
	}

	/**
	 * 根据lats,lon计算 距离
	 * 
	 * @param lon1
	 * @param lat1
	 * @param lon2
	 * @param lat2
	 * @return
	 */
	public static double getDistanceBy1E6(int lon1, int lat1, int lon2, int lat2) {
		// The ints are scaled by 1E6, so they are converted back to degrees for getDistance.
		return getDistance(lon1 / 1E6, lat1 / 1E6, lon2 / 1E6, lat2 / 1E6);
	}

	// 地球半径
	private static final double EARTH_RADIUS = 6378137.0;
	
	/**
	 * 根据lats,lon计算 距离
	 * 
	 * @param lon1
	 * @param lat1
	 * @param lon2
	 * @param lat2
	 * @return
	 */
	public static double getDistance(double lon1, double lat1, double lon2,
			double lat2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lon1) - rad(lon2);
		// Haversine formula: a and b are the latitude and longitude differences in radians, and s
		// is the central angle, turned into meters by the radius 6378137 below.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals of a meter, so 123.456789 becomes 123.4568.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

}
