/*
 * Shows an order for the user to confirm and pay, built from the order number passed in the start
 * intent. After the views are bound, init sets the title and calls orderInfo, which fetches the
 * order off the main thread and then asks generateItems to build the list on the UI thread. On an
 * IOException, the error goes to ExceptionUtils and no items are added. The pay button passes the
 * order number and a pay type to OrderPlatform, and its success callback clears the cart and opens
 * the order screens. Back and the home button both ask for confirmation through a dialog, and its
 * positive button finishes the activity.
 */
package com.jalralor.xiaoqu.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.lib.utils.Res;
import com.jalralor.lib.widget.GroupListItem;
import com.jalralor.lib.widget.HorizontalListItem;
import com.jalralor.lib.widget.ListItem;
import com.jalralor.lib.widget.SelectListItem;
import com.jalralor.lib.widget.SubmitButtonListItem;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.OrderInfo;
import com.jalralor.xiaoqu.manager.CartManager;
import com.jalralor.xiaoqu.manager.UserManager;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;
import com.jalralor.xiaoqu.utils.OrderPlatform;
import com.jalralor.xiaoqu.utils.OrderUtils;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

@EActivity
public class ConfirmOrderActivity extends WidgetActivity implements ISimpleDialogListener {
    @Bean
    CartManager mCartManager;

    @Bean
    UserManager mUserManager;

    /**
     * Filled from the intent extra under KEY_ORDER_NO. The same value is used to query the order,
     * shown as the order number, and passed to payOrder.
     */
    @Extra(KEY_ORDER_NO)
    String mOrderNo;

    public static final String KEY_ORDER_NO = "order_no";

    /**
     * Written on the background thread by orderInfo and read by generateItems on the UI thread,
     * which is only called after the write.
     */
    OrderInfo mOrderInfo;

    @AfterViews
    void init() {
        getSupportActionBar().setTitle("确认订单");
        orderInfo();
    }

