/*
 * Tests the groupon detail screen: what it shows and where each of its buttons leads. The first
 * test reaches it through the main screen's offers tab, the second through a share link that the
 * manifest resolves. Buttons that start other screens are mostly checked by the intent they start,
 * read with Start.started, rather than by opening those screens. Requests to the local server are
 * counted per path with LocalServer.sent, before and after a tap.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalralor.xiaoqu.Start.started;
import static com.jalralor.xiaoqu.Start.texts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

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
public class GrouponActivityTest {

    private final Start mHost = new Start();

    /**
     * Turns off the groupon favorite guide so no overlay covers the detail screen.
     */
    @Before
    public void communityChosen() {
        Start.communityChosen();
        Preferences.setGuideGrouponFav(false);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /** The first groupon of the offers tab, opened from the launcher. */
    static Activity firstGroupon(Start host) throws Exception {
        host.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity main = host.settle();
        ArrayList<View> tab = new ArrayList<View>();
        // The offers tab is found by its text inside the indicator, and the first match is
        // clicked.
        main.findViewById(R.id.indicator).findViewsWithText(tab, "优惠", View.FIND_VIEWS_WITH_TEXT);
        tab.get(0).performClick();
        host.settle();
        StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.ViewBroadcastGrounponListView);
        // Row 0 is clicked on the list the sticky headers wrap, with no view and the adapter's id
        // for row 0.
        list.getWrappedList().performItemClick(null, 0, list.getAdapter().getItemId(0));
        return host.settle();
    }

    @Test
    public void detailShowsTheGrouponAndItsButtonsLeadOn() throws Exception {
        Activity groupon = firstGroupon(mHost);
        assertTrue(groupon instanceof GrouponActivity);
        // Every listed text must appear somewhere in the scroll view; containsAll ignores order
        // and any other texts.
        assertTrue(texts(groupon.findViewById(R.id.GrouponScrollView)).containsAll(Arrays.asList("98.0元",
                "168.0元 5.8折", "双人涮肉套餐", "已有120人购买", "2030-12-31", "老街火锅", "朝阳区望京西路12号",
                "010-64700001 010-64700002", "鲜羊肉2份、蔬菜拼盘1份、麻酱小料2份", "需提前一天预约", "来源：邻里团购")));
        // A bitmap drawable in the image view shows that the picture was loaded.
        assertTrue(((ImageView) groupon.findViewById(R.id.GrouponImageView)).getDrawable() instanceof BitmapDrawable);

        // two numbers: the user picks one to dial, and the dial is counted for the shop
        int counts = LocalServer.sent("/counter");
        groupon.findViewById(R.id.GrouponCallTextView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(Uri.parse("tel:010-64700002"), started().getData());
        // Settling lets the counter request go out before the count is read again.
        mHost.settle();
        assertEquals(counts + 1, LocalServer.sent("/counter"));

        // The position and shop texts are checked only by the intents they start.
        groupon.findViewById(R.id.GrouponPositionTextView).performClick();
        assertEquals(ShopsMapActivity.class.getName(), started().getComponent().getClassName());
        groupon.findViewById(R.id.GrouponShopTextView).performClick();
        Intent shop = started();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getLongExtra(ShopDetailActivity.EXTRA_SHOPID, 0));
        groupon.findViewById(R.id.debug).performClick();
        assertEquals(DebugActivity.class.getName(), started().getComponent().getClassName());

        // Item 0 of the share dialog is picked; the intent it starts carries the send intent in
        // EXTRA_INTENT, which holds the text and the groupon page link.
        groupon.findViewById(R.id.share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("双人涮肉套餐/鲜羊肉2份"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/page/groupon/1"));
        int favorites = LocalServer.sent("/favorites/add");
        groupon.findViewById(R.id.recommend).performClick();
        // The recommend button and the star menu item are tapped before a single settle; together
        // they add one more counter request, two since before the dial, and one favorite add.
        shadowOf(groupon).clickMenuItem(R.id.action_shop_detail);
        mHost.settle();
        assertEquals(counts + 2, LocalServer.sent("/counter"));
        assertEquals(favorites + 1, LocalServer.sent("/favorites/add"));

        groupon.findViewById(R.id.GrouponBuyButton).performClick();
        Intent buy = started();
        assertEquals(OrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("双人涮肉套餐", buy.getStringExtra(OrderActivity.EXTRA_GROUPON_NAME));
        // The price extra is compared as a double with zero tolerance.
        assertEquals(98.0, buy.getDoubleExtra(OrderActivity.EXTRA_GROUPON_PRICE, 0), 0);
    }

    @Test
    public void aShareLinkOpensTheGrouponAndItsWebPage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/groupon/2"));
        // The component comes from resolving the view link against the manifest, so the test fails
        // if no activity claims the link.
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.getComponentName());
        mHost.launch(link);
        Activity groupon = mHost.settle();
        assertTrue(groupon instanceof GrouponActivity);
        assertTrue(texts(groupon.findViewById(R.id.GrouponScrollView)).containsAll(
                Arrays.asList("瑜伽体验课三次", "59.0元", "阳光瑜伽")));

        groupon.findViewById(R.id.GrouponDetailPicTextView).performClick();
        Activity web = mHost.settle();
        assertTrue(web instanceof GrouponWebActivity);
        // The web screen loads the groupon page from the local server's base URL, ending in the
        // groupon id.
        assertEquals(LocalServer.get().baseUrl() + "/page/groupon/2",
                shadowOf((WebView) web.findViewById(R.id.OrderWebview)).getLastLoadedUrl());
        assertTrue(texts(web.getWindow().getDecorView()).containsAll(Arrays.asList("59.0元", "150.0元")));
        web.findViewById(R.id.WebGrouponBuyButton).performClick();
        Intent buy = started();
        assertEquals(OrderActivity.class.getName(), buy.getComponent().getClassName());
        // The web page's buy button passes the groupon id, 2 here, to the order screen.
        assertEquals(2, buy.getLongExtra(OrderActivity.EXTRA_GROUPON_ID, 0));
    }
}
