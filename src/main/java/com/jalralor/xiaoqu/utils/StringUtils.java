/*
 * Wraps a string so that the characters from start up to, but not including, end show in the app's
 * alert description color; an out-of-range start or end makes setSpan throw.
 */
package com.jalralor.xiaoqu.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;

public class StringUtils {

	public static SpannableString changeSpanTextColor(String str, int start,
			int end) {
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(
				new ForegroundColorSpan(PinApplication.getApp().getResources().getColor(R.color.item_description_alert_color)),
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
}
