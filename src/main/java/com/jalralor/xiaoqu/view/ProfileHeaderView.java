/*
 * Shows a profile header that switches between a logged-in panel (avatar and nickname) and a
 * logged-out panel, based on the user info held by UserManager. While attached it is subscribed to
 * the default EventBus, and login, logout and profile-update events redraw it by calling initView
 * again. The logged-out panel's buttons open the register and login screens.
 */
package com.jalralor.xiaoqu.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.LoginActivity_;
import com.jalralor.xiaoqu.activity.RegisterActivity_;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.event.LoggedInEvent;
import com.jalralor.xiaoqu.event.LoggedOutEvent;
import com.jalralor.xiaoqu.event.UserProfileUpdatedEvent;
import com.jalralor.xiaoqu.manager.UserManager;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile_header)
public class ProfileHeaderView extends RelativeLayout {

    @ViewById(R.id.panel_logged_in)
    View mPanelLoggedIn;

    @ViewById(R.id.panel_not_logged_in)
    View mPanelNotLoggedIn;

    @ViewById(R.id.icon)
    RoundedImageView mIcon;

    @ViewById(R.id.nick)
    TextView mNickName;

    @Bean
    UserManager mUserManager;

    private Context mContext;

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscription is tied to attachment, so a detached header receives no events and is not
        // kept alive by the bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @AfterViews
    void initView() {
        UserInfo userInfo = mUserManager.getUserInfo();
        // A user counts as logged in only with non-null info and a positive id; an id of 0 shows
        // the logged-out panel.
        if (userInfo != null && userInfo.userInfoId > 0) {
            mPanelLoggedIn.setVisibility(VISIBLE);
            mPanelNotLoggedIn.setVisibility(GONE);
            // An empty avatar skips the image load, leaving whatever the icon already showed.
            if (!TextUtils.isEmpty(userInfo.avatar)) {
                ImageLoaderUtils.displayImage(userInfo.avatar, mIcon);
            }
            mNickName.setText(userInfo.nickName);
        } else {
            mPanelLoggedIn.setVisibility(GONE);
            mPanelNotLoggedIn.setVisibility(VISIBLE);
        }
    }

    // UI THREAD ONLY
    public void onEventMainThread(LoggedInEvent event) {
        // Events are delivered on the main thread, which initView needs because it changes views.
        initView();
    }

    public void onEventMainThread(LoggedOutEvent event) {
        initView();
    }

    public void onEventMainThread(UserProfileUpdatedEvent event) {
        initView();
    }

    @Click(R.id.register)
    void register() {
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's context is not an
        // Activity.
        new RegisterActivity_.IntentBuilder_(getContext())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .start();
    }

    @Click(R.id.login)
    void login() {
        new LoginActivity_.IntentBuilder_(getContext())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .start();
    }
}
