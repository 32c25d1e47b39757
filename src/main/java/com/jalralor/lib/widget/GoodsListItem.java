/*
 * Wraps a goods item view built against the application context. Each setter casts the content
 * view back to that view type and forwards the goods data, action code or click listener to it.
 * Each returns this so calls can be chained.
 */
package com.jalralor.lib.widget;

import android.view.View;

import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.view.GoodsItemView_;

public class GoodsListItem extends ListItem {

	public GoodsListItem() {
		super(GoodsItemView_.build(PinApplication.getApp()));
	}
	
	public GoodsListItem setData(GoodsInfo data) {
		GoodsItemView_ contentView = (GoodsItemView_) getContentView();
		contentView.setData(data);
		return this;
	}
	
	public GoodsListItem setAction(int action) {
		GoodsItemView_ contentView = (GoodsItemView_) getContentView();
		contentView.setAction(action);
		return this;
	}
	
	public GoodsListItem setOnActionClickedListener(View.OnClickListener listener) {
		GoodsItemView_ contentView = (GoodsItemView_) getContentView();
		contentView.setOnActionClickedListener(listener);
		return this;
	}
}
