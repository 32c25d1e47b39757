package com.jalralor.lib.network;

/**
 * A request that did not succeed; the message is the result's text.
 */
public class PinHttpException extends Exception {

	public PinHttpException(HttpResult result) {
		super(result == null ? null : result.message);
	}
}
