/*
 * Lazily creates the single GoodsManager with the application context, with the view-change
 * notifier suspended during construction, then injects CartManager.
 */
package com.jalralor.xiaoqu.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoodsManager_
    extends GoodsManager
{

    private static GoodsManager_ instance_;
    private Context context_;

    private GoodsManager_(Context context) {
        context_ = context;
    }

    public static GoodsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GoodsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // Because instance_ is already assigned, CartManager_ wiring back to GoodsManager_ gets
        // this object rather than a new one.
        mCartManager = CartManager_.getInstance_(context_);
    }

}
