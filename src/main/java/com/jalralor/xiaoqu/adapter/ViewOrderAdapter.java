/*
 * Adapts a growing list of orders for a list view, drawing each row with one of two layouts.
 * getItemViewType picks the layout from the order's groId, and getViewTypeCount tells the list
 * there are two. getView then builds or reuses a row and fills only the views that belong to that
 * layout. Rows are appended with add and dropped with clean, and each change refreshes the list.
 */
package com.jalralor.xiaoqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.OrderInfo;
import com.jalralor.xiaoqu.utils.OrderUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewOrderAdapter extends PinBaseAdapter {

    /**
     * These values are also what getItemViewType returns, so they must stay within 0 to TYPE_COUNT
     * - 1 for the list's view recycler.
     */
    public final int GOODS_TYPE = 0;
    public final int GROUPON_TYPE = 1;
    private final int TYPE_COUNT = 2;
    private List<OrderInfo> orderInfos;

    public ViewOrderAdapter() {
        orderInfos = new ArrayList<OrderInfo>();
    }

    /**
     * Appends rather than replaces, so repeated calls grow the list; the caller's list is not
     * kept, only its elements, and passing null makes addAll throw.
     */
    public void add(List<OrderInfo> orders) {
        orderInfos.addAll(orders);
        notifyDataSetChanged();
    }

    public void clean() {
        orderInfos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orderInfos.size();
    }

    @Override
    public OrderInfo getItem(int position) {
        return orderInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a different order once clean empties the list and new
        // orders are added.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        OrderInfo order = getItem(position);
        // An order with groId 0 uses the goods layout; any other value, such as 7, uses the
        // groupon layout.
        return order.groId == 0 ? GOODS_TYPE : GROUPON_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        ViewHolder viewHolder;
        // The list only hands back a recycled row of the same view type, so a reused holder always
        // has this branch's views set and the other branch's views left null.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            if (type == GROUPON_TYPE) {
                convertView = mInflater.inflate(R.layout.item_view_order, null);

                viewHolder.orderGroNameTextView = (TextView) convertView.findViewById(R.id.orderGroNameTextView);
                viewHolder.orderStatusTextView = (TextView) convertView.findViewById(R.id.orderStatusTextView);
                viewHolder.orderCreateTimeTextView = (TextView) convertView.findViewById(R.id.orderCreateTimeTextView);
                viewHolder.orderGroImage = (ImageView) convertView.findViewById(R.id.orderGroImage);

            } else {
                convertView = mInflater.inflate(R.layout.item_view_order_goods, null);

                viewHolder.orderShopName = (TextView) convertView.findViewById(R.id.orderShopName);
                viewHolder.orderNo = (TextView) convertView.findViewById(R.id.orderNo);
                viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OrderInfo item = getItem(position);

        if (type == GROUPON_TYPE) {
            viewHolder.orderGroNameTextView.setText(item.shopName);
            // Groupon and goods rows map orderStatus through different OrderUtils methods, so the
            // same code can read differently in the two layouts.
            viewHolder.orderStatusTextView.setText(OrderUtils.getOrderStatus(item.orderStatus));
            // When orderStatus is 1 this view is cleared.
            if (item.orderStatus != 1) {
                viewHolder.orderCreateTimeTextView.setText(" - " + item.groMerchantEndDate);
            } else {
                // Clearing matters because a recycled row would otherwise keep showing the
                // previous order's end date.
                viewHolder.orderCreateTimeTextView.setText("");
            }
            // Runs on every bind, including recycled rows, so the image view is repointed at this
            // order's URL.
            ImageLoaderUtils.displayImage(item.groImageUrl, viewHolder.orderGroImage);
        } else {
            viewHolder.orderShopName.setText(item.shopName);
            viewHolder.orderNo.setText(item.orderNo);
            viewHolder.orderStatus.setText(OrderUtils.getStoreOrderStatus(item.orderStatus));
        }

        return convertView;
    }

    /**
     * One holder type serves both layouts; for a given row only the three goods views or the four
     * groupon views are filled.
     */
    static class ViewHolder {
        public TextView orderShopName;
        public TextView orderNo;
        public TextView orderStatus;

        public TextView orderGroNameTextView;
        public TextView orderStatusTextView;
        public TextView orderCreateTimeTextView;
        public ImageView orderGroImage;
    }

}
