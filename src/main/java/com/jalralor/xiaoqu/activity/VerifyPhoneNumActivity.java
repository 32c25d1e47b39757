/*
 * Verifies a phone number by SMS code in one of two modes, chosen by the KEY_ACTION extra:
 * password reclaim or phone-number change. The get-code button validates the number, starts the
 * countdown and posts /user/get_sms on a background thread. The submit menu item then branches on
 * the action. Reclaim posts phone and code and opens the returned URL in WebViewActivity_. Phone
 * change stores the number in the local UserInfo. Any other action value gives an empty title and
 * makes submit do nothing.
 */
package com.jalralor.xiaoqu.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.jalralor.lib.network.Request;
import com.jalralor.lib.view.CheckEditView;
import com.jalralor.lib.view.CountDownButton;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.manager.UserManager;
import com.jalralor.xiaoqu.utils.ExceptionUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_verify_phonenum)
public class VerifyPhoneNumActivity extends PinBaseActivity {

	public static final String KEY_ACTION = "key_action";
	public static final int ACTION_RECLAIM_PASSWORD = 1;
	public static final int ACTION_MODIFY_PHONE_NUM = 2;
	@ViewById(R.id.register_input_phone)
	CheckEditView mPhoneNum;
	@ViewById(R.id.register_input_code)
	CheckEditView mCode;
	@ViewById(R.id.register_btn_get_code)
	CountDownButton mButton;
	@Extra(KEY_ACTION)
	int action;
	@Bean
	UserManager mUserManager;

	@AfterViews
	void initView() {
		getSupportActionBar().setTitle(getTitleStr());
		// The phone field must be non-empty and also pass the phone-number format check. The code
		// field only needs to be non-empty.
		mPhoneNum.addDataValidator(new CheckEditView.NotEmptyValidator(R.string.register_input_phone_validator_message));
		mPhoneNum.addDataValidator(new CheckEditView.PhoneNumberValidator());
		mPhoneNum.setShouldShowIndicator(true);
		mCode.addDataValidator(new CheckEditView.NotEmptyValidator(R.string.register_input_code_validator_message));
		mCode.setShouldShowIndicator(true);
		// Prefills the stored mobile number when a user is stored.
		UserInfo info = mUserManager.getUserInfo();
		if (null != info) {
			mPhoneNum.setText(info.mobile);
		}
	}

	@Click(R.id.register_btn_get_code)
	void getSmsClicked() {
		if (mPhoneNum.validate()) {
			getCode();
		}
	}

	@Background
	void getCode() {
		try {
			showLoadingDialog();
			// The countdown starts before the request and is stopped in the catch, so a failed
			// send does not leave it running.
			mButton.startCountDown();
			new Request().path("/user/get_sms").param("phone", mPhoneNum.getText()).post();
		} catch (IOException e) {
			mButton.stopCountDown();
			ExceptionUtils.handleException(e);
		} finally {
			closeLoadingDialog();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reclaim_password_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_reclaim_password_submit:
			if (validate()) {
				// Branches only after validation passes. An action matching neither case leaves
				// submit with no effect.
				switch (action) {
				case ACTION_RECLAIM_PASSWORD:
					reclaimPassword();
					break;
				case ACTION_MODIFY_PHONE_NUM:
					updateUserInfo();
					break;
				}
			}
		}
		// Every item, submit included, is also passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Background
	void reclaimPassword() {
		try {
			showLoadingDialog();
			// The server's reply is cast to a String and used as the page URL for setting a new
			// password.
			String redirectUrl = (String) new Request().path("/user/password_reclaim").param("phone", mPhoneNum.getText()).param("code", mCode.getText()).post();
			reclaimPasswordStep2(redirectUrl);
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		} finally {
			closeLoadingDialog();
		}
	}

	@UiThread
	void reclaimPasswordStep2(String redirectUrl) {
		new WebViewActivity_.IntentBuilder_(this).mTitle("设置新密码").mUrl(redirectUrl).start();
		// Finishing here keeps Back from the web page from returning to this screen.
		finish();
	}

	@UiThread
	void updateUserInfo() {
		UserInfo info = mUserManager.getUserInfo();
		if (null == info) {
			// Without a stored user, a fresh UserInfo is created just to hold the new number.
			info = new UserInfo();
		}
		info.mobile = mPhoneNum.getText().toString();
		mUserManager.saveUserInfo(info);
		ToastUtils.showSuccessToast("修改成功");
		finish();
	}

	private String getTitleStr() {
		// An unknown action leaves the title empty.
		String result = "";
		switch (action) {
		case ACTION_RECLAIM_PASSWORD:
			result = "找回密码";
			break;
		case ACTION_MODIFY_PHONE_NUM:
			result = "验证手机号";
			break;
		}
		return result;
	}

}
