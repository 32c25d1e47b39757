/*
 * Shows a paged list of orders in a multi-state list view, starting the first load when the object
 * is built. Every request goes through queryData, which appends each returned batch to the
 * adapter. The offset passed is the adapter's current row count, so scrolling to the end and
 * retrying after an error both continue from what is already shown. A batch shorter than 20 rows
 * marks the end of the data, and a failure switches the list to its error view. Tapping a row
 * opens the order detail screen for that order number.
 */
package com.jalralor.xiaoqu.controls;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.OrderDetailActivity;
import com.jalralor.xiaoqu.adapter.ViewOrderAdapter;
import com.jalralor.xiaoqu.entity.OrderInfo;
import com.jalralor.xiaoqu.model.Order;

import java.util.List;

public class ViewOrder extends ViewBase
{
    final int STATUS_LOADING = 0;
    final int STATUS_LOADING_SUCCESS = 1;
    final int STATUS_LOADING_NOMORE = 2;
    final int STATUS_LOADING_FAIL = 3;

    private MultiStateListView mViewOrderListView;
    private ViewOrderAdapter mViewOrderAdapter;

    public ViewOrder(ViewGroup viewGroup, Activity context, int res)
    {
        super(viewGroup, context, res);
        // queryData's callbacks use both the list view and the adapter, so both must exist before
        // this first load starts.
        getData();
    }

    @Override
    protected void initViews()
    {
        mViewOrderListView = (MultiStateListView)mView.findViewById(R.id.ViewOrderListView);

        mViewOrderAdapter = new ViewOrderAdapter();
        mViewOrderListView.setAdapter(mViewOrderAdapter);
    }

    @Override
    protected void initProperty()
    {

    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initListener()
    {
        mViewOrderListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // The offset equals the rows already held: after two full pages of 20 rows, the
                // next request starts at 40.
                queryData(mViewOrderAdapter.getCount());
            }
        });
        mViewOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                final OrderInfo orderInfo = mViewOrderAdapter.getItem(position);
                Intent i = new Intent(mContext, OrderDetailActivity.class);
                // The detail screen gets only the order number, under the key extra_order_id.
                i.putExtra("extra_order_id", orderInfo.orderNo);
                mContext.startActivity(i);
            }
        });
        mViewOrderListView.setOnEmptyViewClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });
        mViewOrderListView.setOnErrorViewClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A retry after an error asks again from the number of rows already held.
                queryData(mViewOrderAdapter.getCount());
            }
        });
    }

    @Override
    public void release()
    {

    }

    @Override
    public void getData()
    {
        // The first page always starts at offset 0.
        queryData(0);
    }


    private void queryData(int offset)
    {
        Order.getOrderInfos(offset, new Order.GetOrderInterface()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                mViewOrderListView.showLoadingView();
            }

            @Override
            protected void onDataReady(List<OrderInfo> orderInfos)
            {
                super.onDataReady(orderInfos);
                // Rows are appended, not replaced, which keeps the count-based offsets in
                // onLoadMore and the retry in step with the data.
                mViewOrderAdapter.add(orderInfos);
                // 20 is the page size assumed here. A batch of 13 rows calls onNoData and ends
                // loading more, while exactly 20 calls onComplete so another page may be
                // requested, even if that page turns out to be empty.
                if (orderInfos.size() < 20)
                    mViewOrderListView.onNoData();
                else
                    mViewOrderListView.onComplete();
                // Checked after the append, so the empty view appears only when the whole list is
                // empty, such as a first page with no rows.
                if (mViewOrderAdapter.getCount() == 0)
                    mViewOrderListView.showEmptyView();
            }

            @Override
            protected void onFailure(Throwable throwable)
            {
                super.onFailure(throwable);
                // The error view's click listener retries from the current count, so rows loaded
                // earlier are kept.
                mViewOrderListView.onError();
                mViewOrderListView.showErrorView();
            }
        });
    }
}
