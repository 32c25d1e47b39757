/*
 * Answers connectivity from the application's ConnectivityManager.
 */
package com.jalralor.xiaoqu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalralor.xiaoqu.application.PinApplication;

public class IsUtils {

	/**
	 * True when a network connection is up.
	 */
	public static boolean isNetConnected() {
		ConnectivityManager manager = (ConnectivityManager) PinApplication.getApp().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
