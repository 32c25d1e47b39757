/*
 * Tests the shop list of a category: reaching it from the life tab, the two ads ahead of the
 * shops, paging as the list is dragged, narrowing by sub-category and sort through pop-ups,
 * opening a shop, and the empty view. Progress is tracked through the LocalServer request log.
 * Before an action the test records the log size, then settleUntil waits for a matching entry
 * logged after that point, so earlier requests can't satisfy the wait. Counts and items are read
 * from the ShopAdapter wrapped inside the list's header adapter, so added header or footer rows
 * are not counted.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.adapter.ShopAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.CategoryInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    private final Start mHost = new Start();

    @Before
    public void communityChosen() {
        Start.communityChosen();
        // Every test starts from the same stored position; the row order checked below is taken
        // from this position.
        Preferences.setLatitude(39.9965f);
        Preferences.setLongitude(116.4700f);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /** The life tab, then the category of that name in its grid. */
    private Activity openCategory(String name) throws Exception {
        // Requests logged before this index are ignored by the settleUntil waits below.
        int since = LocalServer.get().log().size();
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity main = mHost.settleUntil(since, "/card/notice");
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
        mHost.settleUntil(since, "/category/list");
        ViewGroup cards = (ViewGroup) main.findViewById(R.id.communityParent);
        for (int i = 0; i < cards.getChildCount(); i++) {
            GridView grid = (GridView) cards.getChildAt(i).findViewById(R.id.ViewCommunityGridView);
            for (int j = 0; j < grid.getCount(); j++) {
                if (((CategoryInfo) grid.getItemAtPosition(j)).cateName.equals(name)) {
                    // A fresh row view is built with getView, so the click needs no laid-out
                    // child; there is no break, so every matching entry in every card is clicked.
                    grid.performItemClick(grid.getAdapter().getView(j, null, grid), j, grid.getItemIdAtPosition(j));
                }
            }
        }
        // The category screen is taken as settled once its subcategory request has been logged.
        return mHost.settleUntil(since, "/category/subcategories");
    }

    private static ShopAdapter shops(ListView list) {
        // The list's own adapter is a HeaderViewListAdapter; unwrapping it gives counts and items
        // without the header and footer rows.
        return (ShopAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Drags the list up, as a finger does, until its last row shows. */
    private void scrollToEnd(ListView list) throws Exception {
        // At most eight drags are made, and dragging stops as soon as the last row is visible.
        for (int i = 0; i < 8 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            long t = SystemClock.uptimeMillis();
            // Each drag runs down the middle, from 80% to 10% of the list height.
            float x = list.getWidth() / 2f, from = list.getHeight() * 0.8f, to = list.getHeight() * 0.1f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int step = 1; step <= 10; step++) {
                // Ten moves, 10 ms apart, step linearly; for a height of 1000 the drag goes from
                // 800 to 100, and step 5 is at 450.
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x,
                        from + (to - from) * step / 10, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
            // Settling after each drag lets any page load started by the scroll finish before
            // visibility is checked again.
            mHost.settle();
        }
    }

    /** Opens the pop-up under the button and picks the entry at that position. */
    private void choose(Activity screen, int button, int position) {
        screen.findViewById(button).performClick();
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.PopuListView);
        // The pop-up's own list is clicked at the given position with id 0, using a row view built
        // for that position.
        popup.performItemClick(popup.getAdapter().getView(position, null, popup), position, 0);
    }

    @Test
    public void aCategorysShopsAdsFirstPagedAndFiltered() throws Exception {
        int since = LocalServer.get().log().size();
        Activity screen = openCategory("汽车");
        assertTrue(screen instanceof ShopActivity);
        assertEquals("汽车", screen.getTitle().toString());
        ListView list = (ListView) screen.findViewById(R.id.ShopListView);
        assertTrue(Start.logSince(since).contains("SHOPS cateId 8 sortType 0 start 0"));
        // the image ad, the plain ad, then twenty shops nearest first
        assertEquals(22, shops(list).getCount());
        assertEquals("亮车坊", shops(list).getItem(0).name);
        // The first ad row uses view type 1 and the second row uses view type 0, so the two ads
        // are laid out differently.
        assertEquals(1, shops(list).getItemViewType(0));
        assertEquals("老王汽修", shops(list).getItem(1).name);
        assertEquals(0, shops(list).getItemViewType(1));

        // the next page starts after the 22 rows held; a short page ends the paging
        since = LocalServer.get().log().size();
        scrollToEnd(list);
        // The start offset counts every row held, the two ads included: 2 + 20 = 22.
        mHost.settleUntil(since, "SHOPS cateId 8 sortType 0 start 22");
        assertEquals(23, shops(list).getCount());
        scrollToEnd(list);
        // After a page of one row, a further drag sends no request for the next offset.
        assertFalse(Start.logSince(since).contains("start 23"));

        since = LocalServer.get().log().size();
        choose(screen, R.id.ShopSubLinearLayout, 1);
        mHost.settleUntil(since, "SHOPS cateId 801 sortType 0 start 0");
        assertEquals("洗车美容", ((TextView) screen.findViewById(R.id.ShopSubTextView)).getText());
        // A sub-category restarts from offset 0 and replaces the rows, leaving twelve.
        assertEquals(12, shops(list).getCount());
        choose(screen, R.id.ShopSortLinearLayout, 2);
        // The sort choice keeps the chosen sub-category in the request.
        mHost.settleUntil(since, "SHOPS cateId 801 sortType 2 start 0");
        assertEquals("推荐最多", ((TextView) screen.findViewById(R.id.ShopSortTextView)).getText());

        // back to the whole category: a full first page, and the list pages again
        choose(screen, R.id.ShopSubLinearLayout, 0);
        mHost.settleUntil(since, "SHOPS cateId 8 sortType 2 start 0");
        assertEquals(22, shops(list).getCount());
        scrollToEnd(list);
        mHost.settleUntil(since, "SHOPS cateId 8 sortType 2 start 22");
        assertEquals(23, shops(list).getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default of 0 makes a missing extra fail, unless the shop's id is itself 0.
        assertEquals(shops(list).getItem(0).shopId, detail.getLongExtra("extra_shopid", 0));
    }

    @Test
    public void aCategoryWithNoShopsShowsTheEmptyView() throws Exception {
        Activity screen = openCategory("运动");
        assertTrue(screen instanceof ShopActivity);
        assertEquals(0, shops((ListView) screen.findViewById(R.id.ShopListView)).getCount());
        // Start.texts collects the visible texts under the decor view into the list it is given.
        assertTrue(Start.texts(screen.getWindow().getDecorView(), new ArrayList<String>()).contains("暂无内容"));
    }
}
