package com.jalralor.xiaoqu.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalralor.xiaoqu.R;

/**
 * The loading, empty and error views of a MultiStateListView or MultiStateGridView, found or made
 * on first use. A sibling of the owner that has or holds the id android:id/progress (loading) or
 * android:id/empty (empty) is that view. Otherwise a default layout is inflated and put right
 * after the owner with a copy of its layout params, so it takes the owner's place. Showing a state
 * hides the owner and the other state views; CONTENT shows the owner alone.
 */
class MultiStateViews {
	static final int CONTENT = 0;
	static final int LOADING = 1;
	static final int EMPTY = 2;
	static final int ERROR = 3;

	private static final int[] SIBLING_IDS = { 0, android.R.id.progress, android.R.id.empty, 0 };
	private static final int[] LAYOUTS = { 0, R.layout.view_multi_state_loading, R.layout.view_multi_state_empty,
			R.layout.view_multi_state_error };

	private final View mOwner;
	private final View[] mViews = new View[4];
	private final View.OnClickListener[] mListeners = new View.OnClickListener[4];

	MultiStateViews(View owner) {
		mOwner = owner;
	}

	View get(int state) {
		if (mViews[state] == null) {
			ViewGroup parent = (ViewGroup) mOwner.getParent();
			View view = null;
			for (int i = 0; SIBLING_IDS[state] != 0 && i < parent.getChildCount(); i++) {
				if (parent.getChildAt(i).findViewById(SIBLING_IDS[state]) != null) {
					view = parent.getChildAt(i);
				}
			}
			if (view == null) {
				view = LayoutInflater.from(mOwner.getContext()).inflate(LAYOUTS[state], parent, false);
				view.setVisibility(View.GONE);
				parent.addView(view, parent.indexOfChild(mOwner) + 1, copy(mOwner.getLayoutParams()));
			}
			if (mListeners[state] != null) {
				view.setOnClickListener(mListeners[state]);
			}
			mViews[state] = view;
		}
		return mViews[state];
	}

	void setOnClickListener(int state, View.OnClickListener listener) {
		mListeners[state] = listener;
		if (mViews[state] != null) {
			mViews[state].setOnClickListener(listener);
		}
	}

	void show(int state) {
		mOwner.setVisibility(state == CONTENT ? View.VISIBLE : View.GONE);
		for (int i = LOADING; i <= ERROR; i++) {
			if (i == state) {
				get(i).setVisibility(View.VISIBLE);
			} else if (mViews[i] != null) {
				mViews[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides the state views, for when the owner's whole area is hidden.
	 */
	void hide() {
		for (View view : mViews) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	private static ViewGroup.LayoutParams copy(ViewGroup.LayoutParams params) {
		if (params instanceof RelativeLayout.LayoutParams) {
			return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) params);
		} else if (params instanceof LinearLayout.LayoutParams) {
			return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) params);
		} else if (params instanceof FrameLayout.LayoutParams) {
			return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) params);
		} else if (params instanceof ViewGroup.MarginLayoutParams) {
			return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) params);
		}
		return new ViewGroup.LayoutParams(params);
	}
}
