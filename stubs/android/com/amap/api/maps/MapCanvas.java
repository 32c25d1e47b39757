/*
 * Part of the AMap maps stand-in: the view a SupportMapFragment shows. It draws the AMap's
 * markers plainly on a blank ground, placed around the camera's centre by the Web Mercator
 * projection the SDK uses (256-pixel tiles, doubling per zoom level): an icon anchored at its
 * bottom centre, or a dot, with the title beside it. A drag moves the camera; a tap goes to the
 * zoom buttons (when shown), else to the topmost marker under it, else to the map click listener
 * with the point tapped.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

class MapCanvas extends View {

    private final AMap mMap;
    private final float mDensity;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Drawable> mIcons = new SparseArray<Drawable>();
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    MapCanvas(Context context, AMap map) {
        super(context);
        mMap = map;
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    private double worldSize() {
        return 256 * mDensity * Math.pow(2, mMap.mZoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private float screenX(LatLng p) {
        return (float) (getWidth() / 2.0 + worldX(p.longitude) - worldX(mMap.mTarget.longitude));
    }

    private float screenY(LatLng p) {
        return (float) (getHeight() / 2.0 + worldY(p.latitude) - worldY(mMap.mTarget.latitude));
    }

    private LatLng latLngAt(float x, float y) {
        double size = worldSize();
        double wx = worldX(mMap.mTarget.longitude) + x - getWidth() / 2.0;
        double wy = worldY(mMap.mTarget.latitude) + y - getHeight() / 2.0;
        double longitude = wx / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new LatLng(latitude, longitude);
    }

    private Drawable icon(Marker marker) {
        if (marker.getIcon() == null) {
            return null;
        }
        int resId = marker.getIcon().getResId();
        Drawable d = mIcons.get(resId);
        if (d == null) {
            d = getResources().getDrawable(resId);
            mIcons.put(resId, d);
        }
        return d;
    }

    /** Where the marker is drawn: its icon's box, or a square around its dot. */
    private Rect bounds(Marker marker) {
        int x = Math.round(screenX(marker.getPosition()));
        int y = Math.round(screenY(marker.getPosition()));
        Drawable d = icon(marker);
        int dot = Math.round(12 * mDensity);
        int w = d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 2 * dot;
        int h = d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 2 * dot;
        return d != null ? new Rect(x - w / 2, y - h, x + w - w / 2, y) : new Rect(x - dot, y - dot, x + dot, y + dot);
    }

    private Rect zoomButton(boolean in) {
        int size = Math.round(40 * mDensity);
        int margin = Math.round(12 * mDensity);
        int right = getWidth() - margin;
        int bottom = getHeight() - margin - (in ? size + margin / 2 : 0);
        return new Rect(right - size, bottom - size, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEAEFE6);
        mPaint.setTextSize(12 * mDensity);
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (Marker marker : mMap.mMarkers) {
            if (marker.getPosition() == null) {
                continue;
            }
            Rect r = bounds(marker);
            Drawable d = icon(marker);
            if (d != null) {
                d.setBounds(r);
                d.draw(canvas);
            } else {
                mPaint.setColor(0xFFE53935);
                canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 3f, mPaint);
            }
            // The title is painted beside every marker at all times, whereas AMap shows a marker's
            // title only in its info window, which a tap opens.
            if (!TextUtils.isEmpty(marker.getTitle())) {
                mPaint.setColor(0xFF333333);
                canvas.drawText(marker.getTitle(), r.right + 2 * mDensity, r.exactCenterY(), mPaint);
            }
        }
        if (mMap.mUiSettings.mZoomControlsEnabled) {
            mPaint.setTextSize(24 * mDensity);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < 2; i++) {
                Rect r = zoomButton(i == 0);
                mPaint.setColor(0xFFFFFFFF);
                canvas.drawRect(r, mPaint);
                mPaint.setColor(0xFF333333);
                canvas.drawText(i == 0 ? "+" : "−", r.exactCenterX(), r.exactCenterY() + 8 * mDensity, mPaint);
            }
        }
    }

    /**
     * Only single-finger drags and taps are handled. AMap's real map view also zooms with a pinch
     * or a double tap; here zoom changes only through the buttons or animateCamera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (mDragging || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                    mMap.mTarget = latLngAt(getWidth() / 2f - dx, getHeight() / 2f - dy);
                    mDownX = event.getX();
                    mDownY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void tap(float x, float y) {
        if (mMap.mUiSettings.mZoomControlsEnabled) {
            for (int i = 0; i < 2; i++) {
                if (zoomButton(i == 0).contains((int) x, (int) y)) {
                    mMap.animateCamera(new CameraUpdate(mMap.mTarget, mMap.mZoom + (i == 0 ? 1 : -1)));
                    return;
                }
            }
        }
        for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMap.mMarkers.get(i);
            if (marker.getPosition() != null && bounds(marker).contains((int) x, (int) y)) {
                // The listener's return value is ignored. In AMap, returning false lets the map
                // run its default reaction, centring on the marker and opening its info window,
                // which this stub never does.
                if (mMap.mMarkerClickListener != null) {
                    mMap.mMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mMap.mMapClickListener != null) {
            mMap.mMapClickListener.onMapClick(latLngAt(x, y));
        }
    }
}
