/*
 * Checks whether a user is logged in from the user manager's stored user info, and can pop up a
 * login prompt dialog when no user is logged in.
 */
package com.jalralor.xiaoqu.utils;

import android.support.v4.app.FragmentActivity;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.manager.UserManager_;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class UserStatusUtils {

	public static final int DIALOG_REQUEST_LOGIN = 101;
	FragmentActivity mFragmentActivity = null;

	public UserStatusUtils(FragmentActivity activity) {
		mFragmentActivity = activity;
	}

	/**
	 * 用户是否登录
	 * 
	 * @param popUpLoginDialog
	 *            是够弹出登录对话框
	 * @return
	 */
	public boolean isLogin(boolean popUpLoginDialog) {
		UserInfo userInfo = UserManager_.getInstance_(mFragmentActivity).getUserInfo();
		// A missing record and an id of 0 or less both count as logged out.
		if (userInfo == null || userInfo.userInfoId <= 0) {
			if (popUpLoginDialog) {
				SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment
						.createBuilder(mFragmentActivity,
								mFragmentActivity.getSupportFragmentManager());
				// The cancel text goes on the positive button and the ok text on the negative one,
				// so any click handler for request code 101 must treat the negative button as log
				// in.
				builder.setPositiveButtonText(R.string.login_dialog_cancel)
						.setNegativeButtonText(R.string.login_dialog_ok);
				builder.setRequestCode(DIALOG_REQUEST_LOGIN)
						.setMessage(R.string.login_dialog_message).show();
			}
			return false;
		} else {
			return true;
		}
	}
}
