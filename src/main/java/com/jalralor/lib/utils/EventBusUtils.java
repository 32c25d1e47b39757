/*
 * Wraps the default greenrobot EventBus so that register, unregister and post never throw:
 * failures are logged and swallowed. An object is registered or unregistered only when it has a
 * public method named onEvent or onEventMainThread.
 */
package com.jalralor.lib.utils;

import com.jalralor.lib.log.Logger;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

public class EventBusUtils {
	private static final String TAG = EventBusUtils.class.getSimpleName();

	public static void register(Object object) {
		try {
			if (isEventAware(object)) {
				EventBus.getDefault().register(object);
			}
		} catch (Throwable e) {
			Logger.e(TAG, e);
		}
	}

	public static void unregister(Object object) {
		try {
			if (isEventAware(object)) {
				EventBus.getDefault().unregister(object);
			}
		} catch (Throwable e) {
			Logger.e(TAG, e);
		}
	}

	public static void post(Object event) {
		try {
			EventBus.getDefault().post(event);
		} catch (Throwable e) {
			Logger.e(TAG, e);
		}
	}

	private static boolean isEventAware(Object object) {
		// getMethods includes inherited public methods, so a handler declared in a superclass
		// counts, while a non-public one does not.
		Method[] methods = object.getClass().getMethods();
		for (Method method : methods) {
			// Only these two names are checked; a class with only other handler names is skipped.
			if (method.getName().equals("onEventMainThread") || method.getName().equals("onEvent")) {
				return true;
			}
		}
		return false;
	}
}
