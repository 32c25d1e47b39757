/*
 * Stand-in for the JPush push SDK. A push service is not rebuilt: this one registers nothing and
 * delivers no message; it answers setAlias with success (0).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

import java.util.Set;

public class JPushInterface {

    private static boolean sInited;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        sInited = true;
    }

    /** Push time window; nothing is pushed, so it is only accepted. */
    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
    }

    /** The device id the push service would know this device by. */
    public static String getUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(sInited ? 0 : -1, alias, null);
        }
    }
}
