/*
 * A counter control with plus and minus buttons around a text that shows a non-negative count. The
 * buttons and setCount update mCount first. They then tell the optional listener whether the user
 * made the change, and refresh the text last. setEditable hides both buttons, and
 * setIncreaseDisabled hides only the plus button.
 */
package com.jalralor.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public class CountView extends LinearLayout {
    public static interface CountChangedListener {
        void onCountChanged(CountView view, int count, boolean isChangedByUser);
    }

    private TextView mTvCount;
    private View mBtnPlus, mBtnMinus;
    private int mCount = 0;
    private boolean mEditable = true;
    private CountChangedListener mCountChangedListener;

    public CountView(Context context) {
        super(context);
        initView(context);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Negative values are stored as 0, so setCount(-3) shows 0; the listener is told even when the
     * value does not change.
     */
    public void setCount(int count) {
        mCount = (count>=0)?count:0;
        // The listener runs before the text is refreshed, so it sees the new mCount while the old
        // number is still displayed.
        notifyCountChanged(false);
        updateView();
    }

    public int getCount() {
        return mCount;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        if (editable) {
            mBtnPlus.setVisibility(View.VISIBLE);
            mBtnMinus.setVisibility(View.VISIBLE);
        } else {
            mBtnPlus.setVisibility(View.GONE);
            mBtnMinus.setVisibility(View.GONE);
        }
    }
    
    /**
     * While editable, INVISIBLE keeps the plus button's slot in the layout; a later
     * setEditable(true) shows the button again.
     */
    public void setIncreaseDisabled() {
    	if (mEditable) {
            mBtnPlus.setVisibility(View.INVISIBLE);
        } else {
        	mBtnPlus.setVisibility(View.GONE);
        }
    }

    public void setOnCountChangedListener(CountChangedListener listener) {
        mCountChangedListener = listener;
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_count, this);
        mTvCount = (TextView) findViewById(R.id.text);

        mBtnPlus = findViewById(R.id.btn_plus);
        mBtnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments have no upper bound.
                mCount ++;
                notifyCountChanged(true);
                updateView();
            }
        });
        mBtnMinus = findViewById(R.id.btn_minus);
        mBtnMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At zero a minus press does nothing and notifies no one.
                if (mCount > 0) {
                    mCount --;
                    notifyCountChanged(true);
                    updateView();
                }
            }
        });

        updateView();
    };

    private void updateView() {
        mTvCount.setText(String.valueOf(mCount));
    }

    /**
     * Without a listener set, a change is only shown and not reported.
     */
    private void notifyCountChanged(boolean isChangedByUser) {
        if (mCountChangedListener != null) {
            mCountChangedListener.onCountChanged(this, mCount, isChangedByUser);
        }
    }

}
