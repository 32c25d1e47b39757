/*
 * Shows the cart total and leads to checkout. updateView redraws the total after injection and on
 * each cart update or clear event. The next button sends the user on only when the cart has items.
 */
package com.jalralor.xiaoqu.fragment;

import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.PlaceOrderActivity_;
import com.jalralor.xiaoqu.event.CartClearedEvent;
import com.jalralor.xiaoqu.event.CartItemUpdatedEvent;
import com.jalralor.xiaoqu.manager.CartManager;
import com.jalralor.xiaoqu.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 购物车底部统计
 */
@SuppressWarnings("UnusedDeclaration")
@EFragment(R.layout.frag_cart_summary)
public class CartSummaryFragment extends BaseFragment {
    @Bean
    CartManager mCartManager;

    @ViewById(R.id.cart_summary)
    TextView mSummary;

    @AfterViews
    void init() {
        updateView();
    }

    public void onEventMainThread(CartItemUpdatedEvent event) {
        updateView();
    }

    public void onEventMainThread(CartClearedEvent event) {
        updateView();
    }

    @Click(R.id.btn_next)
    void buy() {
        // The item count decides, not the price. An empty cart gets a failure toast; otherwise the
        // host activity is finished, then the order screen is started from this fragment.
        if (mCartManager.getTotalCount() == 0) {
            ToastUtils.showFailureToast("没有可购买的商品");
        } else {
            getActivity().finish();
            PlaceOrderActivity_.intent(this).start();
        }
    }

    private void updateView() {
        // %s prints getTotalPrice in its string form; a total of 12.5 shows 合计：12.5元.
        mSummary.setText(String.format("合计：%s元", mCartManager.getTotalPrice()));
    }
}
