/*
 * Stand-in for the AMap search SDK's reverse geocoder. No map service is reached: a point is
 * placed in the nearest city of the app's city list (assets/city.csv: district_id, name, pinyin,
 * first_py, is_hot, geo_lat, geo_lng). The Address carries that city as locality and admin area.
 */
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder {

    private final Context mContext;

    public Geocoder(Context context) {
        mContext = context;
    }

    /**
     * One list of at most one Address: the nearest city to (lat, lon). Empty when the city list
     * is empty.
     */
    public List<List<Address>> getFromLocation(double lat, double lon, int a, int b, int c, int range)
            throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                mContext.getAssets().open("city.csv"), "UTF-8"));
        String nearest = null;
        double best = Double.MAX_VALUE;
        try {
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                String[] f = line.split(",");
                double d = sq(Double.parseDouble(f[5]) - lat) + sq(Double.parseDouble(f[6]) - lon);
                if (d < best) {
                    best = d;
                    nearest = f[1];
                }
            }
        } finally {
            reader.close();
        }
        List<Address> addresses = new ArrayList<Address>();
        if (nearest != null) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(nearest + "市");
            address.setAdminArea(nearest);
            address.setSubLocality("");
            address.setFeatureName("");
            address.setLatitude(lat);
            address.setLongitude(lon);
            addresses.add(address);
        }
        List<List<Address>> result = new ArrayList<List<Address>>();
        result.add(addresses);
        return result;
    }

    private static double sq(double v) {
        return v * v;
    }
}
