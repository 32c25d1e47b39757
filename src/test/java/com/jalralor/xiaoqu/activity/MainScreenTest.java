/*
 * Checks the main screen. With its guide preference on, the first launch shows a hint before the
 * main screen, which has four tabs and a host menu item leading to the Me screen. A relaunch skips
 * the hint. Back asks first in a dialog: its negative button keeps the screen, its positive button
 * finishes it.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Start mHost = new Start();

    @Before
    public void communityChosen() {
        Start.communityChosen();
        // The main guide is on so that the first launch shows the hint; the back test turns it
        // off.
        Preferences.setGuideMain(true);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    private Activity launch() throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        return mHost.settle();
    }

    @Test
    public void fourTabsHostIconAndHintOnce() throws Exception {
        Activity hint = launch();
        assertTrue(hint instanceof LeadActivity_);
        hint.findViewById(R.id.layout).performClick();
        Activity main = mHost.settle();
        assertTrue(main instanceof MainActivity);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(Start.texts(main.findViewById(R.id.indicator), new ArrayList<String>())
                .containsAll(java.util.Arrays.asList("首页", "便民", "圈子", "优惠")));

        shadowOf(main).clickMenuItem(R.id.action_host);
        // The host menu item is checked by the intent it starts, without settling into the Me
        // screen.
        Intent host = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HostActivity_.class.getName(), host.getComponent().getClassName());

        // Closing the host and launching again shows that the hint appears only once.
        mHost.close();
        assertTrue(launch() instanceof MainActivity);
    }

    @Test
    public void backAsksBeforeItExits() throws Exception {
        Preferences.setGuideMain(false);
        Activity main = launch();
        // The first back only shows the dialog; the screen is not finishing.
        Start.pressBack(main);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(main.isFinishing());
        ask.findViewById(R.id.dialog_pin_negative_Button).performClick();
        assertFalse(main.isFinishing());
        // A second back shows a new dialog, whose positive button finishes the screen.
        Start.pressBack(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pin_positive_Button).performClick();
        assertTrue(main.isFinishing());
    }
}
