package com.jalralor.lib.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's size or margins in pixels through its layout params. A margin needs
 * MarginLayoutParams and is ignored otherwise; a view with no params yet gets new ones.
 */
public class ViewUtils {

	public static void setWidth(View view, int px) {
		params(view).width = px;
		view.requestLayout();
	}

	public static void setHeight(View view, int px) {
		params(view).height = px;
		view.requestLayout();
	}

	public static void setLeftMargin(View view, int px) {
		ViewGroup.MarginLayoutParams lp = marginParams(view);
		if (lp != null) {
			lp.leftMargin = px;
			view.requestLayout();
		}
	}

	public static void setRightMargin(View view, int px) {
		ViewGroup.MarginLayoutParams lp = marginParams(view);
		if (lp != null) {
			lp.rightMargin = px;
			view.requestLayout();
		}
	}

	public static void setTopMargin(View view, int px) {
		ViewGroup.MarginLayoutParams lp = marginParams(view);
		if (lp != null) {
			lp.topMargin = px;
			view.requestLayout();
		}
	}

	public static void setBottomMargin(View view, int px) {
		ViewGroup.MarginLayoutParams lp = marginParams(view);
		if (lp != null) {
			lp.bottomMargin = px;
			view.requestLayout();
		}
	}

	private static ViewGroup.LayoutParams params(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
		}
		return lp;
	}

	private static ViewGroup.MarginLayoutParams marginParams(View view) {
		ViewGroup.LayoutParams lp = params(view);
		return lp instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) lp : null;
	}
}
