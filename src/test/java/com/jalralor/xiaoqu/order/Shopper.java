package com.jalralor.xiaoqu.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.activity.ShopDetailActivity;
import com.jalralor.xiaoqu.activity.WelcomeActivity;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.manager.CartManager_;
import com.jalralor.xiaoqu.manager.UserManager_;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** A user of the store and order screens: the steps the tests of this package share. */
class Shopper {

    final Start host = new Start();

    /**
     * The community is chosen and the one-time hints are seen; no one is logged in and the cart is
     * empty. (The app's singletons outlive a test; its database and preferences do not.)
     */
    static void communityChosen() throws Exception {
        Start.communityChosen();
        CartManager_.getInstance_(RuntimeEnvironment.getApplication()).clearStoreInfo();
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).clearUserInfo();
        Preferences.setShopGuide(false);
        Preferences.setGuideShopFav(false);
    }

    /** The user of that phone, registered on the server when new, kept as the app keeps it after login. */
    static UserInfo loggedIn(String phone) throws IOException {
        UserInfo user = LocalServer.user(phone, "邻居");
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).saveUserInfo(user);
        return user;
    }

    /** The app from its launcher, then a shop's detail as the shop lists open it. */
    Activity shop(long shopId) throws Exception {
        host.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        host.settle();
        host.launch(new Intent().setClassName("com.jalralor.xiaoqu", ShopDetailActivity.class.getName())
                .putExtra(ShopDetailActivity.EXTRA_SHOPID, shopId));
        return host.settle();
    }

    /** Taps the action button of the goods row shown at that place, sets the count and confirms. */
    Activity add(Activity screen, int row, int count) throws Exception {
        actions(screen).get(row).performClick();
        View dialog = dialog(host.settle());
        View plus = dialog.findViewById(R.id.btn_plus);
        for (int i = 1; i < count; i++) {
            plus.performClick();
        }
        dialog.findViewById(R.id.button).performClick();
        return host.settle();
    }

    static List<View> actions(Activity screen) {
        return find(screen.getWindow().getDecorView(), R.id.item_action, new ArrayList<View>());
    }

    private static List<View> find(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /** The shown text views of the screen, edit fields included. */
    static List<EditText> fields(Activity screen) {
        List<EditText> out = new ArrayList<EditText>();
        for (View v : find(screen.getWindow().getDecorView(), R.id.description, new ArrayList<View>())) {
            if (v instanceof EditText) {
                out.add((EditText) v);
            }
        }
        return out;
    }

    /** The view of the latest dialog fragment the screen shows. */
    static View dialog(Activity screen) {
        List<Fragment> fragments = ((AppCompatActivity) screen).getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment && ((DialogFragment) fragments.get(i)).getDialog() != null) {
                return ((DialogFragment) fragments.get(i)).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The texts of the latest popup still shown. */
    static List<String> popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? Start.texts(popup.getContentView()) : new ArrayList<String>();
    }
}
