/*
 * A list item with recommend, share and debug controls. Each listener setter attaches a click
 * listener directly to its control, and isRecommend switches the recommend control between two
 * states.
 */
package com.jalralor.lib.widget;

import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public class HorizontalThreeListItem extends ListItem{

	public HorizontalThreeListItem() {
		super(R.layout.widget_horizontal_three_list_item);
		
	}
	public void setOnRecomendListenser(android.view.View.OnClickListener l){
		findViewById(R.id.recommend).setOnClickListener(l);
	}
	public void setOnShareListenser(android.view.View.OnClickListener l){
		findViewById(R.id.share).setOnClickListener(l);
	}
	public void setOnDebugListenser(android.view.View.OnClickListener l){
		findViewById(R.id.debug).setOnClickListener(l);
	}
	public void isRecommend(int isRecommend){
		TextView recommend = ((TextView)findViewById(R.id.recommend));
		// Only 1 counts as recommended: it shows the pressed icon above the text and the
		// recommend-off label. Any other value, such as 0 or 2, shows the plain icon and the
		// recommend label.
		if (isRecommend ==1) {
			recommend.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_convenient_recommend_press, 0, 0);
			recommend.setText(R.string.info_recommend_off);
		} else {
			recommend.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_convenient_recommend, 0, 0);
			recommend.setText(R.string.info_recommend);
		}
	}
}
