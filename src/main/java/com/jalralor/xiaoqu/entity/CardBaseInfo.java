/*
 * Base class for the JSON-built cards, which reads their shared header and footer text.
 */
package com.jalralor.xiaoqu.entity;

import org.json.JSONObject;

public class CardBaseInfo {
    public String footer;
    public String header;
    
    protected CardBaseInfo(JSONObject jsonObject) {
        // optString gives an empty string for a missing key, never null.
        footer = jsonObject.optString("footer");
        header = jsonObject.optString("header");
    }
}
