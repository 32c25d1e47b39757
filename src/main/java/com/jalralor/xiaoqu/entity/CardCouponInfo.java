/*
 * A coupon built from a card entry, which also keeps the entry's type code.
 */
package com.jalralor.xiaoqu.entity;

import org.json.JSONObject;

public class CardCouponInfo extends CouponInfo {
    public int type;
    
    public CardCouponInfo(JSONObject jsonObject) {
        // Cards carry no date, so the date passed is empty.
        super(jsonObject, "");
        type = jsonObject.optInt("type");
    }
}
