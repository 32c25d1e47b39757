package com.jalralor.lib.network.exception;

import java.io.IOException;

/**
 * The server refused the request; the message is its text, shown to the user.
 */
public class ServerException extends IOException {

	public ServerException(String message) {
		super(message);
	}
}
