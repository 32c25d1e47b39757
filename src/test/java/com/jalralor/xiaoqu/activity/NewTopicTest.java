/*
 * Robolectric test that posts a forum topic with a photo from the gallery and then edits it,
 * checking each step against LocalServer's request log. The community and login are set through
 * Forum helpers. The first board on the circle tab opens the topic list, whose menu opens the
 * writing screen. The Start host is closed after the test.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Posting a topic with a photo from the gallery, and editing it. */
@RunWith(RobolectricTestRunner.class)
public class NewTopicTest {

    private final Start mHost = new Start();

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void postWithPhotoThenEdit() throws Exception {
        Forum.communityChosen(5);
        Forum.login("摄影爱好者");
        Activity main = Forum.circleTab(mHost);
        GridView boards = (GridView) main.findViewById(R.id.circleGridView);
        boards.performItemClick(boards.getChildAt(0), 0, boards.getAdapter().getItemId(0));
        Activity board = mHost.settle();
        shadowOf(board).clickMenuItem(R.id.action_topic_list);
        Activity write = mHost.settle();
        assertTrue(write instanceof NewTopicActivity_);

        int posted = LocalServer.sent("/bbs/topic_edit");
        // With the title and content still empty, posting must keep the screen open and send no
        // /bbs/topic_edit request.
        shadowOf(write).clickMenuItem(R.id.new_topic_action);
        mHost.settle();
        assertFalse(write.isFinishing());
        assertEquals(posted, LocalServer.sent("/bbs/topic_edit"));

        write.findViewById(R.id.photoSelect).performClick();
        mHost.settle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("拍照", "从相册选择"), Start.texts(choices));
        // Position 1 is the second choice, picking from the gallery, which must start an
        // ACTION_GET_CONTENT intent.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 40 by 30 JPEG is registered under the content URI, so the app can read the picked
        // photo as if it came from the media store.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        int uploaded = uploads();
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The upload takes several steps, so settle is repeated up to ten times until the delete
        // button shows. Exactly one new UPLOAD line must follow.
        for (int i = 0; i < 10 && write.findViewById(R.id.delete_photo).getVisibility() != View.VISIBLE; i++) {
            mHost.settle();
        }
        assertEquals(uploaded + 1, uploads());

        ((EditText) write.findViewById(R.id.title_edit)).setText("晚霞");
        ((EditText) write.findViewById(R.id.content_edit)).setText("今天小区上空的晚霞");
        // Posting with the server down shows the network toast and leaves the screen open for a
        // retry. The server is restarted in the finally block.
        LocalServer.get().stop();
        try {
            shadowOf(write).clickMenuItem(R.id.new_topic_action);
            mHost.settle();
            assertEquals("网络连接失败", Start.toast());
            assertFalse(Forum.refreshing(write.findViewById(R.id.ptr_layout)));
        } finally {
            LocalServer.get().up();
        }
        shadowOf(write).clickMenuItem(R.id.new_topic_action);
        mHost.settle();
        assertTrue(write.isFinishing());
        // Hands the finished writer's result to the board, which reloads. The new topic is the
        // first row after the list's headers.
        mHost.returnResult(board);
        ListView topics = (ListView) board.findViewById(R.id.listView);
        int first = topics.getHeaderViewsCount();
        assertEquals("晚霞", Start.texts(topics.getChildAt(first)).get(0));

        topics.performItemClick(topics.getChildAt(first), first, topics.getAdapter().getItemId(first));
        Activity detail = mHost.settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.topicDetailImage).getVisibility());
        shadowOf(detail).clickMenuItem(R.id.action_topic_edit);
        Activity edit = mHost.settle();
        assertEquals("晚霞", ((EditText) edit.findViewById(R.id.title_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.content_edit)).setText("昨天小区上空的晚霞");
        // Saving the edit and returning to the detail screen must show the new content while
        // keeping the photo.
        shadowOf(edit).clickMenuItem(R.id.new_topic_action);
        mHost.settle();
        mHost.returnResult(detail);
        assertTrue(Start.texts(detail.getWindow().getDecorView()).contains("昨天小区上空的晚霞"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.topicDetailImage).getVisibility());
    }

    /**
     * Counts the lines starting with "UPLOAD " across the whole log, so callers compare the count
     * before and after an action.
     */
    private static int uploads() {
        int count = 0;
        for (String line : LocalServer.get().log()) {
            count += line.startsWith("UPLOAD ") ? 1 : 0;
        }
        return count;
    }
}
