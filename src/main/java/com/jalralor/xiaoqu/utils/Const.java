/*
 * Groups integer and string constants into nested holder classes for shop types, alert kinds,
 * report targets, recommend flags and counter keys, plus a few top-level values. No logic runs
 * here. The only mutable member is the static shopId, which any caller can overwrite and every
 * reader then shares.
 */
package com.jalralor.xiaoqu.utils;

public class Const {

    /**
     * 店铺类型
     *
     */
    public static class ShopType {
        // 店铺普通类型
        public static final int SHOP = 1;
        // Groupon
        public static final int GROUPON = 2;
        // 优惠券
        public static final int COUPON = 3;
        // 热门话题类型
        public static final int TOPIC = 4;
        // 商家广告类型
        public static final int ADVERTIS = 5;

    }

    /**
     * 提醒相关
     */
    public static class Alert {
        // 我的订单消息
        public static final int ORDER = 1;
        // 我的团购消息
        public static final int FAVOURITE_GROUPON = 2;
        // 我的优惠券消息
        public static final int FAVOURITE_COUPON = 3;
        // 圈子消息
        public static final int CIRCLE = 4;
        // 订单状态
        public static final int ORDER_STATUS = 5;
    }

    /**
     * 举报相关
     */
    public static class Report {
        /**
         * Report target codes. TOPIC here is 1 while ShopType.TOPIC is 4, so the two sets must not
         * be mixed.
         */
        public static final int TOPIC = 1;
        public static final int REPLY = 2;
    }

    public static class Recommend {
        public static final int FALSE = 0;
        public static final int TRUE = 1;
    }

    public static class Counter {
        public static final String GOOD = "1";
        public static final String TEL = "2";
    }

    /**
     * 首次加载显示的条目数量
     */
    public static final int ITEMS_TO_LOAD = 20;

    public static final String ACTION_NEW_POSITION = "action_new_position";
    public static final String ACTIVITY_TAG = "activity_tag";

    public static final int NEAREST_RESIDENT_RADIUS = 500;// 最近小区半径500米

    /**
     * Same 0 and 1 values as Recommend.FALSE and Recommend.TRUE.
     */
    public static final int FALSE = 0;
    public static final int TRUE = 1;

    public static final long NULL_ID = 0;

    /**
     * Not final, so its value is process-wide and stays until some code assigns it again.
     */
    public static long shopId = 0;
}
