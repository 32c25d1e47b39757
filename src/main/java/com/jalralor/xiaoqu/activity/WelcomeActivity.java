package com.jalralor.xiaoqu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalralor.lib.utils.AMapLocationHelper;
import com.jalralor.xiaoqu.application.Preferences;

/**
 * The launcher: starts locating (the city chooser and the main screen wait for its result), then
 * opens the guide on a first run, the city chooser while no community is chosen, else the main
 * screen.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AMapLocationHelper.getInstance().startLocation();
		Intent intent;
		if (Preferences.isNeedGuide()) {
			intent = new Intent(this, GuideActivity.class);
		} else if (Preferences.getCommunityId() == 0) {
			intent = new Intent(this, ChooseCityActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("activity_tag", "WelcomeActivity");
		}
		startActivity(intent);
		finish();
	}
}
