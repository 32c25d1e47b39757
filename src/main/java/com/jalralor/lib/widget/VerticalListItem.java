/*
 * Row built from the vertical layout, with all behaviour coming from ListItem.
 */
package com.jalralor.lib.widget;

import com.jalralor.xiaoqu.R;

public class VerticalListItem extends ListItem{

	public VerticalListItem() {
		super(R.layout.widget_vertical_list_item);
	}
}
