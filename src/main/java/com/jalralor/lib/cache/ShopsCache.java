/*
 * Holds one shop list under a single fixed key in a static map, so each put replaces the earlier
 * list and get returns the latest one or null.
 */
package com.jalralor.lib.cache;

import com.jalralor.xiaoqu.entity.ShopInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 附近的商家列表缓存
 */
public class ShopsCache {

    public static List<ShopInfo> get() {
        return key!=null ? cache.get(key):null;
    }
    public static void put(ShopInfo s) {
        // A single shop replaces the whole cached list with a one-element list.
        List<ShopInfo> shopInfos = new ArrayList<ShopInfo>();
        shopInfos.add(s);
        put(shopInfos);
    }
    public static void put(List<ShopInfo> shopInfos) {
        // A null list is ignored, leaving any earlier list in place.
        if(shopInfos!=null)
            cache.put(key, shopInfos);
    }
    public void clear(){
        cache.clear();
    }
    private static final String key = "district_shops_cache";
    private static WeakHashMap<String,List<ShopInfo>> cache = new WeakHashMap<String,List<ShopInfo>>();

}
