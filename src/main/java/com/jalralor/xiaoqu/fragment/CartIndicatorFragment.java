/*
 * Shows a cart shortcut with the item count, hidden while the cart is empty. updateView reads the
 * count from CartManager once the views are injected. It runs again in the onEventMainThread
 * handlers for each cart update or clear event, which arrive while BaseFragment keeps the fragment
 * registered. Tapping the entry opens the cart screen.
 */
package com.jalralor.xiaoqu.fragment;

import android.view.View;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.CartActivity_;
import com.jalralor.xiaoqu.event.CartClearedEvent;
import com.jalralor.xiaoqu.event.CartItemUpdatedEvent;
import com.jalralor.xiaoqu.manager.CartManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 购物车icon+数量
 */
@SuppressWarnings("UnusedDeclaration")
@EFragment(R.layout.frag_cart_indicator)
public class CartIndicatorFragment extends BaseFragment {
    @ViewById(R.id.btn_cart_item_count)
    TextView mBtnCount;

    @ViewById(R.id.cart_entry)
    View mCartEntry;

    @Bean
    CartManager mCartManager;

    @AfterViews
    void initView() {
        updateView();
    }

    @Click(R.id.cart_entry)
    void openCart() {
        CartActivity_.intent(this).start();
    }

    public void onEventMainThread(CartItemUpdatedEvent event) {
        updateView();
    }

    public void onEventMainThread(CartClearedEvent event) {
        updateView();
    }

    /**
     * A count of 3 shows the entry with the text 3个. A count of 0 or less hides it and leaves the
     * old text in place.
     */
    private void updateView() {
        int count = mCartManager.getTotalCount();
        if (count > 0) {
            mCartEntry.setVisibility(View.VISIBLE);
            mBtnCount.setText(String.format("%d个", mCartManager.getTotalCount()));
        } else {
            mCartEntry.setVisibility(View.GONE);
        }
    }
}
