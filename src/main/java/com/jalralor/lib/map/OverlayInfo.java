/*
 * Pairs a map point with the id of the shop it marks.
 */
package com.jalralor.lib.map;

import com.amap.api.location.core.GeoPoint;

public class OverlayInfo {
    public GeoPoint geoPoint;
    public long shopId;
}
