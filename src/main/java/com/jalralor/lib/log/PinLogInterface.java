package com.jalralor.lib.log;

/**
 * An appender of the Logger facade.
 */
public interface PinLogInterface {

	void debug(String tag, String msg);

	void info(String tag, String msg);

	void warn(String tag, String msg);

	void error(String tag, String msg, Throwable tr);

	void close();
}
