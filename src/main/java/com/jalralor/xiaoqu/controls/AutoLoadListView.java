/*
 * A ListView that adds a footer label and asks an OnLoadMoreListener for more rows when the user
 * scrolls onto the last row or taps the footer. The view registers itself as its own scroll
 * listener and forwards each scroll callback to any listener given through setOnScrollListener, so
 * outside listeners still work. Two flags gate loading: mIsLoadingMore blocks repeat requests
 * until the caller reports onComplete, onError or onNoData, and mHasData stops auto-loading after
 * onNoData until tryNewData is called.
 */
package com.jalralor.xiaoqu.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

/**
 * here is automatically load more data 
 * when listview scroll to the bottom list item
 *
 */
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {

	private LinearLayout mFooterView;
	private TextView mLabLoadMore;
	private LayoutInflater mInflater;

	/**
	 * Outer scroll listener; the overridden setOnScrollListener stores it here instead of
	 * replacing this view's own registration.
	 */
	private OnScrollListener mOnScrollListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	
	/**
	 * Starts at 0, which equals SCROLL_STATE_IDLE, so onScroll calls that come from layout before
	 * any user scroll never trigger a load.
	 */
	private int mCurrentScrollState;
	private boolean mIsLoadingMore = false;
	private boolean mHasData = true;

	public AutoLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLoadMoreView(context);

	}

	public AutoLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadMoreView(context);
	}

	public AutoLoadListView(Context context) {
		super(context);
		initLoadMoreView(context);
	}

	/**
	 * init ui
	 * 
	 * @param context
	 */
	private void initLoadMoreView(Context context) {
		setFooterDividersEnabled(true);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this list as parent but not attached, so its layout params resolve;
		// addFooterView attaches it.
		mFooterView = (LinearLayout) mInflater.inflate(R.layout.view_common_load_more, this, false);
		mLabLoadMore = (TextView) mFooterView.findViewById(R.id.load_more_lab_view);
		addFooterView(mFooterView);
		// A tap loads more without any scrolling, which is how the user retries after onError.
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsLoadingMore == false) {
					onLoadMore();
				}
			}
		});

		// Registered through super, because the override below only stores outer listeners.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.mOnScrollListener = l;
	}

	public View getFooterView() {
		return mFooterView;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.mOnLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
		}


		if (mOnLoadMoreListener != null && mHasData) {
			// totalItemCount counts the footer too, so 10 rows plus the footer give 11.
			if (visibleItemCount == totalItemCount) {
				//列表项全部可见时
				mLabLoadMore.setVisibility(View.GONE);
			} else {
				// Example: first=5, visible=6, total=11 gives 11 >= 11, so the footer row is on
				// screen.
				boolean isAtBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
				
				// Requiring a non-idle state means only a user drag or fling triggers the load,
				// not a data refresh.
				if (mIsLoadingMore == false && isAtBottom && mCurrentScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
					onLoadMore();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
		
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * load more
	 */
	public void onLoadMore() {
		if (mOnLoadMoreListener != null) {
			mLabLoadMore.setVisibility(View.VISIBLE);
			mLabLoadMore.setText("加载中...");
			// Set before calling out, so a scroll or tap during the callback cannot request a
			// second load.
			mIsLoadingMore = true;
			mOnLoadMoreListener.onLoadMore();
		}
	}
	
	/**
	 * if more new data
	 */
	public void tryNewData() {
		mHasData = true;
	}

	/**
	 * Disables auto-load and hides the label; a footer tap still reaches onLoadMore, since that
	 * path does not check mHasData.
	 */
	public void onNoData() {
		mIsLoadingMore = false;
		mHasData = false;
		mLabLoadMore.setVisibility(View.GONE);
	}
	
	/**
	 * if loading more failed
	 */
	public void onError() {
		// mHasData is left as is, so scrolling to the bottom again or tapping the footer retries.
		mIsLoadingMore = false;
		mLabLoadMore.setVisibility(View.VISIBLE);
		mLabLoadMore.setText("获取数据失败，点击重试");
	}

	/**
	 * loading more finished
	 */
	public void onComplete() {
		// Only clears the flag; the footer label keeps its loading text and stays visible.
		mIsLoadingMore = false;
	}

	public interface OnLoadMoreListener {
		/**
		 * When load more list item, load more data server
		 */
		public void onLoadMore();
	}
}
