/*
 * A forum reply holding its author, text, images and the reply it answers.
 */
package com.jalralor.xiaoqu.entity;

import java.util.List;

public class ReplyInfo {
    public long replyId;
    /**
     * Points to another ReplyInfo, so replies can chain.
     */
    public ReplyInfo replyTo;
    public UserInfo userInfo;
    public String content;
    public int isForbidden;
    public String createTime;
    public List<String> images;
}
