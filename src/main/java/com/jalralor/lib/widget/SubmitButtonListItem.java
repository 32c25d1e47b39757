/*
 * Row with a submit button that can take a purchase background or a larger full-width size.
 */
package com.jalralor.lib.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.lib.utils.Utils;
import com.jalralor.lib.utils.ViewUtils;
import com.jalralor.xiaoqu.R;

public class SubmitButtonListItem extends ListItem{
	public static final int STYLE_PURCHASE = 1;

	public SubmitButtonListItem() {
		super(R.layout.widget_submit_button_list_item);
	}
	
	/**
	 * An unknown style leaves the button's background unchanged.
	 */
	public SubmitButtonListItem setStyle(int style){
		View button = getViewById(R.id.button);
		if(button != null){
			switch(style){
			case STYLE_PURCHASE:
				button.setBackgroundResource(R.drawable.btn_purchase);
				break;
			}
		}
		return this;
	}
	
	/**
	 * Full width, 40 dp tall, with text set to 20 sp.
	 */
	public SubmitButtonListItem setLarge(){
		View button = getViewById(R.id.button);
		if(button != null){
			ViewUtils.setWidth(button, ViewGroup.LayoutParams.MATCH_PARENT);
			ViewUtils.setHeight(button, Utils.dp2pixel(40));
			((TextView)button).setTextSize(20);
		}
		return this;
	}
}
