/*
 * Robolectric tests of the groupon order form: the quantity, the phone check, the one-time terms
 * dialog, and three ways a payment can end. Each test starts from the first groupon reached from
 * the launcher, with the terms not yet accepted and no saved phone. After each test the payer's
 * test result is cleared and the host is closed. Orders are found by scanning LocalServer's log,
 * and the payment tests end by asking the server that the order is still unpaid.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.android.appDemo4.MobileSecurePayer;
import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.OrderInfo;
import com.jalralor.xiaoqu.network.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    private final Start mHost = new Start();

    @Before
    public void communityChosenTermsNotYetAccepted() {
        Start.communityChosen();
        Preferences.setGuideGrouponFav(false);
        Preferences.setIsAcceptLis(false);
        Preferences.setPhone("");
    }

    @After
    public void tearDown() {
        // Clears the canned payer result so it cannot leak into the next test.
        MobileSecurePayer.setResultForTest(null);
        mHost.close();
    }

    /** The order form of the first groupon on the offers tab, reached from the launcher. */
    private Activity orderForm() throws Exception {
        GrouponActivityTest.firstGroupon(mHost).findViewById(R.id.GrouponBuyButton).performClick();
        return mHost.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The number of the order the server made last. */
    private static String lastOrderNo() {
        // Keeps the second space-separated word of each line that starts with "ORDER " and
        // contains " created ", so the last such line wins. The result is null if the server made
        // no order.
        String no = null;
        for (String line : LocalServer.get().log()) {
            if (line.startsWith("ORDER ") && line.contains(" created ")) {
                no = line.split(" ")[1];
            }
        }
        return no;
    }

    /** Enters the phone and taps pay. */
    private static void pay(Activity form, String phone) {
        ((EditText) form.findViewById(R.id.OrderPhoneEditText)).setText(phone);
        form.findViewById(R.id.OrderPayButton).performClick();
    }

    private static void assertUnpaid(String orderNo) {
        OrderInfo order = (OrderInfo) Server.queryOrder(orderNo).data;
        // A status of 1 with payStatus 0 is taken as an order made but not paid.
        assertEquals(1, order.orderStatus);
        assertEquals(0, order.payStatus);
    }

    @Test
    public void buyingThroughTheAlipayAppLeavesTheOrderUnpaid() throws Exception {
        Activity form = orderForm();
        assertTrue(form instanceof OrderActivity);
        assertEquals("双人涮肉套餐", text(form, R.id.OrderGrouponNameTextView));
        assertEquals("98.0元", text(form, R.id.OrderAllMoneyTextView));
        // at least one; more have no limit
        form.findViewById(R.id.OrderMunsButton).performClick();
        // Minus at a count of 1 leaves 1. Two pluses and one minus then give 2, and the total
        // becomes 2 × 98.0 = 196.0元.
        assertEquals("1", text(form, R.id.OrderBuyNumTextView));
        form.findViewById(R.id.OrderAddButton).performClick();
        form.findViewById(R.id.OrderAddButton).performClick();
        form.findViewById(R.id.OrderMunsButton).performClick();
        assertEquals("2", text(form, R.id.OrderBuyNumTextView));
        assertEquals("196.0元", text(form, R.id.OrderAllMoneyTextView));

        // a phone of 10 digits is refused on the spot
        int orders = LocalServer.sent("/order/create"), checks = LocalServer.sent("/order/checkSign");
        Dialog before = ShadowDialog.getLatestDialog();
        // Ten digits fail the phone check: the error icon shows, and the latest dialog is the same
        // object as before, so no terms dialog opened.
        pay(form, "1391234567");
        assertEquals(View.VISIBLE, form.findViewById(R.id.OrderPhoneErrorImageView).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        pay(form, "13912345678");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the terms creates one order, but with no canned payer result set, no signature
        // check follows. The form stays in front with the failure toast, keeps the quantity and
        // saves the phone.
        assertTrue(mHost.settle() == form);
        assertEquals(orders + 1, LocalServer.sent("/order/create"));
        assertEquals(checks, LocalServer.sent("/order/checkSign"));
        assertEquals("支付失败", Start.toast());
        assertEquals("2", text(form, R.id.OrderBuyNumTextView));
        assertEquals("13912345678", Preferences.getPhone());
        assertUnpaid(lastOrderNo());
    }

    @Test
    public void theTermsMustBeAcceptedOnceBeforePaying() throws Exception {
        Activity form = orderForm();
        int orders = LocalServer.sent("/order/create");
        pay(form, "13912345678");
        // Declining creates no order and leaves the flag false. Accepting on the next tap saves
        // the flag and creates the order.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        ((AlertDialog) terms).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        mHost.settle();
        assertEquals(orders, LocalServer.sent("/order/create"));
        assertFalse(Preferences.isAcceptLis());

        form.findViewById(R.id.OrderPayButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle();
        assertTrue(Preferences.isAcceptLis());
        assertEquals(orders + 1, LocalServer.sent("/order/create"));

        // remembered: a later order asks no more
        form.finish();
        Activity again = orderForm();
        // Only dialogs shown after this mark are checked, and none of them may have a positive
        // button reading "同意". The order count rising to two shows that this payment still went
        // through.
        int shown = ShadowDialog.getShownDialogs().size();
        again.findViewById(R.id.OrderPayButton).performClick();
        mHost.settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            Button agree = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            assertFalse(agree != null && "同意".contentEquals(agree.getText()));
        }
        assertEquals(orders + 2, LocalServer.sent("/order/create"));
    }

    @Test
    public void payingOnTheWebOpensTheCashierPageTheServerGave() throws Exception {
        Preferences.setIsAcceptLis(true);
        Activity form = orderForm();
        // Choosing web payment opens the cashier screen, whose WebView must load the server's
        // cashier page for the order just created.
        form.findViewById(R.id.OrderWebRadioButton).performClick();
        pay(form, "13912345678");
        Activity cashier = mHost.settle();
        assertTrue(cashier instanceof OrderWebActivity);
        assertEquals("收银台", cashier.getTitle().toString());
        assertEquals(LocalServer.get().baseUrl() + "/page/cashier/" + lastOrderNo(),
                Shadows.shadowOf((WebView) cashier.findViewById(R.id.OrderWebview)).getLastLoadedUrl());
        assertUnpaid(lastOrderNo());
    }

    @Test
    public void aPaymentTheServerCannotConfirmIsReportedAndStaysUnpaid() throws Exception {
        Preferences.setIsAcceptLis(true);
        // The canned payer result reports status 9000 with a signed result, so the app asks the
        // server to verify the signature. The server does not confirm it, which leads to the
        // failure toast and leaves the order unpaid.
        MobileSecurePayer.setResultForTest("resultStatus={9000};memo={};result={partner=\"1\"&out_trade_no=\"1\""
                + "&success=\"true\"&sign_type=\"RSA\"&sign=\"c2lnbg==\"}");
        Activity form = orderForm();
        int checks = LocalServer.sent("/order/checkSign");
        pay(form, "13912345678");
        assertTrue(mHost.settle() == form);
        assertEquals(checks + 1, LocalServer.sent("/order/checkSign"));
        assertEquals("支付失败", Start.toast());
        assertUnpaid(lastOrderNo());
    }
}
