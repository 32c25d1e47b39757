/*
 * Holds one topic parsed from JSON. Scalar fields use the opt getters, so a missing key gives 0,
 * false or an empty string. The nested bbsInfo and userInfo objects are mapped with Gson, and the
 * images array becomes a list of strings. Two separate try blocks keep a failure in the nested
 * objects from stopping the image list. distance and type are not read here and stay zero.
 */
package com.jalralor.xiaoqu.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfo {


    public long topicId;
    public String title;
    public String content;

    public String createTime;
    public String updateTime;
    public BbsInfo bbsInfo;

    public UserInfo userInfo;
    public List<String> images;
    public int type;
    public int replyCount;

    public float distance;
    public boolean ifFavorite;
    public String shareUrl;

    public TopicInfo() {
    }

    public TopicInfo(JSONObject json) {
        topicId = json.optLong("topicId");
        title = json.optString("title");
        content = json.optString("content");

        createTime = json.optString("createTime");
        updateTime = json.optString("updateTime");
        replyCount = json.optInt("replyCount");
        ifFavorite = json.optBoolean("ifFavorite");
        shareUrl = json.optString("shareUrl");
        // Both objects share one try. A missing bbsInfo just stays null; a missing userInfo
        // throws, and userInfo stays null.
        try {
            // Each nested object is turned back into JSON text, then mapped onto its class by Gson
            // through matching field names.
            bbsInfo = new Gson().fromJson(String.valueOf(json.optJSONObject("bbsInfo")), BbsInfo.class);
            userInfo = new Gson().fromJson(String.valueOf(json.getJSONObject("userInfo")), UserInfo.class);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // images stays null when the key is absent or is not an array, and becomes an empty
            // list for an empty array. Each entry is cast to String.
            JSONArray jsonArray = json.optJSONArray("images");
            if (jsonArray != null) {
                images = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    images.add((String) jsonArray.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
