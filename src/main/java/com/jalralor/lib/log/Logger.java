/*
 * Routes log calls to a list of appenders, which starts with a PinLogCat and can grow through
 * add_appender. Each level method substitutes the default tag for a null tag and the text "null"
 * for a null message, then calls addLogMessage. That method writes nothing unless
 * PinApplication.isDebug() is true. It shares the class lock with add_appender, so no appender is
 * added while addLogMessage walks the list.
 */
package com.jalralor.lib.log;

import com.jalralor.xiaoqu.application.PinApplication;

import java.util.ArrayList;

public final class Logger {

	private static final byte LOG_ERROR = 0;
	private static final byte LOG_INFO = 1;
	private static final byte LOG_DEBUG = 2;
	private static final byte LOG_WARN = 3;

	private static final String DEF_TAG = "JALRALOR";

	private static ArrayList<PinLogInterface> appenders = new ArrayList<PinLogInterface>(
			1);

	static {
		PinLogCat logCat = new PinLogCat();
		appenders.add(logCat);
	}

	public synchronized static void add_appender(PinLogInterface appender) {
		if (appender != null)
			appenders.add(appender);
	}

	public static void d(String msg) {
		addLogMessage(LOG_DEBUG, DEF_TAG, msg == null ? "null" : msg, null);
	}

	public static void d(String tag, String msg) {
		addLogMessage(LOG_DEBUG, tag == null ? DEF_TAG : tag,
				msg == null ? "null" : msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		addLogMessage(LOG_DEBUG, tag == null ? DEF_TAG : tag,
				msg == null ? "null" : msg, tr);
	}

	public static void i(String msg) {
		addLogMessage(LOG_INFO, DEF_TAG, msg == null ? "null" : msg, null);
	}

	public static void i(String tag, String msg) {
		addLogMessage(LOG_INFO, tag == null ? DEF_TAG : tag,
				msg == null ? "null" : msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		addLogMessage(LOG_INFO, tag == null ? DEF_TAG : tag,
				msg == null ? "null" : msg, tr);
	}

	public static void w(String msg) {
		addLogMessage(LOG_WARN, DEF_TAG, msg == null ? "null" : msg, null);
	}

	public static void w(String tag, String msg) {
		addLogMessage(LOG_WARN, tag == null ? DEF_TAG : tag,
				msg == null ? "null" : msg, null);
	}

	public static void w(String tag, String msg, Throwable e) {
		addLogMessage(LOG_WARN, tag == null ? DEF_TAG : tag,
				msg == null ? "null" : msg, e);
	}

	public static void e(String msg) {
		addLogMessage(LOG_ERROR, DEF_TAG, msg == null ? "null" : msg, null);
	}

	/**
	 * Only the Throwable carries information here; the message passed on is the text "null".
	 */
	public static void e(Throwable e) {
		addLogMessage(LOG_ERROR, DEF_TAG, "null", e);
	}

	public static void e(String msg, Throwable e) {
		addLogMessage(LOG_ERROR, DEF_TAG, msg == null ? "null" : msg, e);
	}

	public static void e(String tag, String msg) {
		addLogMessage(LOG_ERROR, tag == null ? DEF_TAG : tag,
				msg == null ? "null" : msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		addLogMessage(LOG_ERROR, tag == null ? DEF_TAG : tag,
				msg == null ? "null" : msg, tr);
	}

	private static long sLastTimeStamp = 0;

	/**
	 * Writes the current time in milliseconds and, from the second call on, the gap since the
	 * previous call. Calls at 1000 and 1250 give "1250 (+250ms) tag".
	 */
	public static void t(String tag) {
		long cts = System.currentTimeMillis();
		long diff = cts - sLastTimeStamp;
		addLogMessage(LOG_DEBUG, "JALRALOR", cts + ""
				+ (sLastTimeStamp > 0 ? " (+" + diff + "ms) " : " ") + tag,
				null);
		sLastTimeStamp = cts;
	}

	private static synchronized void addLogMessage(byte level, String tag,
			String msg, Throwable tr) {

		if (PinApplication.isDebug()) {
			// An exception from any appender is caught and printed. It skips the remaining
			// appenders for that message but never reaches the caller.
			try {
				for (PinLogInterface ap : appenders) {
					switch (level) {
					// Only the error level hands the Throwable to the appender; the other levels
					// pass just tag and message.
					case LOG_ERROR:
						ap.error(tag, msg, tr);
						break;
					case LOG_INFO:
						ap.info(tag, msg);
						break;
					case LOG_DEBUG:
						ap.debug(tag, msg);
						break;
					case LOG_WARN:
						ap.warn(tag, msg);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void close() {
		for (PinLogInterface ap : appenders) {
			ap.close();
		}
	}

}
