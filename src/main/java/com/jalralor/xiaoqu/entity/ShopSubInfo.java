/*
 * Pairs a shop id with its name through one constructor, with no other logic.
 */
package com.jalralor.xiaoqu.entity;

public class ShopSubInfo {
    public long sId;
    public String sName;

    public ShopSubInfo(long id,String name)
    {
        sId =id;
        sName=name;
    }
}
