package com.jalralor.lib.network;

/**
 * The HTTP status and body bytes of one response.
 */
public class PinResponse {

	private int mResponseCode;
	private byte[] mData;

	public PinResponse(int responseCode, byte[] data) {
		mResponseCode = responseCode;
		mData = data;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public byte[] getData() {
		return mData;
	}
}
