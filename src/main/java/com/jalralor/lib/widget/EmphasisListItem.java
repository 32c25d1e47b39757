/*
 * Wraps another list item in the emphasis layout. The child's view goes into the item container
 * with its divider hidden. The wrapper takes the child's height and never shows its own divider.
 */
package com.jalralor.lib.widget;

import android.view.ViewGroup;

import com.jalralor.xiaoqu.R;

public class EmphasisListItem extends ListItem {
	
	ListItem mChildItem;

	public EmphasisListItem(ListItem childListItem) {
		super(R.layout.widget_emphasis_list_item);
		setChildListItem(childListItem);
		setHeight(childListItem.getHeight());
	}
	
	public EmphasisListItem setChildListItem(ListItem childListItem) {
		// The child is recorded even when the container is missing, so getChildItem still returns
		// it.
		mChildItem = childListItem;
		ViewGroup container = (ViewGroup) findViewById(R.id.item_container);
		if (container != null) {
			container.addView(childListItem.getView());			
			childListItem.hideDivider();
		}
		return this;
	}
	
	public ListItem getChildItem() {
		return mChildItem;
	}
	
	@Override
	public boolean shouldShowDivider() {
		return false;
	}
}
