package com.jalralor.lib.network;

/**
 * Outcome of one request: the server's status (200 is success) and text with the parsed data, or
 * a client-side code: 0 an exception, -2 no response, -3 a bad response.
 */
public class HttpResult {
	public int code;
	public String message;
	public Object data;
}
