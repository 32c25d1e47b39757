/*
 * Stand-in for the AMap maps SDK's MarkerOptions: what a marker is made from (chainable).
 */
package com.amap.api.maps.model;

public class MarkerOptions {
    String mTitle;
    BitmapDescriptor mIcon;
    LatLng mPosition;

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }
}
