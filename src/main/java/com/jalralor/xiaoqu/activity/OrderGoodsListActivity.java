/*
 * Lists the goods of one store order and shows their summed price. AndroidAnnotations fills in the
 * order number and shop name from the intent and binds the views. After the views are bound, init
 * starts a load, and pull-to-refresh starts more. Each load fetches in the background, then on the
 * UI thread swaps in a new adapter and recomputes the total. The refresh indicator stops whether
 * the fetch succeeded or failed.
 */
package com.jalralor.xiaoqu.activity;

import android.view.View;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.OrderGoodsListAdapter;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.math.BigDecimal;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_order_goods_list)
public class OrderGoodsListActivity extends PinBaseActivity {
    /**
     * OrderDetailActivity puts its extras under these keys, so renaming them breaks that link.
     */
    public final static String KET_ORDER_NO = "ket_order_no";
    public final static String KET_SHOP_NAME = "ket_shop_name";

    @ViewById(R.id.shopName)
    TextView shopName;

    @ViewById(R.id.price)
    TextView price;

    @Extra(KET_ORDER_NO)
    String mOrderNo;

    @Extra(KET_SHOP_NAME)
    String mShopName;
    @ViewById(R.id.goodsListView)
    MultiStateListView mListView;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    OrderGoodsListAdapter mAdapter;

    /**
     * A pull empties the current adapter before reloading, so the old rows disappear while the
     * fetch runs.
     */
    @AfterViews
    void init() {
        getSupportActionBar().setTitle("订单商品详情");
        shopName.setText(mShopName);
        ActionBarPullToRefresh.from(mContext)
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        if (mAdapter != null)
                            mAdapter.clear();
                        getDate();
                    }
                }).setup(mPullToRefreshLayout);
        getDate();
        mPullToRefreshLayout.setRefreshing(true);
        mListView.onNoData();
    }

    /**
     * Runs on a background thread. post is reached only when the fetch succeeds, but the finally
     * block always stops the refresh indicator, even after an IOException.
     */
    @Background
    void getDate() {
        try {
            List<GoodsInfo> goodsInfos = Server.orderStoreItems(mOrderNo);
            post(goodsInfos);
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            postFinally();
        }
    }

    @UiThread
    void post(List<GoodsInfo> goodsInfos) {
        // Each load builds a new adapter instead of adding to the old one, so a reload replaces
        // the rows.
        mAdapter = new OrderGoodsListAdapter(goodsInfos);
        mListView.setAdapter(mAdapter);
        // The total is the sum of quantity times discountPrice over all rows. For example, 2 × 3.5
        // plus 1 × 4 shows "合计 11.0元". The sum is a decimal, so 3 × 19.9 shows 59.7.
        BigDecimal totilePrice = BigDecimal.valueOf(0.0);
        for (GoodsInfo goodsInfo : goodsInfos) {
            // discountPrice goes through its String form, so BigDecimal gets the digits the double
            // prints rather than its exact binary value.
            totilePrice = totilePrice.add(new BigDecimal(String.valueOf(goodsInfo.discountPrice)).multiply(BigDecimal.valueOf(goodsInfo.quantity)));
        }
        price.setText("合计 " + totilePrice.toPlainString() + "元");
    }

    @UiThread
    void postFinally() {
        mPullToRefreshLayout.setRefreshComplete();
    }
}
