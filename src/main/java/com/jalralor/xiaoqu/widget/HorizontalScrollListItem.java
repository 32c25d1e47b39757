/*
 * Row fixed at 70dp whose content area holds one caller-supplied view. setContentView drops any
 * earlier children of that area. Clicks on the content area go to the same shared listener as the
 * row.
 */
package com.jalralor.xiaoqu.widget;

import android.view.View;
import android.widget.LinearLayout;

import com.jalralor.xiaoqu.R;

/**
 * 可左右滑动的列表项控件类
 *
 */
public class HorizontalScrollListItem extends ListItem {

    public HorizontalScrollListItem() {
        super(R.layout.widget_horizontal_scroll_list_item);

        // Height is only read when getLayoutParams first builds the params, so it must be set
        // here, before that call.
        setHeightDip(70);
    }

    /**
     * 设置列表项主要显示内容区的View
     *
     * @param contentView 内容区视图
     * @return this
     */
    public HorizontalScrollListItem setContentView(View contentView) {

        LinearLayout base = (LinearLayout) findViewById(R.id.layout_list_item_base);
        if (base != null) {
            base.removeAllViews();
            base.addView(contentView);
        }

        return this;
    }

    @Override
    public ListItem setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);

        View base = findViewById(R.id.layout_list_item_base);
        if (base != null) {
            // Without this, taps landing on the content area would not reach the
            // expand-or-callback logic in mViewOnClickListener.
            base.setOnClickListener(mViewOnClickListener);
        }

        return this;
    }
}
