/*
 * Stand-in for the AMap maps SDK's UiSettings: whether the map shows its zoom buttons (on by
 * default, as in the SDK).
 */
package com.amap.api.maps;

public class UiSettings {
    private final AMap mMap;
    boolean mZoomControlsEnabled = true;

    UiSettings(AMap map) {
        mMap = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        mMap.changed();
    }
}
