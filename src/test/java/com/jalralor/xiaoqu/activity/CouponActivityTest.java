/*
 * Opens CouponActivity from the offers tab, a shop, a share link and the home card, and checks the
 * coupon pages and what their buttons start. couponFromOffersTab launches from the welcome screen
 * and taps down to one coupon; page finds a shown pager page by its title text. Button effects are
 * read from started() intents. Server effects are read from LocalServer counts or log lines taken
 * before and after. Guides are turned off in setUp so no overlay sits over the screens.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalralor.xiaoqu.Start.started;
import static com.jalralor.xiaoqu.Start.texts;
import static com.jalralor.xiaoqu.Start.title;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    private final Start mHost = new Start();

    @Before
    public void communityChosen() throws Exception {
        Start.communityChosen();
        Preferences.setGuideCoupon(false);
        Preferences.setGuideCouponFav(false);
        Preferences.setGuideImage(false);
        Preferences.setShopGuide(false);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /** The coupon at that place in the offers tab's coupon list, opened from the launcher. */
    private Activity couponFromOffersTab(int position) throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity main = mHost.settle();
        ArrayList<View> tab = new ArrayList<View>();
        // Finds the tab by its text 优惠 in the indicator and clicks the first match.
        main.findViewById(R.id.indicator).findViewsWithText(tab, "优惠", View.FIND_VIEWS_WITH_TEXT);
        tab.get(0).performClick();
        mHost.settle();
        // broadcast_coupon switches the offers tab to its coupon list.
        main.findViewById(R.id.broadcast_coupon).performClick();
        mHost.settle();
        StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.ViewBroadcastCounponListView);
        // Clicks the wrapped list at position with the adapter's id for that row, as a real tap
        // would.
        list.getWrappedList().performItemClick(null, position, list.getAdapter().getItemId(position));
        return mHost.settle();
    }

    /** The shown page of the coupon pager. */
    private static View page(Activity coupons, String name) {
        ViewPager pager = (ViewPager) coupons.findViewById(R.id.CouponViewPager);
        // Only pages the ViewPager has built are children, so the search covers those; no page
        // holding name fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (texts(pager.getChildAt(i)).contains(name)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page of " + name);
    }

    @Test
    public void aCouponFromTheOffersTabAndItsButtons() throws Exception {
        Activity coupon = couponFromOffersTab(2);
        assertTrue(coupon instanceof CouponActivity);
        assertEquals("宝贝乐园", title(coupon));
        View page = page(coupon, "周末门票九折");
        assertTrue(texts(page).containsAll(Arrays.asList("有效期：2024-05-01至2030-12-31", "周六日门票九折",
                "来源：邻里优惠", "宝贝乐园", "010-64700006", "朝阳区望京街9号", "推荐")));

        // Count of /counter posts before the buttons are pressed.
        int counts = LocalServer.sent("/counter");
        page.findViewById(R.id.GrouponCallTextView).performClick();
        // Call starts a tel: intent with the shop's number.
        assertEquals(Uri.parse("tel:010-64700006"), started().getData());
        page.findViewById(R.id.GrouponPositionTextView).performClick();
        assertEquals(ShopsMapActivity.class.getName(), started().getComponent().getClassName());
        page.findViewById(R.id.GrouponShopTextView).performClick();
        // The shop button opens ShopDetailActivity for shop 6.
        assertEquals(6, started().getLongExtra(ShopDetailActivity.EXTRA_SHOPID, 0));
        page.findViewById(R.id.itemCrouponPicImageView).performClick();
        Intent picture = started();
        assertEquals(ImageActivity.class.getName(), picture.getComponent().getClassName());
        // The picture opens ImageActivity with one URL, the offer image on the local server.
        assertEquals(Arrays.asList(LocalServer.get().baseUrl() + "/image/offer.png"),
                Arrays.asList(picture.getStringArrayExtra(ImageActivity.KEY_IMAGE_URLS)));

        page.findViewById(R.id.recommend).performClick();
        mHost.settle();
        // The clicks above and recommend together add exactly two /counter posts, and the button
        // then reads 已推荐.
        assertEquals(counts + 2, LocalServer.sent("/counter"));
        assertEquals("已推荐", ((TextView) page.findViewById(R.id.recommend)).getText().toString());

        page.findViewById(R.id.share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Share's dialog item 0 starts a chooser; its wrapped intent carries text with the title,
        // shop name and coupon page link.
        String shared = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("周末门票九折-宝贝乐园"));
        assertTrue(shared.contains("/page/coupon/3"));

        // report: the second reason, for this coupon
        page.findViewById(R.id.debug).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        mHost.settle();
        // The report's log entry carries shopId 3 and types [2] for the second reason.
        assertTrue(LocalServer.logged("CORRECT ").contains("CORRECT {\"shopId\":3,\"types\":[2]}"));

        int favorites = LocalServer.sent("/favorites/add");
        // The action_shop_detail menu item posts one /favorites/add.
        shadowOf(coupon).clickMenuItem(R.id.action_shop_detail);
        mHost.settle();
        assertEquals(favorites + 1, LocalServer.sent("/favorites/add"));
    }

    /** A finger drag across the view from one side to the other. */
    private static void swipe(View view, float fromX, float toX) {
        // All events share down time t; moves are 20 ms apart and the up comes 20 ms after the
        // last move, at t + 220.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps from fromX to toX at the view's mid height; with fromX 20 and toX 300,
            // step 5 is at x 160.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void theCouponsOfAShopSwipeFromOneToTheNext() throws Exception {
        // the Shanghai shop has two coupons
        Preferences.setCityId(310100);
        // City, community and name are set so the offers tab lists this community's coupons;
        // coupon 0's shop button opens the shop.
        Preferences.setCommunityId(4);
        Preferences.setCommunityName("陆家嘴花园");
        couponFromOffersTab(0).findViewById(R.id.GrouponShopTextView).performClick();
        Activity shop = mHost.settle();
        assertTrue(shop instanceof ShopDetailActivity);
        ArrayList<View> row = new ArrayList<View>();
        shop.getWindow().getDecorView().findViewsWithText(row, "满300送甜品", View.FIND_VIEWS_WITH_TEXT);
        View tap = row.get(0);
        // The text view may not take clicks itself, so the walk goes up to the first clickable
        // parent.
        while (!tap.isClickable()) {
            tap = (View) tap.getParent();
        }
        tap.performClick();

        Activity coupons = mHost.settle();
        ViewPager pager = (ViewPager) coupons.findViewById(R.id.CouponViewPager);
        // Both of the shop's coupons load, opened at index 1, the one tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(page(coupons, "满300送甜品")).contains("消费满300元赠送甜品一份"));
        // A drag from left to right shows the previous page, so index 1 goes to 0.
        swipe(pager, 20, pager.getWidth() - 20);
        mHost.settle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(texts(page(coupons, "午市八八折")).contains("工作日午市全单八八折"));
    }

    @Test
    public void aShareLinkOrTheHomeCardOpensOneCoupon() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/coupon/2"));
        // The link is resolved through the package manager, so the activity the manifest maps to
        // it receives it.
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.getComponentName());
        mHost.launch(link);
        Activity shared = mHost.settle();
        // A shared link shows a single coupon page.
        assertEquals(1, ((ViewPager) shared.findViewById(R.id.CouponViewPager)).getAdapter().getCount());
        assertTrue(texts(page(shared, "剪发八折")).contains("丝发造型"));
        // Closes the first start before launching again.
        mHost.close();

        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity main = mHost.settle();
        ListView card = (ListView) main.findViewById(R.id.broadcastNoScrollListView);
        int coupon = 0;
        // Walks the home card's children until one shows 满100减20; the card must already have laid
        // out that row.
        while (!texts(card.getChildAt(coupon)).contains("满100减20")) {
            coupon++;
        }
        // Clicks with that row's view, position and adapter id.
        card.performItemClick(card.getChildAt(coupon), coupon, card.getAdapter().getItemId(coupon));
        Activity fromHome = mHost.settle();
        assertTrue(fromHome instanceof CouponActivity);
        assertTrue(texts(page(fromHome, "满100减20")).contains("老街火锅"));
    }
}
