/*
 * Reads cities from a local ORMLite table through a lazily opened static DAO: all cities sorted by
 * pinyin, the hot ones, one by district id, or a substring search. Every query catches any
 * exception, logs it and returns an empty list, or null for a single city.
 */
package com.jalralor.xiaoqu.model;

import com.j256.ormlite.dao.Dao;
import com.jalralor.lib.log.Logger;
import com.jalralor.xiaoqu.database.DatabaseHelper;
import com.jalralor.xiaoqu.entity.CityInfo;

import java.util.ArrayList;
import java.util.List;

public class City {

    private static Dao<CityInfo, Long> sDao = null;

    /**
     * If opening fails, sDao stays null and is retried on the next call; the caller's query then
     * throws and lands in its catch.
     */
    private static Dao<CityInfo, Long> getDao() {
        if (sDao == null) {
            try {
                sDao = DatabaseHelper.getInstance().getDao(CityInfo.class);
            } catch (Exception e) {
                Logger.e("open db failed", e);
            }
        }
        return sDao;
    }

    public static List<CityInfo> getAll() {
        List<CityInfo> cities = null;
        try {
            // Sorts case-insensitively by the pinyin column.
            cities = getDao().queryBuilder()
                    .orderByRaw("pinyin collate nocase").query();
        } catch (Exception e) {
            Logger.e("failed to fetch data", e);
            cities = new ArrayList<CityInfo>();
        }
        return cities;
    }

    public static List<CityInfo> getHot() {
        List<CityInfo> cities = null;
        try {
            cities = getDao().queryBuilder().where().eq("is_hot", true).query();
        } catch (Exception e) {
            Logger.e("failed to fetch data", e);
            cities = new ArrayList<CityInfo>();
        }
        return cities;
    }

    public static CityInfo getById(long cid) {
        CityInfo c;
        try {
            // No match makes get(0) throw, so a missing district returns null.
            c = getDao().queryForEq("district_id", cid).get(0);
        } catch (Exception e) {
            Logger.e("failed to fetch data", e);
            c = null;
        }
        return c;
    }

    public static List<CityInfo> getByName(String name) {
        List<CityInfo> cities = null;
        try {
            // Wraps the input for a substring LIKE; for example, bei becomes %bei% and matches
            // name, pinyin or first_py.
            String query = "%" + name + "%";
            cities = getDao().queryBuilder()
                    .orderByRaw("pinyin collate nocase").where()
                    .like("name", query).or().like("pinyin", query).or()
                    .like("first_py", query).query();
        } catch (Exception e) {
            Logger.e("failed to fetch data", e);
            cities = new ArrayList<CityInfo>();
        }

        return cities;
    }
}
