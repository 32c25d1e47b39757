/*
 * Carries one goods id and its count; the constructor always sets both, replacing the zero
 * defaults.
 */
package com.jalralor.xiaoqu.event;

/**
 * 购物车列表被更新
 */
public class CartItemUpdatedEvent {
    public long goodsId = 0;
    public int count = 0;

    public CartItemUpdatedEvent(long id, int count_) {
        goodsId = id;
        count = count_;
    }
}
