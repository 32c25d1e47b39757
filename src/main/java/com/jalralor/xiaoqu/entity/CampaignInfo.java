/*
 * Holds five integer counters of new items per campaign kind.
 */
package com.jalralor.xiaoqu.entity;

public class CampaignInfo {

	public int orderNew;
	public int favoriteGrouponNew;
	public int broadcastCouponNew;
	public int favoriteCouponNew;
	public int broadcastGrouponNew;

}
