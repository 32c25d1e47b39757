/*
 * Shows one store's goods, one category at a time, picked from a drop-down list in the action bar.
 * After the views are bound, the category load runs in the background and postGoods then installs
 * the drop-down on the UI thread. Each selection stores catId and starts getData in the
 * background, which hands its result to displayData on the UI thread to rebuild the list.
 * Pull-to-refresh repeats the fetch for the stored catId. A cart indicator overlays the screen,
 * and the positive button of a dialog empties the cart.
 */
package com.jalralor.xiaoqu.activity;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.lib.widget.GoodsListItem;
import com.jalralor.lib.widget.ListItem;
import com.jalralor.lib.widget.PaddingListItem;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.PinBaseAdapter;
import com.jalralor.xiaoqu.entity.GoodsCategoriesInfo;
import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.entity.ShopDetailInfo;
import com.jalralor.xiaoqu.fragment.CartIndicatorFragment_;
import com.jalralor.xiaoqu.manager.CartManager_;
import com.jalralor.xiaoqu.manager.GoodsManager;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity
public class GoodsListActivity extends WidgetActivity implements ISimpleDialogListener {

    /**
     * These four strings are only used in the header line that displayData builds. A missing extra
     * is printed by String.format as "null".
     */
    @Extra
    String deliveryFee;

    @Extra
    String minimumAmount;

    @Extra
    String openTime;

    @Extra
    String closeTime;

    @Bean
    GoodsManager mGoodsManager;

    /**
     * Store whose categories and goods are requested. Every fetch in this class uses it.
     */
    @Extra
    long storeId;

    /**
     * Passed on unchanged to ShopDetailActivity.addToCart when a goods item's action is tapped.
     */
    @Extra
    ShopDetailInfo.StoreInfo storeInfo;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @AfterViews
    void init() {
        getSupportActionBar().setTitle("商品列表");
        // Every child of the layout can start a pull. A pull clears the list and refetches the
        // category that is currently stored.
        ActionBarPullToRefresh.from(mContext)
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        clearItems();
                        getData(catId);
                        mPullToRefreshLayout.setRefreshing(true);
                    }
                })
                .setup(mPullToRefreshLayout);
        // Runs in the background. Until it succeeds, there is no drop-down and no category is
        // selected.
        storeCategories();
        setOverlayFragment(CartIndicatorFragment_.class);
    }

    /**
     * Category currently shown. It is written only by the drop-down listener and read by refresh
     * and displayData. As a long field, it starts at 0 until a category is picked.
     */
    long catId;

    /**
     * The category id is passed in rather than read from the field. That way the result stays
     * tagged with the request that produced it, even if the user picks another category meanwhile.
     */
    @Background
    void getData(long catId) {
        try {
            List<GoodsInfo> list = mGoodsManager.getGoodsListByCategory(storeId, catId);
            displayData(catId, list);
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
            // The list was already cleared by the caller, so after a failure it stays empty. Only
            // the spinner is stopped.
            loadFailed();
        }
    }

    @UiThread
    void loadFailed() {
        mPullToRefreshLayout.setRefreshing(false);
    }

    /**
     * Only the category chosen last is shown: the result of an earlier choice is dropped, and a
     * second result for the same category replaces the first.
     */
    @UiThread
    void displayData(long catId, List<GoodsInfo> list) {
        if (catId != this.catId) {
            return;
        }
        mPullToRefreshLayout.setRefreshing(false);
        clearItems();
        // Header row with delivery hours, minimum order and fee. For example, 08:00, 22:00, 20 and
        // 5 give "配送时间:08:00-22:00 | 20元起送 | 送货费:5元".
        addItem(new ListItem(R.layout.widget_open_hour)
                .setTitle(String.format("配送时间:%s-%s | %s元起送 | 送货费:%s元",
                        openTime,
                        closeTime,
                        minimumAmount,
                        deliveryFee))
        ).setTopMargin(20);
        for (final GoodsInfo goodsInfo : list) {
            addItem(new GoodsListItem()
                    .setData(goodsInfo)
                    .setAction(1)
                    .setOnActionClickedListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // As on the shop screen: the one-store prompt, else the store is
                            // recorded on the cart and the quantity dialog opens under the tag
                            // "count".
                            ShopDetailActivity.addToCart(GoodsListActivity.this, storeInfo, goodsInfo.itemId);
                        }
                    })
            );
        }
        // Blank padding as the last row, below the final goods item.
        addItem(new PaddingListItem(50));
    }


    /**
     * Left empty: rows are added only in displayData, not generated here.
     */
    @Override
    protected void generateItems() {

    }

    /**
     * Confirming the dialog empties the whole cart. The request code is ignored, so any positive
     * answer sent to this listener clears it.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        CartManager_.getInstance_(this).clear();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }


    @Background
    void storeCategories() {
        try {
            List<GoodsCategoriesInfo> goodsCategoriesInfos = Server.storeCategories(storeId);
            postGoods(goodsCategoriesInfos);
        } catch (IOException e) {
            // On failure, the drop-down is never installed. Refreshing then fetches with catId
            // still 0.
            ExceptionUtils.handleException(e);
        }
    }


    @UiThread
    void postGoods(List<GoodsCategoriesInfo> goodsCategoriesInfos) {
        // Item ids come from DropAdapter.getItemId, so itemId is a category id, not a list
        // position.
        getSupportActionBar().setListNavigationCallbacks(new DropAdapter(goodsCategoriesInfos),
                new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                        clearItems();
                        // The field must be set before the fetch starts. Otherwise displayData
                        // would compare against the old id and discard the new result.
                        catId = itemId;
                        getData(itemId);
                        mPullToRefreshLayout.setRefreshing(true);
                        return true;
                    }
                });
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    }


    private class DropAdapter extends PinBaseAdapter {
        List<GoodsCategoriesInfo> mGoodsCategoriesInfos = new ArrayList<GoodsCategoriesInfo>();

        public DropAdapter(List<GoodsCategoriesInfo> goodsCategoriesInfos) {
            // Adds a "全部" entry at position 0, ahead of the server's categories. Its cateId is
            // whatever a new GoodsCategoriesInfo holds by default.
            GoodsCategoriesInfo goodsCategoriesInfo = new GoodsCategoriesInfo();
            goodsCategoriesInfo.cateName = "全部";
            mGoodsCategoriesInfos.add(goodsCategoriesInfo);
            mGoodsCategoriesInfos.addAll(goodsCategoriesInfos);
        }

        @Override
        public int getCount() {
            return mGoodsCategoriesInfos.size();
        }

        @Override
        public GoodsCategoriesInfo getItem(int position) {
            return mGoodsCategoriesInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).cateId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one and only inflates a new one otherwise.
            // Either way, the text is reset for the given position.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.simple_spinner_dropdown_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getItem(position).cateName);
            return convertView;
        }
    }
}
