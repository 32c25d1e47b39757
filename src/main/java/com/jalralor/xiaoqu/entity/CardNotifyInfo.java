/*
 * A notification card holding ads and topics beside the shared header and footer.
 */
package com.jalralor.xiaoqu.entity;

import java.util.List;

import org.json.JSONObject;

public class CardNotifyInfo extends CardBaseInfo {
    public String lastUpdateTime;
    public List<Advertising> advertising;
    public List<TopicInfo> topics;
    
    /**
     * Fills only header and footer; every other field here stays null.
     */
    protected CardNotifyInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
    
    /**
     * Inner non-static class describing one advertised resource by id, type, title, link and
     * publish time.
     */
    public class Advertising {
        public long resourceId;
        public int resourceType;
        public String resourceTitle;
        public String resourceUrl;
        public String publishTime;
    }
}
