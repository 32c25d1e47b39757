/*
 * A coupon record read from JSON, carrying its shop, validity, links, contact, distance and
 * coordinates. The date is not taken from JSON; the caller supplies it, and the card subclasses
 * pass an empty one. Missing JSON keys fall back to empty text, 0 or false, so no field built by
 * the JSON constructor is null except when the caller passes a null date. The no-argument
 * constructor leaves every field at its Java default.
 */
package com.jalralor.xiaoqu.entity;

import org.json.JSONObject;

public class CouponInfo {
    public long shopId;
    public long couId;
    public String couName;
    public String couEffectiveDate;
    public String date;
    public String couImageUrl;
    public String couWebsiteLogoUrl;
    public String shopName;
    public String address;
    public int distance;
    public int isRecommended;
    public String couDetail;
    public String couWebsite;
    public boolean ifFavorite;
    public String shareUrl;
	public String telnum;
	public double longitude;
	public double latitude;

    public CouponInfo() {
    }

    public CouponInfo(JSONObject jsonObject, String date) {
        // The date comes from the caller, not from the JSON object.
        this.date = date;

        couId = jsonObject.optLong("couId", 0);
        shopId = jsonObject.optLong("shopId", 0);
        shopName = jsonObject.optString("shopName", "");
        couName = jsonObject.optString("couName", "");
        couEffectiveDate = jsonObject.optString("couEffectiveDate", "");
        couImageUrl = jsonObject.optString("couImageUrl", "");
        couWebsiteLogoUrl = jsonObject.optString("couWebsiteLogoUrl", "");
        couDetail = jsonObject.optString("couDetail", "");
        couWebsite = jsonObject.optString("couWebsite", "");
        ifFavorite = jsonObject.optBoolean("ifFavorite", false);
        // With no fallback given, optString still returns "" for a missing key.
        shareUrl = jsonObject.optString("shareUrl");
		telnum = jsonObject.optString("telnum", "");
        address = jsonObject.optString("address", "");
        distance = jsonObject.optInt("distance", 0);
        isRecommended = jsonObject.optInt("isRecommended", 0);
        latitude = jsonObject.optDouble("latitude", 0);
        longitude = jsonObject.optDouble("longitude", 0);

    }
}
