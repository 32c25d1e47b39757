/*
 * Checks how the app starts from its launcher intent, both on a first run and once a community is
 * chosen. Before each test, preferences ask for the guide and its hint and leave community id 0,
 * which the second launch below treats as no community chosen. On the first run the swipe hint
 * shows, then a five-page guide whose last page leads to the city choice. A later launch skips
 * both. The second test overrides the preferences and expects the main screen.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final Start mHost = new Start();

    @Before
    public void firstRun() {
        Preferences.setIsNeedGuide(true);
        Preferences.setGuideGuide(true);
        Preferences.setCommunityId(0);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /**
     * Resolves the package's launcher intent, so the test starts from whichever activity the
     * manifest declares as the launcher.
     */
    private Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalralor.xiaoqu");
        mHost.launch(launcher);
        return mHost.settle();
    }

    @Test
    public void guideWithItsHintOnceThenCityChoice() throws Exception {
        Activity hint = launch();
        assertTrue(hint instanceof LeadActivity_);
        assertTrue(Start.texts(hint.getWindow().getDecorView(), new java.util.ArrayList<String>()).contains("向左滑动翻页"));
        // Tapping the hint's layout dismisses it and brings up the guide.
        hint.findViewById(R.id.layout).performClick();
        Activity guide = mHost.settle();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewflow);
        assertEquals(5, pages.getAdapter().getCount());
        pages.setCurrentItem(4);
        // After moving to page 4, the pager's last child is clicked as the final page; this opens
        // the city choice and finishes the guide.
        pages.getChildAt(pages.getChildCount() - 1).performClick();
        assertTrue(mHost.settle() instanceof ChooseCityActivity);
        assertTrue(guide.isFinishing());

        // no guide and no hint on the next start while no community is chosen
        Activity next = launch();
        assertTrue(next instanceof ChooseCityActivity);
    }

    @Test
    public void chosenCommunityStartsMainScreen() throws Exception {
        Preferences.setIsNeedGuide(false);
        Preferences.setCommunityId(1);
        Preferences.setCommunityName("望京花园");
        Preferences.setGuideMain(false);
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        // The main screen receives an extra saying that the welcome screen started it.
        assertEquals("WelcomeActivity", main.getIntent().getStringExtra("activity_tag"));
    }
}
