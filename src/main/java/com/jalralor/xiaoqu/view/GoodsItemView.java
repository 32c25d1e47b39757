/*
 * Renders one goods entry: image, name, description and a price line, plus an action button whose
 * look depends on the mode chosen with setAction. In count mode the button shows how many of this
 * item the cart holds, read from CartManager by goods id. It refreshes on CartItemUpdatedEvent
 * while subscribed to the event bus. setData must run before count mode is used, because
 * updateCount looks up mGoodsId; the button's click handling is supplied from outside through
 * setOnActionClickedListener.
 */
package com.jalralor.xiaoqu.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.utils.EventBusUtils;
import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.event.CartItemUpdatedEvent;
import com.jalralor.xiaoqu.manager.CartManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_goods_item)
public class GoodsItemView extends RelativeLayout {

    /**
     * Button modes passed to setAction; any value it does not handle, including
     * ACTION_ADD_TO_CART_ENABLE, hides the button.
     */
    public static final int ACTION_ADD_TO_CART = 1;
    public static final int ACTION_COUNT = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_ADD_TO_CART_ENABLE = 4;

    @ViewById(R.id.item_name)
    TextView mName;

    @ViewById(R.id.icon)
    ImageView mIcon;

    @ViewById(R.id.item_description)
    TextView mDescription;

    @ViewById(R.id.item_price)
    TextView mPrice;

    @ViewById(R.id.item_action)
    TextView mBtnAction;

    @Bean
    CartManager mCartManager;

    private long mGoodsId;
    private int mAction;

    public GoodsItemView(Context context) {
        super(context);
    }

    /**
     * Only count mode subscribes on attach, since the event handler ignores other modes; detaching
     * always unsubscribes.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAction == ACTION_COUNT) {
            EventBusUtils.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtils.unregister(this);
    }

    public void setData(GoodsInfo info) {
        mGoodsId = info.itemId;
        ImageLoaderUtils.displayImage(info.itemImage, mIcon);
        mName.setText(info.itemName);
        mDescription.setText(info.itemDesc);

        // %.0f rounds the price to a whole number, so discount 9.6 and original 12 give "¥10/¥12"
        // with the second part struck through.
        SpannableStringBuilder priceText = new SpannableStringBuilder(String.format("¥%.0f", info.discountPrice));
        // The color span is applied before the original price is appended, and
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading, so only the discount part is colored.
        priceText.setSpan(new ForegroundColorSpan(Res.getColor(R.color.item_goods_price_text_fg)), 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Prices are compared exactly as doubles; when they match, only one price is shown.
        if (info.discountPrice != info.originalPrice) {
            SpannableString originPriceText = new SpannableString(String.format("¥%.0f", info.originalPrice));
            originPriceText.setSpan(new StrikethroughSpan(), 0, originPriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceText.append("/").append(originPriceText);
        }
        mPrice.setText(priceText);
    }

    public void setAction(int action) {
        // Visibility and text are reset first so a view reused from an earlier mode does not keep
        // the old label or a hidden button.
        mBtnAction.setVisibility(VISIBLE);
        mBtnAction.setText("");
        mAction = action;
        switch (action) {
            case ACTION_COUNT:
                // Subscribes here as well, since the view may already be attached when the mode
                // changes to count.
                EventBusUtils.register(this);
                updateCount();
                mBtnAction.setBackgroundResource(R.drawable.btn_normal);
                mBtnAction.setPadding(10, 10, 10, 10);
                break;
            case ACTION_ADD_TO_CART:
                mBtnAction.setBackgroundResource(R.drawable.goods_action_buy);
                mBtnAction.setPadding(0, 0, 0, 0);
                break;
            case ACTION_DELETE:
                mBtnAction.setText("不要了");
                mBtnAction.setPadding(10, 10, 10, 10);
                mBtnAction.setBackgroundResource(R.drawable.btn_negative);
                break;
            default:
                mBtnAction.setVisibility(GONE);
        }
    }

    public void setOnActionClickedListener(View.OnClickListener listener) {
        mBtnAction.setOnClickListener(listener);
    }

    public void updateCount() {
        int goodsCount = mCartManager.getGoodsCount(mGoodsId);
        // The label is the cart count followed by a suffix character, e.g. 3 gives "3个".
        mBtnAction.setText(String.format("%d个", goodsCount));
    }

    public void onEventMainThread(CartItemUpdatedEvent event) {
        // Events for other goods or with a count of 0 or less are ignored, so the label keeps its
        // last value in those cases.
        if (event.goodsId == mGoodsId && event.count > 0 && mAction == ACTION_COUNT) {
            updateCount();
        }
    }
}
