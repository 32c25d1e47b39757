/*
 * Item inflated from the one-button layout; adds no behaviour of its own.
 */
package com.jalralor.xiaoqu.widget;

import com.jalralor.xiaoqu.R;

public class OneButtonListItem extends ListItem {

    public OneButtonListItem() {
        super(R.layout.widget_one_button_list_item);
    }

}
