/*
 * Group header item whose view is hidden (GONE) when it is inflated. setTitle writes to the
 * group_title view rather than the base title id and makes that text view visible.
 */
package com.jalralor.xiaoqu.widget;

import android.view.View;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public class GroupListItem extends ListItem {

    public GroupListItem() {
        super(R.layout.widget_group_list_item);
    }

    @Override
    public View getView() {
        if (mView == null) {
            mView = inflateView();

            // This override runs from the ListItem constructor, so the item is hidden before the
            // subclass constructor body starts.
            mView.setVisibility(View.GONE);
        }
        return mView;
    }

    /**
     * 设置列表项标题
     *
     * @param title 标题
     *
     * @return this
     */
    @Override
    public GroupListItem setTitle(CharSequence title) {
        TextView tvTitle = (TextView) findViewById(R.id.group_title);
        if (tvTitle != null) {

            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        return this;
    }
}
