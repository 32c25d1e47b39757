/*
 * A user review read from JSON.
 */
package com.jalralor.xiaoqu.entity;

import org.json.JSONObject;

public class CommentaryInfo {
	public long commId;
	public String nickname;
	public String content;
	public String date;
	public int star;

	/**
	 * Missing keys leave numbers at 0 and text empty.
	 */
	public CommentaryInfo(JSONObject jsonObject) {
		commId = jsonObject.optLong("commId");
		nickname = jsonObject.optString("nickname");
		content = jsonObject.optString("content");
		date = jsonObject.optString("date");
		star = jsonObject.optInt("star");
	}
}
