/*
 * Shows traffic text passed in the EXTRA_TRAFFIC extra in a single TextView titled from
 * traffic_title. initData relies on initViews having already run, since it writes into the view
 * found there.
 */
package com.jalralor.xiaoqu.activity;

import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public class TrafficInfoActivity extends PinBaseActivity {

	@Override
	protected void initGlobal() {
		setContentView(R.layout.act_traffic);
		mTraffic = getIntent().getStringExtra(EXTRA_TRAFFIC);
	}

	private TextView mTrafficTextView;

	@Override
	protected void initViews() {
		mTrafficTextView = (TextView) findViewById(R.id.TrafficTextView);
	}

	@Override
	protected void initProperty() {
		setTitle(R.string.traffic_title);
	}

	@Override
	protected void initData() {
		mTrafficTextView.setText(mTraffic);
	}

	@Override
	protected void initListener() {
	}

	public static final String EXTRA_TRAFFIC = "extra_traffic";

	private String mTraffic;

}
