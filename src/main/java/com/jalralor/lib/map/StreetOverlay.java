/*
 * Shows a list of StreetInfo labels as overlay items. The street view library asks for size and
 * for each item by index. getItem builds a positioned item whose marker is the label bitmap, and a
 * tap opens ShopDetailActivity for that shop. The list is held as passed in, so later changes to
 * it show up through size and getItem.
 */
package com.jalralor.lib.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.jalralor.xiaoqu.activity.ShopDetailActivity;
import com.tencent.street.overlay.ItemizedOverlay;
import com.tencent.street.overlay.model.ItemModel;

import java.util.List;
import java.util.Random;

public class StreetOverlay extends ItemizedOverlay {

    private Context mContext;
    private List<StreetInfo> mPois;
    Random mRandom = new Random(10);

    public StreetOverlay(List<StreetInfo> data, Context context) {
        mContext = context;
        mPois = data;
    }

    @Override
    public int size() {
        return mPois.size();
    }

    @Override
    public void onTap(int index, float x, float y) {
        // The tapped entry's shop id and name travel as intent extras under the keys shown, and
        // ShopDetailActivity has to read the same keys.
        super.onTap(index, x, y);
        
        StreetInfo streetInfo = mPois.get(index);
        Intent intent = new Intent(mContext,ShopDetailActivity.class);
        intent.putExtra("extra_shopid", streetInfo.shopId);
        intent.putExtra("extre_shop_name", streetInfo.name);
        mContext.startActivity(intent);
    }

    @Override
    public ItemModel getItem(int index) {
        final StreetInfo poi = mPois.get(index);
        // A null entry yields no item.
        if (poi == null)
            return null;
        ItemModel item = new CustomerItem(poi.latitude1E6, poi.longitude1E6, poi.offY);
        // The adapter returns the same bitmap for every marker state, so a label looks identical
        // whatever state it is in.
        item.setAdapter(new ItemModel.IItemMarkerAdapter() {

            @Override
            public int getMarkerWidth() {
                return poi.markBitmap.getWidth();
            }

            @Override
            public int getMarkerHeight() {
                return poi.markBitmap.getHeight();
            }

            @Override
            public Bitmap getMarker(int state) {
                return poi.markBitmap;
            }

            @Override
            public String getMarkerUID() {
                return "";
            }

            @Override
            public void onGetMarker(boolean done) {

            }

        });
        return item;
    }

    private class CustomerItem extends ItemModel {

        private float heightOffset;

        /**
         * offset is the StreetInfo's offY, returned as the item's height offset.
         */
        public CustomerItem(int latE6, int lonE6, float offset) {
            super(latE6, lonE6);
            heightOffset = offset;
        }

        @Override
        protected float onGetItemHeightOffset() {
            return heightOffset;
        }

    }
}
