/*
 * Base for screen sections: the constructor inflates the layout into the given parent, then calls
 * initViews, initProperty, initData and initListener in that order. These run inside the super
 * constructor, before subclass field initializers, so subclasses set their fields within these
 * methods.
 */
package com.jalralor.xiaoqu.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralor.xiaoqu.application.PinApplication;

public abstract class ViewBase {
	protected Activity mContext;
	protected View mView;
	protected LayoutInflater mInflater;
	public ViewBase(ViewGroup viewGroup,Activity context, int layoutResID) {
		mContext = context;
		mInflater = (LayoutInflater) PinApplication.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null parent, inflate attaches the layout and returns the parent, so mView is
		// the parent group.
		this.mView = this.mInflater.inflate(layoutResID, viewGroup);


		this.initViews();
		this.initProperty();
		this.initData();
		this.initListener();
	}
	
	abstract protected void initViews();
	abstract protected void initData();
	abstract protected void initProperty();
	abstract protected void initListener();
	abstract public void release();
	abstract public void getData();
}
