/*
 * Lazily creates the single CartManager with the application context, suspending the view-change
 * notifier while building it, then injects GoodsManager.
 */
package com.jalralor.xiaoqu.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartManager_
    extends CartManager
{

    private static CartManager_ instance_;
    private Context context_;

    private CartManager_(Context context) {
        context_ = context;
    }

    public static CartManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CartManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // instance_ is set before this runs, so GoodsManager_'s call back into getInstance_
        // returns it instead of recursing.
        mGoodsManager = GoodsManager_.getInstance_(context_);
    }

}
