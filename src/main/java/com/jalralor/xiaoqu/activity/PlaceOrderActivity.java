/*
 * Checkout screen that builds a form from list items: the cart's goods with a total, receiver
 * fields prefilled from the saved user info, and a submit button. On submit, the fields are
 * validated and saved back to the user info, and the order is sent on a background thread. Success
 * clears the cart and opens the confirmation screen with the order number, and an IOException just
 * closes the loading dialog. The activity listens on EventBus so that a phone number verified
 * elsewhere fills in the phone field.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalralor.lib.view.CheckEditView;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.lib.widget.EditableHorizontalListItem;
import com.jalralor.lib.widget.GoodsListItem;
import com.jalralor.lib.widget.GroupListItem;
import com.jalralor.lib.widget.HorizontalListItem;
import com.jalralor.lib.widget.ListItem;
import com.jalralor.lib.widget.SubmitButtonListItem;
import com.jalralor.xiaoqu.entity.CartItemInfo;
import com.jalralor.xiaoqu.entity.OrderInfo;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.event.UserProfileUpdatedEvent;
import com.jalralor.xiaoqu.manager.CartManager;
import com.jalralor.xiaoqu.manager.UserManager;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class PlaceOrderActivity extends WidgetActivity {

    @Bean
    CartManager mCartManager;

    @Bean
    UserManager mUserManager;

    /**
     * The four input items are built with the activity so the event handler and placeOrder can
     * read them after generateItems has added them.
     */
    EditableHorizontalListItem userName = new EditableHorizontalListItem();

    EditableHorizontalListItem address = new EditableHorizontalListItem();

    EditableHorizontalListItem tel = new EditableHorizontalListItem();

    EditableHorizontalListItem custom = new EditableHorizontalListItem();

    Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the activity stops receiving profile events once
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @AfterViews
    void init() {
        setTitle("下订单");
        generateItems();
    }

    /**
     * EventBus delivers this on the main thread, after a profile update such as a phone
     * verification started from the phone field's button.
     */
    public void onEventMainThread(UserProfileUpdatedEvent event) {
        UserInfo userInfo = mUserManager.getUserInfo();
        if (userInfo != null) {
            if (tel != null) {
                tel.setDescription(userInfo.mobile);
            }
        }
    }

    @Override
    protected void generateItems() {
        ListItem orderInfo = addItem(new GroupListItem().setTitle("订单信息"));
        List<CartItemInfo> list = mCartManager.getGoodsList();
        for (CartItemInfo cartItemInfo : list) {
            addItemTo(orderInfo, new GoodsListItem().setData(cartItemInfo.getGoodsInfo()).setAction(2));
        }

        // The total line states that the sum includes the store's delivery fee.
        addItemTo(orderInfo, new HorizontalListItem().setTitle(
                "合计: " + mCartManager.getTotalPrice() + "元(含送货费" + mCartManager.getStoreInfo().deliveryFee + "元)"));

        ListItem receiverGroup = addItem(new GroupListItem().setTitle("收货信息"));

        UserInfo userInfo = mUserManager.getUserInfo();
        // Without saved user info, a blank record is used, so the fields start empty and
        // submitting creates the saved info.
        if (userInfo == null) {
            userInfo=new UserInfo();
        }
        final UserInfo user = userInfo;

        addItemTo(
                receiverGroup,
                userName.setTitle("姓名").setDescription(user.consignee).setDescriptionHint("收货人姓名")
                        .setDescriptionEditable(true)
                        .setDescriptionValidator(new CheckEditView.NotEmptyValidator("请输入姓名")));

        addItemTo(
                receiverGroup,
                address.setTitle("收货地址").setDescription(user.address).setDescriptionMultiLine(true)
                        .setDescriptionHint("越详细越好").setDescriptionEditable(true)
                        .setDescriptionValidator(new CheckEditView.NotEmptyValidator("请输入收货地址")));

        // The phone field is not editable. Its button opens phone verification, and the verified
        // number comes back through onEventMainThread.
        addItemTo(
                receiverGroup,
                tel.setTitle("手机号码").setDescription(user.mobile).setDescriptionHint("验证手机号码")
                        .setButtonOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VerifyPhoneNumActivity_.intent(PlaceOrderActivity.this)
                                        .action(2).start();
                            }
                        })
                        .setDescriptionValidator(new CheckEditView.PhoneNumberValidator())
                        .setDescriptionValidator(new CheckEditView.NotEmptyValidator("请验证手机号码")));
        addItemTo(receiverGroup, custom.setTitle("要求说明").setDescriptionHint("给商家留言")
                .setDescriptionMultiLine(true)
                .setDescriptionEditable(true));

        // The note field gets an explicit empty value, because submit reads it with toString()
        // even when left blank.
        custom.setDescription("");

        addItem(new SubmitButtonListItem().setLarge()
                .setStyle(SubmitButtonListItem.STYLE_PURCHASE)
                .setButton("确认订单")
                .setButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Values are copied into the user record and saved only after every
                        // field's validator passes; otherwise nothing is sent.
                        if (validate()) {
                            user.address = PlaceOrderActivity.this.address.getDescription().toString();
                            user.mobile = PlaceOrderActivity.this.tel.getDescription().toString();
                            user.consignee = PlaceOrderActivity.this.userName.getDescription().toString();
                            mUserManager.saveUserInfo(user);
                            mLoadingDialog = LoadingDialog.show(mContext);
                            placeOrder();
                        }

                    }
                }));
    }

    @Background
    void placeOrder() {
        try {
            OrderInfo orderInfo = Server.orderPreparation(2, mCartManager.getStoreInfo().storeId, 0, tel.getDescription()
                    .toString(), userName.getDescription()
                    .toString(), address.getDescription().toString(), custom.getDescription().toString(),
                    mCartManager.getGoodsList());

            showOrderDetailActivity(orderInfo.orderNo);

        } catch (IOException e) {
            ExceptionUtils.handleException(e);
            // Only the dialog is dismissed, leaving the cart and form as they were so the user can
            // submit again.
            postExcetpion();
        }

    }

    @UiThread
    void postExcetpion() {
        mLoadingDialog.dismiss();
    }

    @UiThread
    public void showOrderDetailActivity(String orderNo) {
        // Dismisses the dialog and clears the cart. It then finishes this screen so Back does not
        // return to a spent checkout, and opens the confirmation screen with the order number
        // under "order_no".
        mLoadingDialog.dismiss();
        mCartManager.clear();
        this.finish();
        Intent intent = new Intent(this, ConfirmOrderActivity_.class);
        intent.putExtra("order_no",orderNo);
        startActivity(intent);
    }
}
