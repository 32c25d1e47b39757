/*
 * A groupon deal read from JSON: its prices, bought count, shop, rules, tips, source site, links,
 * contact, distance and coordinates. Like CouponInfo, the date comes from the caller rather than
 * the JSON object. There is no no-argument constructor, so every instance goes through this
 * parsing. Text fields fall back to "", and integers and booleans to 0 and false.
 */
package com.jalralor.xiaoqu.entity;

import org.json.JSONObject;

public class GrouponInfo {
    public long groId;
    public String groName;
    public double price;
    public double originalPrice;
    public double discount;
    public int groBought;
    public long shopId;
    public String shopName;
    public String date;
    public int isRecommended;
    public boolean ifAvailable;
    public String groLogoUrl;
    public String groWebsite;// 团购源
    public String groImageUrl;
    public String groMerchantEndDate;
    public boolean ifFavorite;
	public String telnum;
    public String shareUrl;
    public String address;
    public int distance;
    public double longitude;
    public double latitude;
    public String wapUrl;

    public String groPrompt;//使用规则
    public String groTip;//用户须知
    public String groDetail;//团购信息
    public String groWebsiteLogoUrl;

    public GrouponInfo(JSONObject jsonObject, String date) {
        // The date is supplied by the caller; card subclasses pass "".
        this.date = date;

        groId = jsonObject.optLong("groId", 0);
        shopId = jsonObject.optLong("shopId", 0);
        groName = jsonObject.optString("groName", "");
        wapUrl = jsonObject.optString("wapUrl", "");
        shopName = jsonObject.optString("shopName", "");
        groImageUrl = jsonObject.optString("groImageUrl", "");
        // These three optDouble calls have no fallback, so a missing price, original price or
        // discount becomes NaN, not 0.
        originalPrice = jsonObject.optDouble("originalPrice");
        discount = jsonObject.optDouble("discount");
        price = jsonObject.optDouble("price");
        groBought = jsonObject.optInt("groBought");
        isRecommended = jsonObject.optInt("isRecommended");
        groMerchantEndDate = jsonObject.optString("groMerchantEndDate", "");

        groTip = jsonObject.optString("groTip", "");
        groPrompt = jsonObject.optString("groPrompt", "");
        groWebsiteLogoUrl = jsonObject.optString("groWebsiteLogoUrl", "");
        groDetail = jsonObject.optString("groDetail", "");
        groWebsite = jsonObject.optString("groWebsite", "");

        // shopId is read a second time from the same key and gets the same value.
        shopId = jsonObject.optLong("shopId", 0);
        ifFavorite = jsonObject.optBoolean("ifFavorite");
        ifAvailable = jsonObject.optBoolean("ifAvailable");

        shareUrl = jsonObject.optString("shareUrl");
		telnum = jsonObject.optString("telnum", "");
        address = jsonObject.optString("address", "");
        distance = jsonObject.optInt("distance", 0);
		// Missing coordinates fall back to 0, unlike the price fields above.
		latitude = jsonObject.optDouble("latitude", 0);
		longitude = jsonObject.optDouble("longitude", 0);

    }
}
