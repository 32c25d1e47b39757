/*
 * Checks, under Robolectric, that the share button on the shop, groupon and coupon screens and the
 * share row in the host settings list each open a platform list and then start a chooser that
 * wraps an ACTION_SEND intent with the expected subject and text. Each test drives its screens
 * through one Start host, which launches and settles activities. The pick helper does the shared
 * part: it reads the latest dialog, clicks a platform and takes the next started intent. The shop
 * test also resolves the link at the end of the shared text through the package manager and checks
 * that the link opens the same shop again.
 */
package com.jalralor.xiaoqu.activity;

import static com.jalralor.xiaoqu.Start.tap;
import static com.jalralor.xiaoqu.Start.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Launches and settles the activities of one test; tearDown closes it so nothing carries into
     * the next test.
     */
    private final Start mHost = new Start();

    @Before
    public void communityChosen() throws Exception {
        Start.communityChosen();
        // These guide flags are cleared before any activity starts, so the screens below are
        // driven with the guides off.
        Preferences.setShopGuide(false);
        Preferences.setGuideGrouponFav(false);
        Preferences.setGuideCoupon(false);
        Preferences.setGuideCouponFav(false);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /** Picks the platform on the share panel that is open; returns what Android is handed to send. */
    private static Intent pick(String platform) {
        ListView panel = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter platforms = panel.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < platforms.getCount(); i++) {
            names.add(platforms.getItem(i).toString());
        }
        // The platform order is pinned here, so the index found next is also the row that gets
        // clicked.
        assertEquals(Arrays.asList("新浪微博", "微信好友", "微信朋友圈"), names);
        int which = names.indexOf(platform);
        panel.performItemClick(panel.getChildAt(which), which, which);
        // getNextStartedActivity takes the oldest unread start from the application's queue, so
        // each pick consumes the chooser that its own click started.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser only carries the real request; the ACTION_SEND intent sits in its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shopGrouponAndCouponShareTheirTextAndTheShopsLinkOpensIt() throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        mHost.settle();
        // Once the welcome screen has settled, the shop screen is opened directly by class name
        // with a view URI.
        mHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/shop/1"))
                .setClassName("com.jalralor.xiaoqu", ShopDetailActivity.class.getName()));
        Activity shop = mHost.settle();
        shop.findViewById(R.id.share).performClick();
        Intent send = pick("微信好友");
        assertEquals("老街火锅", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the name, both phone numbers and the address, joined by slashes, then
        // a space and the shop's link.
        assertEquals("老街火锅/010-64700001 010-64700002/朝阳区望京西路12号 http://share.example/shop/1", text);

        tap(shop, "双人涮肉套餐");
        Activity groupon = mHost.settle();
        groupon.findViewById(R.id.share).performClick();
        assertTrue(pick("微信朋友圈").getStringExtra(Intent.EXTRA_TEXT).startsWith("双人涮肉套餐/"));
        // Finishing the groupon screen and settling brings the shop screen back, so the coupon row
        // can be tapped on it.
        groupon.finish();
        mHost.settle();
        tap(shop, "满100减20");
        Activity coupon = mHost.settle();
        coupon.findViewById(R.id.share).performClick();
        assertTrue(pick("新浪微博").getStringExtra(Intent.EXTRA_TEXT).contains("满100减20"));
        coupon.finish();
        shop.finish();
        mHost.settle();

        // The link is everything after the last space; in the text above, that is the shop URL.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf(' ') + 1)));
        // resolveActivity finds the component declared for that URL, and setting it explicitly
        // lets the host launch it the way Android would when the link is opened.
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0)
                .getComponentInfo().getComponentName());
        mHost.launch(link);
        assertEquals("老街火锅", title(mHost.settle()));
    }

    @Test
    public void theAppIsSharedFromTheMeScreen() throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        shadowOf(mHost.settle()).clickMenuItem(R.id.action_host);
        ListView rows = (ListView) mHost.settle().findViewById(R.id.SettingListView);
        int row = 0;
        // Searches the settings rows by value, so the test holds wherever the share row sits.
        while (!HostActivity.TITLE_APP_SHARE.equals(rows.getItemAtPosition(row))) {
            row++;
        }
        // Only the position and id are passed; no row view is given.
        rows.performItemClick(null, row, row);
        mHost.settle();
        Intent send = pick("微信好友");
        assertEquals("邻里助手", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The app's shared text ends with its link after a space.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://share.example/"));
    }
}
