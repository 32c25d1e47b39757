/*
 * A page of replies together with the total reply count.
 */
package com.jalralor.xiaoqu.entity;

import java.util.List;

public class ReplyListInfo {
    public List<ReplyInfo> replies;
    public int totalCount;
}