    @Background
    void orderInfo() {
        try {
            mOrderInfo = Server.queryOrderInfo(mOrderNo);
            generateItems();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * The action bar home button shows the same confirm dialog as the back key instead of leaving
     * at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SimpleDialogFragment.createBuilder(mContext, getSupportFragmentManager()).
                    setPositiveButtonText("确定").
                    setNegativeButtonText("取消").
                    setTitle("小提示").
                    setMessage("返回将清空购物车,订单保存在[我的>订单],可以继续支付,确定返回吗?").show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads mOrderInfo fields without null checks. In this class it is only reached after
     * queryOrderInfo succeeded.
     */
    @UiThread
    @Override
    protected void generateItems() {
        ListItem orderInfo = addItem(new GroupListItem().setTitle("订单信息"));
        addItemTo(orderInfo, new HorizontalListItem().setTitle("商家名称").setDescription(mOrderInfo.shopName));
        addItemTo(orderInfo, new HorizontalListItem().setTitle("订单号").setDescription(mOrderNo));
        addItemTo(orderInfo, new HorizontalListItem().setTitle("订单时间").setDescription(mOrderInfo.orderCreateTime));
        addItemTo(orderInfo, new HorizontalListItem().setTitle("订单金额").setDescription(mOrderInfo.totalFee));

        ListItem userInfo = addItem(new GroupListItem().setTitle("收货信息"));
        mUserManager.getUserInfo();
        addItemTo(userInfo, new HorizontalListItem().setTitle("姓名").setDescription(mOrderInfo.consignee));
        addItemTo(userInfo, new HorizontalListItem().setTitle("收货地址").setDescription(mOrderInfo.deliveryAddress)
                .setDescriptionMultiLine(true));
        addItemTo(userInfo, new HorizontalListItem().setTitle("手机号码").setDescription(mOrderInfo.telnum));
        addItemTo(userInfo, new HorizontalListItem().setTitle("要求说明").setDescription(mOrderInfo.specialClaim)
                .setDescriptionMultiLine(true));


        ListItem payInfo = addItem(new GroupListItem().setTitle("支付方式"));
        // An order flagged isJustCash offers only the cash entry; any other order offers all three
        // entries from pay_type_array.
        if (!mOrderInfo.isJustCash) {
            String[] payArray = Res.getStringArray(R.array.pay_type_array);
            // Declared final so the listeners below can loop over the same array.
            final SelectListItem[] list = {
                    new SelectListItem(new HorizontalListItem().setIcon(R.drawable.alipay_app_icon)
                            .setTitle(payArray[0])).setSingleSelectMode(),
                    new SelectListItem(new HorizontalListItem().setIcon(R.drawable.alipay_icon)
                            .setTitle(payArray[1])).setSingleSelectMode(),
                    new SelectListItem(new HorizontalListItem().setIcon(R.drawable.alipay_cash)
                            .setTitle(payArray[2])).setSingleSelectMode()};
            for (SelectListItem item : list) {
                addItemTo(payInfo, item.setSingleSelectMode().setOnStateChangeListener(
                        new SelectListItem.OnStateChangeListener() {
                            @Override
                            public void onStateChanged(SelectListItem listItem, boolean isSelected) {
                                // Makes the entries act like radio buttons: selecting one resets
                                // every other entry, while deselecting one changes nothing else.
                                if (isSelected) {
                                    for (SelectListItem item : list) {
                                        if (item != listItem) {
                                            item.reset();
                                        }
                                    }
                                }
                            }
                        }));
            }
            // The first entry starts selected, so pressing pay without touching the list sends pay
            // type 1.
            list[0].setSelected(true);
            addItem(new SubmitButtonListItem().setLarge().setStyle(SubmitButtonListItem.STYLE_PURCHASE).setButton("支付")
                    .setButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stays 0 if no entry reports selected, so the first entry's pay type
                            // is the fallback.
                            int selectedItem = 0;
                            for (int i = 0; i < list.length; i++) {
                                if (list[i].getSelected()) {
                                    selectedItem = i;
                                    break;
                                }
                            }
                            OrderPlatform platform = new OrderPlatform(mContext);
                            platform.setPayCallback(new OrderPlatform.PayCallback() {
                                @Override
                                public void onSuccess(String orderNo) {
                                    // On success the cart is emptied, then the main screen at its
                                    // host position, the order list, and the detail of the paid
                                    // order are started in that order. The detail screen gets the
                                    // order number under "extra_order_id".
                                    mCartManager.clear();
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    intent.putExtra(MainActivity.KEY_VIEW_POSITIONG, MainActivity.POSITION_HOST);
                                    startActivity(intent);
                                    startActivity(new Intent(mContext, OrderListActivity.class));
                                    Intent intent1 = new Intent(mContext, OrderDetailActivity.class);
                                    intent1.putExtra("extra_order_id", orderNo);
                                    startActivity(intent1);
                                }
                            });
                            // The pay type is the list index plus one: the first entry sends 1 and
                            // the third, cash, sends 3.
                            platform.payOrder(mOrderNo, selectedItem + 1);
                        }
                    }));
        } else {
            String[] payArray = Res.getStringArray(R.array.pay_type_array);
            // A one-entry list that reuses the cash icon and the third title of pay_type_array.
            // The reset listener below has no other entry to reset.
            final SelectListItem[] list = {new SelectListItem(new HorizontalListItem().setIcon(R.drawable.alipay_cash)
                    .setTitle(payArray[2])).setSingleSelectMode()};
            for (SelectListItem item : list) {
                addItemTo(payInfo, item.setSingleSelectMode().setOnStateChangeListener(
                        new SelectListItem.OnStateChangeListener() {
                            @Override
                            public void onStateChanged(SelectListItem listItem, boolean isSelected) {
                                if (isSelected) {
                                    for (SelectListItem item : list) {
                                        if (item != listItem) {
                                            item.reset();
                                        }
                                    }
                                }
                            }
                        }));
            }
            // Preselects the only entry so it shows as chosen. The click handler below does not
            // read the selection.
            list[0].setSelected(true);
            addItem(new SubmitButtonListItem().setLarge().setStyle(SubmitButtonListItem.STYLE_PURCHASE).setButton("支付")
                    .setButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderPlatform platform = new OrderPlatform(mContext);
                            platform.setPayCallback(new OrderPlatform.PayCallback() {
                                @Override
                                public void onSuccess(String orderNo) {
                                    mCartManager.clear();
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    intent.putExtra(MainActivity.KEY_VIEW_POSITIONG, MainActivity.POSITION_HOST);
                                    startActivity(intent);
                                    startActivity(new Intent(mContext, OrderListActivity.class));
                                    Intent intent1 = new Intent(mContext, OrderDetailActivity.class);
                                    intent1.putExtra("extra_order_id", orderNo);
                                    startActivity(intent1);
                                }
                            });
                            // The cash code, the same value the cash entry (index 2) sends in the
                            // other branch.
                            platform.payOrder(mOrderNo, OrderUtils.Pay.PAY_TYPE_CASH);
                        }
                    }));
        }

    }

    /**
     * The positive button of the back/home dialog closes the screen. requestCode is ignored
     * because only one dialog is shown here.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        finish();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    /**
     * super.onBackPressed is not called, so back only opens the dialog, and leaving happens
     * through onPositiveButtonClicked.
     */
    @Override
    public void onBackPressed() {
        SimpleDialogFragment.createBuilder(mContext, getSupportFragmentManager()).
                setPositiveButtonText("确定").
                setNegativeButtonText("取消").
                setTitle("小提示").
                setMessage("返回将清空购物车,订单保存在[我的>订单],可以继续支付,确定返回吗?").show();
    }
}
