/*
 * Writes and edits a shop review as a signed-in user with a community chosen, checking both what
 * CommentaryActivity lists and how many /commentary/add posts LocalServer logged. write opens the
 * add screen from the reviews menu, types the text and submits it. count reads the log, so each
 * step can compare with the number before it. mHost.returnResult brings the finished add screen's
 * result back to the list. tearDown closes the screens and clears the stored user, so tests do not
 * share a login.
 */
package com.jalralor.xiaoqu.activity;

import static com.jalralor.xiaoqu.Start.tap;
import static com.jalralor.xiaoqu.Start.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.manager.UserManager_;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentaryTest {

    private final Start mHost = new Start();

    @Before
    public void communityChosenAndSignedIn() throws Exception {
        // Guides off and a user signed in by phone; the list later shows this user as 邻居0093.
        Start.communityChosen();
        Preferences.setShopGuide(false);
        FavoriteTest.signIn("13900000093");
    }

    @After
    public void tearDown() {
        mHost.close();
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).clearUserInfo();
    }

    private Activity write(Activity reviews, String text) throws Exception {
        // The reviews menu opens AddCommentaryActivity, and its action_debug item submits the
        // text.
        shadowOf(reviews).clickMenuItem(R.id.action_add_commentary);
        Activity add = mHost.settle();
        assertTrue(add instanceof AddCommentaryActivity);
        ((EditText) add.findViewById(R.id.AddCommentaryContentEditText)).setText(text);
        shadowOf(add).clickMenuItem(R.id.action_debug);
        mHost.settle();
        return add;
    }

    private static int count(String request) {
        int n = 0;
        for (String line : LocalServer.get().log()) {
            // The space after the path keeps a longer path with the same start from being counted.
            n += line.startsWith("POST " + request + " ") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aReviewIsWrittenListedAndEdited() throws Exception {
        // The welcome screen runs first, then a share link opens shop 6 directly.
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        mHost.settle();
        mHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/shop/6"))
                .setClassName("com.jalralor.xiaoqu", ShopDetailActivity.class.getName()));
        tap(mHost.settle(), "邻居点评");
        Activity reviews = mHost.settle();
        assertTrue(reviews instanceof CommentaryActivity);
        // The list starts empty, shown as 还没有评论.
        assertTrue(texts(reviews).contains("还没有评论"));

        int added = count("/commentary/add");
        // The one-character review 好 is rejected on the screen: the add screen stays open with its
        // error icon shown and no post is sent.
        Activity add = write(reviews, "好");
        assertFalse(add.isFinishing());
        assertEquals(View.VISIBLE, add.findViewById(R.id.AddCommentaryContentErrorImageView).getVisibility());
        assertEquals(added, count("/commentary/add"));

        ((EditText) add.findViewById(R.id.AddCommentaryContentEditText)).setText("孩子很喜欢");
        shadowOf(add).clickMenuItem(R.id.action_debug);
        mHost.settle();
        // A longer review closes the add screen and sends exactly one post.
        assertTrue(add.isFinishing());
        assertEquals(added + 1, count("/commentary/add"));
        mHost.returnResult(reviews);
        assertTrue(texts(reviews).containsAll(java.util.Arrays.asList("邻居0093", "孩子很喜欢")));

        // Opening add again fills in the user's own review, so submitting edits it: the list then
        // shows the new text and no longer the old one.
        shadowOf(reviews).clickMenuItem(R.id.action_add_commentary);
        add = mHost.settle();
        EditText own = (EditText) add.findViewById(R.id.AddCommentaryContentEditText);
        assertEquals("孩子很喜欢", own.getText().toString());
        own.setText("孩子很喜欢，环境干净");
        shadowOf(add).clickMenuItem(R.id.action_debug);
        mHost.settle();
        mHost.returnResult(reviews);
        List<String> shown = texts(reviews);
        assertTrue(shown.contains("孩子很喜欢，环境干净"));
        assertFalse(shown.contains("孩子很喜欢"));
    }
}
