/*
 * A sale card listing banner images, each tied to a resource id and type.
 */
package com.jalralor.xiaoqu.entity;

import java.util.List;

import org.json.JSONObject;

public class CardSaleInfo extends CardBaseInfo {
    public String lastUpdateTime;
    public List<SaleInfo> advertising;
    
    public class SaleInfo {
        public String bannerImage;
        public long resourceId;
        public int resourceType;
    }

    /**
     * Fills only header and footer; lastUpdateTime and advertising stay null.
     */
    public CardSaleInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
}
