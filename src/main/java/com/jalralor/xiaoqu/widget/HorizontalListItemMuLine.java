/*
 * Item using the horizontal layout with wrap-content height and 10 pixels of vertical padding
 * around the title.
 */
package com.jalralor.xiaoqu.widget;

import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public class HorizontalListItemMuLine extends ListItem {

    /**
     * 初始化
     *
     */
    public HorizontalListItemMuLine() {
        super(R.layout.widget_horizontal_list_item);

        TextView textView = (TextView) findViewById(R.id.title);
        textView.setPadding(0, 10, 0, 10);
    }
}
