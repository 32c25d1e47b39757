package com.jalralor.lib.network.exception;

import java.io.IOException;

/**
 * The server answered with no usable HTTP response (not 200, or an empty body).
 */
public class HttpException extends IOException {

	public HttpException(String message) {
		super(message);
	}
}
