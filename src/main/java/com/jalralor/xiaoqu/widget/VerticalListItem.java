/*
 * Item inflated from the vertical layout; adds no behaviour of its own.
 */
package com.jalralor.xiaoqu.widget;

import com.jalralor.xiaoqu.R;

/**
 * 纵向列表单元
 */
public class VerticalListItem extends ListItem {

    public VerticalListItem() {
        super(R.layout.widget_vertical_list_item);
    }
}
