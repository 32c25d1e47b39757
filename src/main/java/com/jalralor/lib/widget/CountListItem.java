/*
 * A list item that only supplies the count list item layout.
 */
package com.jalralor.lib.widget;

import com.jalralor.xiaoqu.R;

public class CountListItem extends ListItem {

	public CountListItem() {
		super(R.layout.widget_count_list_item);
	}
}
