/*
 * Drives the error-report form end to end under Robolectric. Each test opens the welcome screen,
 * then a shop detail through a view link, taps its debug control and submits from the report
 * screen's menu. The local server logs each submission as a line starting with "CORRECT ". That
 * line is compared as exact JSON, so field order and trimming both matter. The first test also
 * checks that a submit with no reason checked and no text sends nothing and leaves the form open;
 * the second reaches the same form from a groupon screen.
 */
package com.jalralor.xiaoqu.activity;

import static com.jalralor.xiaoqu.Start.tap;
import static com.jalralor.xiaoqu.Start.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugReportTest {

    /**
     * One host per test; it launches and settles activities and is closed after each test.
     */
    private final Start mHost = new Start();

    /**
     * Runs before each test so the app starts with a community chosen, and turns off the shop and
     * groupon favorite guides so no guide overlay covers the screens opened here.
     */
    @Before
    public void communityChosen() throws Exception {
        Start.communityChosen();
        Preferences.setShopGuide(false);
        Preferences.setGuideGrouponFav(false);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /**
     * Returns the latest log line with the prefix, or null if there is none; the loop overwrites
     * found on every match, so of two matching lines the later one wins.
     */
    private static String last(List<String> log, String prefix) {
        String found = null;
        for (String line : log) {
            found = line.startsWith(prefix) ? line : found;
        }
        return found;
    }

    @Test
    public void checkedReasonsAndTextAreSentAndNothingSendsNothing() throws Exception {
        // The welcome screen is launched and settled first, so the app's start-up has run before
        // the link opens the shop.
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        mHost.settle();
        mHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/shop/3"))
                .setClassName("com.jalralor.xiaoqu", ShopDetailActivity.class.getName()));
        Activity shop = mHost.settle();
        shop.findViewById(R.id.debug).performClick();
        Activity report = mHost.settle();
        assertTrue(report instanceof DebugActivity);

        // Log size before the empty submit; the same size afterwards proves that no request went
        // out.
        int sent = LocalServer.get().log().size();
        shadowOf(report).clickMenuItem(R.id.action_debug);
        mHost.settle();
        assertFalse(report.isFinishing());
        assertEquals(sent, LocalServer.get().log().size());

        // Positions 0 and 2 are checked, and the expected types array is [1,3], so each reason is
        // sent as its position plus one.
        ListView reasons = (ListView) report.findViewById(R.id.DebugListView);
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        ((EditText) report.findViewById(R.id.DebugEditText)).setText(" 电话已换 ");
        shadowOf(report).clickMenuItem(R.id.action_debug);
        mHost.settle();
        assertEquals("提交成功", toast());
        assertTrue(report.isFinishing());
        // The text was set with spaces on both sides and must arrive as plain content, so it is
        // trimmed before sending.
        assertEquals("CORRECT {\"shopId\":3,\"types\":[1,3],\"content\":\"电话已换\"}",
                last(LocalServer.get().log(), "CORRECT "));
    }

    @Test
    public void theGrouponScreenReportsThroughTheSameForm() throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        mHost.settle();
        mHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/shop/1"))
                .setClassName("com.jalralor.xiaoqu", ShopDetailActivity.class.getName()));
        tap(mHost.settle(), "双人涮肉套餐");
        Activity groupon = mHost.settle();
        // No reason is checked here; the text alone is enough to send, and types then goes as an
        // empty array.
        groupon.findViewById(R.id.debug).performClick();
        Activity report = mHost.settle();
        assertTrue(report instanceof DebugActivity);
        ((EditText) report.findViewById(R.id.DebugEditText)).setText("价格变了");
        shadowOf(report).clickMenuItem(R.id.action_debug);
        mHost.settle();
        assertTrue(report.isFinishing());
        // shopId is 1, the shop the groupon was opened from.
        assertEquals("CORRECT {\"shopId\":1,\"types\":[],\"content\":\"价格变了\"}",
                last(LocalServer.get().log(), "CORRECT "));
    }
}
