/*
 * A topic card holding a topic list and an update time beside the header and footer.
 */
package com.jalralor.xiaoqu.entity;

import java.util.List;

import org.json.JSONObject;

public class CardTopicInfo extends CardBaseInfo {
    public String lastUpdateTime;
    public List<TopicInfo> topics;
    
    /**
     * Fills only header and footer; the topic list stays null.
     */
    protected CardTopicInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
}
