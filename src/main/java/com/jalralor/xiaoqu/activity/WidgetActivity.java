/*
 * Base for screens built as rows of ListItem inside the WidgetView with id layout_base in
 * act_widget. Subclasses fill the screen through generateItems. The add, find, delete and clear
 * helpers each call initViews first, so mLayoutBase is looked up again before use once the layout
 * has been set.
 */
package com.jalralor.xiaoqu.activity;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalralor.lib.log.Logger;
import com.jalralor.lib.utils.ViewUtils;
import com.jalralor.lib.widget.GroupListItem;
import com.jalralor.lib.widget.ListItem;
import com.jalralor.lib.widget.WidgetView;
import com.jalralor.xiaoqu.R;

public abstract class WidgetActivity extends PinBaseActivity {

	protected void setOverlayFragment(Class<? extends Fragment> clazz) {
		try {
			// Replaces whatever is in overlay_base with a new instance made by the no-argument
			// constructor. commitAllowingStateLoss lets this run even after state is saved.
			// Instantiation failures are logged, not rethrown.
			getSupportFragmentManager().beginTransaction().replace(R.id.overlay_base, clazz.newInstance()).commitAllowingStateLoss();
		} catch (InstantiationException e) {
			Logger.e("failed to show fragment", e);
		} catch (IllegalAccessException e) {
			Logger.e("failed to show fragment", e);
		}
	}

	@Override
	protected void initGlobal() {
		setContentView(R.layout.act_widget);
	}

	@Override
	protected void initViews() {
		mLayoutBase = (WidgetView) findViewById(R.id.layout_base);
	}

	protected void setDescriptionGravity(int gravity) {
		mLayoutBase.setDescriptionGravity(gravity);
	}

	private WidgetView mLayoutBase;

	protected void setBottomOverlayView(final View view) {

	}

	private void setOverlayView(View view, FrameLayout.LayoutParams params) {

	}

	protected void setBottomMargin(int margin) {
		View baseView = findViewById(R.id.scroll_base);
		// Adjusts the margin of the scroll container scroll_base, not the WidgetView itself.
		ViewUtils.setBottomMargin(baseView, margin);
	}

	protected ListItem addItem(ListItem item) {
		initViews();
		return mLayoutBase.addItem(item);
	}

	protected ListItem addItemTo(ListItem parent, ListItem item) {
		initViews();
		return mLayoutBase.addItemTo(parent, item);
	}

	protected void hideIfEmpty(ListItem item) {
		if (item instanceof GroupListItem) {
			ViewGroup group = (ViewGroup) item.getView();
			// A group with one child or none counts as empty and is hidden. Other kinds of items
			// are never hidden.
			if (group.getChildCount() <= 1) {
				group.setVisibility(View.GONE);
			}
		}
	}

	protected void deleteByTag(Object tag) {
		initViews();
		mLayoutBase.deleteViewWithTag(tag);
	}

	protected ListItem findByTag(Object tag) {
		initViews();
		return mLayoutBase.findByTag(tag);
	}

	protected boolean isTextEmpty(CharSequence value) {
		// The literal text "null" counts as empty, alongside null and the empty string.
		return TextUtils.isEmpty(value) || "null".equals(value);
	}

	protected abstract void generateItems();

	protected void clearItems() {
		initViews();
		mLayoutBase.removeAllViews();
	}

}
