/*
 * Shows up to two strings from the starting intent, a feature and a feeling, each in its own
 * section. initGlobal reads both extras, initViews finds the views, and initData fills each
 * section or hides it when its string is null or empty, so initData must run after the other two.
 */
package com.jalralor.xiaoqu.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public class SentimentActivity extends PinBaseActivity {
	/**
	 * Intent extra keys that initGlobal reads.
	 */
	public static String EXTRA_FEATURE = "extra_feature";
	public static String EXTRA_FEELING = "extra_feeling";
	public String mFeature;
	public String mFeeling;
	View mSentimentFeatureView;
	View mSentimentFeelingView;
	TextView mSentimentFeatureTextView;
	TextView mSentimentFeelingTextView;

	@Override
	protected void initGlobal() {
		setContentView(R.layout.act_sentiment);
		Intent intent = getIntent();
		mFeature = intent.getStringExtra(EXTRA_FEATURE);
		mFeeling = intent.getStringExtra(EXTRA_FEELING);
	}

	@Override
	protected void initViews() {
		mSentimentFeatureView = findViewById(R.id.SentimentFeatureView);
		mSentimentFeelingView = findViewById(R.id.SentimentFeelingView);
		mSentimentFeatureTextView = (TextView)findViewById(R.id.SentimentFeatureTextView);
		mSentimentFeelingTextView = (TextView)findViewById(R.id.SentimentFeelingTextView);
	}

	@Override
	protected void initProperty() {
		setTitle(R.string.sentiment_title);
	}

	@Override
	protected void initData() {
		// Hides the whole section view, not only its text.
		if (TextUtils.isEmpty(mFeature)) {
			mSentimentFeatureView.setVisibility(View.GONE);
		} else {
			mSentimentFeatureTextView.setText(mFeature);
		}
		if (TextUtils.isEmpty(mFeeling)) {
			mSentimentFeelingView.setVisibility(View.GONE);
		} else {
			mSentimentFeelingTextView.setText(mFeeling);
		}
	}

	@Override
	protected void initListener() {

	}

}
