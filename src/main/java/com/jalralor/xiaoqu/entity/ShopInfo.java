/*
 * Builds a shop record from a JSON object; each key is read with a default, so a missing key
 * leaves 0 or an empty string instead of throwing. The no-argument constructor leaves every field
 * at its Java default.
 */
package com.jalralor.xiaoqu.entity;

import org.json.JSONObject;

public class ShopInfo {

    public long shopId;//店铺id
    public int isGroupon;//是否可以团购
    public int isCoupon;//是否可以优惠券
    public int isStore;

    public String name;//店铺名称
    public String address;//店铺地址
    public String telnum;
    public String subtitle;//店铺副标题

    public int distance;//距离
    public double latitude;
    public double longitude;

    public String image;//店铺展示图片
    public int countDialed;//电话次数
    public int countRecommend;//推荐
    public String description;

    /**
     * Flags such as isGroupon stay ints as sent, and are 0 when absent. image and description are
     * not read here, so they stay null after this constructor.
     */
    public ShopInfo(JSONObject shopInfo) {
        shopId = shopInfo.optLong("shopId", 0);
        isGroupon = shopInfo.optInt("isGroupon", 0);
        isCoupon = shopInfo.optInt("isCoupon", 0);
        isStore = shopInfo.optInt("isStore", 0);
        distance = shopInfo.optInt("distance", 0);
        latitude = shopInfo.optDouble("latitude", 0);
        longitude = shopInfo.optDouble("longitude", 0);
        name = shopInfo.optString("name", "");
        telnum = shopInfo.optString("telnum", "");
        address = shopInfo.optString("address", "");
        subtitle = shopInfo.optString("subtitle", "");
        countDialed = shopInfo.optInt("countDialed", 0);
        countRecommend = shopInfo.optInt("countRecommend", 0);
    }


    public ShopInfo() {
    }
}
