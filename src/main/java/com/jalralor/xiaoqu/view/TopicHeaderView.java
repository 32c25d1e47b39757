/*
 * Shows header text collapsed to two lines, and tapping the panel toggles between collapsed and
 * fully expanded. The text may be set before or after the views are bound, so mText holds it and
 * init applies it whenever the TextView exists.
 */
package com.jalralor.xiaoqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_topic_list_header)
public class TopicHeaderView extends LinearLayout {

    @ViewById(R.id.text)
    TextView mTextView;

    private CharSequence mText = null;
    private boolean mExpanded = false;

    public TopicHeaderView(Context context) {
        super(context);
    }

    public TopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(CharSequence text) {
        mText = text;
        init();
    }

    @AfterViews
    void init() {
        // Before views are bound mTextView is null, so setText only stores the text and the
        // bound-views callback applies it later.
        if (mTextView != null) {
            if (mText != null) {
                mTextView.setText(mText);
            }
            updateView();
        }
    }

    @Click(R.id.panel)
    void toggle() {
        mExpanded = !mExpanded;
        updateView();
    }

    private void updateView() {
        if (mExpanded) {
            // Integer.MAX_VALUE removes the line limit for the expanded state.
            mTextView.setMaxLines(Integer.MAX_VALUE);
        } else {
            mTextView.setMaxLines(2);
        }
    }
}
