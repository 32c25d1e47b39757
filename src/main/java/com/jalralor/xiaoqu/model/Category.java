/*
 * Reads and writes CategoryInfo rows through one lazily opened ORMLite DAO that all the static
 * methods share. Each public method catches failures, logs them and returns a fallback instead of
 * throwing: false, null, an empty list or 0. Child lists are ordered by sort_idx and cached under
 * a key built from the parent id. Parent id 0 marks a root, and the parent lookups build on
 * getById.
 */
package com.jalralor.xiaoqu.model;

import com.j256.ormlite.dao.Dao;
import com.jalralor.lib.cache.Cache;
import com.jalralor.lib.log.Logger;
import com.jalralor.xiaoqu.database.DatabaseHelper;
import com.jalralor.xiaoqu.entity.CategoryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Category {

    /**
     * Null until the first successful open; a failed open leaves it null, so the next getDao call
     * tries again.
     */
    private static Dao<CategoryInfo, Long> sDao = null;

    private static Dao<CategoryInfo, Long> getDao() {
        if (sDao == null) {
            try {
                sDao = DatabaseHelper.getInstance().getDao(CategoryInfo.class);
            } catch (Exception e) {
                Logger.e("open db failed", e);
            }
        }
        return sDao;
    }

    /**
     * Matches rows whose columns equal every entry of params; on failure it returns an empty list
     * rather than null.
     */
    private static List<CategoryInfo> getCategoryMatching(Map<String, Object> params) {
        List<CategoryInfo> list = null;
        try {
            list = getDao().queryForFieldValues(params);
        } catch (Exception e) {
            Logger.e("failed to fetch data", e);
            list = new ArrayList<CategoryInfo>();
        }
        return list;
    }

    /**
     * Inserts the entity or updates the row with the same id; returns false if the write throws.
     */
    public static boolean append(CategoryInfo entity) {
        boolean succeed = true;
        try {
            getDao().createOrUpdate(entity);
        } catch (Exception e) {
            Logger.e("failed to append data", e);
            succeed = false;
        }
        return succeed;
    }

    /**
     * Returns null both when no row has this id and when the query fails.
     */
    public static CategoryInfo getById(long cid) {
        CategoryInfo info = null;
        try {
            info = getDao().queryForId(cid);
        } catch (Exception e) {
            Logger.e("failed to fetch data", e);
        }
        return info;
    }

    public static List<CategoryInfo> getByParentId(long parentCid) {
        List<CategoryInfo> list = null;
        try {
            // For parent 5 the key is "category_by_parent_id_5"; a null from the cache triggers
            // the query, and the result is stored under that key.
            String key = String.format("category_by_parent_id_%s", parentCid);
            list = (List<CategoryInfo>) Cache.get(key);
            if (list == null) {
                list = getDao().queryBuilder().orderByRaw("sort_idx").where().eq("parent_id", parentCid).query();
                Cache.put(key, list);
            }
        } catch (Exception e) {
            Logger.e("failed to fetch data", e);
            // The empty fallback is not stored in the cache, so a later call queries again.
            list = new ArrayList<CategoryInfo>();
        }
        return list;
    }

    public static List<CategoryInfo> getRootList() {
        return getByParentId(0);
    }

    /**
     * Returns 0 for an unknown id, so isRoot also reports true for ids that do not exist.
     */
    public static long getParentId(long cid) {
        CategoryInfo category = getById(cid);
        return category != null ? category.parentId : 0;
    }

    public static boolean isRoot(long cid) {
        return getParentId(cid) == 0;
    }

}
