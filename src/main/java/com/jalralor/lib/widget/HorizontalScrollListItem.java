/*
 * A list item 70 dip tall whose base layout holds one caller-supplied view at a time. Each
 * setContentView call clears the old view and adds the new one.
 */
package com.jalralor.lib.widget;

import android.view.View;
import android.widget.LinearLayout;

import com.jalralor.xiaoqu.R;

public class HorizontalScrollListItem extends ListItem {
	public HorizontalScrollListItem() {
		super(R.layout.widget_horizontal_scroll_list_item);
		setHeightDip(70);
	}

	public HorizontalScrollListItem setContentView(View view) {
		LinearLayout baseView = (LinearLayout) findViewById(R.id.layout_list_item_base);
		if (baseView != null) {
			baseView.removeAllViews();
			baseView.addView(view);
		}
		return this;
	}
	
	@Override
	public ListItem setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
		View base = findViewById(R.id.layout_list_item_base);
		if (base != null) {
			// Also attaches the superclass's prepared click listener to the base layout, so clicks
			// on the held content reach the same handler.
			base.setOnClickListener(mViewOnClickListener);
		}
		return this;
	}
}
