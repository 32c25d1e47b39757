/*
 * Robolectric tests of the circle tab, built with Forum helpers and a Start host. The first test
 * seeds community 3 with 21 topics, then checks the board grid, the all-topics list, topic detail,
 * a board's paged list with its footer and pull, and that pulls with LocalServer stopped still end
 * their refreshing. The second starts from an empty community: posting while logged out leads to
 * the login screen from both the main screen and a board. After logging in, a new topic is sent
 * and appears once the list is pulled.
 */
package com.jalralor.xiaoqu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.activity.Forum;
import com.jalralor.xiaoqu.activity.LoginActivity_;
import com.jalralor.xiaoqu.activity.MainActivity;
import com.jalralor.xiaoqu.activity.NewTopicActivity_;
import com.jalralor.xiaoqu.activity.TopicDetailActivity_;
import com.jalralor.xiaoqu.activity.TopicListActivity_;
import com.jalralor.xiaoqu.controls.AutoLoadListView;
import com.jalralor.xiaoqu.network.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The 圈子 tab: its boards and topics, a board's paged topics, and the login prompt to post. */
@RunWith(RobolectricTestRunner.class)
public class CircleFragmentTest {

    private final Start mHost = new Start();

    @After
    public void tearDown() {
        // The second test also closes the host partway through, so that its next path starts from
        // a new main screen.
        mHost.close();
    }

    @Test
    public void boardsOpenTheirTopicsPagedAndRefreshed() throws Exception {
        // Topics are seeded while logged in; logging out afterwards means every screen below is
        // seen logged out.
        Forum.communityChosen(3);
        Forum.login("楼长");
        // 21 topics on board 2 are one more than a page of 20, so the board's list needs a second
        // page; these are direct Server calls, not UI steps.
        for (int i = 1; i <= 21; i++) {
            Server.bbsTopicEdit(2, "闲置" + i, "内容" + i, new ArrayList<String>(), 0);
        }
        Forum.logout();

        Activity main = Forum.circleTab(mHost);
        GridView boards = (GridView) main.findViewById(R.id.circleGridView);
        assertTrue(Start.texts(boards).containsAll(Arrays.asList("邻里闲聊", "二手交换", "小区公告")));
        Forum.tap(main.findViewById(R.id.circleList), "话题");
        mHost.settle();
        ListView all = (ListView) main.findViewById(R.id.listView);
        // The first text of the first row is expected to be 闲置21, the topic posted last.
        assertEquals("闲置21", Start.texts(all.getChildAt(0)).get(0));
        all.performItemClick(all.getChildAt(0), 0, all.getAdapter().getItemId(0));
        Activity detail = mHost.settle();
        assertTrue(detail instanceof TopicDetailActivity_);
        assertTrue(Start.texts(detail.getWindow().getDecorView()).contains("内容21"));
        // Finishing and settling brings the main screen back before the tab is switched.
        detail.finish();
        mHost.settle();

        Forum.tap(main.findViewById(R.id.circleTopic), "圈子");
        // Position 1 of the grid is expected to be the board 二手交换 that holds the seeded topics.
        boards.performItemClick(boards.getChildAt(1), 1, boards.getAdapter().getItemId(1));
        Activity board = mHost.settle();
        assertTrue(board instanceof TopicListActivity_);
        List<String> shown = Start.texts(board.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("二手交换", "闲置物品转让与交换", "闲置21")));
        AutoLoadListView topics = (AutoLoadListView) board.findViewById(R.id.listView);
        // Two adapter rows are not topics, so a count of 22 means 20 topics.
        assertEquals(20, topics.getAdapter().getCount() - 2);
        // Counting starts here, so the footer load and the pull must each add exactly one
        // /bbs/topics request.
        int before = LocalServer.sent("/bbs/topics");
        topics.getFooterView().performClick();
        mHost.settle();
        assertEquals(21, topics.getAdapter().getCount() - 2);
        Forum.pull(board.findViewById(R.id.ptr_layout));
        mHost.settle();
        // A pull reloads only the first page, so the count drops back from 21 to 20.
        assertEquals(20, topics.getAdapter().getCount() - 2);
        assertEquals(before + 2, LocalServer.sent("/bbs/topics"));

        // With the server stopped, a pull must still end its refreshing, both on the board and on
        // the main screen's grid. The finally block restarts the server even when an assertion
        // fails.
        LocalServer.get().stop();
        try {
            Forum.pull(board.findViewById(R.id.ptr_layout));
            mHost.settle();
            assertFalse(Forum.refreshing(board.findViewById(R.id.ptr_layout)));
            board.finish();
            mHost.settle();
            Forum.pull((View) boards.getParent());
            mHost.settle();
            assertFalse(Forum.refreshing((View) boards.getParent()));
        } finally {
            LocalServer.get().up();
        }
    }

    @Test
    public void anEmptyCommunityAsksPostersToLogInThenTakesTheirTopic() throws Exception {
        // Community 2 with nobody logged in: the topics tab should show its empty view offering
        // 发表新话题.
        Forum.communityChosen(2);
        Activity main = Forum.circleTab(mHost);
        Forum.tap(main.findViewById(R.id.circleList), "话题");
        mHost.settle();
        assertTrue(Start.texts(main.findViewById(R.id.circleEmptyView)).contains("发表新话题"));
        main.findViewById(R.id.circleEmptyView).performClick();
        mHost.settle();
        // The latest dialog is the login prompt raised by clicking the empty view.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Start.texts(ask.getWindow().getDecorView()).contains("请先登录"));
        Forum.tap(ask.getWindow().getDecorView(), "登录");
        // Choosing 登录 must open the login screen; the host is then closed so the next path starts
        // from a new main screen.
        assertTrue(mHost.settle() instanceof LoginActivity_);
        mHost.close();

        main = Forum.circleTab(mHost);
        GridView boards = (GridView) main.findViewById(R.id.circleGridView);
        boards.performItemClick(boards.getChildAt(0), 0, boards.getAdapter().getItemId(0));
        Activity board = mHost.settle();
        // On a board, the action_topic_list menu item must raise the same login prompt.
        shadowOf(board).clickMenuItem(R.id.action_topic_list);
        mHost.settle();
        Forum.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "登录");
        assertTrue(mHost.settle() instanceof LoginActivity_);
        mHost.close();

        // Logged in, clicking the empty view opens the new-topic screen instead of the prompt.
        Forum.login("第一个发帖的");
        main = Forum.circleTab(mHost);
        Forum.tap(main.findViewById(R.id.circleList), "话题");
        mHost.settle();
        main.findViewById(R.id.circleEmptyView).performClick();
        Activity write = mHost.settle();
        assertTrue(write instanceof NewTopicActivity_);
        ((EditText) write.findViewById(R.id.title_edit)).setText("大家好");
        ((EditText) write.findViewById(R.id.content_edit)).setText("刚搬来的新邻居");
        // Sending must return to the main screen; a pull then reloads the list, hiding the empty
        // view and showing the new title.
        shadowOf(write).clickMenuItem(R.id.new_topic_action);
        assertTrue(mHost.settle() instanceof MainActivity);
        Forum.pull((View) main.findViewById(R.id.circleEmptyView).getParent());
        mHost.settle();
        assertEquals(View.GONE, main.findViewById(R.id.circleEmptyView).getVisibility());
        assertTrue(Start.texts(main.findViewById(R.id.listView)).contains("大家好"));
    }
}
