/*
 * Reads and writes ShopInfo rows in the local database through an ORMLite Dao that is opened
 * lazily and kept in a static field. Field-value lookups go through getShopMatching, which can
 * also cache results under a key built from the parameter map. getById and getFavList build such
 * maps, while getAll queries every row directly. Write methods return false instead of throwing
 * when the database call fails.
 */
package com.jalralor.xiaoqu.model;

import com.j256.ormlite.dao.Dao;
import com.jalralor.lib.cache.Cache;
import com.jalralor.lib.log.Logger;
import com.jalralor.xiaoqu.database.DatabaseHelper;
import com.jalralor.xiaoqu.entity.ShopInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavShop {

    private static Dao<ShopInfo, Long> sDao = null;

    /**
     * Opening is retried on each call while sDao is null; a failed open returns null, and the
     * callers' catch blocks then turn the NullPointerException into an empty list or false.
     */
    private static Dao<ShopInfo, Long> getDao() {
        if (sDao == null) {
            try {
                sDao = DatabaseHelper.getInstance().getDao(ShopInfo.class);
            } catch (Exception e) {
                Logger.e("open db failed", e);
            }
        }
        return sDao;
    }

    private static List<ShopInfo> getShopMatching(Map<String, Object> params) {
        return getShopMatching(params, false);
    }

    /**
     * Returns an empty list rather than null when the query yields nothing or fails.
     */
    private static List<ShopInfo> getShopMatching(Map<String, Object> params, boolean cached) {
        List<ShopInfo> list = null;
        String cacheKey = null;
        try {
            if (cached) {
                // The key depends only on the map's hashCode, so maps with equal hashes share one
                // cache entry.
                cacheKey = String.format("shop_matching_%s", params.hashCode());
                list = (List<ShopInfo>) Cache.get(cacheKey);
            }
            if (list == null) {
                list = getDao().queryForFieldValues(params);
                if (cached) {
                    Cache.put(cacheKey, list);
                }
            }
            if (list != null)
                return list;
            else
                return new ArrayList<ShopInfo>();
        } catch (Exception e) {
            Logger.e("failed to fetch data", e);
            return new ArrayList<ShopInfo>();
        }
    }


    /**
     * createOrUpdate inserts the row, or overwrites the stored row that has the same id.
     */
    public static boolean append(ShopInfo info) {
        try {
            getDao().createOrUpdate(info);
        } catch (Exception e) {
            Logger.e("failed to append data", e);
            return false;
        }
        return true;
    }

    public static boolean delete(long id) {
        try {
            getDao().deleteById(id);
        } catch (Exception e) {
            Logger.e("failed to append data", e);
            return false;
        }
        return true;
    }

    public static boolean update(ShopInfo shopInfo) {
        Logger.d("update " + shopInfo.name);
        try {
            getDao().update(shopInfo);
        } catch (Exception e) {
            Logger.e("failed to append data", e);
            return false;
        }
        return true;
    }

    /**
     * Matches the shop_id column; the first of several matches is returned, and null means no
     * match or a failed query.
     */
    public static ShopInfo getById(long id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("shop_id", id);
        List<ShopInfo> list = getShopMatching(params);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Bypasses getShopMatching and its cache; only a failed query falls back to an empty list.
     */
    public static List<ShopInfo> getAll() {
        List<ShopInfo> list;
        try {
            list = getDao().queryForAll();
        } catch (Exception e) {
            Logger.e("failed to fetch data", e);
            list = new ArrayList<ShopInfo>();
        }
        return list;
    }

    /**
     * Returns false when no row has this id or the update fails; otherwise the fetched row is
     * written back through update.
     */
    public static boolean setFav(long id, int status) {
        ShopInfo info = getById(id);
        if (info != null) {
            return update(info);
        }
        return false;
    }

    /**
     * Matches rows whose isFav column equals 1.
     */
    public static List<ShopInfo> getFavList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("isFav", 1);
        return getShopMatching(params);
    }
}
