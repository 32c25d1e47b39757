/*
 * Stand-in for the ActionBar-PullToRefresh library: a FrameLayout in which a downward pull on a
 * pullable child that is scrolled to its top starts a refresh. While refreshing, a plain
 * indeterminate progress bar shows along the top.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    /** How far a pull must go to start a refresh, in dp. */
    private static final int PULL_DP = 64;

    private final ProgressBar mProgress;
    private final int mTouchSlop;
    private final float mPullDistance;
    private List<View> mPullable = new ArrayList<View>();
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY;
    /** The pullable child under the current gesture, at its top; null when no pull can start. */
    private View mTarget;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = PULL_DP * getResources().getDisplayMetrics().density;
    }

    void setup(List<View> pullable, OnRefreshListener listener) {
        mPullable = pullable;
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (mProgress.getParent() == null) {
            addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        mProgress.bringToFront();
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pull(ev);
        // Keeps the gesture when no child took it, so a pull on an idle child still counts.
        return mTarget != null;
    }

    /** Follows a gesture; true while it is a downward pull on a pullable child at its top. */
    private boolean pull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mTarget = mRefreshing || mListener == null ? null : pullableAt((int) ev.getX(), (int) ev.getY());
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mTarget == null) {
                    return false;
                }
                float dy = ev.getY() - mDownY;
                if (dy >= mPullDistance) {
                    View pulled = mTarget;
                    mTarget = null;
                    setRefreshing(true);
                    mListener.onRefreshStarted(pulled);
                    return true;
                }
                return dy > mTouchSlop;
            default:
                mTarget = null;
                return false;
        }
    }

    private View pullableAt(int x, int y) {
        Rect r = new Rect();
        for (View v : mPullable) {
            if (v == null || !v.isShown()) {
                continue;
            }
            v.getDrawingRect(r);
            offsetDescendantRectToMyCoords(v, r);
            if (r.contains(x, y) && !v.canScrollVertically(-1)) {
                return v;
            }
        }
        return null;
    }
}
