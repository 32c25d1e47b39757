/*
 * Lets a grid give way to a loading, empty or error view. Every show call and the error-tap
 * listener go to a MultiStateViews helper bound to this grid. setAdapter is the one call here that
 * brings the grid back.
 */
package com.jalralor.xiaoqu.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with loading, empty and error views in its place (see MultiStateViews). Setting an
 * adapter that has items shows the grid again.
 */
public class MultiStateGridView extends GridView {

	/**
	 * Built as a field, so each of the three constructors gets one. Its state views are found or
	 * inflated on first show.
	 */
	private MultiStateViews mStates = new MultiStateViews(this);

	public MultiStateGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultiStateGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiStateGridView(Context context) {
		super(context);
	}

	public void showLoadingView() {
		mStates.show(MultiStateViews.LOADING);
	}

	public void showEmptyView() {
		mStates.show(MultiStateViews.EMPTY);
	}

	public void showErrorView() {
		mStates.show(MultiStateViews.ERROR);
	}

	public void setOnErrorViewClickListener(OnClickListener listener) {
		mStates.setOnClickListener(MultiStateViews.ERROR, listener);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A null or empty adapter leaves whichever state view is showing in place, so a caller can
		// still follow it with showEmptyView.
		if (adapter != null && adapter.getCount() > 0) {
			mStates.show(MultiStateViews.CONTENT);
		}
	}
}
