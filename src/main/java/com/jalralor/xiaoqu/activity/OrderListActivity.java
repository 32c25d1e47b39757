/*
 * Shows the user's orders as a paged list. Each load starts at the number of rows already in the
 * adapter and appends what it gets. The first load starts at 0; scrolling to the end and tapping
 * the error view both load the next page. Tapping a row opens OrderDetailActivity for that order's
 * number.
 */
package com.jalralor.xiaoqu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.ViewOrderAdapter;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.OrderInfo;
import com.jalralor.xiaoqu.model.Order;

import java.util.List;

public class OrderListActivity extends PinBaseActivity {

    private MultiStateListView mViewOrderListView;
    private ViewOrderAdapter mViewOrderAdapter;

    @Override
    protected void initGlobal() {

        // initViews finds its list in this layout with findViewById, so the layout has to be set
        // before that runs.
        setContentView(R.layout.view_order);
    }

    @Override
    protected void initViews() {

        mViewOrderListView = (MultiStateListView) findViewById(R.id.ViewOrderListView);
        mViewOrderAdapter = new ViewOrderAdapter();
        mViewOrderListView.setAdapter(mViewOrderAdapter);
    }

    @Override
    protected void initProperty() {

        getSupportActionBar().setTitle(R.string.order_textview_title);
    }

    @Override
    protected void initData() {

        queryData(0);
    }

    @Override
    protected void initListener() {

        mViewOrderListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Using the row count as the offset continues right after what is shown. For
                // example, after two full pages the next request starts at 40.
                queryData(mViewOrderAdapter.getCount());
            }
        });

        mViewOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the order number is passed on; the detail screen fetches the full order
                // itself.
                OrderInfo orderInfo = mViewOrderAdapter.getItem(position);
                Intent intent = new Intent(mContext,OrderDetailActivity.class);
                intent.putExtra(OrderDetailActivity.EXTRA_ORDER_NO,orderInfo.orderNo);
                mContext.startActivity(intent);
            }
        });

        mViewOrderListView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                queryData(mViewOrderAdapter.getCount());
            }
        });
    }

    private void queryData(int start) {

        Order.getOrderInfos(start, new Order.GetOrderInterface() {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                mViewOrderListView.showLoadingView();
            }

            @Override
            protected void onDataReady(List<OrderInfo> orderInfoList) {

                super.onDataReady(orderInfoList);

                mViewOrderAdapter.add(orderInfoList);
                // A page shorter than 20 rows is taken as the last one. With 45 orders the pages
                // hold 20, 20 and 5, and the third load calls onNoData.
                if (orderInfoList.size() < 20) {

                    mViewOrderListView.onNoData();
                } else {

                    mViewOrderListView.onComplete();
                }

                // The empty view shows only when nothing has loaded at all, which means the first
                // page came back empty.
                if (mViewOrderAdapter.getCount() == 0) {

                    mViewOrderListView.showEmptyView();
                }
            }

            @Override
            protected void onFailure(Throwable e) {

                super.onFailure(e);
                // Marks the load as failed and shows the error view. Tapping it calls queryData
                // again from the number of rows already held.
                mViewOrderListView.onError();
                mViewOrderListView.showErrorView();
            }
        });
    }
}
