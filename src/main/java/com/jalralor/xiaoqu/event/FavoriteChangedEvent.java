package com.jalralor.xiaoqu.event;

/**
 * 某主题被fav状态改变
 */
public class FavoriteChangedEvent {
    /**
     * Holds the item's id (a coupon's, as posted), and in favorite the fav state after the change.
     */
    public long id;
    public boolean favorite;
}
