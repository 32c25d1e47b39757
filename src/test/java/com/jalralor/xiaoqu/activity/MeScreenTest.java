/*
 * Robolectric tests that tap the rows of the Me screen's settings list and check what each row
 * opens, what it sends to LocalServer and what it keeps in preferences. The helpers host(),
 * until() and logged() and the fields mFront and mHost are inherited from MeScreen, which the
 * class extends. tap() finds a row by its title and clicks it, and open() clicks a message.
 * Requests are counted through the server's log lines. Tests that stop the server restart it in a
 * finally block so that later steps still reach it.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.jalralor.lib.network.Request;
import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.AlertInfo;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.manager.UserManager_;
import com.jalralor.xiaoqu.network.Server;
import com.umeng.fb.ConversationActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Me screen's rows: messages, alerts, broadcast follow, feedback and the others. */
@RunWith(RobolectricTestRunner.class)
public class MeScreenTest extends MeScreen {

    /** A user registered through the app's own requests and logged in on this device. */
    private static UserInfo loggedIn(String phone) throws Exception {
        // The nickname is built from the phone's digits after index 7: for "13800001111" that is
        // "1111", which gives "邻居1111". Saving the returned user through UserManager_ is what
        // makes the app treat this device as logged in.
        UserInfo user = LocalServer.register(phone, "邻居" + phone.substring(7));
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).saveUserInfo(user);
        return user;
    }

    /** Taps the row with the title; returns what it asks Android to start, or null. */
    private static Intent tap(Activity host, String title) {
        ListView rows = (ListView) host.findViewById(R.id.SettingListView);
        // The loop starts at 1, so the entry at position 0 is never matched by title. The first
        // row whose item equals the title is clicked, and no match ends in an AssertionError.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, i);
                // peek leaves the started intent in the queue. Callers that tap again without a
                // screen taking that intent first drain it with getNextStartedActivity, as the
                // dial check does.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void messagesArePagedAndOpenWhatTheyAreAbout() throws Exception {
        UserInfo user = loggedIn("13800001111");
        long uid = user.userInfoId;
        // The types 1 to 5 are groupon, coupon, order, topic reply and shop review, as the checks
        // below show. The JSON payload holds the ids that the tapped message passes on.
        LocalServer.get().sendMessage(uid, 1, "团购券：双人涮肉套餐", "{\"grouponId\":1}");
        LocalServer.get().sendMessage(uid, 2, "优惠券：满100减20", "{\"couponId\":1}");
        LocalServer.get().sendMessage(uid, 3, "订单已发货", "{\"orderNo\":\"A0001\"}");
        LocalServer.get().sendMessage(uid, 4, "有人回复了你的话题", "{\"topicId\":2,\"replyId\":9}");
        // Sixteen more order notices bring the total to 21 messages. That is one more than the
        // first page holds, so the list has to page to show them all.
        for (int i = 0; i < 16; i++) {
            LocalServer.get().sendMessage(uid, 3, "订单通知" + i, "{\"orderNo\":\"A0001\"}");
        }
        LocalServer.get().sendMessage(uid, 5, "晒晒你在老街火锅的消费", "{\"shopId\":1}");

        assertEquals(MessageActivity_.class.getName(), tap(host(), "我的消息").getComponent().getClassName());
        Activity messages = until(() -> mFront instanceof MessageActivity
                && ((ListView) mFront.findViewById(R.id.listView)).getAdapter() != null);
        ListView list = (ListView) messages.findViewById(R.id.listView);
        // The list is newest first, and the count is the 20 messages of the first page plus one
        // more adapter entry.
        assertEquals(20 + 1, list.getAdapter().getCount());
        assertEquals("晒晒你在老街火锅的消费", ((com.jalralor.xiaoqu.entity.MessageInfo) list.getAdapter().getItem(0)).content);
        ((com.jalralor.xiaoqu.controls.AutoLoadListView) list).getFooterView().performClick();
        // Tapping the footer loads the next page, which holds only the 21st message. Two logged
        // POSTs to /user/message confirm one request per page.
        until(() -> list.getAdapter().getCount() == 21 + 1);
        assertEquals(21 + 1, list.getAdapter().getCount());
        assertEquals(2, logged("POST /user/message user " + uid + " -> 200"));

        // each kind opens its own screen with the item's id
        Intent review = open(list, 0);
        // With the list newest first, position 0 is the shop review sent last and positions 1 to
        // 16 are the order notices. Position 17 is the topic reply, 18 the first order message, 19
        // the coupon and 20 the groupon, which is why these indices are used here and below.
        assertEquals(AddCommentaryActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(1L, review.getLongExtra(AddCommentaryActivity.EXTRA_SHOP_ID, 0));
        Intent topic = open(list, 17);
        assertEquals(TopicDetailActivity_.class.getName(), topic.getComponent().getClassName());
        assertEquals(2L, topic.getLongExtra(TopicDetailActivity.KEY_TOPIC_ID, 0));
        assertEquals(9L, topic.getLongExtra(TopicDetailActivity.KEY_REPLY_ID, 0));
        Intent order = open(list, 18);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("A0001", order.getStringExtra(OrderDetailActivity.EXTRA_ORDER_NO));
        Intent coupon = open(list, 19);
        assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
        assertArrayEquals(new long[] {1}, coupon.getLongArrayExtra(CouponActivity.EXTRA_COU_IDS));
        Intent groupon = open(list, 20);
        assertEquals(GrouponActivity.class.getName(), groupon.getComponent().getClassName());
        assertEquals(1L, groupon.getLongExtra(GrouponActivity.EXTRA_GROID, 0));

        // a message of a kind the app doesn't know opens nothing
        LocalServer.get().sendMessage(uid, 6, "小区停水通知", "{}");
        // The type-6 message was sent after the list had loaded, so the screen is closed and
        // reopened to fetch it. Waiting for mFront to differ from the old screen makes sure the
        // new instance is the one checked. As the newest message it sits at position 0.
        messages.finish();
        mHost.settle();
        tap(host(), "我的消息");
        Activity again = until(() -> mFront != messages && mFront instanceof MessageActivity
                && ((ListView) mFront.findViewById(R.id.listView)).getAdapter() != null);
        assertNull(open((ListView) again.findViewById(R.id.listView), 0));
    }

    /** Taps a message; takes the screen it starts (the screens are other jobs'). */
    private static Intent open(ListView list, int position) {
        // getNextStartedActivity takes the intent off the queue, so each call sees only what its
        // own click started. It returns null when the click started nothing.
        list.performItemClick(null, position, position);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void alertSwitchesShowAndSaveTheServersState() throws Exception {
        // logged out: the switches for logged-in users are hidden
        Activity host = host();
        // Even with nobody logged in, the switch request still goes out and is logged as user 0.
        tap(host, "提醒设置");
        Activity alerts = until(() -> logged("POST /settings/switch user 0") == 1);
        assertEquals(View.GONE, alerts.findViewById(R.id.OrderStatusView).getVisibility());
        assertEquals(View.GONE, alerts.findViewById(R.id.CircleView).getVisibility());
        mHost.close();

        host = host();
        // With the server stopped, opening the screen must show the network-failure toast and
        // leave the pull-to-refresh layout not refreshing.
        LocalServer.get().stop();
        try {
            tap(host, "提醒设置");
            alerts = mHost.settle();
            assertEquals("网络连接失败", Start.toast());
            assertFalse(Forum.refreshing(alerts.findViewById(R.id.ptr_layout)));
        } finally {
            LocalServer.get().up();
        }
        mHost.close();

        UserInfo user = loggedIn("13800002222");
        // Turning type 4 off on the server before the screen opens makes the circle switch start
        // unchecked while the others start checked. This shows the screen reflects the server's
        // state.
        new Request().path("/settings/switch_update").param("type", 4).param("ifOpen", 0).post();
        tap(host(), "提醒设置");
        alerts = until(() -> logged("POST /settings/switch user " + user.userInfoId) == 1);
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.OrderStatusView).getVisibility());
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.CircleView).getVisibility());
        SwitchCompat circle = (SwitchCompat) alerts.findViewById(R.id.CircleToggleButton);
        SwitchCompat grouponOrder = (SwitchCompat) alerts.findViewById(R.id.GrouponOrderToggleButton);
        assertFalse(circle.isChecked());
        assertTrue(grouponOrder.isChecked());
        assertTrue(((SwitchCompat) alerts.findViewById(R.id.OrderStatusSwitchButton)).isChecked());

        grouponOrder.performClick();
        // The count of 2 covers the direct update sent above and the one from the click. Reading
        // the settings back shows the click cleared isExpirePushFavOrder, the earlier request
        // cleared isPushBbs, and isExpirePushFavGroupon stayed 1.
        until(() -> logged("POST /settings/switch_update user " + user.userInfoId + " -> 200") == 2);
        AlertInfo saved = Server.settingsSwitch();
        assertEquals(0, saved.isExpirePushFavOrder);
        assertEquals(0, saved.isPushBbs);
        assertEquals(1, saved.isExpirePushFavGroupon);
    }

    @Test
    public void broadcastFollowIsSavedOnLeaving() throws Exception {
        Activity host = host();
        tap(host, "广播订阅");
        Activity follow = mHost.settle();
        assertTrue(follow instanceof BroadcastNotifyActivity);
        ToggleButton master = (ToggleButton) follow.findViewById(R.id.BroadcastNotifyToggleButton);
        assertTrue(master.isChecked());
        // Turning the master switch off and tapping the first two categories sends nothing to the
        // server until the screen is left.
        master.performClick();
        ListView categories = (ListView) follow.findViewById(R.id.BroadcastNotifyListView);
        categories.performItemClick(null, 0, 0); // 美食 off
        categories.performItemClick(null, 1, 1); // 购物 on
        // Going back sends one follow request, logged as user 0 since nobody is logged in. It also
        // stores the choice in preferences as the exact string checked below.
        Start.pressBack(follow);
        assertEquals(host, until(() -> mFront == host));
        assertEquals(1, logged("POST /broadcast/follow user 0 -> 200"));
        assertEquals("off:3:5:6:7:2", Preferences.getBroadcast());

        // Reopening reads the stored choice, so the master switch now starts off.
        tap(host, "广播订阅");
        follow = mHost.settle();
        assertFalse(((ToggleButton) follow.findViewById(R.id.BroadcastNotifyToggleButton)).isChecked());
    }

    @Test
    public void otherRowsOpenTheirScreensFeedbackIsKeptAndNoUpdate() throws Exception {
        loggedIn("13800003333");
        Activity host = host();
        // Each pair is a row title and the screen class that row must start. The intent is checked
        // first, then the screen that actually comes up, which is then finished so the host is in
        // front for the next row.
        for (String[] row : new String[][] {{"我的话题", HostTopicListActivity_.class.getName()},
                {"我的收藏", FavoriteActivity.class.getName()}, {"我的订单", OrderListActivity.class.getName()}}) {
            assertEquals(row[1], tap(host, row[0]).getComponent().getClassName());
            Activity opened = mHost.settle();
            assertEquals(row[1], opened.getClass().getName());
            opened.finish();
            mHost.settle();
        }

        tap(host, "意见反馈");
        Activity feedback = mHost.settle();
        assertTrue(feedback instanceof ConversationActivity);
        ArrayList<View> inputs = new ArrayList<View>();
        // The send button is found by its text, and the input is the first EditText in the window.
        // After sending, the screen is closed and reopened, and the message must show again among
        // its texts.
        feedback.getWindow().getDecorView().findViewsWithText(inputs, "发送", View.FIND_VIEWS_WITH_TEXT);
        EditText input = firstEditText(feedback.getWindow().getDecorView());
        input.setText("希望多一些团购");
        inputs.get(0).performClick();
        feedback.finish();
        mHost.settle();
        tap(host, "意见反馈");
        feedback = mHost.settle();
        assertTrue(Start.texts(feedback.getWindow().getDecorView(), new ArrayList<String>()).contains("希望多一些团购"));
        feedback.finish();
        mHost.settle();

        Intent dial = tap(host, "客服电话");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        // Drains the dial intent that tap() only peeked, so the next tap's peek sees its own
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        Intent agreement = tap(host, "用户协议");
        assertEquals(OrderWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户协议", agreement.getStringExtra("extra_title"));
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        tap(host, "分享给邻居");
        AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
        platforms.getListView().performItemClick(null, 0, 0);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share may arrive as a chooser that wraps the real send intent in EXTRA_INTENT, or as
        // the send intent itself. Either way, the intent carrying ACTION_SEND is the one checked.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT) != null
                ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("邻里"));

        ListView rows = (ListView) host.findViewById(R.id.SettingListView);
        // The last data row is the count minus the footers minus one. With 12 entries and 1
        // footer, for example, that is position 10. Tapping it runs the update check, which must
        // report that the app is current.
        int last = rows.getAdapter().getCount() - rows.getFooterViewsCount() - 1;
        rows.performItemClick(null, last, last);
        until(() -> "已是最新版本".equals(Start.toast()));
        assertEquals("已是最新版本", Start.toast());
    }

    /**
     * Searches depth-first in pre-order. It returns the view itself if it is an EditText,
     * otherwise the first match among its children in order, or null when the tree holds none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
