/*
 * Robolectric tests of the neighbours' recommendation screen, which holds three tabs of shops,
 * groupons and coupons in a ViewPager. One test walks each tab, checks the kind and names of its
 * items, and checks that tapping the first item opens the matching screen. The other test starts
 * with the server down and checks that a failed tab reloads when its error text is tapped.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    private final Start mHost = new Start();

    @Before
    public void communityChosen() {
        Start.communityChosen();
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /** The names the tab's list holds, in its order. */
    private static List<String> names(ListView list) {
        // Reads every item above the footers and takes its name by type: a ShopInfo or GrouponInfo
        // name, and any other item is cast to CouponInfo.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getItemAtPosition(i);
            out.add(item instanceof ShopInfo ? ((ShopInfo) item).name
                    : item instanceof GrouponInfo ? ((GrouponInfo) item).groName : ((CouponInfo) item).couName);
        }
        return out;
    }

    @Test
    public void eachTabListsWhatNeighboursRecommendAndOpensIt() throws Exception {
        // Marks the log's current size, so settleUntil waits only for requests made after this
        // point.
        int since = LocalServer.get().log().size();
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity main = mHost.settleUntil(since, "/card/notice");
        main.findViewById(R.id.recommendToAllButton).performClick();
        Activity screen = mHost.settleUntil(since, "/recommend/list");
        assertTrue(screen instanceof RecommendActivity);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(Arrays.asList("商家", "团购", "优惠券"), Start.texts(tabs, new ArrayList<String>()));

        List<List<String>> expected = Arrays.asList(
                Arrays.asList("老街火锅", "好味快餐", "阳光瑜伽", "邻家便利店", "宝贝乐园"),
                Arrays.asList("双人涮肉套餐", "瑜伽体验课三次"),
                Arrays.asList("满100减20", "周末门票九折"));
        List<Class<?>> kinds = Arrays.<Class<?>>asList(ShopInfo.class, GrouponInfo.class, CouponInfo.class);
        List<String> opens = Arrays.asList(ShopDetailActivity.class.getName(), GrouponActivity.class.getName(),
                CouponActivity.class.getName());
        for (int i = 0; i < 3; i++) {
            tabs.getChildAt(i).performClick();
            // The sleep and settle let the tab's page load before its list is read.
            Thread.sleep(500);
            mHost.settle();
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
            // this finds the fragment of tab i.
            ListView list = (ListView) ((FragmentActivity) screen).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i).getView()
                    .findViewById(R.id.ViewFavorityListView);
            // other tests may recommend more: each tab holds its kind only, these among them
            assertTrue(names(list).containsAll(expected.get(i)));
            for (int row = 0; row < list.getCount() - list.getFooterViewsCount(); row++) {
                assertTrue(kinds.get(i).isInstance(list.getItemAtPosition(row)));
            }
            // The row view is built from the adapter and clicked as position 0. The intent the app
            // starts must name the screen for that kind of item.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Intent item = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(opens.get(i), item.getComponent().getClassName());
        }
    }

    @Test
    public void aTabThatCouldNotLoadSaysSoAndLoadsWhenTapped() throws Exception {
        // The screen is launched with the server stopped, so its tabs fail to load. Restarting the
        // server in the finally block lets the retry below succeed.
        LocalServer.get().stop();
        Activity screen;
        try {
            mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", RecommendActivity.class.getName()));
            screen = mHost.settle();
        } finally {
            LocalServer.get().up();
        }
        View shops = ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView();
        Start.tap(shops, "获取数据失败，点击重试");
        mHost.settle();
        assertTrue(names((ListView) shops.findViewById(R.id.ViewFavorityListView)).contains("老街火锅"));
    }
}
