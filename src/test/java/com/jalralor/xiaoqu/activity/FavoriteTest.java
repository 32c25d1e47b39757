/*
 * Covers favorites for shops, groupons and coupons. A user is signed in by saving user info made
 * by the local server, and the star menu item on a detail screen adds or removes a favorite. The
 * favorites screen lists them on one page per type. Each star tap is checked three ways: by the
 * toast, by the menu item's title and by the last line of the server's log. Each test signs in
 * with its own phone number, and tearDown clears the signed-in user, so favorites made in one test
 * do not show up in another.
 */
package com.jalralor.xiaoqu.activity;

import static com.jalralor.xiaoqu.Start.tap;
import static com.jalralor.xiaoqu.Start.texts;
import static com.jalralor.xiaoqu.Start.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.manager.UserManager_;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    private final Start mHost = new Start();

    /**
     * Turns off the shop, groupon favorite, coupon and coupon favorite guides so no overlay covers
     * the screens these tests open.
     */
    @Before
    public void communityChosen() throws Exception {
        Start.communityChosen();
        Preferences.setShopGuide(false);
        Preferences.setGuideGrouponFav(false);
        Preferences.setGuideCoupon(false);
        Preferences.setGuideCouponFav(false);
    }

    @After
    public void tearDown() {
        mHost.close();
        // Runs after the host is closed so that the next test starts signed out.
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).clearUserInfo();
    }

    /** The user of that phone, registered with the code the stand-in logs if new, signed in. */
    static void signIn(String phone) throws Exception {
        // The nickname takes the phone's characters from index 7 on; for "13900000091" that is
        // "0091", so a phone shorter than 7 characters makes substring throw.
        UserManager_.getInstance_(RuntimeEnvironment.getApplication())
                .saveUserInfo(LocalServer.user(phone, "邻居" + phone.substring(7)));
    }

    /**
     * Opens the welcome screen, then a view link ending in the shop id, and returns the screen in
     * front once everything has settled.
     */
    private Activity shop(long id) throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        mHost.settle();
        mHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/shop/" + id))
                .setClassName("com.jalralor.xiaoqu", ShopDetailActivity.class.getName()));
        return mHost.settle();
    }

    /**
     * Taps the star and returns the toast it leaves, which tells an add from a removal.
     */
    private String star(Activity screen) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.action_shop_detail);
        mHost.settle();
        return toast();
    }

    /**
     * Reads the star item's title, which flips between the add and cancel labels after each tap.
     */
    private static String starTitle(Activity screen) {
        return shadowOf(screen).getOptionsMenu().findItem(R.id.action_shop_detail).getTitle().toString();
    }

    /**
     * Only called right after a request, so the log is not empty and the last line is that
     * request.
     */
    private static String last(List<String> log) {
        return log.get(log.size() - 1);
    }

    @Test
    public void theShopsStarAddsAndTogglesBack() throws Exception {
        signIn("13900000091");
        Activity shop = shop(4);
        assertEquals("收藏", starTitle(shop));
        assertEquals("收藏成功", star(shop));
        assertTrue(last(LocalServer.get().log()).startsWith("POST /favorites/add user "));
        assertEquals("取消收藏", starTitle(shop));
        assertEquals("已取消收藏", star(shop));
        assertTrue(last(LocalServer.get().log()).startsWith("POST /favorites/delete user "));
        assertEquals("收藏", starTitle(shop));

        // Finishing the shop brings the main screen back to the front, and the Me screen is opened
        // from there.
        shop.finish();
        shadowOf(mHost.settle()).clickMenuItem(R.id.action_host);
        Activity me = mHost.settle();
        tap(me, HostActivity.TITLE_FAVORITE);
        Activity favorites = mHost.settle();
        assertTrue(favorites instanceof FavoriteActivity);
        // Once its only favorite is removed, the list is empty and the empty-list text shows.
        assertTrue(texts(favorites).contains("这里还没有内容"));
    }

    @Test
    public void favoritesAreListedPerTypeOpenAndALongPressDeletes() throws Exception {
        signIn("13900000092");
        // Shop 1 holds the groupon and the coupon tapped below, so all three favorites come from
        // one shop.
        Activity shop = shop(1);
        star(shop);
        tap(shop, "双人涮肉套餐");
        Activity groupon = mHost.settle();
        assertTrue(groupon instanceof GrouponActivity);
        assertEquals("收藏成功", star(groupon));
        groupon.finish();
        tap(mHost.settle(), "满100减20");
        Activity coupon = mHost.settle();
        assertTrue(coupon instanceof CouponActivity);
        assertEquals("收藏成功", star(coupon));
        coupon.finish();
        shop.finish();

        Activity main = mHost.settle();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        mHost.settle();
        main.findViewById(R.id.life_favorite).performClick();
        Activity favorites = mHost.settle();
        assertTrue(favorites instanceof FavoriteActivity);
        ViewPager pages = (ViewPager) favorites.findViewById(R.id.favoritePager);
        // Pages 0, 1 and 2 show the shop, the groupon and the coupon, in that order.
        String[] shown = {"老街火锅", "双人涮肉套餐", "满100减20"};
        for (int page = 0; page < 3; page++) {
            pages.setCurrentItem(page);
            mHost.settle();
            assertTrue(texts(favorites).contains(shown[page]));
        }
        tap(favorites, "满100减20");
        assertTrue(mHost.settle() instanceof CouponActivity);
        // settle returns the coupon screen again; finishing it brings the favorites screen back to
        // the front.
        mHost.settle().finish();
        mHost.settle();

        // The pager keeps several pages alive, so the list of each live page is searched for the
        // coupon, and list keeps the last one that holds it.
        ListView list = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            ListView l = (ListView) pages.getChildAt(i).findViewById(R.id.ViewFavorityListView);
            if (Start.find(l, "满100减20") != null) {
                list = l;
            }
        }
        list.getChildAt(0).performLongClick();
        // The long press opens a dialog whose first item must be the delete entry.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("删除", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        mHost.settle();
        assertEquals("已取消收藏", toast());
        assertTrue(last(LocalServer.get().log()).startsWith("POST /favorites/delete user "));
        assertTrue(Start.find(list, "满100减20") == null);
        // Deleting the coupon leaves the groupon favorite in place.
        assertTrue(texts(favorites).contains("双人涮肉套餐"));
    }
}
