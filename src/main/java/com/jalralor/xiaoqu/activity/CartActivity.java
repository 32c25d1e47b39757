/*
 * Shows the shopping cart as a list of widget items: a store heading, then one goods row for each
 * cart entry, with a summary fragment overlaid. Each goods row is tagged with its itemId so later
 * code can find it again. In normal mode a row's action opens a count dialog for that item, and
 * the options menu toggles an edit mode that switches the rows' action to deleting through
 * CartManager. The activity is registered on the default EventBus from onCreate to onDestroy and
 * drops a row when a CartItemUpdatedEvent reports a count of zero or less.
 */
package com.jalralor.xiaoqu.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.lib.utils.Utils;
import com.jalralor.lib.widget.GoodsListItem;
import com.jalralor.lib.widget.HorizontalListItem;
import com.jalralor.xiaoqu.entity.CartItemInfo;
import com.jalralor.xiaoqu.event.CartItemUpdatedEvent;
import com.jalralor.xiaoqu.fragment.CartSummaryFragment_;
import com.jalralor.xiaoqu.fragment.GoodsCountFragment_;
import com.jalralor.xiaoqu.manager.CartManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
public class CartActivity extends WidgetActivity {
    @Bean
    CartManager mCartManager;
    private boolean mIsInEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must precede any posted CartItemUpdatedEvent for onEventMainThread to
        // receive it; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @AfterViews
    protected void generateItems() {
        setTitle("购物车");
        setOverlayFragment(CartSummaryFragment_.class);
        // Adds a 50 dp bottom margin, converted to pixels, alongside the overlay fragment set just
        // above.
        setBottomMargin(Utils.dp2pixel(50));

        addItem(new HorizontalListItem().setTitle(mCartManager.getStoreInfo().storeName));

        final List<CartItemInfo> list = mCartManager.getGoodsList();
        for (final CartItemInfo info : list) {
            // Action 2 is the normal mode with the count dialog; the itemId tag is what findByTag
            // and deleteByTag look rows up by.
            addItem(new GoodsListItem().setData(info.getGoodsInfo()).setAction(2)
                    .setOnActionClickedListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GoodsCountFragment_.builder()
                                    .goodsId(info.itemId)
                                    .build()
                                    .show(getSupportFragmentManager(), "count");
                        }
                    })
                    .setTag(info.itemId));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared on every prepare so the single edit/done item is not added again
        // each time.
        menu.clear();

        addMenuItem(menu, getMenuTitle(), new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The flag flips before setTitle so the title shows the new mode's label, "完成"
                // while editing and "编辑" otherwise.
                mIsInEditMode = !mIsInEditMode;

                item.setTitle(getMenuTitle());

                if (mIsInEditMode) {
                    startEditing();
                } else {
                    finishEditing();
                }

                return true;
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Removes the row whose tag equals the event's goodsId; by the EventBus method-name convention
     * it runs on the main thread, so the view change happens on the UI thread.
     */
    public void onEventMainThread(CartItemUpdatedEvent event) {
        if (event.count <= 0) {
            deleteByTag(event.goodsId);
        }
    }

    private CharSequence getMenuTitle() {
        return mIsInEditMode ? "完成" : "编辑";
    }

    /**
     * Looks each cart entry's row up by its itemId tag and switches it to action 3, where the
     * click deletes the entry through CartManager.
     */
    private void startEditing() {
        final List<CartItemInfo> list = mCartManager.getGoodsList();
        for (final CartItemInfo info : list) {
            ((GoodsListItem) findByTag(info.itemId)).setAction(3)
                    .setOnActionClickedListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCartManager.deleteGoods(info.itemId);
                        }
                    });
        }
    }

    /**
     * Puts every row back to action 2 with the same count-dialog click as generateItems.
     */
    private void finishEditing() {
        final List<CartItemInfo> list = mCartManager.getGoodsList();
        for (final CartItemInfo info : list) {
            ((GoodsListItem) findByTag(info.itemId)).setAction(2)
                    .setOnActionClickedListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GoodsCountFragment_.builder()
                                    .goodsId(info.itemId)
                                    .build()
                                    .show(getSupportFragmentManager(), "count");
                        }
                    });
        }
    }
}
