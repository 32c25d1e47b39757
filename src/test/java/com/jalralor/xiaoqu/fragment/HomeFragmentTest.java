/*
 * Robolectric test of the home tab. It launches the welcome screen and waits until a /card/notice
 * request is logged. It then checks that the card titles appear in order, that taps on items start
 * the right screens with the right ids, and that footer buttons move the tab pager. Finally it
 * checks that a pull on the home view requests the cards again. Taps read the started intents from
 * the application's shadow rather than settling into new screens, so every check runs against the
 * same main screen.
 */
package com.jalralor.xiaoqu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.activity.CouponActivity;
import com.jalralor.xiaoqu.activity.GrouponActivity;
import com.jalralor.xiaoqu.activity.RecommendActivity;
import com.jalralor.xiaoqu.activity.ShopActivity;
import com.jalralor.xiaoqu.activity.ShopDetailActivity;
import com.jalralor.xiaoqu.activity.TopicDetailActivity_;
import com.jalralor.xiaoqu.activity.TopicListActivity_;
import com.jalralor.xiaoqu.activity.WebViewActivity_;
import com.jalralor.xiaoqu.activity.WelcomeActivity;
import com.jalralor.xiaoqu.entity.TopicInfo;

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
public class HomeFragmentTest {

    private final Start mHost = new Start();

    @Before
    public void communityChosen() {
        // Runs before each test so the launch starts with a community chosen.
        Start.communityChosen();
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /**
     * Pops the next intent the application started, so each call returns a different one, or null
     * when nothing more was started.
     */
    private static Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The row view is built from the adapter rather than taken from the laid-out children, so a
     * row that is not on screen can still be clicked.
     */
    private static Intent tap(View list, int position) {
        AdapterView<?> view = (AdapterView<?>) list;
        view.performItemClick(view.getAdapter().getView(position, null, view), position,
                view.getAdapter().getItemId(position));
        return opened();
    }

    @Test
    public void cardsInTheServersOrderOpenTheirScreensAndReloadOnPull() throws Exception {
        // Marks the log size before launching, so settleUntil only considers requests sent from
        // here on.
        int since = LocalServer.get().log().size();
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity main = mHost.settleUntil(since, "/card/notice");
        View home = main.findViewById(R.id.view_home_parent);
        List<String> texts = Start.texts(home, new ArrayList<String>());
        int at = -1;
        // Each title's first index must exceed the previous title's index, which starts at -1:
        // indexes 0, 5, 9 pass, while a missing title gives -1 and fails.
        for (String card : Arrays.asList("-3~7℃", "周边生活", "邻居推荐", "优惠播报", "精选团购", "邻里圈", "小区公告")) {
            assertTrue(card + " after the card before it", texts.indexOf(card) > at);
            at = texts.indexOf(card);
        }

        // Position 0 of the life grid must open the shop list for category 1.
        Intent life = tap(home.findViewById(R.id.lifeNoScrollGridView), 0);
        assertEquals(ShopActivity.class.getName(), life.getComponent().getClassName());
        assertEquals(1, life.getLongExtra(ShopActivity.EXTRA_CID, 0));
        Intent shop = tap(home.findViewById(R.id.recommendNoScrollListView), 0);
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getLongExtra("extra_shopid", 0));
        home.findViewById(R.id.recommendToAllButton).performClick();
        assertEquals(RecommendActivity.class.getName(), opened().getComponent().getClassName());
        Intent groupon = tap(home.findViewById(R.id.broadcastNoScrollListView), 0);
        assertEquals(GrouponActivity.class.getName(), groupon.getComponent().getClassName());
        assertEquals(1, groupon.getLongExtra("extra_groid", 0));
        // Position 2 of the broadcast list is a coupon, whereas position 0 was a groupon.
        Intent coupon = tap(home.findViewById(R.id.broadcastNoScrollListView), 2);
        assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals(1, coupon.getLongExtra(CouponActivity.EXTRA_COU_ID, 0));
        // Two levels up from the sale title is the card holding its banner pager, which has the
        // same id as the tab pager used below.
        View sale = (View) home.findViewById(R.id.saleTitleTextView).getParent().getParent();
        ViewGroup banners = (ViewGroup) sale.findViewById(R.id.viewPager);
        // the pager adds each page at index 0: the first banner is its last child
        banners.getChildAt(banners.getChildCount() - 1).findViewById(R.id.item_care_sale_image).performClick();
        // The first banner must open groupon 1.
        assertEquals(1, opened().getLongExtra("extra_groid", 0));
        ListView topics = (ListView) home.findViewById(R.id.topicNoScrollListView);
        Intent topic = tap(topics, 0);
        assertEquals(TopicDetailActivity_.class.getName(), topic.getComponent().getClassName());
        // The expected id is read from the list's own first item rather than fixed.
        assertEquals(((TopicInfo) topics.getItemAtPosition(0)).topicId, topic.getLongExtra("key_topic_id", 0));
        // the notices, then the advert the stand-in adds after them
        ListView notices = (ListView) home.findViewById(R.id.noticeNoScrollListView);
        Intent notice = tap(notices, 0);
        assertEquals(TopicDetailActivity_.class.getName(), notice.getComponent().getClassName());
        // The first notice opens topic detail with board id 3.
        assertEquals(3, notice.getLongExtra("key_bbs_id", 0));
        // The last row is the advert, which opens the web view on a URL ending in /page/notice/1.
        Intent advert = tap(notices, notices.getCount() - 1);
        assertEquals(WebViewActivity_.class.getName(), advert.getComponent().getClassName());
        assertTrue(advert.getStringExtra("key_url").endsWith("/page/notice/1"));

        // Looked up from the main screen, this is the tab pager, not the banner pager inside the
        // sale card.
        ViewPager tabs = (ViewPager) main.findViewById(R.id.viewPager);
        home.findViewById(R.id.noticeToAllButton).performClick();
        Intent board = opened();
        assertEquals(TopicListActivity_.class.getName(), board.getComponent().getClassName());
        assertEquals(3, board.getLongExtra("key_bbs_id", 0));
        // Besides starting board 3's topic list, the notice footer moves the tabs to page 2.
        assertEquals(2, tabs.getCurrentItem());
        // Each footer is clicked from tab 0 and must land on its own tab: life on 1, broadcast on
        // 3, topics on 2.
        int[] footers = {R.id.lifeToAllButton, R.id.broadcastToAllButton, R.id.topicToAllButton};
        for (int i = 0; i < footers.length; i++) {
            tabs.setCurrentItem(0);
            home.findViewById(footers[i]).performClick();
            assertEquals(new int[] {1, 3, 2}[i], tabs.getCurrentItem());
        }

        // Settling on the home tab before the mark keeps earlier requests out of the log slice
        // checked below.
        tabs.setCurrentItem(0);
        mHost.settle();
        since = LocalServer.get().log().size();
        // Two levels above the home view is taken as the view that receives the pull.
        View pull = (View) home.getParent().getParent();
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Fourteen moves in 30 px steps from 60 to 450, each timed y ms after the down, then a
        // lift at 450 after 500 ms.
        for (int y = 60; y <= 450; y += 30) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        // Waits for the notice card again, then requires a weather request in the same slice,
        // using the slice as the failure message.
        mHost.settleUntil(since, "/card/notice");
        assertTrue(Start.logSince(since), Start.logSince(since).contains("/card/weather"));
    }
}
