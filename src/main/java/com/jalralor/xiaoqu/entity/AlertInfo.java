/*
 * Holds five integer settings for push and expiry alerts, with no logic.
 */
package com.jalralor.xiaoqu.entity;

public class AlertInfo {
	public int isPushBbs;
	public int isPushOrderStatus;
	public int isExpirePushFavCoupon;
	public int isExpirePushFavGroupon;
	public int isExpirePushFavOrder;

}
