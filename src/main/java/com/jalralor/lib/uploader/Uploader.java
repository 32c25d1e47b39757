/*
 * Sends one local image to the server as a multipart POST, with a "model" text part and an "image"
 * part holding the stream from ImageUtils.getShrinkedImage. It returns the "data" string of a JSON
 * reply whose "status" is 1. The server base comes from the "xiaoqu.server" system property, or a
 * default when that is unset. Each call creates and closes its own AndroidHttpClient, so calls
 * share no connection.
 */
package com.jalralor.lib.uploader;

import android.net.http.AndroidHttpClient;

import com.jalralor.lib.image.ImageUtils;
import com.jalralor.lib.network.exception.DataException;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Uploader {
	/**
	 * Built once when the class loads, so changing the property later has no effect.
	 */
	private static final String UPLOAD_URL = System.getProperty("xiaoqu.server", "http://uploads.example") + "/image/commons/upload";

	/**
	 * 
	 * @param absoluteFilePath
	 * @param model
	 * @return 返回的url
	 * @throws IOException
	 */
	public static String upload(String absoluteFilePath, String model) throws IOException {
		if (absoluteFilePath != null && absoluteFilePath.startsWith("file://")) {
			absoluteFilePath = absoluteFilePath.substring(7);
		}

		HttpPost post = new HttpPost(UPLOAD_URL);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		StringBody body = new StringBody(model, ContentType.TEXT_PLAIN);
		builder.addPart("model", body);
		// The part's filename is the last segment of the path.
		InputStreamBody bin = new InputStreamBody(ImageUtils.getShrinkedImage(absoluteFilePath),
				new File(absoluteFilePath).getName());
		builder.addPart("image", bin);
		HttpEntity req = builder.build();
		post.setEntity(req);

		// The argument is the User-Agent sent with the request.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("sample-android");
		try {
			HttpResponse response = httpClient.execute(post);
			// A non-200 status, an empty body or a status other than 1 returns "" instead of throwing.
			// Only malformed JSON becomes DataException. UploadManager records "" as FAILED.
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String responseStr = EntityUtils.toString(entity);
					try {
						JSONObject jsonObject = new JSONObject(responseStr);
						// getInt throws JSONException when "status" is missing or not a number,
						// and that becomes a DataException.
						if (jsonObject.getInt("status") == 1) {
							return jsonObject.getString("data");
						}
					} catch (JSONException e) {
						throw new DataException(e);
					}
				}
			}
			return "";
		} finally {
			// Closing in finally frees the client on a return, an IOException or a DataException
			// alike.
			httpClient.close();
		}
	}
}
