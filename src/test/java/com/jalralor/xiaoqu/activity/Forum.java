package com.jalralor.xiaoqu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.manager.UserManager_;

import org.robolectric.RuntimeEnvironment;

/**
 * What the forum tests share: a community chosen, users registered on the server stand-in through
 * the calls the register screens make and kept as LoginActivity keeps a user who logged in, the
 * way to the 圈子 tab, and a tap, a pull and a count as a user sees them.
 */
public class Forum {

    private static long sPhone = 13900000000L + System.nanoTime() % 1000000;

    /** The forum's topics are those of the community chosen. */
    public static void communityChosen(long comId) {
        LocalServer.get();
        Preferences.setIsNeedGuide(false);
        Preferences.setGuideMain(false);
        Preferences.setCityId(comId <= 3 ? 110100 : 310100);
        Preferences.setCommunityId(comId);
        Preferences.setCommunityName("小区" + comId);
        logout();
    }

    /** Registers a new user with that nickname and logs it in. */
    public static UserInfo login(String nickName) throws Exception {
        String phone = String.valueOf(sPhone++);
        UserInfo user = LocalServer.register(phone, nickName);
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).saveUserInfo(user);
        return user;
    }

    public static void login(UserInfo user) {
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).saveUserInfo(user);
    }

    public static void logout() {
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).clearUserInfo();
    }

    /** From the launcher to the main screen's 圈子 tab, which shows the boards. */
    public static Activity circleTab(Start host) throws Exception {
        host.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        Activity main = host.settle();
        tap(main.findViewById(R.id.indicator), "圈子");
        host.settle();
        return main;
    }

    /** Clicks the shown view with that text. */
    public static void tap(View root, String text) {
        View view = Start.find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + Start.texts(root));
        }
        view.performClick();
    }

    /** A finger pulls the layout's content down from near its top. */
    public static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 40, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 40 + i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 440, 0));
    }

    /** Whether the layout shows its refresh indicator, a progress bar along its top. */
    public static boolean refreshing(View layout) {
        ViewGroup group = (ViewGroup) layout;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ProgressBar && group.getChildAt(i).isShown()) {
                return true;
            }
        }
        return false;
    }
}
