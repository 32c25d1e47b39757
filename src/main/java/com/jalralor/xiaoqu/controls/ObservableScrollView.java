/*
 * Forwards each scroll change of this ScrollView to one optional listener, after the view's own
 * handling. Setting a listener replaces the previous one, and null stops the calls.
 */
package com.jalralor.xiaoqu.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to its ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(int x, int y, int oldX, int oldY);
	}

	private ScrollViewListener mScrollViewListener;

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		mScrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// With no listener set, scrolling behaves as in a plain ScrollView.
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(x, y, oldX, oldY);
		}
	}
}
