package com.jalralor.lib.network.exception;

import java.io.IOException;

/**
 * The server's reply could not be read as the data expected.
 */
public class DataException extends IOException {

	public DataException(Throwable cause) {
		super(cause);
	}
}
