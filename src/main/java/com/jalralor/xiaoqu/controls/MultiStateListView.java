package com.jalralor.xiaoqu.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * AutoLoadListView with loading, empty and error views in its place (see MultiStateViews).
 * onComplete and onNoData, called when a page has arrived, show the list again.
 */
public class MultiStateListView extends AutoLoadListView {

	private MultiStateViews mStates;

	public MultiStateListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mStates = new MultiStateViews(this);
	}

	public MultiStateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStates = new MultiStateViews(this);
	}

	public MultiStateListView(Context context) {
		super(context);
		mStates = new MultiStateViews(this);
	}

	public View getLoadingView() {
		return mStates.get(MultiStateViews.LOADING);
	}

	@Override
	public View getEmptyView() {
		return mStates.get(MultiStateViews.EMPTY);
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

	/**
	 * The empty view is found at once, so a page that shows it by itself passes the tap on too.
	 */
	public void setOnEmptyViewClickListener(OnClickListener listener) {
		mStates.setOnClickListener(MultiStateViews.EMPTY, listener);
		getEmptyView();
	}

	public void setOnErrorViewClickListener(OnClickListener listener) {
		mStates.setOnClickListener(MultiStateViews.ERROR, listener);
	}

	@Override
	public void onComplete() {
		super.onComplete();
		mStates.show(MultiStateViews.CONTENT);
	}

	@Override
	public void onNoData() {
		super.onNoData();
		mStates.show(MultiStateViews.CONTENT);
	}

	/**
	 * Hiding the list hides its state views too. mStates is null while the super constructor runs.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (mStates != null && visibility != VISIBLE) {
			mStates.hide();
		}
	}
}
