package com.jalralor.lib.log;

import android.util.Log;

/**
 * Appender that writes to logcat.
 */
public class PinLogCat implements PinLogInterface {

	@Override
	public void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	public void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	@Override
	public void error(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	@Override
	public void close() {
	}
}
