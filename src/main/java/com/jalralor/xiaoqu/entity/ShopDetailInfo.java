/*
 * Full shop details as plain fields: description, location, ratings, counters, linked groupons and
 * coupons, image list, hours and delivery terms. It holds data only, with no parsing. The groupon
 * and coupon lists start empty and non-null, while imageUrls, sentiment and storeInfo start null.
 * Some money and delivery values, such as sendMoney and startMoney, are stored as text.
 */
package com.jalralor.xiaoqu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopDetailInfo {

	/**
	 * The two shop kinds have values that are distinct single bits.
	 */
	public static class ShopType {
		public static final int NORMAL = 0x01;
		public static final int DELIVERY = 0x02;
	}

	public long shopId;
	public String name;
	public String subtitle;
	public String summary;
	public String imageUrl;
	public Sentiment sentiment;
	public int isRecommended;
	public double latitude;
	public double longitude;
	public int star;
	public int commentaryCount;
	public int countRecommend;
	public boolean ifFavorite;
	public int isStore;
	public long cateId;
	public String telnum;
	public String address;
	public int menuCount;
	/**
	 * Created non-null here, unlike imageUrls, which starts null.
	 */
	public List<Groupon> groupons = new ArrayList<ShopDetailInfo.Groupon>();
	public List<Coupon> coupons = new ArrayList<ShopDetailInfo.Coupon>();
	public List<String> imageUrls;
	public String openTime;
	public String shareUrl;
	public int isInHomeService;
	public int countDialed;
	public int distance;
	public String recommend;
    public String per;

	public int shopType;

	public String trafficInfo;
    public String payDetail;

    public String sendArea;
    public String sendTime;
    public String sendMoney;
    public String startMoney;

    public StoreInfo storeInfo;

	/**
	 * Holds the shop's feeling and feature text.
	 */
	public static class Sentiment {
		public String feeling;
		public String feature;
	}

	/**
	 * A short reference to a groupon, holding only its id and name.
	 */
	public static class Groupon {
		public long groId;
		public String groName;
	}

	/**
	 * A short reference to a coupon, holding only its id and name.
	 */
	public static class Coupon {
		public long couId;
		public String couName;
	}

    /**
     * The only Serializable type here, so a StoreInfo can go through Java serialization on its
     * own, without the enclosing shop.
     */
    public static class StoreInfo implements Serializable {
        public long storeId;
        public String storeName;
        public String deliveryFee;
        public boolean isJustCash;
        public boolean isAcceptOrder;
        public String minimumAmount;
        public String serviceStartTime;
        public String serviceEndTime;

    }

}
