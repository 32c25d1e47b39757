/*
 * First registration step: the user enters a phone number, requests an SMS code, then enters the
 * code and proceeds. AndroidAnnotations injects the views and UserManager and binds the click
 * handler. Network calls run in @Background methods, and screen changes return through @UiThread.
 * Requesting a code needs only a valid phone field. The next-step menu action runs the base
 * validate() and, if the verify request does not throw, opens the generated RegisterStep2Activity_
 * with the phone number and closes this screen.
 */
package com.jalralor.xiaoqu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalralor.lib.network.Request;
import com.jalralor.lib.view.CheckEditView;
import com.jalralor.lib.view.CountDownButton;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.manager.UserManager;
import com.jalralor.xiaoqu.utils.ExceptionUtils;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_register)
public class RegisterActivity extends PinBaseActivity {

    @ViewById(R.id.register_input_phone)
    CheckEditView mPhoneNum;

    @ViewById(R.id.register_input_code)
    CheckEditView mCode;

    @ViewById(R.id.register_btn_get_code)
    CountDownButton mButton;

    @Bean
    UserManager mUserManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.act_title_register);
    }

    @AfterViews
    void initView() {
        // The phone must pass both the non-empty and phone-number validators. The code field only
        // has to be non-empty. A saved user's mobile, when present, is prefilled below.
        mPhoneNum.addDataValidator(new CheckEditView.NotEmptyValidator(R.string.register_input_phone_validator_message));
        mPhoneNum.addDataValidator(new CheckEditView.PhoneNumberValidator());
        mPhoneNum.setShouldShowIndicator(true);

        mCode.addDataValidator(new CheckEditView.NotEmptyValidator(R.string.register_input_code_validator_message));
        mCode.setShouldShowIndicator(true);

        UserInfo userInfo = mUserManager.getUserInfo();
        if (userInfo != null) {
            mPhoneNum.setText(userInfo.mobile);
        }
    }

    @Click(R.id.register_btn_get_code)
    void getSmsClicked() {
        // Only the phone field is checked here, since the code field is still empty when a code is
        // requested.
        if (mPhoneNum.validate()) {
            getCode();
        }
    }

    @Background
    void getCode() {
        try {
            showLoadingDialog();
            // The countdown starts before the request and is stopped again only when the request
            // throws IOException, so a successful send leaves it running.
            mButton.startCountDown();
            new Request().path("/user/reg/get_sms")
                    .param("phone", mPhoneNum.getText())
                    .post();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
            mButton.stopCountDown();
        } finally {
            closeLoadingDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.register_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_register_next_step:
            if (validate()) {
                verifySms();
            }
            break;
        }
        // Every item, including the next-step action, falls through to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Background
    void verifySms() {
        try {
            showLoadingDialog();
            new Request()
                    .path("/user/reg/verify_sms")
                    .param("phone", mPhoneNum.getText())
                    .param("code", mCode.getText())
                    .post();
            // Reached only when post() returns without throwing IOException; on an exception the
            // user stays on this step.
            moveToStep2();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            closeLoadingDialog();
        }

    }

    @UiThread
    void moveToStep2() {
        Intent intent = new Intent(RegisterActivity.this, RegisterStep2Activity_.class);
        // The phone text is converted to a String because RegisterStep2Activity takes this extra
        // as a String under KEY_PHONE_NUM. Finishing afterwards removes this step from the back
        // stack.
        intent.putExtra(RegisterStep2Activity.KEY_PHONE_NUM, String.valueOf(mPhoneNum.getText()));
        startActivity(intent);
        finish();
    }

}
