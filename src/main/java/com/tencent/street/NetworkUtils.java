/*
 * Reports whether the system has an active, available network; any exception during the check
 * yields false instead of propagating.
 */
package com.tencent.street;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager pManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = pManager.getActiveNetworkInfo();
            // An active entry alone is not enough; isAvailable must also be true.
            if (active != null && active.isAvailable())
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

}
