/*
 * Holds one shop's name, its coordinates in integer millionths of a degree, a vertical offset and
 * a label bitmap. The bitmap is built once in the constructor, ready for StreetOverlay to place on
 * the street view.
 */
package com.jalralor.lib.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.ShopInfo;

public class StreetInfo {

    public String name;
    public int latitude1E6;
    public int longitude1E6;
    public Bitmap markBitmap;
    public long shopId;
    public int offY;

    public StreetInfo(ShopInfo shopInfo, int offY) {
        this.name = shopInfo.name;
        // The cast truncates, as in AMapUtils.toGeoPoint.
        latitude1E6 = (int) (shopInfo.latitude * 1E6);
        longitude1E6 = (int) (shopInfo.longitude * 1E6);

        markBitmap = textAsBitmap(shopInfo.name);
        shopId = shopInfo.shopId;
        this.offY = offY;
    }
    
    public Bitmap textAsBitmap(String text) {
        int padding = 10;
        Paint paint = new Paint(257);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(25);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.LEFT);
        // Width and baseline are rounded to whole pixels, and the bitmap adds 10 pixels to both
        // width and height. The text is drawn 5 pixels in from the left and top, leaving a 5-pixel
        // margin filled with the view_street_bg color.
        int width = (int) (paint.measureText(text) + 0.5f);
        float baseline = (int) (-paint.ascent() + 0.5f);
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width + padding, height + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        int bg = PinApplication.getApp().getResources().getColor(R.color.view_street_bg);
        canvas.drawColor(bg);
        canvas.drawText(text, 5, baseline + 5, paint);
        return image;
    }
}
