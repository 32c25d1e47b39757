/*
 * Robolectric tests of the user's own orders. The placed helper creates orders directly through
 * Server.orderPreparation, bypassing the UI. myOrders then reaches the list from the launcher
 * through the Me screen's 我的订单, and open taps a row by position to reach an order's detail. One
 * test pages the list, opens an older order's goods and refunds it. The other pays a fresh order
 * from its detail and cancels it. Server state is checked through LocalServer's logged requests
 * and Server.queryOrderInfo.
 */
package com.jalralor.xiaoqu.order;

import static com.jalralor.xiaoqu.order.Shopper.dialog;
import static com.jalralor.xiaoqu.LocalServer.logged;
import static com.jalralor.xiaoqu.Start.tap;
import static com.jalralor.xiaoqu.Start.texts;
import static com.jalralor.xiaoqu.Start.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.HostActivity_;
import com.jalralor.xiaoqu.activity.OrderDetailActivity;
import com.jalralor.xiaoqu.activity.OrderGoodsListActivity_;
import com.jalralor.xiaoqu.activity.OrderListActivity;
import com.jalralor.xiaoqu.activity.RefundActivity;
import com.jalralor.xiaoqu.activity.WelcomeActivity;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.CartItemInfo;
import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.network.Server;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My orders from the Me screen: the paged list, an order's detail, its goods, pay, cancel, refund. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    private final Shopper mUser = new Shopper();

    @Before
    public void communityChosen() throws Exception {
        Shopper.communityChosen();
    }

    @After
    public void tearDown() {
        mUser.host.close();
    }

    /** A crate of water from the corner store for the phone's user, placed as the order form does. */
    private static String placed(String phone) throws Exception {
        // One unit of item 1 is ordered for the given phone with name 王五. Only the new order
        // number is kept.
        GoodsInfo water = new GoodsInfo();
        water.itemId = 1;
        return Server.orderPreparation(2, 1, 0, phone, "王五", "望京花园3号楼", "",
                Arrays.asList(new CartItemInfo(water, 1))).orderNo;
    }

    /** My orders, from the launcher through the Me screen. */
    private Activity myOrders() throws Exception {
        mUser.host.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        // The Me screen is reached through the welcome screen's action_host menu item rather than
        // a direct launch.
        shadowOf(mUser.host.settle()).clickMenuItem(R.id.action_host);
        Activity me = mUser.host.settle();
        assertTrue(me instanceof HostActivity_);
        tap(me, "我的订单");
        Activity list = mUser.host.settle();
        assertTrue(list instanceof OrderListActivity);
        return list;
    }

    private static ListView rows(Activity list) {
        // The list is a MultiStateListView returned as a plain ListView. Callers cast it back when
        // they need its footer.
        return (MultiStateListView) list.findViewById(R.id.ViewOrderListView);
    }

    private Activity open(Activity list, int position) throws Exception {
        ListView rows = rows(list);
        // A null view is passed and the id comes from the adapter, so the click reaches the list's
        // item listener as a tap on that row would.
        rows.performItemClick(null, position, rows.getItemIdAtPosition(position));
        return mUser.host.settle();
    }

    /** A finger pulls the list down from its top. */
    private static void pullDown(View layout) {
        // Three events share one down time: a press at (50,50), a move to (50,400) 100 ms later
        // and a release there at 200 ms, which is a 350-pixel downward drag sent straight to the
        // layout.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void pagedListDetailGoodsAndRefund() throws Exception {
        Shopper.loggedIn("13700002001");
        // Twenty-one orders in total, with first the oldest. The list's first page holds 20 rows,
        // so first only appears after the footer loads the next page.
        String first = placed("13700002001");
        for (int i = 0; i < 20; i++) {
            placed("13700002001");
        }
        // first is paid and handed over on the server, so its detail later shows 交易完成.
        Server.payOrder(first, 3);
        LocalServer.get().handOver(first);

        Activity list = myOrders();
        // Footer views are subtracted so that only order rows are counted.
        assertEquals(20, rows(list).getAdapter().getCount() - rows(list).getFooterViewsCount());
        ((MultiStateListView) rows(list)).getFooterView().performClick();
        mUser.host.settle();
        assertEquals(21, rows(list).getAdapter().getCount() - rows(list).getFooterViewsCount());

        // Position 20 is the 21st and last row. It holding first shows the list runs newest first.
        Activity detail = open(list, 20);
        assertTrue(detail instanceof OrderDetailActivity);
        assertTrue(texts(detail).containsAll(Arrays.asList("邻家便利店", first, "交易完成", "27.00元(含送货费3元)",
                "货到付款", "王五", "望京花园3号楼", "13700002001")));

        tap(detail, "订单商品详情");
        Activity goods = mUser.host.settle();
        assertTrue(goods instanceof OrderGoodsListActivity_);
        assertTrue(texts(goods).containsAll(Arrays.asList("邻家便利店", "矿泉水 550ml", "合计 24.0元")));
        int loads = logged("POST /order/store_items").size();
        pullDown(goods.findViewById(R.id.ptr_layout));
        mUser.host.settle();
        // The pull adds exactly one store_items request, and the same goods and total are shown
        // again afterwards.
        assertEquals(loads + 1, logged("POST /order/store_items").size());
        assertTrue(texts(goods).containsAll(Arrays.asList("矿泉水 550ml", "合计 24.0元")));
        goods.onBackPressed();

        tap(mUser.host.settle(), "申请退款");
        Activity refund = mUser.host.settle();
        assertTrue(refund instanceof RefundActivity);
        shadowOf(refund).clickMenuItem(R.id.order_refund_action);
        // An empty reason is refused with a toast, and no dialog or request follows.
        assertEquals("请填写退款原因", toast());
        ((EditText) refund.findViewById(R.id.RefundReasonEditText)).setText("不想要了");
        shadowOf(refund).clickMenuItem(R.id.order_refund_action);
        mUser.host.settle();
        assertTrue(texts(dialog(refund)).contains("退款提交成功之后提示：我们将在1-3工作日内办理退款，处理结果将短信通知"));
        tap(dialog(refund), "知道了");
        mUser.host.settle();
        assertTrue(refund.isFinishing());
        // The server logs the order's move to status 6 with the text 申请退款.
        assertFalse(logged("ORDER " + first + " -> 6 申请退款").isEmpty());
    }

    @Test
    public void payThenCancelFromTheDetail() throws Exception {
        Shopper.loggedIn("13700002002");
        String orderNo = placed("13700002002");

        // Position 0 is the newest order, so it is the order just placed for this phone.
        Activity detail = open(myOrders(), 0);
        assertTrue(texts(detail).containsAll(Arrays.asList(orderNo, "待支付")));
        shadowOf(detail).clickMenuItem(R.id.action_pay);
        tap(dialog(mUser.host.settle()), "货到付款");
        Activity paid = mUser.host.settle();
        // Paying opens a new detail instance rather than refreshing the old one.
        assertTrue(paid != detail && paid instanceof OrderDetailActivity);
        assertTrue(texts(paid).containsAll(Arrays.asList(orderNo, "等待发货", "货到付款")));

        // Cancel asks for confirmation in a dialog. Only after 确定 does the toast appear and the
        // screen finish.
        shadowOf(paid).clickMenuItem(R.id.action_order_cancel);
        mUser.host.settle();
        assertTrue(texts(dialog(paid)).contains("确定取消订单吗？"));
        tap(dialog(paid), "确定");
        mUser.host.settle();
        assertEquals("取消成功", toast());
        assertTrue(paid.isFinishing());
        // canceled: status 10
        assertEquals(10, Server.queryOrderInfo(orderNo).orderStatus);
    }
}
