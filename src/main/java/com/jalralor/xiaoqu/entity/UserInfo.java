/*
 * Public fields only, with no logic; TopicInfo fills it through Gson, which matches JSON keys to
 * these field names.
 */
package com.jalralor.xiaoqu.entity;

public class UserInfo {

    public String address;
    public String consignee;
    public String mobile;
    public String nickName;
    public String avatar;
    public long userInfoId;
}
