/*
 * Base for screens with a four-item footer bar: initViews caches the four footer containers so
 * subclasses can attach click listeners, and helpers swap the icons or text of the first and third
 * footer labels. The layout must hold these ids, and the listener setters work only after
 * initViews has run.
 */
package com.jalralor.xiaoqu.activity;

import android.view.View;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public abstract class PinFrameFootbarActivity extends PinBaseActivity {

	private View mFootBarLinearLayout1, mFootBarLinearLayout2, mFootBarLinearLayout3, mFootBarLinearLayout4;

	@Override
	protected void initViews() {
		mFootBarLinearLayout1 = findViewById(R.id.FootBarLinearLayout1);
		mFootBarLinearLayout2 = findViewById(R.id.FootBarLinearLayout2);
		mFootBarLinearLayout3 = findViewById(R.id.FootBarLinearLayout3);
		mFootBarLinearLayout4 = findViewById(R.id.FootBarLinearLayout4);
	}

	protected void setFootBarLinearLayout1Listener(View.OnClickListener l) {
		mFootBarLinearLayout1.setOnClickListener(l);
	}

	protected void setFootBarLinearLayout2Listener(View.OnClickListener l) {
		mFootBarLinearLayout2.setOnClickListener(l);
	}

	protected void setFootBarLinearLayout3Listener(View.OnClickListener l) {
		mFootBarLinearLayout3.setOnClickListener(l);
	}

	protected void setFootBarLinearLayout4Listener(View.OnClickListener l) {
		mFootBarLinearLayout4.setOnClickListener(l);
	}

	/**
	 * Puts the favorite "on" drawable above the first label's text; the label is looked up again
	 * on each call.
	 */
	protected void showFootbarFavriteOn() {
		((TextView) findViewById(R.id.FootBarTextView1)).setCompoundDrawablesWithIntrinsicBounds(
				null,
				getResources().getDrawable(R.drawable.footbar_favorite_on),
				null,
				null);
	}

	protected void showFootbarFavriteOff() {
		((TextView) findViewById(R.id.FootBarTextView1)).setCompoundDrawablesWithIntrinsicBounds(
				null,
				getResources().getDrawable(R.drawable.footbar_favorite_off),
				null,
				null);
	}

	/**
	 * Turns the third footer item into the acclaim entry by replacing both its top icon and its
	 * text.
	 */
	protected void showGrouponCrouponBar() {
		TextView textView = ((TextView) findViewById(R.id.FootBarTextView3));
		textView.setCompoundDrawablesWithIntrinsicBounds(
				null,
				getResources().getDrawable(R.drawable.footbar_acclaim),
				null,
				null);
		textView.setText(R.string.footbar_acclaim);
	}
}
