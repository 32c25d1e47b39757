/*
 * Robolectric tests that drive a delivery order from a filled cart through the order form, its
 * checks, the confirm screen and payment. orderForm puts one item of shop 3 in the cart through
 * Shopper, opens the cart from shop 8's detail and returns the order form; each test then fills
 * the form fields by position. Server side effects are read from LocalServer's logged lines, and
 * lastOrderNo takes the newest order number from them. Shopper.communityChosen empties the cart
 * and logs out before each test, and the per-test host is closed after it.
 */
package com.jalralor.xiaoqu.order;

import static com.jalralor.xiaoqu.order.Shopper.dialog;
import static com.jalralor.xiaoqu.order.Shopper.fields;
import static com.jalralor.xiaoqu.LocalServer.logged;
import static com.jalralor.xiaoqu.order.Shopper.popup;
import static com.jalralor.xiaoqu.Start.tap;
import static com.jalralor.xiaoqu.Start.texts;
import static com.jalralor.xiaoqu.Start.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.ConfirmOrderActivity_;
import com.jalralor.xiaoqu.activity.MainActivity;
import com.jalralor.xiaoqu.activity.OrderDetailActivity;
import com.jalralor.xiaoqu.activity.OrderListActivity;
import com.jalralor.xiaoqu.activity.OrderWebActivity;
import com.jalralor.xiaoqu.activity.PlaceOrderActivity_;
import com.jalralor.xiaoqu.activity.ShopDetailActivity;
import com.jalralor.xiaoqu.activity.VerifyPhoneNumActivity_;
import com.jalralor.xiaoqu.manager.CartManager_;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A delivery order from the cart: the form and its checks, the order, and paying it. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryOrderTest {

    private final Shopper mUser = new Shopper();

    @Before
    public void communityChosen() throws Exception {
        Shopper.communityChosen();
    }

    @After
    public void tearDown() {
        mUser.host.close();
    }

    /** A bottle crate of the corner store in the cart, then the fruit store viewed, then the cart's next step. */
    private Activity orderForm() throws Exception {
        // With a count of 1, Shopper.add's plus loop runs from 1 to count-1, so the plus button is
        // never pressed and only the default single item is confirmed.
        mUser.add(mUser.shop(3), 0, 1);
        // Shop 8 is not the shop whose goods are in the cart, so the "1个" badge shows that the
        // cart count is kept across shops.
        mUser.host.launch(new Intent().setClassName("com.jalralor.xiaoqu", ShopDetailActivity.class.getName())
                .putExtra(ShopDetailActivity.EXTRA_SHOPID, 8L));
        Activity other = mUser.host.settle();
        assertEquals("1个", ((TextView) other.findViewById(R.id.btn_cart_item_count)).getText().toString());
        other.findViewById(R.id.cart_entry).performClick();
        mUser.host.settle().findViewById(R.id.btn_next).performClick();
        Activity form = mUser.host.settle();
        assertTrue(form instanceof PlaceOrderActivity_);
        return form;
    }

    /**
     * Takes the newest "ORDER " line and returns its second space-separated word. A status line
     * such as "ORDER <no> -> ..." gives the number too. With no such line logged, get(-1) throws,
     * so this is only called after an order exists.
     */
    private static String lastOrderNo() {
        List<String> created = logged("ORDER ");
        String line = created.get(created.size() - 1);
        return line.split(" ")[1];
    }

    @Test
    public void placeWithItsChecksThenCashOnDeliveryLeadsToTheOrder() throws Exception {
        Shopper.loggedIn("13700001001");
        Activity form = orderForm();
        assertTrue(texts(form).contains("合计: 24元(含送货费3元)"));

        // The request count is taken before tapping, so an unchanged count after the popup proves
        // that the missing name stopped the order on the device.
        int sent = logged("POST /order/preparation").size();
        tap(form, "确认订单");
        assertEquals(Arrays.asList("请输入姓名"), popup());
        assertEquals(sent, logged("POST /order/preparation").size());
        // Fields come in view-tree order (name, address, phone, note). The phone field is already
        // filled from the logged-in user.
        List<EditText> fields = fields(form);
        assertEquals("13700001001", fields.get(2).getText().toString());
        fields.get(0).setText("张三");
        fields.get(1).setText("望京花园1号楼101");
        fields.get(3).setText("放门口");

        tap(form, "验证");
        Activity verify = mUser.host.settle();
        assertTrue(verify instanceof VerifyPhoneNumActivity_);
        ((EditText) verify.findViewById(R.id.register_input_phone)).setText("13700001009");
        ((EditText) verify.findViewById(R.id.register_input_code)).setText("000000");
        shadowOf(verify).clickMenuItem(R.id.action_reclaim_password_submit);
        // The same form instance comes back, so the field list taken earlier still points at live
        // views and shows the verified number.
        assertEquals(form, mUser.host.settle());
        assertEquals("13700001009", fields.get(2).getText().toString());

        tap(form, "确认订单");
        Activity confirm = mUser.host.settle();
        assertTrue(confirm instanceof ConfirmOrderActivity_);
        assertTrue(texts(confirm).containsAll(Arrays.asList("邻家便利店", lastOrderNo(), "27.00", "张三",
                "望京花园1号楼101", "13700001009", "放门口", "支付宝客户端支付", "支付宝网页支付", "货到付款")));
        // The cart is empty as soon as the order exists, before any payment.
        assertEquals(0, CartManager_.getInstance_(RuntimeEnvironment.getApplication()).getTotalCount());

        // Cash on delivery must be chosen before 支付. The detail then shows 等待发货, and two backs
        // step through the order list to the main screen.
        tap(confirm, "货到付款");
        tap(confirm, "支付");
        Activity detail = mUser.host.settle();
        assertTrue(detail instanceof OrderDetailActivity);
        assertTrue(texts(detail).containsAll(Arrays.asList(lastOrderNo(), "等待发货", "货到付款", "张三")));
        detail.onBackPressed();
        Activity list = mUser.host.settle();
        assertTrue(list instanceof OrderListActivity);
        assertTrue(texts(list).containsAll(Arrays.asList(lastOrderNo(), "等待发货")));
        list.onBackPressed();
        assertTrue(mUser.host.settle() instanceof MainActivity);
    }

    @Test
    public void alipayLeavesItUnpaidTheCashierOpensAndBackWarns() throws Exception {
        // No one is logged in here, so the phone field is typed by hand at the same index 2.
        Activity form = orderForm();
        List<EditText> fields = fields(form);
        fields.get(0).setText("李四");
        fields.get(1).setText("望京花园2号楼202");
        fields.get(2).setText("13700001002");
        tap(form, "确认订单");
        Activity confirm = mUser.host.settle();
        String orderNo = lastOrderNo();

        // Paying with the preselected option leaves the confirm screen in front with 支付失败. No
        // "ORDER <no> ->" status line is logged, so the order stays unpaid.
        tap(confirm, "支付");
        assertEquals(confirm, mUser.host.settle());
        assertEquals("支付失败", toast());
        assertTrue(logged("ORDER " + orderNo + " ->").isEmpty());

        tap(confirm, "支付宝网页支付");
        tap(confirm, "支付");
        Activity cashier = mUser.host.settle();
        assertTrue(cashier instanceof OrderWebActivity);
        // The cashier page URL is the local server's base URL followed by /page/cashier/<order
        // number>.
        assertEquals(LocalServer.get().baseUrl() + "/page/cashier/" + orderNo,
                cashier.getIntent().getStringExtra(OrderWebActivity.EXTRA_URL));
        assertEquals("收银台", cashier.getIntent().getStringExtra(OrderWebActivity.EXTRA_TITLE));
        cashier.finish();
        assertEquals(confirm, mUser.host.settle());

        // Back only opens a warning dialog and the screen stays open. Only 确定 finishes it, and the
        // order still has no status change.
        confirm.onBackPressed();
        mUser.host.settle();
        assertTrue(texts(dialog(confirm)).contains("返回将清空购物车,订单保存在[我的>订单],可以继续支付,确定返回吗?"));
        assertTrue(!confirm.isFinishing());
        tap(dialog(confirm), "确定");
        mUser.host.settle();
        assertTrue(confirm.isFinishing());
        assertTrue(logged("ORDER " + orderNo + " ->").isEmpty());
    }
}
