package com.jalralor.xiaoqu.event;

/**
 * 购物车被清空了
 */
public class CartClearedEvent {
}
