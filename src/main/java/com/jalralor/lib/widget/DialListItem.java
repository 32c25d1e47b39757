/*
 * A list item that only supplies the dial list item layout.
 */
package com.jalralor.lib.widget;

import com.jalralor.xiaoqu.R;

public class DialListItem extends ListItem {

	public DialListItem() {
		super(R.layout.widget_dial_list_item);
	}
}
