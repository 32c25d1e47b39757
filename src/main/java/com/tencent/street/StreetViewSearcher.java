/*
 * A singleton that asks a street view service for the panorama nearest a POI and reports back
 * through a listener. searchStreetView builds the query and starts the load. onResult, called with
 * the response, parses it and notifies whichever listener the latest search set.
 */
package com.tencent.street;

import android.content.Context;
import android.graphics.Point;

import org.json.JSONObject;

public class StreetViewSearcher extends HttpTask {

    private static StreetViewSearcher instance;

    private StreetViewSearchListener listener;

    public static StreetViewSearcher getInstance() {
        if (instance == null) {
            instance = new StreetViewSearcher();
        }
        return instance;
    }

    private StreetViewSearcher() {
    }

    public void searchStreetView(Context context, PoiInfo poi,
            StreetViewSearchListener listener) {
        this.listener = listener;
        String url = "http://sv.map.example/xf?output=json&cb=QQMapLoader.StreetXF";
        // Query coordinates are server values, the same form that mercatorToGeoPoint converts
        // back.
        Point point = CoordinateUtils.geoPointToScreen(poi.location);
        url += "&x=" + point.x;
        url += "&y=" + point.y;
        // A radius of 1 is sent as 100; any other value, such as 500, is sent unchanged.
        url += ("&r=" + (poi.searchParams.radius == 1 ? 100 : poi.searchParams.radius));
        this.load(context, url, "QQ Map Mobile", true);
    }

    @Override
    public void onResult(boolean isResultOK, byte[] data, String charset) {
        StreetViewInfo svPoi = new StreetViewInfo();
        // 0 means success, 1 a failed request and 2 a response that did not parse; fields set
        // before a parse failure stay in svPoi.
        int error = 0;
        if (!isResultOK) {
            error = 1;
        } else {
            try {
                String result = new String(data, charset);
                JSONObject detail = new JSONObject(result)
                        .getJSONObject("detail");
                svPoi.svid = detail.getString("svid");
                double x = detail.getDouble("x");
                double y = detail.getDouble("y");
                svPoi.location = CoordinateUtils.mercatorToGeoPoint((int)x, (int)y);
                svPoi.roadName = detail.getString("road_name");
            } catch (Exception e) {
                error = 2;
            }
        }

        if (listener != null) {
            listener.onStreetViewSearchResult(error, svPoi);
        }
    }

    public interface StreetViewSearchListener {
        public void onStreetViewSearchResult(int errorCode, StreetViewInfo svPoi);
    }

}
