/*
 * Shows and edits the stored user's nickname, avatar, consignee and address, read from
 * UserManager. Saving posts them to /user/info/update on a background thread, writes the same
 * values back to the stored UserInfo and broadcasts LoggedInEvent. Logout posts /user/logout and,
 * only after it succeeds, clears the stored info and broadcasts LoggedOutEvent. The mobile number
 * is changed through VerifyPhoneNumActivity and refreshed here on UserProfileUpdatedEvent, for
 * which the activity stays registered with EventBus from onCreate to onDestroy.
 */
package com.jalralor.xiaoqu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalralor.lib.fragment.ISimpleItemDialogListener;
import com.jalralor.lib.fragment.SimpleItemDialogFragment;
import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.network.Request;
import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.CheckEditView;
import com.jalralor.lib.view.UploadStateImageView;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.event.LoggedInEvent;
import com.jalralor.xiaoqu.event.LoggedOutEvent;
import com.jalralor.xiaoqu.event.UserProfileUpdatedEvent;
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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_user_profile)
public class UserProfileActivity extends FrameTopicActivity implements ISimpleItemDialogListener {

	@Bean
	UserManager mUserManager;

	@ViewById(R.id.name)
	CheckEditView name;

	@ViewById(R.id.tel)
	TextView tel;

	@ViewById(R.id.editTel)
	View editTel;

	@ViewById(R.id.receiver)
	CheckEditView receiver;

	@ViewById(R.id.address)
	CheckEditView address;

	@ViewById(R.id.button)
	Button button;

	@ViewById(R.id.userImage)
	UploadStateImageView userImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is what lets onEventMainThread receive updates. It is undone in
		// onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@AfterViews
	void init() {
		getSupportActionBar().setTitle("帐号信息");
		userImage.setImageResource(R.drawable.ic_head_default);
	}

	@Click(R.id.userImage)
	void selectImage() {
		SimpleItemDialogFragment.show(mContext, Res.getStringArray(R.array.photo_array));
	}

	/**
	 * With no stored user, the fields stay empty and neither the logout button nor the phone edit
	 * view gets a click listener.
	 */
	@AfterViews
	void generateItems() {
		UserInfo info = mUserManager.getUserInfo();
		if (null == info) {
			return;
		}
		// Without an avatar URL, the default drawable set in init stays shown.
		if (!TextUtils.isEmpty(info.avatar)) {
			ImageLoaderUtils.displayImage(info.avatar, userImage.getImageView());
		}
		name.setText(info.nickName);
		tel.setText(info.mobile);
		receiver.setText(info.consignee);
		address.setText(info.address);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});
		editTel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens verification in modify-phone mode. The new number comes back through
				// UserProfileUpdatedEvent.
				VerifyPhoneNumActivity_.intent(UserProfileActivity.this).action(VerifyPhoneNumActivity.ACTION_MODIFY_PHONE_NUM).start();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addMenuItem(menu, "保存", new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				update();
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Background
	void update() {
		try {
			UserInfo info = mUserManager.getUserInfo();
			// Keeps the current avatar unless an upload has produced a remote URL.
			String avatarUrl = info.avatar;
			if (!TextUtils.isEmpty(userImage.getRemoteUrl())) {
				avatarUrl = userImage.getRemoteUrl();
			}
			new Request().path("/user/info/update").param("nickName", name.getText().toString()).param("avatar", avatarUrl).param("consignee", receiver.getText().toString())
					.param("address", address.getText().toString()).post();
			// The stored copy is updated only after the post returns. An IOException skips these
			// lines and leaves the stored info unchanged.
			info.nickName = name.getText().toString();
			info.address = address.getText().toString();
			info.consignee = receiver.getText().toString();
			info.avatar = avatarUrl;
			mUserManager.saveUserInfo(info);
			ToastUtils.showSuccessToast("更新成功");
			postUpdate();
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		} catch (UploadStateImageView.DataNotReadyException e) {
			ToastUtils.showFailureToast("头像还在上传中，请稍候");
		}

	}

	@UiThread
	void postUpdate() {
		// Posted so that other subscribers refresh what they show for the user.
		EventBus.getDefault().post(new LoggedInEvent());
		finish();
	}

	@Background
	void logout() {
		try {
			new Request().path("/user/logout").post();
			postLogout();
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		}
	}

	@UiThread
	void postLogout() {
		// Local logout happens only after the server call succeeded. On IOException the user stays
		// logged in locally.
		mUserManager.clearUserInfo();
		EventBus.getDefault().post(new LoggedOutEvent());
		finish();
		ToastUtils.showSuccessToast("退出成功");
	}

	public void onEventMainThread(UserProfileUpdatedEvent event) {
		UserInfo info = mUserManager.getUserInfo();
		// The null tel check covers an event arriving before the views are bound.
		if (null == info || tel == null) {
			return;
		}
		tel.setText(info.mobile);
	}

	@Override
	public void onPhotoSelected(List<String> imagePath) {
		// Only the first selected path is uploaded.
		userImage.upload(imagePath.get(0));
	}

	@Override
	public void onListItemSelected(String value, int number) {
		// Item 0 takes a picture and any other index picks one, so the order of photo_array must
		// match.
		if (number == 0) {
			takePicture();
		} else {
			selectPicture();
		}
	}

}
