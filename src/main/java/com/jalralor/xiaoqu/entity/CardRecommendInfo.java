/*
 * A recommendation card holding a total count and named recommended items.
 */
package com.jalralor.xiaoqu.entity;

import java.util.List;

import org.json.JSONObject;

public class CardRecommendInfo extends CardBaseInfo {
    public String lastUpdateTime;
    public int totalCount;
    public List<Recommend> recommendList;
    
    /**
     * Fills only header and footer; the count stays 0 and the list stays null.
     */
    public CardRecommendInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
    
    /**
     * Inner non-static class; each recommended entry has a name, id and type code.
     */
    public class Recommend {
        public String name;
        public long id;
        public int type;
    }
}
