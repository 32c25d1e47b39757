/*
 * Robolectric test of the guest order lookup. A phone number and its SMS code list the orders
 * placed with that phone, and a row opens that order's detail. The order is created on the server
 * first. The test then checks, in order: the client-side phone check, a number the app rejects,
 * the code countdown, the client-side code length check, a wrong code, and the right code. Network
 * answers arrive off the main thread while the countdown keeps posting, so until alternates short
 * real sleeps with 100 ms of main-looper time. A final 60-second idle runs the countdown out.
 */
package com.jalralor.xiaoqu.order;

import static com.jalralor.xiaoqu.LocalServer.logged;
import static com.jalralor.xiaoqu.order.Shopper.popup;
import static com.jalralor.xiaoqu.LocalServer.smsCode;
import static com.jalralor.xiaoqu.Start.texts;
import static com.jalralor.xiaoqu.Start.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.OrderDetailActivity;
import com.jalralor.xiaoqu.activity.OrderSearchActivity;
import com.jalralor.xiaoqu.entity.CartItemInfo;
import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.network.Server;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guest order lookup: a phone, its SMS code, then the orders placed with that phone. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest {

    private static final String PHONE = "13700003001";

    private final Shopper mUser = new Shopper();

    @Before
    public void communityChosen() throws Exception {
        Shopper.communityChosen();
    }

    @After
    public void tearDown() {
        mUser.host.close();
    }

    /** Lets a second of the countdown pass at a time until the condition holds (settle would wait it out). */
    private static void until(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds, about 5 s of real time and 10 s of looper time. The sleep gives
        // network threads time to answer, and the idle runs main-thread work due within 100 ms. If
        // the condition still fails after the last round, the assert below fails.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    @Test
    public void phoneCodeCountdownAndTheOrdersOfThatPhone() throws Exception {
        GoodsInfo water = new GoodsInfo();
        water.itemId = 1;
        final String orderNo = Server.orderPreparation(2, 1, 0, PHONE, "赵六", "望京花园5号楼", "",
                Arrays.asList(new CartItemInfo(water, 1))).orderNo;

        // nothing in the app opens it: started as Android starts a declared activity
        mUser.host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), OrderSearchActivity.class.getName()));
        final Activity search = mUser.host.settle();
        EditText phone = (EditText) search.findViewById(R.id.OrderSearchPhoneEditText);
        EditText code = (EditText) search.findViewById(R.id.OrderSearchSmsCodeEditText);
        final Button getCode = (Button) search.findViewById(R.id.OrderSearchGetSmsButton);

        // 1370000 has only 7 digits, so it is rejected by a popup before any smsCode request is
        // sent.
        int asked = logged("POST /order/smsCode").size();
        phone.setText("1370000");
        getCode.performClick();
        assertEquals(Arrays.asList("请输入正确的手机号"), popup());
        assertEquals(asked, logged("POST /order/smsCode").size());

        // An 11-digit number starting with 2, with a 6-digit code, gets past the client checks.
        // Its rejection arrives later as a toast, so the test waits for it.
        phone.setText("23700003001");
        code.setText("123456");
        search.findViewById(R.id.OrderSearchOKView).performClick();
        until(() -> "手机号码有误".equals(toast()));

        phone.setText(PHONE);
        getCode.performClick();
        // Waits until the server has issued a code for PHONE and the button has switched to its
        // countdown text.
        until(() -> smsCode(PHONE) != null && getCode.getText().toString().startsWith("请等待"));
        assertFalse(getCode.isEnabled());
        // Each until round moves the looper 100 ms, so the count reaches 55 after a few rounds.
        // The button stays disabled meanwhile.
        until(() -> getCode.getText().toString().equals("请等待55秒"));
        assertFalse(getCode.isEnabled());

        code.setText("123");
        search.findViewById(R.id.OrderSearchOKView).performClick();
        // A 3-digit code is refused by a popup on the device.
        assertEquals(Arrays.asList("请输入6位验证码"), popup());
        String right = smsCode(PHONE);
        // The wrong code always differs from the right one: 111111 if the right code is 000000,
        // and 000000 otherwise.
        code.setText(right.equals("000000") ? "111111" : "000000");
        search.findViewById(R.id.OrderSearchOKView).performClick();
        until(() -> "验证码错误".equals(toast()));

        code.setText(right);
        search.findViewById(R.id.OrderSearchOKView).performClick();
        final ListView orders = (ListView) search.findViewById(R.id.OrderSearchListView);
        until(() -> orders.isShown() && texts(orders).contains(orderNo));
        assertTrue(texts(orders).containsAll(Arrays.asList("邻家便利店", "待支付")));

        orders.performItemClick(null, 0, 0);
        // Waits for the detail's start intent, which settle then brings up.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity detail = mUser.host.settle();
        assertTrue(detail instanceof OrderDetailActivity);
        assertTrue(texts(detail).containsAll(Arrays.asList(orderNo, "赵六", PHONE)));

        // Sixty seconds of looper time run the countdown out, which re-enables the button and
        // restores its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }
}
