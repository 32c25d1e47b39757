/*
 * Signs a user in with a phone number and password. AndroidAnnotations injects the fields and runs
 * init after the views exist; init attaches validators and prefills the phone from saved user
 * info. The login click validates, then doLogin posts the credentials off the main thread and
 * saves the returned UserInfo. It then hands off to postLogin on the UI thread, which announces
 * the login over EventBus and closes the screen.
 */
package com.jalralor.xiaoqu.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalralor.lib.network.Request;
import com.jalralor.lib.view.CheckEditView;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.event.LoggedInEvent;
import com.jalralor.xiaoqu.manager.UserManager;
import com.jalralor.xiaoqu.utils.ExceptionUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_login)
public class LoginActivity extends PinBaseActivity {

    @ViewById(R.id.login_phone)
    CheckEditView mPhone;

    @ViewById(R.id.login_password)
    CheckEditView mPassword;

    @Bean
    UserManager mUserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.act_title_login);
    }

    @AfterViews
    void init() {
        // The phone must be non-empty and pass the phone-number check, with its indicator shown;
        // the password only has to be non-empty.
        mPhone.addDataValidator(new CheckEditView.NotEmptyValidator());
        mPhone.addDataValidator(new CheckEditView.PhoneNumberValidator());
        mPhone.setShouldShowIndicator(true);
        mPassword.addDataValidator(new CheckEditView.NotEmptyValidator());

        UserInfo userInfo = mUserManager.getUserInfo();
        if (userInfo != null) {
            mPhone.setText(userInfo.mobile);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuItem(menu, "注册", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                RegisterActivity_.intent(LoginActivity.this).start();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Click(R.id.act_login)
    void login() {
        if (validate()) {
            doLogin();
        }
    }

    @Background
    void doLogin() {
        try {
            showLoadingDialog();
            UserInfo userInfo = (UserInfo) new Request(UserInfo.class)
                    .path("/user/info")
                    .param("phone", mPhone.getText())
                    .param("passwd", mPassword.getText())
                    .post();
            ToastUtils.showSuccessToast("登录成功");
            mUserManager.saveUserInfo(userInfo);
            postLogin();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            closeLoadingDialog();
        }
    }

    @UiThread
    void postLogin() {
        EventBus.getDefault().post(new LoggedInEvent());
        finish();
    }

    @Click(R.id.forgot_password)
    void forgotPassword() {
        // Opens the phone verification screen with action 1 and closes the login screen.
        new VerifyPhoneNumActivity_.IntentBuilder_(this).action(1).start();
        finish();
    }
}
