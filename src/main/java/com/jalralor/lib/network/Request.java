package com.jalralor.lib.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jalralor.lib.network.exception.DataException;
import com.jalralor.lib.network.exception.HttpException;
import com.jalralor.lib.network.exception.ServerException;
import com.jalralor.xiaoqu.network.HttpConnects;
import com.jalralor.xiaoqu.network.Server;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API call built in place: new Request<UserInfo>(UserInfo.class).path("/user/info")
 * .param("phone", phone).post(). The params are the envelope's "data"; post() returns the reply's
 * "data" mapped to the given class, or as parsed when no class is given.
 */
public class Request<T> {

	private Class<T> mClass;
	private String mPath;
	private JSONObject mData = new JSONObject();

	public Request() {
	}

	public Request(Class<T> clazz) {
		mClass = clazz;
	}

	public Request<T> path(String path) {
		mPath = path;
		return this;
	}

	/**
	 * A null value leaves the key out.
	 */
	public Request<T> param(String key, Object value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException("param " + key + " failed.");
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	public T post() throws IOException {
		HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + mPath,
				Server.getRequestData(mData), null);
		// getData has already thrown for no answer or a bad one.
		if (result.code == 0) {
			throw new HttpException("bad response: " + result.message);
		} else if (result.code != 200) {
			throw new ServerException(result.message);
		}
		if (result.data == null || result.data == JSONObject.NULL) {
			return null;
		}
		if (mClass == null) {
			return (T) result.data;
		}
		try {
			return new Gson().fromJson(String.valueOf(result.data), mClass);
		} catch (JsonParseException e) {
			throw new DataException(e);
		}
	}
}
