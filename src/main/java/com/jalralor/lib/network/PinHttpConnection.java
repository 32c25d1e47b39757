package com.jalralor.lib.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends a PinRequest over HttpURLConnection.
 */
public class PinHttpConnection {

	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Returns the status and body of any HTTP answer, or null when no answer came (no network,
	 * refused, timed out).
	 */
	public static PinResponse sendRequest(Context context, PinRequest request) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(request.getMethod().name());
			if (request.getHeaders() != null) {
				for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (request.getBody() != null) {
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(request.getBody().length);
				OutputStream out = conn.getOutputStream();
				out.write(request.getBody());
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					data.write(buffer, 0, n);
				}
				in.close();
			}
			return new PinResponse(code, data.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
