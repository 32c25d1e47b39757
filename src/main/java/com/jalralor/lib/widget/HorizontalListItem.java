/*
 * A read-only horizontal list item whose title is forced to a single line, ending in an ellipsis
 * when the text is too long.
 */
package com.jalralor.lib.widget;

import android.text.TextUtils;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public class HorizontalListItem extends ListItem {
	
	public HorizontalListItem() {
		this(true);
	}

	@Deprecated
	public HorizontalListItem(boolean defaultHeight) {
		super(R.layout.widget_readonly_horizontal_list_item);
		TextView title = (TextView) findViewById(R.id.title);
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
	}
}
