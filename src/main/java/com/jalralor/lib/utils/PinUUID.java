package com.jalralor.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on the first call and kept in the app's preferences, so it stays the same for
 * this install: the request token, the device uuid and the push alias.
 */
public class PinUUID {

	private static final String PREF_FILE = "pin_uuid";
	private static final String KEY = "uuid";
	private static String sUUID;

	public static synchronized String get(Context context) {
		if (sUUID == null) {
			SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
			sUUID = sp.getString(KEY, null);
			if (sUUID == null) {
				sUUID = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(KEY, sUUID).commit();
			}
		}
		return sUUID;
	}
}
