/*
 * A groupon built from a card entry, which also keeps the entry's type code.
 */
package com.jalralor.xiaoqu.entity;

import org.json.JSONObject;

public class CardGrouponInfo extends GrouponInfo {
    public int type;
    
    public CardGrouponInfo(JSONObject jsonObject) {
        // Cards carry no date, so the date passed is empty.
        super(jsonObject, "");
        type = jsonObject.optInt("type");
    }
}
