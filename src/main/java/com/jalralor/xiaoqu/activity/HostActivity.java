/*
 * Shows the user's settings list under a profile header and routes each tap to a screen, a dial, a
 * share or an update check. The row titles are read once from a string array resource into
 * constants. A tap is matched by comparing the adapter item's title against these constants, so
 * the action follows the text rather than the row position. The adapter's login state and
 * new-message badge are kept current through EventBus events, which depends on registering in
 * onCreate and unregistering in onDestroy. Share logins that return through onActivityResult are
 * passed to the social SDK's SSO handler.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.SettingAdapter;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.CardInfo;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.event.LoggedInEvent;
import com.jalralor.xiaoqu.event.LoggedOutEvent;
import com.jalralor.xiaoqu.event.NewNoticeEvent;
import com.jalralor.xiaoqu.event.UpdateEvent;
import com.jalralor.xiaoqu.manager.CardManager_;
import com.jalralor.xiaoqu.manager.UserManager_;
import com.jalralor.xiaoqu.utils.ShareUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;
import com.jalralor.xiaoqu.view.ProfileHeaderView_;
import com.umeng.fb.ConversationActivity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.view_setting)
public class HostActivity extends PinBaseActivity {

    /**
     * Loaded when the class is initialized. The ten constants below need this array to hold at
     * least ten entries, and an adapter title must equal one of them exactly for its tap to be
     * handled.
     */
    private static final String[] mTitles = Res.getStringArray(R.array.array_setting_login);
    public static final String TITLE_MESSAGE = mTitles[0];
    public static final String TITLE_TOPICS = mTitles[1];
    public static final String TITLE_FAVORITE = mTitles[2];
    public static final String TITLE_BROADCAST = mTitles[3];
    public static final String TITLE_ORDERS = mTitles[4];
    public static final String TITLE_ALERT = mTitles[5];
    public static final String TITLE_SUGGEST = mTitles[6];
    public static final String TITLE_SERVICE = mTitles[7];
    public static final String TITLE_AGREEMENT = mTitles[8];
    public static final String TITLE_APP_SHARE = mTitles[9];

    @ViewById(R.id.SettingListView)
    MultiStateListView mMultiStateListView;

    private SettingAdapter mAdapter;

    @AfterViews
    void init() {
        setTitle(R.string.host_title);
        mMultiStateListView.onNoData();
        // The profile header takes list position 0, which shifts every adapter row down by one.
        mMultiStateListView.addHeaderView(ProfileHeaderView_.build(PinApplication.getApp(), null));
        // Login state depends only on whether UserManager_ returns a UserInfo.
        boolean login = false;
        UserInfo userInfo = UserManager_.getInstance_(mContext).getUserInfo();
        if (userInfo != null) {
            login = true;
        }
        mAdapter = new SettingAdapter(login);
        mMultiStateListView.setAdapter(mAdapter);
        mMultiStateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The header opens the profile screen. Any other position maps to adapter index
                // position - 1; for example, list position 3 reads item 2.
                if(position == 0){
                    startActivity(new Intent(mContext, UserProfileActivity_.class));
                    return;
                }
                final String title = mAdapter.getItem(position - 1);
                if (TextUtils.equals(TITLE_MESSAGE, title)) {
                    // The unread flag is cleared in the preferences, in the adapter badge and,
                    // through a NewNoticeEvent with 0, for other subscribers, all before the
                    // message screen opens.
                    Preferences.setNewMessage(false);
                    EventBus.getDefault().post(new NewNoticeEvent(0));
                    mAdapter.setNewMessage(false);
                    startActivity(new Intent(mContext, MessageActivity_.class));
                } else if (TextUtils.equals(TITLE_TOPICS, title)) {
                    startActivity(new Intent(mContext, HostTopicListActivity_.class));
                } else if (TextUtils.equals(TITLE_FAVORITE, title)) {
                    startActivity(new Intent(mContext, FavoriteActivity.class));
                } else if (TextUtils.equals(TITLE_BROADCAST, title)) {
                    startActivity(new Intent(mContext, BroadcastNotifyActivity.class));
                } else if (TextUtils.equals(TITLE_ORDERS, title)) {
                    startActivity(new Intent(mContext, OrderListActivity.class));
                } else if (TextUtils.equals(TITLE_ALERT, title)) {
                    startActivity(new Intent(mContext, AlertActivity_.class));
                } else if (TextUtils.equals(TITLE_SUGGEST, title)) {
                    startActivity(new Intent(mContext, ConversationActivity.class));
                } else if (TextUtils.equals(TITLE_SERVICE, title)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the service number filled in; it does not
                    // place the call itself.
                    intent.setData(Uri.parse("tel:" + Preferences.getServicePhone()));
                    startActivity(intent);
                } else if (TextUtils.equals(TITLE_AGREEMENT, title)) {
                    Intent intentAgreement = new Intent(mContext, OrderWebActivity.class);
                    intentAgreement.putExtra("extra_title", Res.getString(R.string.license_title));
                    intentAgreement.putExtra("extra_url", "http://api.community.example/instruction/userAgreement");
                    startActivity(intentAgreement);
                } else if (TextUtils.equals(TITLE_APP_SHARE, title)) {
                    // The share text comes from the "list" card; when that card's data is null,
                    // nothing is shared.
                    CardInfo cardInfo = (CardInfo) CardManager_.getInstance_(mContext)
                            .getCardByType("list").data;
                    if (cardInfo != null) {
                        new ShareUtils(mContext).share("http://share.example/", "邻里助手",
                                cardInfo.appShareContent,
                                null);
                    }

                } else if(position == mAdapter.getCount()){

                    final Dialog dialog = LoadingDialog.show(mContext);
                    // The check runs on any network and without the SDK's own popup, so the result
                    // can be reported here. Both settings are set back to true once a result
                    // arrives.
                    UmengUpdateAgent.setUpdateOnlyWifi(false);
                    UmengUpdateAgent.setUpdateAutoPopup(false);
                    UmengUpdateAgent.update(mContext);
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            // The loading dialog is dismissed for every status, including any the
                            // switch does not list.
                            dialog.dismiss();
                            switch (updateStatus) {
                                case 0: // has update
                                    UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                                    break;
                                case 1: // has no update
                                    ToastUtils.showSuccessToast(R.string.setting_toast_no_update);
                                    break;
                                case 2: // none wifi
                                    ToastUtils
                                            .showFailureToast(R.string.setting_toast_please_connect_wifi);
                                    break;
                                case 3: // time out
                                    ToastUtils.showFailureToast(R.string.setting_toast_network_timeout);
                                    break;
                            }
                            UmengUpdateAgent.setUpdateOnlyWifi(true);
                            UmengUpdateAgent.setUpdateAutoPopup(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * onEventMainThread handlers are delivered on the UI thread, so the adapter can be updated
     * directly.
     */
    public void onEventMainThread(LoggedInEvent event) {
        mAdapter.setLoginStatus(true);
    }

    public void onEventMainThread(LoggedOutEvent event) {
        mAdapter.setLoginStatus(false);
    }

    /**
     * Only an UpdateEvent whose mPager is 4 refreshes the badge, and it reads the stored
     * preference rather than anything carried in the event.
     */
    public void onEvent(UpdateEvent event) {
        if (event.mPager == 4) {
            mAdapter.setNewMessage(Preferences.isNewMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The SSO handler registered for this request code, if there is one, completes the social
        // login.
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
                RequestType.SOCIAL);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits event delivery to this activity's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
