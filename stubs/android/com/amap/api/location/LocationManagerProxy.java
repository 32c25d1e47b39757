/*
 * Stand-in for the AMap location SDK. Locating is the device's work, so this hands on to the
 * platform's LocationManager: a request answers with the last fix the device knows (network
 * first, then GPS), on the main thread, a second later, as a network fix takes a moment; with
 * none known it stays silent, as an SDK does until a fix comes. Under Robolectric a test or run
 * gives that fix through the LocationManager.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

    private static final long FIRST_FIX_DELAY_MS = 1000;

    private final LocationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

    private LocationManagerProxy(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public boolean isProviderEnabled(String provider) {
        return mManager != null && mManager.isProviderEnabled(provider);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
                                       final AMapLocationListener listener) {
        mListeners.add(listener);
        final Location fix = lastKnown();
        if (fix == null) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener)) {
                    listener.onLocationChanged(new AMapLocation(fix));
                }
            }
        }, FIRST_FIX_DELAY_MS);
    }

    private Location lastKnown() {
        if (mManager == null) {
            return null;
        }
        for (String p : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                Location l = mManager.getLastKnownLocation(p);
                if (l != null) {
                    return l;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return null;
    }

    public void removeUpdates(AMapLocationListener listener) {
        mListeners.remove(listener);
    }

    public void destory() {
        mListeners.clear();
    }
}
