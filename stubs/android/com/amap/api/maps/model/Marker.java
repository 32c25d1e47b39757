/*
 * Stand-in for the AMap maps SDK's Marker: a pin on the map with a title, an icon (none draws a
 * dot) and a position. Changing the icon redraws the map that holds it.
 */
package com.amap.api.maps.model;

public class Marker {
    private final String mTitle;
    private final LatLng mPosition;
    private final Runnable mOnChange;
    private BitmapDescriptor mIcon;

    /** Made by AMap.addMarker; onChange redraws that map. */
    public Marker(MarkerOptions options, Runnable onChange) {
        mTitle = options.mTitle;
        mIcon = options.mIcon;
        mPosition = options.mPosition;
        mOnChange = onChange;
    }

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mOnChange.run();
    }
}
