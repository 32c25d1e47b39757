/*
 * A message with text, a link type and an extension naming related ids.
 */
package com.jalralor.xiaoqu.entity;

public class MessageInfo {
    public long msgId;
    public String content;
    public int linkType;
    public String createTime;
    public Ext ext;

    /**
     * Inner non-static class holding the ids the message may point to.
     */
    public class Ext {
        public long shopId;
        public long topicId;
        public long couponId;
        public long replyId;
        public String orderNo;
        public long grouponId;
    }
}
