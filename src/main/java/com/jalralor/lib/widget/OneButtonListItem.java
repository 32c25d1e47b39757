/*
 * Row built from the one-button layout, with all behaviour coming from ListItem.
 */
package com.jalralor.lib.widget;

import com.jalralor.xiaoqu.R;

public class OneButtonListItem extends ListItem{

	public OneButtonListItem() {
		super(R.layout.widget_one_button_list_item);
	}
}
