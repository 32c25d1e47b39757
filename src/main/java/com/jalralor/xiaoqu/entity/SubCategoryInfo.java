/*
 * Holds category fields as public members, with no constructor or logic of its own.
 */
package com.jalralor.xiaoqu.entity;

public class SubCategoryInfo {
    public int isCoupon;
    public int isGroupon;
    public long cateId;
    public String cateName;
    public int sortIdx;
    public int hasChild;
    public String icon;
}
