/*
 * A list item that only supplies the editable horizontal layout.
 */
package com.jalralor.lib.widget;

import com.jalralor.xiaoqu.R;

public class EditableHorizontalListItem extends ListItem {
	public EditableHorizontalListItem() {
		super(R.layout.widget_editable_horizontal_list_item);
	}
}
