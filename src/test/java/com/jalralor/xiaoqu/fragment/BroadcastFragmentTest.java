/*
 * Robolectric tests that drive the offers tab of the main screen through a shared Start host. Each
 * test launches the welcome screen, finds the tab labelled 优惠 with a recursive text search, taps
 * it, and checks the groupon and coupon lists on the screen that follows. Drags are built from
 * MotionEvents, so scrolling and pull-to-refresh go through the real touch handling. LocalServer's
 * request log is counted to show how many broadcast queries each step sent. The host is closed
 * after every test.
 */
package com.jalralor.xiaoqu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jalralor.xiaoqu.Start.texts;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.activity.CouponActivity;
import com.jalralor.xiaoqu.activity.GrouponActivity;
import com.jalralor.xiaoqu.activity.WelcomeActivity;
import com.jalralor.xiaoqu.application.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class BroadcastFragmentTest {

    private final Start mHost = new Start();

    /**
     * Runs before each test, so both tests launch with a community chosen and the groupon and
     * coupon favourite guides turned off.
     */
    @Before
    public void communityChosen() {
        Start.communityChosen();
        Preferences.setGuideGrouponFav(false);
        Preferences.setGuideCouponFav(false);
    }

    @After
    public void tearDown() {
        // Runs after each test whatever its outcome, so a failed test still closes its host.
        mHost.close();
    }

    /** The main screen with the offers tab (优惠) tapped. */
    private Activity offersTab() throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        // The activity that settle returns is used as the main screen, and the tab is searched
        // only inside its indicator view.
        Activity main = mHost.settle();
        List<View> tab = new ArrayList<View>();
        find(main.findViewById(R.id.indicator), "优惠", tab);
        // Takes the first match; if no view shows 优惠 the list is empty and get(0) throws, which
        // fails the test.
        tab.get(0).performClick();
        return mHost.settle();
    }

    /**
     * Depth-first walk that appends every TextView whose text equals the string exactly, each
     * parent before its children; for a view that is not a ViewGroup the loop condition fails at
     * once and the recursion ends.
     */
    private static void find(View view, String text, List<View> out) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), text, out);
        }
    }

    /** A finger drag over the view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Touches at the horizontal centre so the whole gesture stays inside the view.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves 10 ms apart at even steps between the heights: with fromY 50 and toY 450 they
        // go 90, 130, … 450.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        // Lifts at the target height 120 ms after the down, 20 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Scrolls the list to its end, as a user flicks through it. */
    private void scrollToEnd(ListView list) throws Exception {
        // Eight drags, each moving the content up by almost the list's height, with a settle after
        // each so a page request started by one drag is answered before the next.
        for (int i = 0; i < 8; i++) {
            drag(list, list.getHeight() - 10, 10);
            mHost.settle();
        }
    }

    /**
     * Counts only log lines starting with the query path followed by a space, so a longer path
     * sharing that prefix is not counted.
     */
    private static int queries() {
        int n = 0;
        for (String line : LocalServer.get().log()) {
            n += line.startsWith("POST /broadcast/query ") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void grouponsAndCouponsUnderTheirDatesOpenTheirScreens() throws Exception {
        Activity main = offersTab();
        StickyListHeadersListView groupons = (StickyListHeadersListView) main.findViewById(R.id.ViewBroadcastGrounponListView);
        // containsAll ignores order, so this checks only that names, prices, the sales line and
        // both date headers appear somewhere in the list.
        assertTrue(texts(groupons).containsAll(Arrays.asList(
                "双人涮肉套餐", "¥98.0", "¥168.0", "已有120人购买", "2024-05-20", "瑜伽体验课三次", "2024-05-18")));

        // Switching to coupons hides the groupon list rather than removing it, and the visibility
        // check below depends on that.
        main.findViewById(R.id.broadcast_coupon).performClick();
        mHost.settle();
        StickyListHeadersListView coupons = (StickyListHeadersListView) main.findViewById(R.id.ViewBroadcastCounponListView);
        assertTrue(groupons.getVisibility() != View.VISIBLE);
        assertTrue(texts(coupons).containsAll(Arrays.asList("满100减20", "2024-05-01至2030-12-31", "2024-05-20")));
        assertEquals(3, coupons.getAdapter().getCount());
        // The click goes to the wrapped ListView with a null view; position 1 is expected to open
        // the coupon whose pager shows 剪发八折.
        coupons.getWrappedList().performItemClick(null, 1, coupons.getAdapter().getItemId(1));
        Activity coupon = mHost.settle();
        assertTrue(coupon instanceof CouponActivity);
        assertTrue(texts(coupon.findViewById(R.id.CouponViewPager)).contains("剪发八折"));
        // Finishing the coupon screen returns to the main screen before the groupon button is
        // tapped.
        coupon.finish();

        main.findViewById(R.id.broadcast_groupon).performClick();
        mHost.settle();
        groupons.getWrappedList().performItemClick(null, 0, groupons.getAdapter().getItemId(0));
        Activity groupon = mHost.settle();
        assertTrue(groupon instanceof GrouponActivity);
        assertTrue(texts(groupon.findViewById(R.id.GrouponScrollView)).contains("双人涮肉套餐"));
    }

    @Test
    public void grouponsPageAsTheyScrollAndAPullReloadsThem() throws Exception {
        // Shanghai has 21 groupons: a page of 20, then one more
        Preferences.setCityId(310100);
        // These override the community chosen before each test and must be set before offersTab
        // launches, so the first query already uses them.
        Preferences.setCommunityId(4);
        Preferences.setCommunityName("陆家嘴花园");
        Activity main = offersTab();
        StickyListHeadersListView groupons = (StickyListHeadersListView) main.findViewById(R.id.ViewBroadcastGrounponListView);
        assertEquals(20, groupons.getAdapter().getCount());
        // Counted after the first page is in, so the checks below measure only the requests caused
        // by scrolling and pulling.
        int before = queries();

        scrollToEnd(groupons.getWrappedList());
        assertEquals(21, groupons.getAdapter().getCount());
        assertTrue(texts(groupons).containsAll(Arrays.asList("蟹粉豆腐", "2024-05-11")));
        // Exactly one more query: reaching the end loads the second page once, and the remaining
        // drags at the end send none.
        assertEquals(before + 1, queries());

        // Walks up from the list to the ancestor with id ptr_layout, the view that receives the
        // pull.
        View pull = (View) groupons.getParent();
        while (pull.getId() != R.id.ptr_layout) {
            pull = (View) pull.getParent();
        }
        // Returns to the top and settles, then drags 400 px downward on the pull layout.
        groupons.getWrappedList().setSelection(0);
        mHost.settle();
        drag(pull, 50, 450);
        mHost.settle();
        assertEquals(20, groupons.getAdapter().getCount());
        // The pull replaces both pages with a fresh first page of 20 and costs exactly one query.
        assertEquals(before + 2, queries());

        // paging goes on after the reload
        scrollToEnd(groupons.getWrappedList());
        // Paging still works after the reload: the 21st groupon comes back.
        assertEquals(21, groupons.getAdapter().getCount());
    }
}
