package com.jalralor.xiaoqu.event;

/**
 * 某主题被fav状态改变
 */
public class DoEvent {
    /**
     * Holds the topic id, and in favorite the fav state after the change.
     */
    public long id;
    public boolean favorite;
}
