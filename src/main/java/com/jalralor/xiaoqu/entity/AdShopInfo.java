/*
 * Holds three lists of shops: ad shops, simple ad shops and plain shops.
 */
package com.jalralor.xiaoqu.entity;

import java.util.List;

public class AdShopInfo {
    public List<ShopInfo> adShops;
    public List<ShopInfo> adSimpleShops;
    public List<ShopInfo> shops;
}
