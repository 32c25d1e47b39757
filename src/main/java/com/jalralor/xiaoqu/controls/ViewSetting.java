/*
 * Settings screen that ties three push-notification toggles (favorites, groupon and broadcast) to
 * stored preferences and to the server. Each toggle tap sends the new state in a background task.
 * On a 200 reply the state is saved locally, and otherwise the toggle is flipped back. The
 * broadcast setting is kept as one colon-separated string, read into selectedIds in initProperty
 * and rebuilt from the toggle and selectedIds after a successful save. An update check flags a new
 * version. The other rows open a confirm dialog, the dialer, external apps, a feedback screen or
 * in-app pages.
 */
package com.jalralor.xiaoqu.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.AppSuggestActivity;
import com.jalralor.xiaoqu.activity.OrderWebActivity;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;

public class ViewSetting extends ViewBase
{
	private View mSettingItemClearCache;
	private View mSettingItemServiceTel;
	private View mSettingItemWeibo;
	private View mSettingItemYinYong;
	private View mSettingItemFeedback;
	private View mSettingItemRate;
	private View mSettingItemLicense;
	private View mSettingItemVersion;

	private TextView mSettingVersionTextView;
	private ToggleButton mFavoriteToggleButton;
	private ToggleButton mGrouponToggleButton;
	
	private ToggleButton mSettingBroadcastNotifyToggleButton;

	private View mTextViewHasNewVersion;

    /**
     * Ids parsed from the stored broadcast string. They are sent unchanged with every broadcast
     * request and written back after a successful save. Nothing in this class adds or removes ids.
     */
    private ArrayList<Long> selectedIds;

	public ViewSetting(ViewGroup viewGroup, Activity context, int res)
	{
		super(viewGroup, context, res);
	}

	@Override
	protected void initViews()
	{
		mSettingItemClearCache = mView.findViewById(R.id.SettingItemClearCache);
		mSettingItemServiceTel = mView.findViewById(R.id.SettingItemServiceTel);
		mSettingItemWeibo = mView.findViewById(R.id.SettingItemWeibo);
		mSettingItemYinYong = mView.findViewById(R.id.SettingItemYinYong);
		mSettingItemFeedback = mView.findViewById(R.id.SettingItemFeedback);
		mSettingItemRate = mView.findViewById(R.id.SettingItemRate);
		mSettingItemLicense = mView.findViewById(R.id.SettingItemLicense);
		mSettingItemVersion = mView.findViewById(R.id.SettingItemVersion);
		mTextViewHasNewVersion = mView.findViewById(R.id.TextViewHasNewVersion);
		mSettingVersionTextView = (TextView)mView.findViewById(R.id.SettingVersionTextView);
		
		mFavoriteToggleButton = (ToggleButton) mView.findViewById(R.id.FavoriteToggleButton);
		mGrouponToggleButton = (ToggleButton) mView.findViewById(R.id.GrouponToggleButton);
		
		mSettingBroadcastNotifyToggleButton = (ToggleButton)mView.findViewById(R.id.SettingBroadcastNotifyToggleButton);
	}

	@Override
	protected void initProperty()
	{
		mFavoriteToggleButton.setChecked(Preferences.getPushNotificationFavoriteEnabled());
		mGrouponToggleButton.setChecked(Preferences.getPushNotificationGrouponEnabled());

		// The stored form is a state word followed by ids, e.g. "on:12:34" gives tmp
		// {"on","12","34"}, isOn true and selectedIds [12, 34]. A parse failure stops the loop but
		// keeps what was read before it: "on:12:x" leaves isOn true and ids [12].
		String[] tmp = Preferences.getBroadcast().split(":");
		boolean isOn = false;
        selectedIds = new ArrayList<Long>();
        try{
            if("on".equals(tmp[0]))
                isOn = true;
            for (int i = 1; i < tmp.length; i++) {
               selectedIds.add(Long.parseLong(tmp[i]));
            }
        }catch (Exception e)
        {

        }
		mSettingBroadcastNotifyToggleButton.setChecked(isOn);

		mSettingVersionTextView.setText(PinApplication.getApp().getString(R.string.common_version,PinApplication.getApp().getVersionName()));
	}

