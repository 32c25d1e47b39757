/*
 * Tests the topic detail screen of the forum. Topics and replies are first created directly
 * through Server calls, each made after a Forum.login for its writer. The board's newest topic is
 * then opened through the screens as some other login. Checks cover the header and photo, paged
 * replies, writing a reply and returning to the topic, reporting, the options and delete buttons
 * that depend on which login came last, deleting, and a reply to a reply that names its user and
 * is hidden from that user. The shownMenu helper rebuilds the options menu, row finds a reply's
 * row below the headers, and confirm accepts the latest dialog.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalralor.lib.uploader.Uploader;
import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.controls.AutoLoadListView;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.network.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Reading a topic: its photo and paged replies, replying, reporting and deleting. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {

    private final Start mHost = new Start();

    @Before
    public void communityChosen() {
        // Every test runs with the same community, chosen through the forum helper.
        Forum.communityChosen(4);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /** A topic in 邻里闲聊 by a new user of that name, with a photo if asked; its id. */
    private static long topic(UserInfo author, String title, boolean photo) throws Exception {
        Forum.login(author);
        List<String> images = new ArrayList<String>();
        if (photo) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dog.jpg");
            FileOutputStream out = new FileOutputStream(file);
            // Writes a 40 × 30 JPEG at quality 90 into the cache folder and uploads it through a
            // file URI; the string returned goes into the topic's image list.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            images.add(Uploader.upload("file://" + file.getAbsolutePath(), "cm"));
        }
        // The content is the title followed by a fixed suffix, which the tests later look for on
        // screen; the new id is read as topicId from the response data.
        JSONObject created = (JSONObject) Server.bbsTopicEdit(1, title, title + "的内容", images, 0).data;
        return created.getLong("topicId");
    }

    private static void reply(UserInfo user, long topicId, long replyTo, String content) throws Exception {
        Forum.login(user);
        // Every caller passes 0 as replyTo, so these replies go to the topic itself; replies to
        // replies are written through the screens instead.
        Server.bbsReplyCreate(topicId, replyTo, content, new ArrayList<String>(), 1);
    }

    /** From the launcher through the 圈子 tab and 邻里闲聊 to its newest topic. */
    private Activity openNewestTopic() throws Exception {
        Activity main = Forum.circleTab(mHost);
        GridView boards = (GridView) main.findViewById(R.id.circleGridView);
        // The first board in the grid is the one the topics were posted to.
        boards.performItemClick(boards.getChildAt(0), 0, boards.getAdapter().getItemId(0));
        Activity board = mHost.settle();
        ListView topics = (ListView) board.findViewById(R.id.listView);
        int first = topics.getHeaderViewsCount();
        // The first row after the headers holds the newest topic; getChildAt needs that row to be
        // laid out.
        topics.performItemClick(topics.getChildAt(first), first, topics.getAdapter().getItemId(first));
        return mHost.settle();
    }

    private static List<String> shownMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Calling both create and prepare, as the framework does, lets items hidden in prepare
        // drop out; only visible titles are kept.
        activity.onPrepareOptionsMenu(menu);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    private static View row(Activity detail, int reply) {
        ListView list = (ListView) detail.findViewById(R.id.listView);
        // getChildAt counts laid-out rows, so this finds a reply only while the list is scrolled
        // to its top.
        return list.getChildAt(list.getHeaderViewsCount() + reply);
    }

    private static void confirm() {
        // Taps the confirm button found by its text in the latest dialog.
        Forum.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    @Test
    public void readPagedRepliesReplyAndReport() throws Exception {
        UserInfo author = Forum.login("狗主人"), neighbour = Forum.login("邻居甲");
        long id = topic(author, "一起遛狗", true);
        for (int i = 1; i <= 11; i++) {
            reply(neighbour, id, 0, "第" + i + "条");
        }
        Forum.login("新来的");

        Activity detail = openNewestTopic();
        List<String> shown = Start.texts(detail.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("一起遛狗", "狗主人", "一起遛狗的内容", "11回复")));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.topicDetailImage).getVisibility());
        AutoLoadListView replies = (AutoLoadListView) detail.findViewById(R.id.listView);
        // Two rows of the adapter are not replies, so the first page shows ten of the eleven
        // replies.
        assertEquals(10, replies.getAdapter().getCount() - 2);
        // The footer click loads the next page, which brings the count to eleven.
        replies.getFooterView().performClick();
        mHost.settle();
        assertEquals(11, replies.getAdapter().getCount() - 2);

        shadowOf(detail).clickMenuItem(R.id.action_topic_reply);
        Activity write = mHost.settle();
        assertEquals(View.GONE, write.findViewById(R.id.replyName).getVisibility());
        // A reply to the topic hides the name line and has the open box ticked by default.
        assertTrue(((CheckBox) write.findViewById(R.id.replyOpen)).isChecked());
        ((EditText) write.findViewById(R.id.content_edit)).setText("我也去");
        shadowOf(write).clickMenuItem(R.id.action_reply);
        mHost.settle();
        assertTrue(write.isFinishing());
        // The write screen has finished, and returnResult hands its result to the topic, which now
        // counts 11 + 1 = 12 replies.
        mHost.returnResult(detail);
        assertTrue(Start.texts(detail.getWindow().getDecorView()).contains("12回复"));

        // A reader who did not write the topic sees only reply and report.
        assertEquals(Arrays.asList("回复", "举报"), shownMenu(detail));
        shadowOf(detail).clickMenuItem(R.id.action_topic_report);
        mHost.settle();
        confirm();
        mHost.settle();
        // The report is logged with the topic's id as objId and a type of 1.
        assertTrue(LocalServer.get().log().contains("REPORT {\"objId\":" + id + ",\"type\":1}"));
    }

    @Test
    public void onlyTheAuthorDeletes() throws Exception {
        UserInfo author = Forum.login("发帖人"), other = Forum.login("跟帖人");
        long id = topic(author, "谁的话题", false);
        reply(author, id, 0, "楼主的回复");
        reply(other, id, 0, "跟帖人的回复");

        Forum.login(other);
        int replyDeletes = LocalServer.sent("/bbs/reply_del"), topicDeletes = LocalServer.sent("/bbs/topic_del");
        Activity detail = openNewestTopic();
        assertEquals(Arrays.asList("回复", "举报"), shownMenu(detail));
        // Row 0 is the author's reply, so its delete button is hidden from the other user; row 1
        // is that user's own reply and can be deleted.
        assertEquals(View.GONE, row(detail, 0).findViewById(R.id.delete).getVisibility());
        row(detail, 1).findViewById(R.id.delete).performClick();
        mHost.settle();
        confirm();
        mHost.settle();
        assertFalse(Start.texts(detail.getWindow().getDecorView()).contains("跟帖人的回复"));
        assertEquals(replyDeletes + 1, LocalServer.sent("/bbs/reply_del"));
        // Closing the host before switching the login makes the second pass open everything anew.
        mHost.close();

        Forum.login(author);
        detail = openNewestTopic();
        assertEquals(Arrays.asList("回复", "编辑", "删除"), shownMenu(detail));
        // After the other reply is gone, row 0 is the author's own reply, and its delete button
        // shows.
        assertEquals(View.VISIBLE, row(detail, 0).findViewById(R.id.delete).getVisibility());
        shadowOf(detail).clickMenuItem(R.id.action_topic_delete);
        mHost.settle();
        // Deleting waits for confirmation; the screen only finishes once it is given.
        assertFalse(detail.isFinishing());
        confirm();
        mHost.settle();
        assertTrue(detail.isFinishing());
        assertEquals(topicDeletes + 1, LocalServer.sent("/bbs/topic_del"));
    }

    @Test
    public void aReplyToAReplyNamesTheUser() throws Exception {
        UserInfo author = Forum.login("提问人"), first = Forum.login("小红");
        long id = topic(author, "哪家早点好吃", false);
        reply(first, id, 0, "南门包子铺");

        Forum.login("小刚");
        Activity detail = openNewestTopic();
        // The reply button on a reply opens the write screen addressed to that reply's writer.
        row(detail, 0).findViewById(R.id.reply).performClick();
        Activity write = mHost.settle();
        assertEquals("@小红", ((android.widget.TextView) write.findViewById(R.id.replyName)).getText().toString());
        ((EditText) write.findViewById(R.id.content_edit)).setText("同意");
        ((CheckBox) write.findViewById(R.id.replyOpen)).setChecked(false);
        shadowOf(write).clickMenuItem(R.id.action_reply);
        mHost.settle();
        mHost.returnResult(detail);
        // The new row shows its writer and text along with the user and the text it answers.
        assertTrue(Start.texts(row(detail, 1)).containsAll(Arrays.asList("小刚", "同意", "小红", "南门包子铺")));
        mHost.close();

        Forum.login(first);
        detail = openNewestTopic();
        // The user who was answered is not the topic author, so that user sees the placeholder for
        // a reply that only the topic author may read.
        assertTrue(Start.texts(row(detail, 1)).contains("---该回复仅楼主可见---"));
    }
}
