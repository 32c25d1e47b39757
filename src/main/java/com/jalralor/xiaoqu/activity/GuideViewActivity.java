/*
 * Shows one full-screen guide picture chosen by the GUIDE_TYPE extra and closes when it is tapped.
 */
package com.jalralor.xiaoqu.activity;

import android.view.View;

import com.jalralor.xiaoqu.R;

public class GuideViewActivity extends PinBaseActivity {

	public static final String GUIDE_TYPE = "guide_type";

	public static final int GUIDE_BROADCAST = 1;

	public static final int GUIDE_COMMUNITY = 0;

	public static final int GUIDE_CITY = 2;

	public static final int GUIDE_SHOP = 3;

	public static final int GUIDE_ORDER = 4;

	private int mType;

	private View mGuideView;

	@Override
	protected void initGlobal() {
		setContentView(R.layout.act_guide_view);
		// A missing extra falls back to GUIDE_COMMUNITY.
		mType = getIntent().getIntExtra(GUIDE_TYPE, GUIDE_COMMUNITY);
	}

	@Override
	protected void initViews() {

		mGuideView = findViewById(R.id.GuideViewView);
	}

	@Override
	protected void initProperty() {

	}

	@Override
	protected void initData() {
		// mGuideView must already be set by initViews. A type outside the five constants leaves
		// the view without a guide picture, and GUIDE_SHOP uses the guide_favorite drawable.
		switch (mType) {

			case GUIDE_COMMUNITY:
				mGuideView.setBackgroundResource(R.drawable.guide_community);
				break;

			case GUIDE_BROADCAST:
				mGuideView.setBackgroundResource(R.drawable.guide_broadcast);
				break;

			case GUIDE_CITY:
				mGuideView.setBackgroundResource(R.drawable.guide_city);
				break;

			case GUIDE_SHOP:
				mGuideView.setBackgroundResource(R.drawable.guide_favorite);
				break;

			case GUIDE_ORDER:
				mGuideView.setBackgroundResource(R.drawable.guide_order);
				break;

		}
	}

	@Override
	protected void initListener() {
		// Any tap anywhere on the guide view finishes the activity.
		mGuideView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
