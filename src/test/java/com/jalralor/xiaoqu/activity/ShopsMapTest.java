/*
 * Tests the shop maps. Searched shops are pinned on a map, tapping a pin fills an info view, the
 * info view opens the shop, and a reload sends another search. A shop's address opens a one-shop
 * map whose navigate action toasts when no app handles geo URIs and starts a geo view once a
 * handler is registered. tapPin turns a latitude and longitude into view pixels with Web Mercator,
 * assuming the map is centred on the stored home place at the given zoom.
 */
package com.jalralor.xiaoqu.activity;

import static com.jalralor.xiaoqu.Start.tap;
import static com.jalralor.xiaoqu.Start.texts;
import static com.jalralor.xiaoqu.Start.title;
import static com.jalralor.xiaoqu.Start.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.controls.SearchBox;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShopsMapTest {

    private final Start mHost = new Start();

    @Before
    public void communityChosenAndPlaced() throws Exception {
        Start.communityChosen();
        Preferences.setShopGuide(false);
        Preferences.setLatitude(39.997f);
        // tapPin measures every pin from this stored place as the map's centre.
        Preferences.setLongitude(116.471f);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        // Normalised Web Mercator y, from 0 at the top to 1 at the bottom; latitude 0 gives sin 0
        // and ln 1 = 0, so 0.5, and more northern places get smaller values.
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** A finger's tap just above a place on the map, where its pin is drawn, at that zoom with the map on the home place. */
    private static void tapPin(Activity screen, double latitude, double longitude, int zoom) {
        View map = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.ShopMap).getView();
        float density = map.getResources().getDisplayMetrics().density;
        // Width of the whole world in pixels: a 256 dp tile doubled once per zoom level; at zoom
        // 16 with density 1 that is 256 × 65536 = 16,777,216.
        double world = 256 * density * Math.pow(2, zoom);
        // The longitude offset as a share of 360 degrees of that width; 116.4689 against 116.471
        // gives -0.0021 / 360 × 16,777,216 ≈ -98 px, left of centre.
        float x = (float) (map.getWidth() / 2.0 + (longitude - Preferences.getLongitude()) / 360 * world);
        // The y offset follows from the Mercator difference, and 4 dp are taken off so the tap
        // lands just above the place, where its pin is drawn.
        float y = (float) (map.getHeight() / 2.0 + (mercatorY(latitude) - mercatorY(Preferences.getLatitude())) * world
                - 4 * density);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at one point, 50 ms apart, reach the map as a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int searches() {
        int n = 0;
        for (String line : LocalServer.get().log()) {
            // Counts every logged shop search so far, whichever screen sent it.
            n += line.startsWith("POST /shop/search ") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void searchedShopsArePinnedTheirPopupOpensThemAndReloadAsksAgain() throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity main = mHost.settle();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        mHost.settle();
        main.findViewById(R.id.life_search).performClick();
        Activity search = mHost.settle();
        ((SearchBox) search.findViewById(R.id.SearchShopSearchBox)).setText("望京");
        mHost.settle();
        // The map action on the search screen opens the map of its results.
        shadowOf(search).clickMenuItem(R.id.action_map);
        Activity map = mHost.settle();
        assertTrue(map instanceof ShopListMapActivity);
        // The info view stays invisible until a pin is tapped.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.MapInfoView).getVisibility());

        tapPin(map, 39.9971, 116.4689, 16);
        assertTrue(texts(map).containsAll(Arrays.asList("好味快餐", "朝阳区望京西园三区8号")));
        tapPin(map, 39.9950, 116.4720, 16);
        assertTrue(texts(map).contains("老街火锅"));
        // Each pin tap replaces what the info view shows.
        tapPin(map, 39.9958, 116.4702, 16);
        assertTrue(texts(map).containsAll(Arrays.asList("邻家便利店", "朝阳区望京花园底商3号")));
        map.findViewById(R.id.MapInfoView).performClick();
        Activity shop = mHost.settle();
        assertEquals("邻家便利店", title(shop));
        shop.finish();
        mHost.settle();

        int before = searches();
        shadowOf(map).clickMenuItem(R.id.action_list_map);
        mHost.settle();
        // The reload sends exactly one more search request.
        assertEquals(before + 1, searches());
        // the reload asks from the first page again, so its shops stay pinned
        tapPin(map, 39.9971, 116.4689, 16);
        assertTrue(texts(map).contains("好味快餐"));
    }

    @Test
    public void theShopsAddressShowsItOnTheMapAndNavigateHandsAGeoUri() throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        mHost.settle();
        mHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/shop/1"))
                .setClassName("com.jalralor.xiaoqu", ShopDetailActivity.class.getName()));
        Activity shop = mHost.settle();
        // The address row's text includes the distance from the stored place.
        tap(shop, "朝阳区望京西路12号 238m");
        Activity map = mHost.settle();
        assertTrue(map instanceof ShopsMapActivity);
        // On the map screen the address and the distance are separated by two spaces.
        assertTrue(texts(map).contains("朝阳区望京西路12号  238m"));

        shadowOf(map).clickMenuItem(R.id.action_map);
        // Until a handler is added, nothing resolves a geo view intent, so the action only toasts.
        assertEquals("没有找到可以导航的地图应用", toast());

        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName mapsApp = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        apps.addActivityIfNotPresent(mapsApp);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        apps.addIntentFilterForActivity(mapsApp, geo);
        shadowOf(map).clickMenuItem(R.id.action_map);
        Intent navigate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        assertEquals("geo", navigate.getData().getScheme());
        // The geo query carries the shop's latitude, longitude and name, followed by the zoom.
        assertTrue(navigate.getDataString().endsWith("?q=39.995,116.472(老街火锅)&z=16"));
    }
}
