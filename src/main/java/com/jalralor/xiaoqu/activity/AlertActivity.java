/*
 * Settings screen with five switches for kinds of push reminders, wired through
 * AndroidAnnotations: @ViewById fills the fields, @AfterViews runs init, @Background methods run
 * off the main thread and @UiThread methods run back on it. init shows the busy indicator and
 * calls getSetting, whose result afterGetSetting copies onto the switches before attaching the
 * shared listener. From then on each toggle calls setting with that switch's type and an on/off
 * value, which posts to /settings/switch_update. The order-status and circle rows are shown only
 * when UserStatusUtils reports a logged-in user.
 */
package com.jalralor.xiaoqu.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.jalralor.lib.network.Request;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.AlertInfo;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.Const;
import com.jalralor.xiaoqu.utils.ExceptionUtils;
import com.jalralor.xiaoqu.utils.UserStatusUtils;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jraf.android.backport.switchwidget.Switch;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_alert)
public class AlertActivity extends PinBaseActivity {

    @ViewById(R.id.GrouponOrderToggleButton)
    Switch mGrouponOrderToggleButton;

    @ViewById(R.id.FavoriteGrouponToggleButton)
    Switch mFavoriteGrouponToggleButton;

    @ViewById(R.id.FavoriteCouponToggleButton)
    Switch mFavoriteCouponToggleButton;

    @ViewById(R.id.CircleToggleButton)
    Switch mCircleToggleButton;

    @ViewById(R.id.OrderStatusSwitchButton)
    Switch mOrderStatusSwitchButton;

    @ViewById(R.id.OrderStatusView)
    View mOrderStatusView;

    @ViewById(R.id.CircleView)
    View mCircleView;


    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @AfterViews
    protected void init() {
        // All children are pullable but the refresh callback is empty, so the header only serves
        // as a loading indicator.
        ActionBarPullToRefresh.from(mContext)
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {

                    }
                })
                .setup(mPullToRefreshLayout);

        getSupportActionBar().setTitle("提醒设置");
        // The refresh indicator stays on until the settings arrive in afterGetSetting, or fail.
        mPullToRefreshLayout.setRefreshing(true);

        getSetting();

        // Only visibility changes here; the hidden rows' switches are still set and wired in
        // afterGetSetting.
        if (new UserStatusUtils(mContext).isLogin(false)) {
            mOrderStatusView.setVisibility(View.VISIBLE);
            mCircleView.setVisibility(View.VISIBLE);
        } else {
            mOrderStatusView.setVisibility(View.GONE);
            mCircleView.setVisibility(View.GONE);
        }

    }

    /**
     * type is one of the Const.Alert codes and ifOpen is Const.TRUE or Const.FALSE, as chosen in
     * mOnCheckedChangeListener. The response is not read; afterSetting runs only when the post
     * throws no IOException.
     */
    @Background
    void setting(int type, int ifOpen) {
        try {
            new Request<UserInfo>(UserInfo.class).path("/settings/switch_update")
                    .param("type", type)
                    .param("ifOpen", ifOpen)
                    .post();
            afterSetting();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * Stops the refresh indicator; used after a switch update and after a failed settings fetch.
     */
    @UiThread
    void afterSetting() {
        mPullToRefreshLayout.setRefreshComplete();
    }

    /**
     * A successful fetch hands the AlertInfo to afterGetSetting; an IOException goes to
     * ExceptionUtils and only stops the indicator, so the switches are never given the listener.
     */
    @Background
    void getSetting() {
        try {
            AlertInfo alertInfo = Server.settingsSwitch();
            afterGetSetting(alertInfo);
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
            afterSetting();
        }
    }

    @UiThread
    void afterGetSetting(AlertInfo alertInfo) {
        mPullToRefreshLayout.setRefreshing(false);

        // Each flag maps to its switch as 1 = checked and any other value = unchecked, e.g. 0 or 2
        // both leave the switch off.
        switch (alertInfo.isExpirePushFavOrder) {
            case 1:
                mGrouponOrderToggleButton.setChecked(true);
                break;
            default:
                mGrouponOrderToggleButton.setChecked(false);
                break;
        }
        switch (alertInfo.isExpirePushFavCoupon) {
            case 1:
                mFavoriteCouponToggleButton.setChecked(true);
                break;
            default:
                mFavoriteCouponToggleButton.setChecked(false);
                break;
        }
        switch (alertInfo.isExpirePushFavGroupon) {
            case 1:
                mFavoriteGrouponToggleButton.setChecked(true);
                break;
            default:
                mFavoriteGrouponToggleButton.setChecked(false);
                break;
        }
        switch (alertInfo.isPushBbs) {
            case 1:
                mCircleToggleButton.setChecked(true);
                break;
            default:
                mCircleToggleButton.setChecked(false);
                break;

        }
        switch (alertInfo.isPushOrderStatus) {
            case 1:
                mOrderStatusSwitchButton.setChecked(true);
                break;

            default:
                mOrderStatusSwitchButton.setChecked(false);
                break;

        }

        // Listeners are attached only after the initial setChecked calls, since those would
        // otherwise fire onCheckedChanged and post every loaded value back to the server.
        mGrouponOrderToggleButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mFavoriteGrouponToggleButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mFavoriteCouponToggleButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mCircleToggleButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mOrderStatusSwitchButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * Shared by all five switches; the switch's view id selects the Const.Alert type, and an id
     * outside these cases sends nothing.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (compoundButton.getId()) {
                case R.id.GrouponOrderToggleButton:
                    setting(Const.Alert.ORDER, isChecked ? Const.TRUE : Const.FALSE);
                    break;
                case R.id.FavoriteGrouponToggleButton:
                    setting(Const.Alert.FAVOURITE_GROUPON, isChecked ? Const.TRUE : Const.FALSE);
                    break;
                case R.id.FavoriteCouponToggleButton:
                    setting(Const.Alert.FAVOURITE_COUPON, isChecked ? Const.TRUE : Const.FALSE);
                    break;
                case R.id.CircleToggleButton:
                    setting(Const.Alert.CIRCLE, isChecked ? Const.TRUE : Const.FALSE);
                    break;
                case R.id.OrderStatusSwitchButton:
                    setting(Const.Alert.ORDER_STATUS, isChecked ? Const.TRUE : Const.FALSE);
                    break;
            }
        }
    };

}
