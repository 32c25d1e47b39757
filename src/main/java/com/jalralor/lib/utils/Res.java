package com.jalralor.lib.utils;

import android.content.res.Resources;

import com.jalralor.xiaoqu.application.PinApplication;

/**
 * Static access to the application's resources, for code that holds no Context.
 */
public class Res {

	public static Resources get() {
		return PinApplication.getApp().getResources();
	}

	public static int getColor(int resId) {
		return get().getColor(resId);
	}

	public static int getDimenPixelSize(int resId) {
		return get().getDimensionPixelSize(resId);
	}

	public static String getString(int resId) {
		return get().getString(resId);
	}

	public static String getString(int resId, Object... formatArgs) {
		return get().getString(resId, formatArgs);
	}

	public static String[] getStringArray(int resId) {
		return get().getStringArray(resId);
	}
}
