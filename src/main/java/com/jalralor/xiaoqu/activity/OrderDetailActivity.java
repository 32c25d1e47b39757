/*
 * Shows one order's details as a list of rows and lets the user pay for, cancel or ask a refund
 * for it. The order number comes from the launching intent, and the order is fetched again on
 * every onStart; when it arrives it is stored in mOrderInfo and generateItems rebuilds both the
 * option menu and the rows. A groId of 0 picks the store-order layout and menu actions, and any
 * other value picks the groupon layout. Paying goes through a pay-type chooser into
 * onListItemSelected, and cancelling goes through a confirm dialog into onPositiveButtonClicked.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.lib.fragment.ISimpleItemDialogListener;
import com.jalralor.lib.fragment.SimpleItemDialogFragment;
import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.lib.widget.EmphasisListItem;
import com.jalralor.lib.widget.GroupListItem;
import com.jalralor.lib.widget.HorizontalListItem;
import com.jalralor.lib.widget.ListItem;
import com.jalralor.lib.widget.SubmitButtonListItem;
import com.jalralor.lib.widget.VerticalListItem;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.OrderInfo;
import com.jalralor.xiaoqu.model.Order;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;
import com.jalralor.xiaoqu.utils.OrderPlatform;
import com.jalralor.xiaoqu.utils.OrderUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.IOException;
import java.util.List;

public class OrderDetailActivity extends WidgetActivity implements ISimpleItemDialogListener, ISimpleDialogListener {

    /**
     * Callers such as OrderListActivity put the order number under this key, and initGlobal reads
     * it back.
     */
    public static final String EXTRA_ORDER_NO = "extra_order_id";

    /**
     * Read once from the intent and used for the detail fetch, the cancel call and the goods-list
     * screen.
     */
    private String mOrderNO;


    /**
     * Stays null until the first fetch succeeds; the menu code checks for that, while the row
     * builders run only after data has arrived.
     */
    private OrderInfo mOrderInfo;

    @Override
    protected void initGlobal() {
        super.initGlobal();
        mOrderNO = getIntent().getStringExtra(EXTRA_ORDER_NO);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initProperty() {
        setTitle(R.string.order_detail_title);
    }

    @Override
    protected void initData() {

    }

    /**
     * Fetching here rather than once at creation means coming back from the pay, refund or shop
     * screens shows the current state of the order.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_detail_menu, menu);
        MenuItem cancelItem = menu.findItem(R.id.action_order_cancel);
        MenuItem payItem = menu.findItem(R.id.action_pay);
        // On the first menu build no data has arrived, so nothing is changed; generateItems calls
        // this again once mOrderInfo is set. Only store orders (groId 0) get actions: status 1
        // shows pay and status 3 shows cancel.
        if (mOrderInfo != null) {
            if (mOrderInfo.groId == 0) {
                if (mOrderInfo.orderStatus == 1) {
                    payItem.setVisible(true);
                }
                if (mOrderInfo.orderStatus == 3)
                    cancelItem.setVisible(true);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_order_cancel) {

            // The positive button reaches onPositiveButtonClicked through ISimpleDialogListener;
            // the action code is not checked there, so this dialog is the only thing that cancels.
            SimpleDialogFragment.SimpleDialogBuilder simpleDialogBuilder = SimpleDialogFragment.createBuilder(mContext, getSupportFragmentManager());
            simpleDialogBuilder.setMessage("确定取消订单吗？");
            simpleDialogBuilder.setPositiveButtonText("确定");
            simpleDialogBuilder.setNegativeButtonText("取消");
            simpleDialogBuilder.show();
            return true;
        } else if (id == R.id.action_pay) {

            // The chosen row comes back to onListItemSelected with its zero-based index in
            // pay_type_array.
            SimpleItemDialogFragment.show(mContext, Res.getStringArray(R.array.pay_type_array));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void getData() {

        Order.getOrderDetailInfo(mOrderNO, new Order.GetOrderInterface() {

            // Kept on the callback so onPostExecute dismisses the same dialog that onPreExecute
            // opened, whether the fetch succeeded or failed.
            Dialog mDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mDialog = LoadingDialog.show(OrderDetailActivity.this);
            }

            @Override
            protected void onDataReady(List<OrderInfo> orderInfos) {
                // The list must hold at least one order, and only the first one is used.
                super.onDataReady(orderInfos);
                mOrderInfo = orderInfos.get(0);
                generateItems();
            }

            @Override
            protected void onFailure(Throwable throwable) {
                super.onFailure(throwable);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                if (mDialog != null) mDialog.dismiss();
            }
        });
    }

    /**
     * Invalidating the menu first makes onCreateOptionsMenu run again against the order just
     * loaded. Each builder clears the rows before adding, so repeated fetches on every onStart do
     * not stack duplicate rows.
     */
    @Override
    protected void generateItems() {

        supportInvalidateOptionsMenu();
        if (mOrderInfo.groId == 0) {
            getCommonItem();
        } else {
            getGrouponItem();
        }
    }

    private void getCommonItem() {

        clearItems();
        GroupListItem group1 = new GroupListItem();
        group1.setTitle("订单信息");
        addItem(group1);

        // Shop card with the address and, only when one is given, the service phone; tapping
        // anywhere on it opens the shop page.
        GroupListItem group3 = new GroupListItem();
        group3.setTitle(mOrderInfo.shopName);
        addItemTo(group3, new HorizontalListItem().setIcon(R.drawable.ic_info_position)
                .setTitle(mOrderInfo.shopAddress));
        if (!TextUtils.isEmpty(mOrderInfo.customerServicePhone))
            addItemTo(group3, new HorizontalListItem().setIcon(R.drawable.ic_info_phone)
                    .setTitle(mOrderInfo.customerServicePhone));

        group3.setOnClickListener(new ListItem.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("extra_shopid", mOrderInfo.shopId);
                intent.putExtra("extre_shop_name", mOrderInfo.shopName);
                startActivity(intent);
            }
        });
        addItem(new EmphasisListItem(group3));


        addItem(new GroupListItem().setTitle("订单信息"));
        addItem(new HorizontalListItem().setTitle(R.string.order_detail_num).setDescription(mOrderInfo.orderNo));
        addItem(new HorizontalListItem().setTitle(R.string.order_detail_time).setDescription(mOrderInfo.orderCreateTime));

        // A paid order with status 3 gets the fixed "paid, awaiting shipment" text; every other
        // case takes its text from OrderUtils.getStoreOrderStatus.
        if (mOrderInfo.payStatus == 1 && mOrderInfo.orderStatus == 3)
            addItem(new HorizontalListItem().setTitle(R.string.order_detail_status).setDescription("支付成功，等待发货"));
        else
            addItem(new HorizontalListItem().setTitle(R.string.order_detail_status).setDescription(OrderUtils.getStoreOrderStatus(mOrderInfo.orderStatus)));

        // With a totalFee of 25 and a deliveryFee of 5, this shows "25元(含送货费5元)", so the delivery
        // fee is part of the total shown.
        addItem(new HorizontalListItem().setTitle(R.string.order_detail_price).setDescription(mOrderInfo.totalFee + "元(含送货费" + mOrderInfo.deliveryFee + "元)"));
        addItem(new HorizontalListItem().setTitle("支付方式").setDescription(mOrderInfo.payType));

        ListItem group2 = addItem(new GroupListItem());
        group2.setTitle("收货信息");
        addItemTo(group2, new HorizontalListItem().setTitle("姓名").setDescription(mOrderInfo.consignee));
        addItemTo(group2, new HorizontalListItem().setTitle("收货地址").setDescription(mOrderInfo.deliveryAddress));
        addItemTo(group2, new HorizontalListItem().setTitle("手机号码").setDescription(mOrderInfo.telnum));
        if (!TextUtils.isEmpty(mOrderInfo.specialClaim))
            addItemTo(group2, new HorizontalListItem().setTitle("要求说明").setDescription(mOrderInfo.specialClaim));

        // OrderGoodsListActivity_ is the class AndroidAnnotations generates, and the keys match
        // the @Extra fields there. It gets the order number from the intent and not from the
        // loaded order.
        addItem(new SubmitButtonListItem().setButton("订单商品详情").setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OrderGoodsListActivity_.class);
                intent.putExtra(OrderGoodsListActivity.KET_ORDER_NO, mOrderNO);
                intent.putExtra(OrderGoodsListActivity.KET_SHOP_NAME, mOrderInfo.shopName);
                startActivity(intent);
            }
        }));
        // The refund row appears only when payStatus is 1. Whether a refund is allowed is checked
        // on each tap against the order's current status, not when the row is built.
        if (mOrderInfo.payStatus == 1) {
            addItem(new HorizontalListItem().setTitle(R.string.order_detail_return).setOnClickListener(new ListItem.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!OrderUtils.isStoreRefund(mOrderInfo.orderStatus)) {
                        // The refused toast puts the current status text into the refund_can_not
                        // string.
                        String alert = getString(R.string.refund_can_not, OrderUtils.getStoreOrderStatus(mOrderInfo.orderStatus));
                        ToastUtils.showFailureToast(alert);
                    } else {
                        // Store refunds pass the shop name under the groupon-name key, and they
                        // add order type 2, which the groupon refund path leaves out.
                        Intent intent = new Intent(OrderDetailActivity.this,RefundActivity.class);
                        intent.putExtra("extra_fee",mOrderInfo.totalFee);
                        intent.putExtra("extra_gro_name",mOrderInfo.shopName);
                        intent.putExtra("extra_order_no",mOrderInfo.orderNo);
                        intent.putExtra("extra_order_type",2);
                        startActivity(intent);
                    }
                }
            }));
        }
    }

    /**
     * Groupon layout: a deal block, a block of consumption codes with tips, and a block with
     * service and refund actions.
     */
    private void getGrouponItem() {

        clearItems();
        // Order Group
        ListItem group1 = addItem(new GroupListItem());


        // The deal row opens GrouponActivity for this order's groId.
        addItemTo(group1, new HorizontalListItem(false).setTitle(mOrderInfo.groName))
                .setOnClickListener(new ListItem.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(OrderDetailActivity.this, GrouponActivity.class);
                        intent.putExtra("extra_shop_name", mOrderInfo.shopName);
                        intent.putExtra("extra_groid", mOrderInfo.groId);
                        startActivity(intent);
                    }
                });

        addItemTo(group1, new HorizontalListItem(true).setTitle(R.string.order_detail_status).setDescription(OrderUtils.getOrderStatus(mOrderInfo.orderStatus)));
        // A unitPrice of 9.9, a boughtCount of 2 and a totalFee of 19.8 give "¥9.9 x 2个 = ¥19.8".
        addItemTo(group1, new HorizontalListItem(true).setTitle(R.string.order_detail_price).setDescription(String.format("¥%s x %s个 = ¥%s", mOrderInfo.unitPrice, mOrderInfo.boughtCount, mOrderInfo.totalFee)));
        addItemTo(group1, new HorizontalListItem(true).setTitle(R.string.order_detail_num).setDescription(mOrderInfo.orderNo));
        addItemTo(group1, new HorizontalListItem(true).setTitle(R.string.order_detail_tel).setDescription(mOrderInfo.telnum));
        addItemTo(group1, new HorizontalListItem(true).setTitle(R.string.order_detail_time).setDescription(mOrderInfo.orderCreateTime));
        addItemTo(group1, new HorizontalListItem(true).setTitle("截止日期").setDescription(mOrderInfo.groMerchantEndDate));

        ListItem group2 = addItem(new GroupListItem().setTitle(R.string.order_detail_Tip));
        // Needs codes to be non-null. Each code gets its own highlighted row, and the card secret
        // is appended only when it is non-empty.
        for (OrderInfo.Code code : mOrderInfo.codes) {
            String title;
            if (TextUtils.isEmpty(code.card))
                title = "消费码:" + code.code;
            else
                title = "消费码:" + code.code + " ，卡密:" + code.card;
            addItemTo(group2, new HorizontalListItem(true).setTitle(title).setTitleColor(Res.getColor(R.color.item_description_alert_color)));
        }

        addItemTo(group2, new VerticalListItem().setDescription(mOrderInfo.groTip));

        ListItem group3 = addItem(new GroupListItem());

        // ACTION_DIAL opens the dialer with the service number filled in from Preferences; the
        // user still has to place the call.
        addItemTo(group3, new HorizontalListItem().setTitle(R.string.order_detail_custom_tel).setOnClickListener(new ListItem.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + Preferences.getServicePhone()));
                startActivity(intent);
            }
        }));
        addItemTo(group3, new HorizontalListItem().setTitle(R.string.order_detail_return).setOnClickListener(new ListItem.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Groupon orders use OrderUtils.isRefund and getOrderStatus, not the store
                // variants used in getCommonItem.
                if (!OrderUtils.isRefund(mOrderInfo.orderStatus)) {
                    String alert = getString(R.string.refund_can_not, OrderUtils.getOrderStatus(mOrderInfo.orderStatus));
                    ToastUtils.showFailureToast(alert);

                } else {
                    Intent intent = new Intent(OrderDetailActivity.this, RefundActivity.class);
                    intent.putExtra("extra_fee",mOrderInfo.totalFee);
                    intent.putExtra("extra_gro_name",mOrderInfo.groName);
                    intent.putExtra("extra_order_no",mOrderInfo.orderNo);
                    startActivity(intent);
                }
            }
        }));

    }

    /**
     * The zero-based index is shifted by one, so the first pay type in the array is sent as 1. On
     * success, MainActivity (host tab), the order list and a new detail screen for the paid order
     * are started in that order, so the new detail screen ends up on top.
     */
    @Override
    public void onListItemSelected(String value, int number) {

        OrderPlatform op = new OrderPlatform(mContext);
        op.setPayCallback(new OrderPlatform.PayCallback() {
            @Override
            public void onSuccess(String orderNo) {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra(MainActivity.KEY_VIEW_POSITIONG, MainActivity.POSITION_HOST);
                startActivity(intent);
                startActivity(new Intent(mContext, OrderListActivity.class));
                Intent intent2 = new Intent(mContext, OrderDetailActivity.class);
                intent2.putExtra(OrderDetailActivity.EXTRA_ORDER_NO, orderNo);
                startActivity(intent2);
            }
        });
        op.payOrder(mOrderInfo.orderNo, number + 1);

    }

    /**
     * The cancel request runs in doInBackground, off the UI thread. An IOException is kept in a
     * field and handled in onPostExecute, on the UI thread. Only a success shows the toast and
     * closes this screen.
     */
    @Override
    public void onPositiveButtonClicked(int action) {

        new AsyncTask<Void, Void, Void>() {

            IOException exception;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Server.cancleOrder(mOrderNO);
                } catch (IOException e) {
                    exception = e;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (exception != null) {
                    ExceptionUtils.handleException(exception);
                } else {
                    ToastUtils.showSuccessToast("取消成功");
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Declining only closes the dialog; the order is left as it is.
     */
    @Override
    public void onNegativeButtonClicked(int action) {

    }

}
