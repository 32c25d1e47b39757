/*
 * Second registration step: takes the phone number from the first step as an intent extra, lets
 * the user set an avatar, nickname and password, and registers the account. Tapping select_image
 * opens an item dialog whose choice goes to the base class's takePicture or selectPicture. The
 * chosen file comes back through onPhotoSelected and is uploaded by the image view. The done
 * action posts all fields in the background and saves the returned user through UserManager. It
 * then announces login through EventBus on the UI thread before finishing.
 */
package com.jalralor.xiaoqu.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.jalralor.lib.fragment.ISimpleItemDialogListener;
import com.jalralor.lib.fragment.SimpleItemDialogFragment;
import com.jalralor.lib.network.Request;
import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.CheckEditView;
import com.jalralor.lib.view.UploadStateImageView;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.event.LoggedInEvent;
import com.jalralor.xiaoqu.event.SwitchMainView;
import com.jalralor.xiaoqu.manager.UserManager;
import com.jalralor.xiaoqu.utils.ExceptionUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_register_step_2)
public class RegisterStep2Activity extends FrameTopicActivity implements ISimpleItemDialogListener {

    public static final String KEY_PHONE_NUM = "phoneNum";

    @ViewById(R.id.userImage)
    UploadStateImageView userImage;

    @ViewById(R.id.register_input_nick)
    CheckEditView mNick;

    @ViewById(R.id.register_input_password)
    CheckEditView mPassword;

    @Extra(value = KEY_PHONE_NUM)
    String mPhoneNum;

    @Bean
    UserManager mUserManager;

    @Click(R.id.select_image)
    void selectImage() {
        SimpleItemDialogFragment.show(mContext, Res.getStringArray(R.array.photo_array));
    }


    @AfterViews
    void initView() {
        getSupportActionBar().setTitle(R.string.act_title_register_step_2);

        // The nickname gets a length validator with bounds 0 and 20 plus a non-empty check. The
        // password gets only a length validator with bounds 6 and 20, so it has no separate
        // empty-field message.
        mNick.addDataValidator(new CheckEditView.CharLengthValidator(0, 20));
        mNick.addDataValidator(new CheckEditView.NotEmptyValidator(R.string.register_input_nick_validator_not_empty));
        mNick.setShouldShowIndicator(true);

        mPassword.addDataValidator(new CheckEditView.CharLengthValidator(6, 20));
        mPassword.setShouldShowIndicator(true);

        userImage.setImageResource(R.drawable.ic_head_default);


        // A previously saved user's nickname is prefilled when UserManager holds one.
        UserInfo userInfo = mUserManager.getUserInfo();
        if (userInfo != null) {
            mNick.setText(userInfo.nickName);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.register_step_2_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_register_done:
            // A missing phone extra is treated as a programming error: the done action throws
            // before validation instead of registering without a phone.
            if (TextUtils.isEmpty(mPhoneNum)) {
                throw new IllegalArgumentException("mPhoneNum must be set");
            }
            if (validate()) {
                register();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Background
    void register() {
        try {
            showLoadingDialog();
            UserInfo userInfo = new Request<UserInfo>(UserInfo.class)
                    .path("/user/register")
                    .param("phone", mPhoneNum)
                    .param("nickName", mNick.getText())
                    .param("avatar", userImage.getRemoteUrl())
                    .param("address", "")
                    .param("passwd", mPassword.getText())
                    .post();
            ToastUtils.showSuccessToast(R.string.toast_register_succeed);
            // The user is saved before postLogin, so the stored user is in place by the time the
            // login events are posted.
            mUserManager.saveUserInfo(userInfo);
            postLogin();

        }catch (UploadStateImageView.DataNotReadyException e) {
            // Shown when the avatar upload is not ready; nothing is saved, finally still closes
            // the loading dialog, and the user can press done again.
            ToastUtils.showFailureToast("头像还在上传中，请稍候");
        }catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            closeLoadingDialog();
        }
    }

    @UiThread
    void postLogin() {
        // Switches to the main host tab first, then posts the login event, then closes this
        // screen.
        EventBus.getDefault().post(new SwitchMainView(MainActivity.POSITION_HOST));
        EventBus.getDefault().post(new LoggedInEvent());
        finish();

    }

    @Override
    public void onPhotoSelected(List<String> filePaths) {
        // Only the first path is uploaded; an empty list would throw from get(0).
        userImage.upload(filePaths.get(0));
    }

    @Override
    public void onListItemSelected(String value, int number) {
        // Item index 0 takes a picture; any other index calls selectPicture.
        if (number == 0) {
            takePicture();
        } else {
            selectPicture();
        }
    }
}
