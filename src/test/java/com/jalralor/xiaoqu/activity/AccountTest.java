/*
 * Drives the account flows end to end on Robolectric, starting from the screen that host() returns
 * and using LocalServer for SMS codes, registered users and a request log. Each test clicks views
 * and menu items and calls mHost.settle() after a step that opens a screen. Where a result comes
 * later, such as an SMS code, a toast or an uploaded avatar, it polls with until or front.
 * Outcomes are checked three ways: the views shown, the user stored by UserManager_, and how many
 * times a line appears in the server log through logged. The helpers below type text, fake a
 * picked photo and choose from the photo dialog.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.lib.view.UploadStateImageView;
import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.manager.UserManager_;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Register, log in, reclaim a password, the profile and log out, from the Me screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends MeScreen {

    /**
     * Passes until a check that mFront, the screen in front, is an instance of screen, and returns
     * what until returns; tests compare that result with the activity they expect.
     */
    private Activity front(final Class<?> screen) throws Exception {
        return until(() -> screen.isInstance(mFront));
    }

    /**
     * True once the avatar view with id userImage reports its upload done; tests poll it with
     * until because the upload completes after the photo result is received.
     */
    private static boolean uploaded(Activity activity) {
        return ((UploadStateImageView) activity.findViewById(R.id.userImage)).isUploaded();
    }

    /**
     * The view with that id must be an EditText in activity, or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The photo a camera or gallery hands back, as a content URI. */
    private static void photoAt(Activity activity, Uri uri) {
        // Encodes a blank 40 by 40 ARGB_8888 bitmap as PNG bytes in memory.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registers those bytes with the shadow content resolver under uri, so when the screen
        // opens uri it reads this PNG; this must happen before the result carrying uri is
        // delivered.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
    }

    /** Picks item `which` of the photo dialog (0 camera, 1 gallery). */
    private static Intent choosePhoto(Activity activity, int which) {
        // The dialog is looked up by its fragment tag, so the photo dialog must already be shown;
        // callers click the photo view and settle first.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("simple_item_dialog");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, which, which);
        // getNextStartedActivity returns the intent the chosen item started, camera capture or
        // gallery pick, and takes it off the queue, so each pick's intent is read once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void registerWithTheSmsCodeNicknamePasswordAndAvatar() throws Exception {
        Activity host = host();
        // The register button opens RegisterActivity; settle returns the screen now in front.
        host.findViewById(R.id.register).performClick();
        Activity register = mHost.settle();
        assertTrue(register instanceof RegisterActivity);
        type(register, R.id.register_input_phone, "13900001111");
        register.findViewById(R.id.register_btn_get_code).performClick();
        // The test waits until LocalServer.smsCode for this phone is non-null, and later types
        // that same value as the right code.
        until(() -> LocalServer.smsCode("13900001111") != null);

        // a wrong code gets the server's answer and stops registration here
        type(register, R.id.register_input_code, "000000");
        shadowOf(register).clickMenuItem(R.id.action_register_next_step);
        // until returns the screen in front, which must still be register once the toast matches.
        assertEquals(register, until(() -> "验证码错误".equals(Start.toast())));
        assertEquals("验证码错误", Start.toast());

        // The right code is read back from LocalServer, so the test does not depend on how codes
        // are made.
        type(register, R.id.register_input_code, LocalServer.smsCode("13900001111"));
        shadowOf(register).clickMenuItem(R.id.action_register_next_step);
        Activity step2 = front(RegisterStep2Activity.class);
        assertTrue(step2 instanceof RegisterStep2Activity);
        type(step2, R.id.register_input_nick, "小王");
        type(step2, R.id.register_input_password, "12345");
        // This first press of done has the five-character password 12345 and no avatar chosen; it
        // must log no REGISTER user line and leave step2 open.
        shadowOf(step2).clickMenuItem(R.id.action_register_done);
        mHost.settle();
        assertEquals(0, logged("REGISTER user"));

        step2.findViewById(R.id.select_image).performClick();
        mHost.settle();
        // Item 1 picks from the gallery, which fires ACTION_GET_CONTENT.
        Intent gallery = choosePhoto(step2, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        photoAt(step2, photo);
        // The photo bytes are registered first; then the gallery result hands back that URI as the
        // intent data.
        shadowOf(step2).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        // Waits for the avatar upload to finish, so the next press of done has an uploaded avatar.
        until(() -> uploaded(step2));
        // Done is pressed again with the six-character password 123456, and this time registration
        // completes.
        type(step2, R.id.register_input_password, "123456");
        shadowOf(step2).clickMenuItem(R.id.action_register_done);

        // The host screen is in front again, showing the new nickname and the 我的消息 entry that the
        // logged-out Me screen lacks.
        assertEquals(host, front(HostActivity.class));
        assertEquals("小王", ((TextView) host.findViewById(R.id.nick)).getText().toString());
        assertTrue(Start.texts(host).contains("我的消息"));
        // Exactly one REGISTER user line over the whole test, so the first attempt sent none.
        assertEquals(1, logged("REGISTER user"));
        UserInfo user = UserManager_.getInstance_(host).getUserInfo();
        assertEquals("13900001111", user.mobile);
        // The stored avatar is a server image path; the message argument shows the actual value if
        // the check fails.
        assertTrue(user.avatar, user.avatar.contains("/image/"));
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        // The test logs in below with secret1, so that is the password this account must have.
        LocalServer.register("13900002222", "老李");
        Activity host = host();
        // Before logging in the Me screen lacks 我的消息, so the check after login shows a change.
        assertFalse(Start.texts(host).contains("我的消息"));
        host.findViewById(R.id.login).performClick();
        Activity login = mHost.settle();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.login_phone, "13900002222");
        type(login, R.id.login_password, "wrong12");
        login.findViewById(R.id.act_login).performClick();
        // A wrong password keeps the login screen in front and shows the 手机号或密码错误 toast.
        assertEquals(login, until(() -> "手机号或密码错误".equals(Start.toast())));
        assertEquals("手机号或密码错误", Start.toast());

        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.act_login).performClick();
        assertEquals(host, front(HostActivity.class));
        assertEquals("老李", ((TextView) host.findViewById(R.id.nick)).getText().toString());
        assertTrue(Start.texts(host).contains("我的消息"));
    }

    @Test
    public void reclaimAPasswordOnTheServersPage() throws Exception {
        LocalServer.register("13900003333", "小张");
        host().findViewById(R.id.login).performClick();
        // The login screen's forgot-password link opens VerifyPhoneNumActivity, reused here with
        // the title 找回密码.
        mHost.settle().findViewById(R.id.forgot_password).performClick();
        Activity verify = front(VerifyPhoneNumActivity.class);
        assertEquals("找回密码", ((VerifyPhoneNumActivity) verify).getSupportActionBar().getTitle());
        type(verify, R.id.register_input_phone, "13900003333");
        verify.findViewById(R.id.register_btn_get_code).performClick();
        until(() -> LocalServer.smsCode("13900003333") != null);
        type(verify, R.id.register_input_code, LocalServer.smsCode("13900003333"));
        shadowOf(verify).clickMenuItem(R.id.action_reclaim_password_submit);

        // A valid code leaves the reset to a web page: the test only checks that WebViewActivity
        // loaded a URL under the server's /page/password/ path.
        Activity page = front(WebViewActivity.class);
        assertTrue(page instanceof WebViewActivity);
        String url = shadowOf((WebView) page.findViewById(R.id.OrderWebview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(LocalServer.get().baseUrl() + "/page/password/"));
    }

    @Test
    public void profileIsSavedAndShownAgainAndLogOutClearsTheUser() throws Exception {
        UserInfo user = LocalServer.register("13900004444", "小赵");
        // The user is saved before the host screen is made, so the Me screen starts logged in.
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).saveUserInfo(user);
        Activity host = host();
        ListView rows = (ListView) host.findViewById(R.id.SettingListView);
        // Row 0 of the settings list opens the profile.
        rows.performItemClick(null, 0, 0);
        Activity profile = mHost.settle();
        assertTrue(profile instanceof UserProfileActivity);
        // The profile starts from the saved user's nickname and phone.
        assertTrue(Start.texts(profile).containsAll(java.util.Arrays.asList("小赵", "13900004444")));
        type(profile, R.id.name, "赵老师");
        type(profile, R.id.receiver, "赵先生");
        type(profile, R.id.address, "3号楼2单元");
        profile.findViewById(R.id.userImage).performClick();
        mHost.settle();
        // Item 0 picks the camera; its intent carries EXTRA_OUTPUT, the URI the photo is written
        // to, so the bytes are registered there and the result comes back with no data intent.
        Intent camera = choosePhoto(profile, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photoAt(profile, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // profile is reassigned later, so a final copy is captured for the lambda.
        final Activity edited = profile;
        until(() -> uploaded(edited));
        MenuBuilder menu = (MenuBuilder) shadowOf(profile).getOptionsMenu();
        // The options menu's first item saves the profile; performItemAction runs it as a tap
        // would.
        menu.performItemAction(menu.getItem(0), 0);
        assertEquals(host, front(HostActivity.class));
        assertEquals("赵老师", ((TextView) host.findViewById(R.id.nick)).getText().toString());
        // Exactly one successful update for this user's id is logged.
        assertEquals(1, logged("POST /user/info/update user " + user.userInfoId + " -> 200"));

        rows.performItemClick(null, 0, 0);
        profile = front(UserProfileActivity.class);
        // Reopening the profile must show the saved name, receiver and address, and the stored
        // avatar is an uploaded image path.
        assertTrue(Start.texts(profile).containsAll(java.util.Arrays.asList("赵老师", "赵先生", "3号楼2单元")));
        assertTrue(UserManager_.getInstance_(host).getUserInfo().avatar.contains("/image/"));

        // the phone changes on this device, as the code does
        profile.findViewById(R.id.editTel).performClick();
        Activity verify = front(VerifyPhoneNumActivity.class);
        type(verify, R.id.register_input_phone, "13900005555");
        verify.findViewById(R.id.register_btn_get_code).performClick();
        until(() -> LocalServer.smsCode("13900005555") != null);
        type(verify, R.id.register_input_code, LocalServer.smsCode("13900005555"));
        shadowOf(verify).clickMenuItem(R.id.action_reclaim_password_submit);
        // After verification the same profile screen comes back with the new phone shown.
        assertEquals(profile, front(UserProfileActivity.class));
        assertEquals("13900005555", ((TextView) profile.findViewById(R.id.tel)).getText().toString());

        // The profile's button logs out: one LOGOUT line for this user, no stored user, and the
        // logged-out panel visible again.
        profile.findViewById(R.id.button).performClick();
        assertEquals(host, front(HostActivity.class));
        assertEquals(1, logged("LOGOUT user " + user.userInfoId));
        assertNull(UserManager_.getInstance_(host).getUserInfo());
        assertEquals(View.VISIBLE, host.findViewById(R.id.panel_not_logged_in).getVisibility());
        assertFalse(Start.texts(host).contains("我的消息"));

        // later requests carry no user
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            if ("提醒设置".equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, i);
            }
        }
        // The settings request sent after logout carries user 0; the test waits for it, then
        // checks it was logged once and the alert screen is in front.
        until(() -> logged("POST /settings/switch user 0 -> 200") == 1);
        assertTrue(mFront instanceof AlertActivity);
        assertEquals(1, logged("POST /settings/switch user 0 -> 200"));
    }
}
