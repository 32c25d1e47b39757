/*
 * Stand-in for the AMap maps SDK's AMap, the map controller. A map is a renderer, so this one
 * keeps the markers and the camera (centre and zoom, moved at once rather than animated) and
 * has them drawn plainly by MapCanvas; taps come back through the click listeners.
 */
package com.amap.api.maps;

import android.content.Context;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        /** True when the tap is handled. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 19;

    final List<Marker> mMarkers = new ArrayList<Marker>();
    final UiSettings mUiSettings = new UiSettings(this);
    /** The SDK opens on Beijing. */
    LatLng mTarget = new LatLng(39.90923, 116.397428);
    float mZoom = 10;
    OnMarkerClickListener mMarkerClickListener;
    OnMapClickListener mMapClickListener;
    private MapCanvas mCanvas;

    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            changed();
        }
    };

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mRedraw);
        mMarkers.add(marker);
        changed();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        changed();
    }

    public void animateCamera(CameraUpdate update) {
        mTarget = update.mTarget;
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.mZoom));
        changed();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    View createView(Context context) {
        mCanvas = new MapCanvas(context, this);
        return mCanvas;
    }

    void destroyView() {
        mCanvas = null;
    }

    void changed() {
        if (mCanvas != null) {
            mCanvas.postInvalidate();
        }
    }
}
