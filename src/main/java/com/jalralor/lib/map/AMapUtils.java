/*
 * Converts between decimal degrees and the map library's GeoPoint, which stores coordinates as
 * integer millionths of a degree, and turns shop records into OverlayInfo markers. findMarker
 * picks the markers inside a visible rectangle. The two calculateNearBy methods filter communities
 * or shops by the great-circle distance from gps2m. drawableToBitmap renders a short text label
 * into a bitmap.
 */
package com.jalralor.lib.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.location.core.GeoPoint;
import com.jalralor.xiaoqu.entity.CommunityInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 高德地图使用的Utils类
 *
 */
public class AMapUtils {
    
    public static GeoPoint toGeoPoint(double latitude,double longtitude){
        // The cast truncates toward zero, so 39.9087654 becomes 39908765 and anything finer than a
        // millionth of a degree is lost.
        return new GeoPoint((int)(latitude*1E6), (int)(longtitude*1E6));
    }
    
    public static double geoPointToLatitude(GeoPoint geoPoint){
        return geoPoint.getLatitudeE6() / 1E6;
    }
    
    public static double geoPointToLongitude(GeoPoint geoPoint){
        return geoPoint.getLongitudeE6() / 1E6;
    }
    
    public static List<OverlayInfo> transferShopInfos(List<ShopInfo> shopInfos){
        List<OverlayInfo> os = new LinkedList<OverlayInfo>();
        for(ShopInfo s: shopInfos){
           os.add(transferShopInfo(s));
        }
        return os;
    }
    public static OverlayInfo transferShopInfo(ShopInfo s){
        OverlayInfo o = new OverlayInfo();
        o.geoPoint = AMapUtils.toGeoPoint(s.latitude, s.longitude);
        o.shopId = s.shopId;
        return o;
    }

    
    public static List<OverlayInfo> findMarker(List<OverlayInfo> overlayInfos,GeoPoint topleft,GeoPoint bottomright,int zoomlevel){
        List<OverlayInfo> os = new LinkedList<OverlayInfo>();
        // At zoom levels 0 and 1 every marker is kept without checking bounds.
        if(zoomlevel == 0 || zoomlevel == 1){
            os.addAll(overlayInfos);
        }else{
            // This branch is taken when the left edge's longitude is larger than the right edge's.
            if(topleft.getLongitudeE6()>bottomright.getLongitudeE6()){
                for(OverlayInfo o: overlayInfos){
                    GeoPoint p = o.geoPoint;
                    if(!((p.getLongitudeE6()<=topleft.getLongitudeE6() && p.getLongitudeE6()>=bottomright.getLongitudeE6()) || (p.getLatitudeE6()>=topleft.getLatitudeE6() || p.getLatitudeE6()<=bottomright.getLatitudeE6())) ){
                        os.add(o);
                    }
                }
            }else{
                for(OverlayInfo o: overlayInfos){
                    GeoPoint p = o.geoPoint;
                    // A point is kept only when it lies strictly east of the left edge, west of
                    // the right edge, south of the top and north of the bottom. Points exactly on
                    // an edge are left out.
                    if((p.getLongitudeE6()>topleft.getLongitudeE6() && p.getLatitudeE6()<topleft.getLatitudeE6() ) && (p.getLongitudeE6()<bottomright.getLongitudeE6() && p.getLatitudeE6()>bottomright.getLatitudeE6())){
                        os.add(o);
                    }
                }
            }
        }
        return os;
    }
    

    /**
     * Calculate the districts which are near by a special positon
     *
     * @param latitude        GPS latitude
     * @param longitude       GPS longtitude
     * @param residentInfos   the source district list
     * @param maxDistence     the max distence hwo far the target districts are away from the position,measured by m
     * @return the districts list which are near by the position
     */
    public static List<CommunityInfo> calculateNearByDistrict(double latitude, double longitude, List<CommunityInfo> residentInfos, double maxDistence) {
        List<CommunityInfo> infos = new ArrayList<CommunityInfo>();
        // maxDistence is in metres and inclusive; the result keeps the input order.
        for(int i=0,j=residentInfos.size();i<j;i++){
            CommunityInfo residentInfo = residentInfos.get(i);
            double distence = gps2m(latitude, longitude, residentInfo.latitude, residentInfo.longitude);
            if (distence <= maxDistence)
                infos.add(residentInfo);
        }
        return infos;
    }

    public static List<ShopInfo> calculateNearByShop(double latitude, double longitude, List<ShopInfo> shopInfos, double maxDistence) {
        List<ShopInfo> infos = new ArrayList<ShopInfo>();
        for(int i=0,j=shopInfos.size();i<j;i++){
            ShopInfo shopInfo = shopInfos.get(i);
            double distence = gps2m(latitude, longitude, shopInfo.latitude, shopInfo.longitude);
            if (distence <= maxDistence)
                infos.add(shopInfo);
        }
        return infos;
    }
    
    /**
     * Haversine distance in metres on a sphere of radius 6378137 m, rounded to four decimals. One
     * degree of longitude on the equator comes to about 111319.49 m.
     */
    private static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) { 
        double radLat1 = (lat_a * Math.PI / 180.0); 
        double radLat2 = (lat_b * Math.PI / 180.0); 
        double a = radLat1 - radLat2; 
        double b = (lng_a - lng_b) * Math.PI / 180.0; 
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) 
                + Math.cos(radLat1) * Math.cos(radLat2) 
                * Math.pow(Math.sin(b / 2), 2))); 
        s = s * EARTH_RADIUS; 
        s = Math.round(s * 10000d) / 10000d; 
        return s; 
     } 
     private static final double EARTH_RADIUS = 6378137.0;  //地球半径
     
     public static Bitmap drawableToBitmap(String pText) {
         //实例化画笔并打开抗锯齿
         Paint _Paint = new Paint();
         _Paint.setTextSize(15);
         _Paint.setAntiAlias(true);
         _Paint.setColor(Color.BLACK);
         // The width is the measured text width, truncated. The bitmap is one pixel taller than
         // the truncated font spacing, and _temp adds back one minus the dropped fraction. For a
         // spacing of 17.6 the bitmap is 18 pixels tall and the baseline sits at 0.4 plus the
         // ascent. Empty text gives a width of 0, which Bitmap.createBitmap rejects with an
         // IllegalArgumentException.
         int _BitmapWigth = (int)_Paint.measureText(pText);
         int _BitmapHeight = (int)_Paint.getFontSpacing();         
         float _temp = (1 - (_Paint.getFontSpacing() - _BitmapHeight));
         //实例化位图
         Bitmap bitmap = Bitmap.createBitmap(_BitmapWigth, _BitmapHeight + 1, Bitmap.Config.ARGB_8888);
         //实例化画布
         Canvas canvas = new Canvas(bitmap);
         //把文字绘制到画布上
         canvas.drawText(pText, 0, _temp + Math.abs(_Paint.ascent()), _Paint);
 
         return bitmap;
     }
}
