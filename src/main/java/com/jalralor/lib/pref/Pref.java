package com.jalralor.lib.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalralor.xiaoqu.application.PinApplication;

/**
 * Objects kept as Gson JSON in the app's preferences.
 */
public class Pref {

	private static final String PREF_FILE = "pin_pref";
	private static final Gson sGson = new Gson();

	private static SharedPreferences prefs() {
		return PinApplication.getApp().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Null when nothing is stored under the key or the stored JSON no longer fits the class.
	 */
	public static <T> T getObject(String key, Class<T> cls) {
		String json = prefs().getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			return sGson.fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A null value removes the key.
	 */
	public static void set(String key, Object value) {
		if (value == null) {
			remove(key);
		} else {
			prefs().edit().putString(key, sGson.toJson(value)).commit();
		}
	}

	public static void remove(String key) {
		prefs().edit().remove(key).commit();
	}
}
