/*
 * Formats epoch-millisecond timestamps as "yyyy-MM-dd" in the default time zone, returning ""
 * whenever formatting or number parsing fails.
 */
package com.jalralor.lib.utils;

import com.jalralor.lib.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	private static final String TAG = DateUtils.class.getSimpleName();
	private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public static String simpleFormat(long timeStamp) {
		Date date = new Date(timeStamp);
		String timeString = "";
		
		try {
			timeString = sSimpleDateFormat.format(date);
		} catch (Exception e) {
			Logger.e(TAG, e);
		}
		
		return timeString;
	}
	
	public static String simpleFormat(String timeStr) {
	    String result = "";
	    try {
	        // A null or non-numeric string throws here and yields "" with nothing logged; "0"
	        // gives 1970-01-01 in a UTC zone.
	        long time = Long.valueOf(timeStr);
	        result = simpleFormat(time);
	    } catch (Exception e) {
	    }
	    return result;
	}
}
