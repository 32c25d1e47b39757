package com.jalralor.lib.network;

import java.util.Map;

/**
 * One HTTP request for PinHttpConnection: url, method, body and extra headers (may be null).
 */
public class PinRequest {

	public enum RequestMethod {
		POST
	}

	private String mUrl;
	private RequestMethod mMethod;
	private byte[] mBody;
	private Map<String, String> mHeaders;

	public static PinRequest newHttpRequest(String url, RequestMethod method, byte[] body,
			Map<String, String> headers) {
		PinRequest request = new PinRequest();
		request.mUrl = url;
		request.mMethod = method;
		request.mBody = body;
		request.mHeaders = headers;
		return request;
	}

	public String getUrl() {
		return mUrl;
	}

	public RequestMethod getMethod() {
		return mMethod;
	}

	public byte[] getBody() {
		return mBody;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}
}
