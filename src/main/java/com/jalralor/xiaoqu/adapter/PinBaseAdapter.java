/*
 * Gives every adapter here an inflater taken from the application context, plus a startActivity
 * helper that launches through that same context.
 */
package com.jalralor.xiaoqu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.jalralor.xiaoqu.application.PinApplication;

public abstract class PinBaseAdapter extends BaseAdapter {
	protected LayoutInflater mInflater = (LayoutInflater) PinApplication.getApp().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);

	protected PinBaseAdapter() {
	}

	protected void startActivity(Intent intent) {
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PinApplication.getApp().startActivity(intent);
	}
}
