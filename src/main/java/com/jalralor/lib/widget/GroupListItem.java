/*
 * Groups child list items under an optional title bar. The group view is inflated lazily and
 * starts hidden, and it becomes visible only when addSubListItem places a child in the child base
 * container. Margin and description-gravity setters are stored rather than applied to the group,
 * and each child receives them as it is added. The title bar appears only once a non-empty title
 * exists, and it then offsets the children by the group title height.
 */
package com.jalralor.lib.widget;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.lib.utils.ViewUtils;
import com.jalralor.xiaoqu.R;

public class GroupListItem extends ListItem {
	
	private int mLeftMargin = Res.getDimenPixelSize(R.dimen.item_left_margin);
	private int mRightMargin = Res.getDimenPixelSize(R.dimen.item_right_margin);
	private int mDescriptionGravity = Gravity.LEFT;

	public GroupListItem() {
		super(R.layout.widget_group_list_item);
	}

	@Override
	public View getView() {
		// Inflates only once; GONE keeps an empty group out of the layout until its first child is
		// added.
		if (mView == null) {
			mView = inflateView();			
			mView.setVisibility(View.GONE);
		}
		return mView;
	}
	
	/**
	 * Returns null here, so the header-divider steps in removeAllChildItems, refreshDivider and
	 * showTitleBar are skipped unless a subclass overrides this.
	 */
	public View getHeaderDivider() {
		return null;
	}
	
	public ViewGroup getBaseView() {
		View v = getView();
		if (v != null) {
			return (ViewGroup) v.findViewById(R.id.child_base);
		}
		return null;
	}
	
	@Override
	public ListItem setTitle(CharSequence title) {
		TextView tvTitle = (TextView) findViewById(R.id.group_title);
		if (tvTitle != null) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
			// Runs after the text is set because showTitleBar reads the title back to decide. An
			// empty title leaves the bar hidden even though the title view was made visible.
			showTitleBar();
		}
		return this;
	}

	@Override
	public CharSequence getTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.group_title);
		if (tvTitle != null) {
			return tvTitle.getText();
		}
		return null;
	}

	@Override
	public void setLeftMargin(int margin) {
		mLeftMargin = margin;
	}

	@Override
	public void setRightMargin(int margin) {
		mRightMargin = margin;
	}
	
	@Override
	public ListItem setDescriptionGravity(int gravity) {
		mDescriptionGravity  = gravity;
		return this;
	}

	public void addSubListItem(ListItem listItem) {
		ViewGroup baseView = getBaseView();
		View itemView = listItem.getView();
		
		// The group's margins and gravity are pushed onto the child before adding, so its content
		// and divider line up with the group. This happens even if the child is not added below.
		listItem.setLeftMargin(mLeftMargin);
		listItem.setRightMargin(mRightMargin);
		listItem.setDividerLeftMargin(mLeftMargin);
		listItem.setDividerRightMargin(mRightMargin);
		listItem.setDescriptionGravity(mDescriptionGravity);
		
		if (baseView != null && itemView != null) {
			// The first child has nothing above it, so its divider is hidden; later children keep
			// theirs.
			if (baseView.getChildCount() == 0) {
				listItem.hideDivider();
			}
			baseView.addView(itemView);
			getView().setVisibility(View.VISIBLE);
			showTitleBar();
		}
	}
	
	public void removeAllChildItems() {
		ViewGroup baseView = getBaseView();
		if (baseView != null) {
			baseView.removeAllViews();
		}
		View header = getHeaderDivider();
		if (header != null) {
			header.setVisibility(View.GONE);
		}
	}
	
	public boolean hasChildItems() {
		ViewGroup baseView = getBaseView();
		return baseView != null && baseView.getChildCount() > 0;
	}
	
	public void hideIfEmpty() {
		if (!hasChildItems()) {
			//Do nothing.
		}
	}
	
	public void refreshDivider() {
		View header = getHeaderDivider();
		if (header != null) {
			if (hasChildItems()) {
				header.setVisibility(View.VISIBLE);
			} else {
				header.setVisibility(View.GONE);
			}
		}
	}

	private void showTitleBar() {
		if (!shouldShowTitleBar()) {
			return;
		}
		ViewGroup baseView = getBaseView();
		View titleBar = findViewById(R.id.group_title_bar);
		if (titleBar != null && baseView != null) {
			titleBar.setVisibility(View.VISIBLE);
			View header = getHeaderDivider();
			if (header != null) {
				ViewUtils.setWidth(header, mLeftMargin);
				header.setVisibility(View.VISIBLE);
			}
			// Offsets the child container by the title bar height so that children start below the
			// bar.
			ViewUtils.setTopMargin(baseView,
					Res.getDimenPixelSize(R.dimen.item_group_title_height));
		}
	}

	private boolean shouldShowTitleBar() {
		return !TextUtils.isEmpty(getTitle());
	}
}
