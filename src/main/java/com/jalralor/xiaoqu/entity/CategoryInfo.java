package com.jalralor.xiaoqu.entity;

/**
 * Category with int flags for coupon, groupon and store.
 */
public class CategoryInfo {
	public long cateId;
	public String cateName;
	public String icon;
	public int isCoupon;
	public int isGroupon;
	public int isStore;
}
