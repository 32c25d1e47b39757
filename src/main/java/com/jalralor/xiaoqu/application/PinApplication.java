/*
 * Holds process-wide setup and state. onCreate records the single instance that getApp returns,
 * reads the DEBUG flag from manifest meta-data, then starts JPush and registers an alias. Other
 * code reaches the instance statically and posts work to the creating thread through
 * runOnUiThread. Channel and version names each fall back to a fixed string when their lookup
 * throws.
 */
package com.jalralor.xiaoqu.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalralor.lib.log.Logger;
import com.jalralor.lib.utils.PinUUID;
import com.jalralor.xiaoqu.database.DatabaseHelper;

import java.util.Set;

public class PinApplication extends Application {

    /**
     * Created with the application object, so it posts to the looper of the thread that constructs
     * it, the same thread recorded in mUiThread.
     */
    final Handler mHandler = new Handler();

    /**
     * Null until onCreate runs; anything calling getApp earlier, including a static initializer,
     * gets null.
     */
    private static PinApplication sInstance;
    private static boolean sIsDebug = false;

    private Thread mUiThread = Thread.currentThread();

    public static PinApplication getApp() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // An exception at any step is caught and logged, and skips every later step. A missing meta-data
        // bundle fails at getBoolean, so push setup is skipped and sIsDebug stays false.
        try {

            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // Bundle.getBoolean yields false when the key is absent, so a manifest without DEBUG
            // leaves debug off.
            sIsDebug = bundle.getBoolean("DEBUG");
            Logger.d("\n\n ----------------------------- com.jalralor.xiaoqu started. ------");

            JPushInterface.setDebugMode(true);
            JPushInterface.init(PinApplication.this);
            // Passes a null day set with hours 8 to 20 as the push delivery window.
            JPushInterface.setPushTime(PinApplication.this, null, 8, 20);

            String udid = JPushInterface.getUdid(getApplicationContext());
            Logger.d("JPush: udid=" + udid);

            // The alias comes from PinUUID for this app; the callback only logs the result code,
            // so a failed registration is not retried.
            JPushInterface.setAlias(PinApplication.getApp(),
                    PinUUID.get(PinApplication.getApp()),
                    new TagAliasCallback() {
                        @Override
                        public void gotResult(int result, String s, Set<String> set) {
                            Logger.d("JPush: setAlias got result. result=" + result + " alias=" + s + " tags=" + set);
                        }
                    });


        } catch (Exception e) {
            Logger.d("Application setup failed: " + e);
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        DatabaseHelper.clearInstance();
        Logger.d(" ----------------------------- com.jalralor.xiaoqu terminated. ------\n\n");
    }

    public static boolean isDebug() {
        return sIsDebug;
    }

    public final void runOnUiThread(Runnable action) {
        // On the recorded thread the action runs inline and finishes before this returns; from any
        // other thread it is queued and runs later.
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    public String getChannelName() {
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing meta-data bundle throws and yields "Unknown", but a bundle without this
            // key returns null instead.
            return appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        }
        return "Unknown";
    }

    public String getVersionName() {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Only a failed lookup gives "0.0.0"; a package that declares no version name returns
            // null.
            return pinfo.versionName;
        } catch (Exception e) {
        }
        return "0.0.0";
    }



}
