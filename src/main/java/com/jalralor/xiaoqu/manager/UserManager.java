/*
 * Holds the user info in memory and in Pref under one key, loading it lazily from Pref on first
 * read. Saving posts a UserProfileUpdatedEvent, while clearing removes both copies without posting
 * any event.
 */
package com.jalralor.xiaoqu.manager;

import com.jalralor.lib.pref.Pref;
import com.jalralor.lib.utils.EventBusUtils;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.event.UserProfileUpdatedEvent;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class UserManager {

    private static final String PREF_KEY = "pref_user_info";
    private UserInfo mUserInfo = null;

    public void saveUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        Pref.set(PREF_KEY, userInfo);
        EventBusUtils.post(new UserProfileUpdatedEvent());
    }

    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            // If Pref yields null, the next call tries the read again.
            mUserInfo = (UserInfo) Pref.getObject(PREF_KEY, UserInfo.class);
        }
        return mUserInfo;
    }

    public void clearUserInfo() {
        mUserInfo = null;
        Pref.remove(PREF_KEY);
    }
}
