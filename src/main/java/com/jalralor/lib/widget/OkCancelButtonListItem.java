/*
 * Row built from the ok/cancel layout, with all behaviour coming from ListItem.
 */
package com.jalralor.lib.widget;

import com.jalralor.xiaoqu.R;

public class OkCancelButtonListItem extends ListItem{

	public OkCancelButtonListItem() {
		super(R.layout.widget_ok_cancel_list_item);
	}
}
