/*
 * Converts dp to pixels with the app's display density, rounded to the nearest pixel: 10 dp at
 * density 1.5 gives 15.
 */
package com.jalralor.lib.utils;

import com.jalralor.xiaoqu.application.PinApplication;

public class Utils {
	
	public static int dp2pixel(float dp) {
	    final float scale = PinApplication.getApp().getResources().getDisplayMetrics().density;
	    return (int) Math.round(dp * scale);
	}
}
