/*
 * Puts another ListItem beside a toggle button; tapping the row flips the toggle and reports the
 * new state to the listener. In single-select mode a checked item ignores setSelected, and only
 * reset clears it, without notifying the listener.
 */
package com.jalralor.lib.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.jalralor.xiaoqu.R;

public class SelectListItem extends ListItem {
	public interface OnStateChangeListener {
		public void onStateChanged(SelectListItem item, boolean selected);
	}
	
	private OnStateChangeListener mListener = null;
	private boolean mSingleSelect = false;
	
	/**
	 * Copies the child's height, so a row with a fixed-height child keeps that height.
	 */
	public SelectListItem(ListItem item) {
		super(R.layout.widget_select_list_item);
		setChildListItem(item);
		setHeight(item.getHeight());
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setSelected(!getSelected());
			}
		});
	}
	
	public SelectListItem setChildListItem(ListItem item) {
		ViewGroup container = (ViewGroup) findViewById(R.id.item_container);
		if (container != null) {
			container.addView(item.getView());
			item.hideDivider();
		}
		return this;
	}
	
	public SelectListItem setSingleSelectMode() {
		mSingleSelect = true;
		return this;
	}
	
	public SelectListItem setOnStateChangeListener(OnStateChangeListener listener) {
		mListener = listener;
		return this;
	}
	
	/**
	 * The listener fires even when the state does not change, e.g. setSelected(true) on a checked
	 * item in multi mode. In single-select mode every call on a checked item does nothing, so
	 * tapping it keeps it selected.
	 */
	public SelectListItem setSelected(boolean selected) {
		if (!mSingleSelect || !getSelected()) {
			ToggleButton button = (ToggleButton) findViewById(R.id.toggle_button);
			if (button != null) {
				button.setChecked(selected);
				if(mListener != null) {
					mListener.onStateChanged(this, selected);
				}
			}
		}
		return this;
	}
	
	public boolean getSelected() {
		ToggleButton button = (ToggleButton) findViewById(R.id.toggle_button);
        return (button != null) ? button.isChecked() : false;
	}
	
	public void reset() {
		ToggleButton button = (ToggleButton) findViewById(R.id.toggle_button);
		if (button != null) {
			button.setChecked(false);
		}
	}
}
