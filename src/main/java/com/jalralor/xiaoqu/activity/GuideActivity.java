/*
 * Shows a swipeable guide of five images with a circle page indicator. Tapping any page ends the
 * guide for good by clearing the need-guide preference. It then opens city selection when the
 * stored community id is 0, or the main screen otherwise. A LeadActivity_ overlay is also started
 * on top of the guide, once, while the guide-guide preference is still set.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.GuideAdapter;
import com.jalralor.xiaoqu.adapter.IItemInnerClickListenser;
import com.jalralor.xiaoqu.application.Preferences;
import com.viewpagerindicator.CirclePageIndicator;

public class GuideActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide);
		
		ViewPager viewFlow = (ViewPager) findViewById(R.id.viewflow);
		int[] ids = new int[] { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4, R.drawable.guide_5 };
		GuideAdapter adapter = new GuideAdapter(this, ids, true);
		adapter.setOnInnerClickListenser(new IItemInnerClickListenser()
		{

			@Override
			public void onClick(int position, int id) {
				// finish() only marks this activity to close, so the preference write and the next
				// activity start below still run.
				finish();

				Preferences.setIsNeedGuide(false);
				if (Preferences.getCommunityId() == 0)
				{
					startActivity(new Intent(GuideActivity.this, ChooseCityActivity.class));
				}
				else
				{
					Intent intent = new Intent(GuideActivity.this, MainActivity.class);
					intent.putExtra("activity_tag", "WelcomeActivity");
					startActivity(intent);
				}
			}
		});
		viewFlow.setAdapter(adapter);
		CirclePageIndicator indic = (CirclePageIndicator) findViewById(R.id.indicator);
		indic.setFillColor(Res.getColor(R.color.guide_circle_fill));
		indic.setViewPager(viewFlow);

		// The flag is cleared before the launch, so the overlay appears only the first time this
		// check finds it set.
		if (Preferences.isGuideGuide())
		{
			Preferences.setGuideGuide(false);
			Intent intentGuide = new Intent(GuideActivity.this, LeadActivity_.class);
			intentGuide.putExtra(LeadActivity.KEY_TYPE, LeadActivity.GUIDE);
			startActivity(intentGuide);
		}

	}
}
