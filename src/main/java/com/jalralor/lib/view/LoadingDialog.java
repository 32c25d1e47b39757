/*
 * Shows a progress dialog with a loading message over an activity and returns it, so the caller
 * can dismiss it later.
 */
package com.jalralor.lib.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;

public class LoadingDialog {
	public static Dialog show(Activity context) {
		return show(context, R.string.common_dialog_message_loading);
	}
	
	public static Dialog show(Activity context, int strId) {
		Dialog dialog = null;
		// A finishing activity gets no dialog and null is returned, so callers must check the
		// result before dismissing it.
		if (!context.isFinishing()) {
			dialog = ProgressDialog.show(context, null , PinApplication.getApp().getString(strId));
			// The back key can cancel it, but touches outside cannot.
			dialog.setCanceledOnTouchOutside(false);  
	        dialog.setCancelable(true);  
		}
		return dialog;
	}
}
