/*
 * Checks the two lists of a user's topics reached from the Me screen. Two users log in one after
 * the other and post topics and a reply straight through Server, without any screen. The second
 * user then opens the topic list: page 0 lists its own posts, page 1 the topics it replied to, and
 * the first item on each page opens the matching topic. Each list's request must be sent exactly
 * once. Last, the server is stopped and the joined page is pulled to refresh, so the refresh
 * indicator must hide once the request fails.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.network.Server;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My topics from the Me screen: the ones posted and the ones replied to, each opening the topic. */
@RunWith(RobolectricTestRunner.class)
public class HostTopicListTest {

    private final Start mHost = new Start();

    @After
    public void tearDown() {
        mHost.close();
    }

    /** Opens the first topic of the page's list and comes back; the topic's texts. */
    private ArrayList<String> openFirst(Activity mine) throws Exception {
        // Pager pages are fragments tagged "android:switcher:<pager id>:<position>", the form
        // FragmentPagerAdapter uses, and this is how the current page's list is found.
        ViewPager pager = (ViewPager) mine.findViewById(R.id.favoritePager);
        ListView list = (ListView) ((FragmentActivity) mine).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.favoritePager + ":" + pager.getCurrentItem())
                .getView().findViewById(R.id.listView);
        // Clicks row 0 with its view and the adapter's id; the detail's texts are copied before
        // the detail is finished.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Activity detail = mHost.settle();
        assertTrue(detail instanceof TopicDetailActivity_);
        ArrayList<String> texts = new ArrayList<String>(Start.texts(detail.getWindow().getDecorView()));
        detail.finish();
        mHost.settle();
        return texts;
    }

    @Test
    public void postedAndJoinedTopicsOpenTheTopic() throws Exception {
        Forum.communityChosen(4);
        Forum.login("三楼邻居");
        // The first user's topic is kept so that the second user can reply to it by its topicId.
        JSONObject other = (JSONObject) Server.bbsTopicEdit(2, "周末跳蚤市场", "南门空地", new ArrayList<String>(), 0).data;
        Forum.login("二楼邻居");
        Server.bbsTopicEdit(2, "求购婴儿车", "八成新即可", new ArrayList<String>(), 0);
        // As the second user, its own topic belongs on the posted page and the first user's topic
        // on the joined page.
        Server.bbsReplyCreate(other.getLong("topicId"), 0, "算我一个", new ArrayList<String>(), 1);

        // Counted before the screen opens; each list must be fetched once, although both pages are
        // shown and returned to.
        int posted = LocalServer.sent("/bbs/my_topics"), joined = LocalServer.sent("/bbs/joined_topics");
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity main = mHost.settle();
        shadowOf(main).clickMenuItem(R.id.action_host);
        Activity me = mHost.settle();
        ListView rows = (ListView) me.findViewById(R.id.SettingListView);
        // Finds the row by its text rather than its position and clicks each row that contains it.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Start.texts(rows.getChildAt(i)).contains("我的话题")) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getAdapter().getItemId(i));
            }
        }
        Activity mine = mHost.settle();
        assertTrue(mine instanceof HostTopicListActivity_);
        assertTrue(openFirst(mine).contains("八成新即可"));

        Forum.tap(mine.findViewById(R.id.favoriteIndicator), "我参与的");
        mHost.settle();
        // Tapping the indicator's label moves the pager to page 1.
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.favoritePager)).getCurrentItem());
        assertTrue(openFirst(mine).contains("南门空地"));
        assertEquals(posted + 1, LocalServer.sent("/bbs/my_topics"));
        assertEquals(joined + 1, LocalServer.sent("/bbs/joined_topics"));

        View joinedPage = ((FragmentActivity) mine).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.favoritePager + ":1").getView();
        // With the server stopped the refresh fails, and the indicator must not stay showing;
        // finally restarts the server even if the assertion fails, so later tests have one.
        LocalServer.get().stop();
        try {
            Forum.pull(joinedPage.findViewById(R.id.ptr_layout));
            mHost.settle();
            assertFalse(Forum.refreshing(joinedPage.findViewById(R.id.ptr_layout)));
        } finally {
            LocalServer.get().up();
        }
    }
}
