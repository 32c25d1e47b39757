/*
 * Home screen: a ViewPager of pages with a tab indicator, plus an action bar title that shows the
 * saved community name and opens the city or community chooser when tapped. It registers with
 * EventBus in initGlobal and unregisters in onDestroy, so SwitchMainView events can move the pager
 * and NewNoticeEvent events can rebuild the menu while it lives. When started with the tag
 * "WelcomeActivity", it compares the located city with the stored one and offers to switch through
 * a dialog. The back key asks for confirmation before finishing.
 */
package com.jalralor.xiaoqu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.utils.AMapLocationHelper;
import com.jalralor.lib.view.DialogPin;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.MainPagerAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.CityInfo;
import com.jalralor.xiaoqu.event.NewNoticeEvent;
import com.jalralor.xiaoqu.event.SwitchMainView;
import com.jalralor.xiaoqu.event.UpdateEvent;
import com.jalralor.xiaoqu.model.City;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.List;

/** 
 * Filename:    MainActivity.java  
 * Description: 首页体；做为入口使用。
 */
public class MainActivity extends PinBaseActivity{

	/**
	 * Intent extra holding the page index that onNewIntent jumps to; if it is absent,
	 * POSITION_HOME is used.
	 */
	public static final String KEY_VIEW_POSITIONG = "key_view_type";
	public static final String KEY_VIEW_SUB_TYPE = "key_view_sub_type";
	/**
	 * Extra read in initData; a non-empty value is forwarded as "extra_order_id" to
	 * OrderDetailActivity.
	 */
	public static final String KEY_VIEW_VAULE = "key_view_vaule";
	/**
	 * Page indexes for setCurrentItem; of these, only POSITION_HOME is used in this class, as a
	 * default.
	 */
	public static final int POSITION_HOME = 0;
	public static final int POSITION_CONVENIENT = 1;
	public static final int POSITION_CIRCLE = 2;
	public static final int POSITION_BROADCAST = 3;
	public static final int POSITION_HOST = 4;
	private ViewPager mViewpager;
	private TabPageIndicator mIndicator;
	private TextView mTitle;
	private int mCurrentView;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setMainTitle();
		mCurrentView  = intent.getIntExtra(KEY_VIEW_POSITIONG, POSITION_HOME);
		mViewpager.setCurrentItem(mCurrentView);
	}
    @Override
    protected void initGlobal() {
    	// Must stay paired with the unregister in onDestroy; the onEvent methods are called only
    	// while registered.
    	EventBus.getDefault().register(this);
    	// initProperty inflates the title view with mLayoutInflater, so this field has to be set
    	// before initProperty runs.
    	mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.act_main);
        // The flag is cleared before the guide starts, so the guide is shown only on the first
        // entry.
        if(Preferences.isGuideMain()){
        	Preferences.setGuideMain(false);
        	Intent intent = new Intent(this, LeadActivity_.class);
            intent.putExtra(LeadActivity.KEY_TYPE, LeadActivity.MAIN);
            startActivity(intent);
        }
    }

    @Override
    protected void initViews() {
        mViewpager = (ViewPager) findViewById(R.id.viewPager);
        mViewpager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewpager);
    }
    
    public void onEvent(SwitchMainView event){
    	mViewpager.setCurrentItem(event.mPosition);
    }
    
    public void onEvent(NewNoticeEvent event){
    	supportInvalidateOptionsMenu();
    }

    /**
     * Relies on mViewpager from initViews and mLayoutInflater from initGlobal already being set.
     */
    @Override
    protected void initProperty() {
    	//主页面的两侧缓存
        mViewpager.setOffscreenPageLimit(7);
		
		// Inflated with no parent; the layout params are supplied separately through setCustomView
		// below.
		View actionbar_title = mLayoutInflater.inflate(R.layout.view_main_title,null);
		mTitle = (TextView) actionbar_title.findViewById(R.id.title);
		ImageView imageView = (ImageView) actionbar_title.findViewById(R.id.image);
		imageView.setOnClickListener(mChooseCommunityClick);
		mTitle.setOnClickListener(mChooseCommunityClick);
		// The custom title is centered and spans the full action bar height.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(actionbar_title, params );
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		setMainTitle();
		// Home, up and the default title are hidden, so only the custom community title remains in
		// the bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    
    private void setMainTitle(){
    	String title =Preferences.getCommunityName();
		mTitle.setText(title);
    }
    
    private View.OnClickListener mChooseCommunityClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Location starts 500 ms later on the current thread's looper, while the chooser opens
			// right away.
			new Handler().postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	AMapLocationHelper.getInstance().startLocation();
		        }
		    }, 500L);
			CityInfo cityInfo = City.getById(Preferences.getCityId());
			// With no stored city, the user picks a city first; otherwise the stored id is copied
			// to the temp id and the community list for that city opens directly.
			if(cityInfo==null){
				Intent intent = new Intent(mContext, ChooseCityActivity.class);
				intent.putExtra("extra_type", true);
	            MainActivity.this.startActivity(intent);
			}else{
				Preferences.setTempCityId(Preferences.getCityId());
		        Intent intent = new Intent(mContext, ChooseCommunityActivity.class);
		        intent.putExtra("key_city_name", City.getById(Preferences.getCityId()).name);
		        intent.putExtra("extra_type", true);
		        MainActivity.this.startActivity(intent);
			}
		}
	};

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.host_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_host);
        // The icon reflects Preferences.isNewMessage each time the menu is rebuilt, for example
        // after a NewNoticeEvent.
        if(Preferences.isNewMessage()){
        	menuItem.setIcon(R.drawable.ic_nav_host_new);
        }else{
        	menuItem.setIcon(R.drawable.ic_nav_host);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the community list for the stored city; unlike the title click, this starts
		// location without a delay.
		if (item.getItemId() == android.R.id.home) {
			Preferences.setTempCityId(Preferences.getCityId());
			AMapLocationHelper.getInstance().startLocation();
	        Intent intent = new Intent(this, ChooseCommunityActivity.class);
	        intent.putExtra("key_city_name", City.getById(Preferences.getCityId()).name);
	        intent.putExtra("extra_type", true);
	        startActivity(intent);
		}else if(item.getItemId() == R.id.action_host){
			startActivity(new Intent(mContext, HostActivity_.class));
		}
		// True is returned for every item, so even unmatched items never reach the superclass.
		return true;
	}

    @Override
    protected void initData() {
    	String orderNO = this.getIntent().getStringExtra(KEY_VIEW_VAULE);
    	// A non-empty order number opens its detail screen on top of the home screen.
    	if(!TextUtils.isEmpty(orderNO)){
    		Intent orderIntent = new Intent(this,OrderDetailActivity.class);
        	orderIntent.putExtra("extra_order_id", orderNO);
        	startActivity(orderIntent);
    	}
    	String tag = getIntent().getStringExtra("activity_tag");
    	// If getLocationStatus() already returns 1, the stored address is checked at once; for any
    	// other status, mHandlerCityName is registered to be called later.
    	if(TextUtils.equals(tag, "WelcomeActivity")){
    		if(AMapLocationHelper.getInstance().getLocationStatus() == 1){
	            checkCurrentCityInfo(AMapLocationHelper.mLocationAddress);
	        }else{
	        	AMapLocationHelper.getInstance().registCallback(mHandlerCityName);
	        }
    	}
    	
    }

    @Override
    protected void initListener() {
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
            	// Each page selection posts an UpdateEvent with false and the newly selected
            	// index.
            	EventBus.getDefault().post(new UpdateEvent(false, i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    
    
    /**
     * Only LOCATION_STATUS_SUCCESS is handled; the isFinishing check keeps a closing activity from
     * showing the city dialog.
     */
    private Handler mHandlerCityName = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		// location succeeded
    		case AMapLocationHelper.LOCATION_STATUS_SUCCESS:
    			if(!isFinishing()){
    				checkCurrentCityInfo(AMapLocationHelper.mLocationAddress);
    			}
    			break;
    		default:
    			break;
    		}
    	}
    };
    
    /**
     * 检验当前定位城市与系统中所记录的城市是否一致。
     */
	private void checkCurrentCityInfo(final String cityName){
		// Nothing happens when no city is stored. The dialog shows only if the located name
		// differs from the stored city's name and also matches at least one known city, and then
		// the first match is used. Example: stored "A", located "B" with one match, so the dialog
		// appears, and confirming sets the temp city id to B's cid while the stored city id stays
		// unchanged.
		if(City.getById(Preferences.getCityId())==null){
			return;
		}
		boolean isCurrentCity = TextUtils.equals(cityName, City.getById(Preferences.getCityId()).name );
		List<CityInfo> cityInfos = City.getByName(cityName);
		boolean isCityMatch = cityInfos != null && cityInfos.size() > 0;
		if (!isCurrentCity && isCityMatch) {
			final CityInfo cityInfo = cityInfos.get(0);
			DialogPin locationDialog = new DialogPin(this);
			locationDialog.setTitle(getString(R.string.dialog_title_location_textview));
			locationDialog.setContent(getString(R.string.dialog_content_location_textview,cityName));
			locationDialog.setPositiveButtonText(getString(R.string.dialog_positive_location_button));
			locationDialog.setNegativeButtonText(getString(R.string.dialog_negativeButton_location_button));
			locationDialog.setDialogCallback(new DialogPin.DialogPinCallback() {
				
				@Override
				public void dialogDo() {
					Intent intent = new Intent(MainActivity.this, ChooseCommunityActivity.class);
					Preferences.setTempCityId(cityInfo.cid);
					intent.putExtra("key_city_name", cityName);
					intent.putExtra("extra_type", true);
		            MainActivity.this.startActivity(intent);
				}
			});
			locationDialog.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key; the activity finishes only from the dialog's
		// positive callback.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogPin locationDialog = new DialogPin(this);
			locationDialog.setTitle(getString(R.string.dialog_title_exit_textview));
			locationDialog.setContent(getString(R.string.dialog_content_exit_textview,getString(R.string.common_app_name)));
			locationDialog.setPositiveButtonText(getString(R.string.dialog_positive_exit_button));
			locationDialog.setNegativeButtonText(getString(R.string.dialog_negativeButton_exit_button));
			locationDialog.setDialogCallback(new DialogPin.DialogPinCallback() {

				@Override
				public void dialogDo() {
					MainActivity.this.finish();
				}
			});
			locationDialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	EventBus.getDefault().unregister(this);
    }
}
