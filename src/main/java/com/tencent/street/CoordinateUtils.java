/*
 * Converts between degrees and an integer projected grid. Client values carry two fixed offsets,
 * and server values are the same numbers with those offsets removed; mercatorToGeoPoint and
 * geoPointToScreen take or return server values.
 */
package com.tencent.street;

import android.graphics.Point;

import com.tencent.street.map.basemap.GeoPoint;

public class CoordinateUtils {

    public static int serverXToClient(int x) {
        return 20037508 + x;
    }

    public static int serverYToClient(int y) {
        return 30240971 + y;
    }

    public static int clientXToServer(int x) {
        return x - 20037508;
    }

    public static int clientYToServer(int y) {
        return y - 30240971;
    }

    public static int lonToMercatorX(double lon) {
        // The cast truncates: lon 1 gives 20037508 + 111319.49, which is stored as 20148827.
        return (int) (20037508.0 + lon * 111319.49077777778);
    }

    public static int latToMercatorY(double lat) {
        // This is the Mercator y in degree units, so lat 0 gives ln(tan 45°) = 0 and a result of
        // 30240971.
        double ret = Math.log(Math.tan((90 + lat)
                * (Math.PI / 360.0))) / (Math.PI / 180.0);
        return (int) (30240971.0 + ret * 111319.49077777778);
    }

    public static double mercatorXToLon(int x) {
        double rrr = (x - 20037508) / 111319.49077777778;
        return rrr;
    }

    public static double mercatorYToLat(int y) {
        double ret = (y - 30240971) / 111319.49077777778;
        double rrr = (Math.atan(Math.exp(ret * (Math.PI / 180.0)))
                * (360.0 / Math.PI) - 90);
        return rrr;
    }

    public static GeoPoint mercatorToGeoPoint(int x, int y) {
        // Adding the offsets here lets the later subtraction cancel them, so server (0, 0) becomes
        // GeoPoint(0, 0).
        int clientX = serverXToClient(x);
        int clientY = serverYToClient(y);
        return new GeoPoint(
                (int) (mercatorYToLat(clientY) * 1E6),
                (int) (mercatorXToLon(clientX) * 1E6));
    }

    public static Point geoPointToScreen(GeoPoint p) {
        return new Point(clientXToServer(lonToMercatorX(p
                .getLongitudeE6() / 1E6)), clientYToServer(latToMercatorY(p
                .getLatitudeE6() / 1E6)));
    }

}
