/*
 * Builds a broadcast card from JSON and sorts its broadcast entries into groupon and coupon lists
 * by each entry's type code.
 */
package com.jalralor.xiaoqu.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardBroadcastInfo extends CardBaseInfo {
    public String lastUpdateTime;
    public int grouponCount;
    public int couponCount;
    public List<CardGrouponInfo> cardGrouponInfos = new ArrayList<CardGrouponInfo>();
    public List<CardCouponInfo> cardCouponInfos = new ArrayList<CardCouponInfo>();

    public CardBroadcastInfo(JSONObject jsonObject) {
        super(jsonObject);
        lastUpdateTime = jsonObject.optString("lastUpdateTime");
        grouponCount = jsonObject.optInt("grouponCount");
        // The counts come straight from JSON and are not derived from the sizes of the two lists.
        couponCount = jsonObject.optInt("couponCount");
        JSONArray broadcastList = jsonObject.optJSONArray("broadcastList");

        JSONObject broadObj;
        int type;
        // A missing broadcastList skips the loop and leaves both lists empty.
        for (int i = 0; broadcastList != null && i < broadcastList.length(); i++) {
            broadObj = broadcastList.optJSONObject(i);
            type = broadObj.optInt("type");
            // Type 2 becomes a groupon and type 3 a coupon; entries with any other type are
            // dropped.
            if (type == 2) {
                cardGrouponInfos.add(new CardGrouponInfo(broadObj));
            } else if (type == 3) {
                cardCouponInfos.add(new CardCouponInfo(broadObj));
            }
        }
    }
}
