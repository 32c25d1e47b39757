/*
 * Stand-in for the AMap maps SDK's BitmapDescriptor: a marker icon, kept as the drawable it
 * comes from and drawn by the stand-in map view.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
