/*
 * Item with a single-line title cut with an ellipsis at its end; passing true fixes the row height
 * at 44dp.
 */
package com.jalralor.xiaoqu.widget;

import android.text.TextUtils;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public class HorizontalListItem extends ListItem {

    /**
     * 初始化
     *
     * @param defaultHeight 是否使用默认高度
     */
    public HorizontalListItem(boolean defaultHeight) {
        super(R.layout.widget_horizontal_list_item);

        // The base constructor has already inflated the view, so the layout's title view can be
        // found here.
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);

        if(defaultHeight) {
            setHeightDip(44);
        }
    }
}