    private void saveBroadcastNotify()
    {
        // Called from a click listener, so the toggle has already flipped and isChecked() is the
        // state being requested. The loading dialog is shown on the UI thread, and the request
        // runs off it.
        new AsyncTask<Void, Void,HttpResult>(){
            Dialog mDialog;

            @Override
            protected void onPreExecute()
            {
                mDialog = LoadingDialog.show(mContext);
            }

            @Override
            protected HttpResult doInBackground(Void... voids)
            {
                return Server.followBroadcast(selectedIds, mSettingBroadcastNotifyToggleButton.isChecked());
            }

            @Override
            protected void onPostExecute(HttpResult httpResult)
            {
                super.onPostExecute(httpResult);
                if(mDialog != null)
                    mDialog.dismiss();

                // Only a 200 reply rebuilds and stores the string in the same layout initProperty
                // parses, e.g. checked with ids 12 and 34 gives "on:12:34".
                if(httpResult.code == 200)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(mSettingBroadcastNotifyToggleButton.isChecked() ? "on" : "off");
                    for (Long aLong : selectedIds) {
                        sb.append(":").append(String.valueOf(aLong));
                    }
                    Preferences.setBroadcast(sb.toString());
                    ToastUtils.showToast(R.drawable.ic_toast_success,"设置成功");
                }
                else
                {
                    // Flips the toggle back to its state before the tap. setChecked does not fire
                    // the OnClickListener, so the revert sends no new request.
                    mSettingBroadcastNotifyToggleButton.setChecked(!mSettingBroadcastNotifyToggleButton.isChecked());
                    ToastUtils.showFailureToast(R.string.common_toast_network_error);
                }

            }
        }.execute();
    }

	private void updateGrouponNotify() {
		// Same pattern as saveBroadcastNotify, for the groupon flag alone.
		new AsyncTask<Void, Void,HttpResult>(){
		    Dialog mDialog;

	        @Override
	        protected void onPreExecute()
	        {   
	        	mDialog = LoadingDialog.show(mContext);
	        }
	        
			@Override
			protected HttpResult doInBackground(Void... params) {
				return Server.setGrouponNotification(mGrouponToggleButton.isChecked());
			}

		    @Override
		    protected void onPostExecute(HttpResult httpResult) {
		        super.onPostExecute(httpResult);
		        if(mDialog != null)
					mDialog.dismiss();

		        if(httpResult.code == 200) {
		        	ToastUtils.showToast(R.drawable.ic_toast_success,"设置成功");
		        	// The preference is written only after the server accepts, so the stored value
		        	// follows the server's state.
		        	Preferences.setPushNotificationGrouponEnabled(mGrouponToggleButton.isChecked());
		        } else {
		        	mGrouponToggleButton.setChecked(!mGrouponToggleButton.isChecked());
		        	ToastUtils.showFailureToast(R.string.common_toast_network_error);
		        }
		    }
		}.execute();
	}
	
	private void updateFavoriteNotify() {
		// Same pattern again, for the favorites flag.
		new AsyncTask<Void, Void,HttpResult>(){
		    Dialog mDialog;

	        @Override
	        protected void onPreExecute()
	        {   
	        	mDialog = LoadingDialog.show(mContext);
	        }
	        
			@Override
			protected HttpResult doInBackground(Void... params) {
				return Server.setFavoriteNotification(mFavoriteToggleButton.isChecked());
			}

		    @Override
		    protected void onPostExecute(HttpResult httpResult) {
		        super.onPostExecute(httpResult);
		        
		        if(mDialog != null)
					mDialog.dismiss();

		        if(httpResult.code == 200) {
		        	ToastUtils.showToast(R.drawable.ic_toast_success,"设置成功");
		        	Preferences.setPushNotificationFavoriteEnabled(mFavoriteToggleButton.isChecked());
		        	
		        } else {
		        	mFavoriteToggleButton.setChecked(!mFavoriteToggleButton.isChecked());
		        	ToastUtils.showFailureToast(R.string.common_toast_network_error);
		        }
		    }
		}.execute();
	}

	@Override
	protected void initData()
	{
		// Wi-Fi-only and auto-popup are turned off before update(), so the check runs on any
		// network without showing its own dialog. A result of 0 only reveals the new-version
		// marker.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.update(mContext);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
		{
			@Override
			public void onUpdateReturned(int i, UpdateResponse updateResponse)
			{
				// 0: an update is available
				if (i == 0)
				{
					mTextViewHasNewVersion.setVisibility(View.VISIBLE);
				}
				// Both settings are put back to true once a result arrives.
				UmengUpdateAgent.setUpdateOnlyWifi(true);
				UmengUpdateAgent.setUpdateAutoPopup(true);
			}
		});
	}

	@Override
	protected void initListener()
	{

        // Click listeners, not checked-change listeners, are used, so only user taps send
        // requests. The setChecked calls in initProperty and in the reverts do not.
        mSettingBroadcastNotifyToggleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                saveBroadcastNotify();
            }
        });
		
				
		mGrouponToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateGrouponNotify();
			}
		});
		
		mFavoriteToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateFavoriteNotify();
			}
		});

		mSettingItemClearCache.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Clearing happens only from the positive button; cancel just closes the dialog.
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.setting_dialog_title_clear_offline_data)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(mContext.getString(R.string.setting_dialog_message_clear_offline_data))
						.setPositiveButton(R.string.setting_dialog_button_clear,new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								new ClearOfflineDataTask().execute();
							}
						})
						.setNegativeButton(R.string.setting_dialog_button_cancel,null)
						.show();
			}
		});

		mSettingItemServiceTel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent phoneInt = new Intent();
				phoneInt.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the stored service number filled in; it does
				// not place the call.
				Uri PhoneNumberUri = Uri.parse("tel:" + Preferences.getServicePhone());
				phoneInt.setData(PhoneNumberUri);
				mContext.startActivity(phoneInt);
			}
		});

		mSettingItemWeibo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                // Tries the Weibo app link first. If no app handles it, startActivity throws, and
                // the web page is opened instead. If that also fails, the address is shown in a
                // toast. FLAG_ACTIVITY_NEW_TASK is needed because these start from the application
                // object, not an activity.
                try {
                    Intent weibo = new Intent(Intent.ACTION_VIEW);
                    weibo.setData(Uri.parse("sinaweibo://userinfo?" + "uid=" + "1234567890"));
                    weibo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PinApplication.getApp().startActivity(weibo);
                } catch (Exception e) {
                    try {
                        Uri uri = Uri.parse("http://weibo.com/exampleapp");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PinApplication.getApp().startActivity(i);
                    } catch (Exception e1) {
                        ToastUtils.showToast(R.drawable.ic_toast_success,"http://weibo.com/exampleapp");
                    }
                }
			}
		});

		mSettingItemYinYong.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent(mContext, AppSuggestActivity.class);
				mContext.startActivity(i);
			}
		});

		mSettingItemFeedback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				FeedbackAgent agent = new FeedbackAgent(mContext);
				agent.startFeedbackActivity();
			}
		});

		mSettingItemRate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                final PinApplication app = PinApplication.getApp();
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("market://details?id=" + app.getPackageName()));
                    app.startActivity(i);//先使用使用Google商城
                } catch (ActivityNotFoundException e) {
                    try {
                        Uri uri = Uri.parse("https://market.android.com/details?id=" + app.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        app.startActivity(intent);
                    } catch (Exception e1) {
                        ToastUtils.showFailureToast(R.string.setting_toast_no_market_app) ;
                    }
                }
			}
		});

		mSettingItemLicense.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                // Opens the user agreement in the in-app web screen, passing its title and address
                // as extras.
                Intent i = new Intent(mContext,OrderWebActivity.class);
                i.putExtra("extra_title",mContext.getString(R.string.license_title));
                i.putExtra("extra_url", "http://api.app.example/instruction/userAgreement");
                mContext.startActivity(i);
			}
		});

		mSettingItemVersion.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The loading dialog stays up until the update listener reports back. Wi-Fi-only
				// is lifted so a manual check also works off Wi-Fi. The result code picks what is
				// shown: the update dialog, a toast saying no update, a request to connect to
				// Wi-Fi, or a timeout toast. Both settings are restored afterwards.
				final Dialog dialog = LoadingDialog.show(mContext);
				UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他networktype下也进行提醒需要进行此项配置，此项配置必须在update()方法前调用
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.update(mContext);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
				{
					@Override
					public void onUpdateReturned(int type, UpdateResponse updateResponse)
					{
						dialog.dismiss();
						switch (type)
						{
							case 0: // update available
								UmengUpdateAgent.showUpdateDialog(mContext, updateResponse);
								break;
							case 1: // no update
								ToastUtils.showSuccessToast(R.string.setting_toast_no_update);
								break;
							case 2: // no Wi-Fi
								ToastUtils.showFailureToast(R.string.setting_toast_please_connect_wifi);
								break;
							case 3: // timeout
								ToastUtils.showFailureToast(R.string.setting_toast_network_timeout);
								break;
							default:
								break;
						}
						UmengUpdateAgent.setUpdateOnlyWifi(true);
						UmengUpdateAgent.setUpdateAutoPopup(true);
					}
				});
			}
		});
	}

	@Override
	public void release()
	{

	}

	@Override
	public void getData()
	{

	}
	
	/**
	 * Shows a progress dialog, runs its background step (which returns true) and then reports the
	 * cache as cleared.
	 */
	private class ClearOfflineDataTask extends AsyncTask<Void,Void,Boolean>
	{
		ProgressDialog dialog = null;
		
		@Override
		protected void onPreExecute()
		{
			try{
				// The dialog is created non-cancelable and then set cancelable, so the back key
				// can close it. If showing it throws, dialog stays null.
				dialog = ProgressDialog.show(mContext, null,
                        mContext.getString(R.string.setting_dialog_message_clearing_offline_data), true, false);
				dialog.setCancelable(true);
			}catch (Exception e){}
		}

		@Override
		protected Boolean doInBackground(Void... voids)
		{
			return true;
		}

		@Override
		protected void onPostExecute(Boolean res)
		{
            // Null when the progress dialog failed to show in onPreExecute, in which case only the
            // toast appears.
            if(dialog != null)
			    dialog.dismiss();
			ToastUtils.showSuccessToast(R.string.setting_toast_offline_data_cleared);
		}
	}
}
