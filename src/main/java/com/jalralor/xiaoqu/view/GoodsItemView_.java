/*
 * Wires up GoodsItemView: the constructor obtains the CartManager and registers this view for
 * view-change notice, and onFinishInflate inflates the layout and then binds the widget fields.
 * build() runs both steps in order, so its result can take setData and setAction at once.
 */
package com.jalralor.xiaoqu.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.manager.CartManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoodsItemView_
    extends GoodsItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice, since onFinishInflate can be reached both from build() and
     * from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GoodsItemView_(Context context) {
        super(context);
        init_();
    }

    public static GoodsItemView build(Context context) {
        GoodsItemView_ instance = new GoodsItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_goods_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's own while registering, then
        // restored, so the registration lands on this view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mCartManager = CartManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are filled only once the layout has been inflated; calling setData or setAction
        // before this would find them null.
        mName = ((TextView) hasViews.findViewById(R.id.item_name));
        mIcon = ((ImageView) hasViews.findViewById(R.id.icon));
        mDescription = ((TextView) hasViews.findViewById(R.id.item_description));
        mPrice = ((TextView) hasViews.findViewById(R.id.item_price));
        mBtnAction = ((TextView) hasViews.findViewById(R.id.item_action));
    }

}
