/*
 * Keeps named event counters in memory and carries them across runs through a data file. start2
 * loads that file on a background thread, deletes it, uploads one counter with the device id, then
 * clears the counts and turns counting on. saveStats writes the current counts back and turns
 * counting off, so events count only from the end of start2's thread until saveStats.
 */
package com.tencent.street;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StatisticsManager {

    private static StatisticsManager instance = null;

    private String imei;
    private Map<String, Object> cache;
    /**
     * Gates countEvent. It is false before start2's thread finishes and after saveStats, so events
     * in those windows are not counted.
     */
    private boolean ready;

    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    private StatisticsManager() {
        this.imei = null;
        this.cache = new HashMap<String, Object>();
        this.ready = false;
    }

    public void addCount(String name, int num) {
        // Removing and then re-putting adds num to any stored count: 2 plus num 3 gives 5, and a
        // missing name starts at 0.
        Integer value = (Integer)cache.remove(name);
        if (value == null) {
            value = 0;
        }
        value += num;
        cache.put(name, value);
    }

    public void countEvent(String name) {
        if (ready) {
            addCount(name, 1);
        }
    }

    public void start2() {
        TelephonyManager telephonyMgr = (TelephonyManager) StreetView
                .getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyMgr.getDeviceId();

        new Thread() {
            public void run() {
                ready = false;
                cache.clear();
                try {
                    loadStats();
                    uploadStats();
                    // Loaded counts are dropped whether or not the upload succeeds, so each run
                    // starts from zero.
                    cache.clear();
                } catch (Exception e) {
                    cache.clear();
                }
                ready = true;
            }
        }.start();
    }

    private void loadStats() throws Exception {
        File file = FileUtils.getDataFile("streetsdkuo.dat");
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String name = FileUtils.readString(in);
            // Skips the single zero byte that saveStats writes between the name and the value.
            in.read();
            int value = in.readInt();
            cache.put(name, value);
        }
        in.close();
        file.delete();
    }

    private void uploadStats() throws Exception {
        // Only this counter is sent, and only when it was present in the saved file.
        if (cache.containsKey("A_SV_E_S_F")) {
            int count = (Integer)cache.get("A_SV_E_S_F");
            String uploadUrl = "http://ping.map.example/stat?add=500008|" + imei + "|" + count;
            HttpUtils.request(StreetView.getAppContext(), true, uploadUrl, "QQ Map Mobile", null);
        }
    }

    public void saveStats() {
        ready = false;
        try {
            File file = FileUtils.getDataFile("streetsdkuo.dat");
            if (file.exists()) {
                file.delete();
            }
            DataOutputStream out = new DataOutputStream(new FileOutputStream(
                    file));
            Set<String> keys = cache.keySet();
            // The file holds the entry count, then for each entry a length-prefixed name, one zero
            // byte and an int value, which matches what loadStats reads.
            out.writeInt(keys.size());
            for (String name : keys) {
                int value = (Integer)cache.get(name);
                FileUtils.writeString(out, name);
                out.write(0);
                out.writeInt(value);
            }
            out.flush();
            out.close();
        } catch (Exception e) {
        }
    }

    public void reset() {
        cache.clear();
        // Dropping the singleton makes the next getInstance build a fresh instance with ready
        // false.
        instance = null;
    }

}
