/*
 * Lists cities, with a located-city row at position 0 and an alphabetical list indexed by a side
 * bar, plus a flat search list, and passes the chosen city to ChooseCommunityActivity. initData
 * loads hot and all cities on a background task and then wires both adapters and the SideBar. It
 * also shows the current location status at once and registers a Handler so later location results
 * update the located row. Choosing from either list stores the city's cid as the temp city id,
 * restarts location and opens the community screen with EXTRA_TYPE and the city name before
 * finishing. When EXTRA_TYPE is true, back and home return to the community screen with the name
 * this screen was given.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalralor.lib.utils.AMapLocationHelper;
import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.ChooseCityAdapter;
import com.jalralor.xiaoqu.adapter.ChooseCitySearchAdapter;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.controls.SideBar;
import com.jalralor.xiaoqu.entity.CityInfo;
import com.jalralor.xiaoqu.model.City;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 选择城市列表
 */
public class ChooseCityActivity extends PinBaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Boolean extra, false by default, passed on to and back from ChooseCommunityActivity; when
     * false the up button is hidden and back keeps its default behaviour.
     */
    public static final String EXTRA_TYPE = "extra_type";

    private StickyListHeadersListView mChooseCityListView;
    private ListView mChooseCitySearchListView;
    private ChooseCityAdapter mChooseCityAdapter;
    private ChooseCitySearchAdapter mChooseCitySearchAdapter;
    private List<CityInfo> mCityInfos;
    private List<CityInfo> mHotCityInfos;
    private CityInfo mLocationCityInfo;
    private SideBar mIndexBar;

    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_choose_city);
    }

    @Override
    protected void initViews() {
        mChooseCityListView = (StickyListHeadersListView) findViewById(R.id.ChooseCityListView);
        mChooseCitySearchListView = (ListView) findViewById(R.id.ChooseCitySearchListView);
        mChooseCityAdapter = new ChooseCityAdapter();
    }

    @Override
    protected void initProperty() {
        setTitle(R.string.choose_city_textview_title);
        if (!getIntent().getBooleanExtra(EXTRA_TYPE, false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.choose_city_menu, menu);
        MenuItem mSearchMenuItem = menu.findItem(R.id.search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
        mSearchView.setOnQueryTextListener(this);
        // Expanding search swaps the views, showing only the search list and hiding the sticky
        // list and side bar; collapsing restores them.
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                mChooseCitySearchListView.setVisibility(View.VISIBLE);
                mChooseCityListView.setVisibility(View.GONE);
                mIndexBar.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                mChooseCitySearchListView.setVisibility(View.GONE);
                mChooseCityListView.setVisibility(View.VISIBLE);
                mIndexBar.setVisibility(View.VISIBLE);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When EXTRA_TYPE is false, the home press is still consumed but nothing happens.
            if (getIntent().getBooleanExtra(EXTRA_TYPE, false)) {
                Intent intent = new Intent(ChooseCityActivity.this, ChooseCommunityActivity.class);
                AMapLocationHelper.getInstance().startLocation();
                intent.putExtra(EXTRA_TYPE, getIntent().getBooleanExtra(EXTRA_TYPE, false));
                // Passes on the city name this screen received unchanged, since no new city was
                // chosen.
                intent.putExtra("key_city_name", getIntent().getStringExtra("key_city_name"));
                startActivity(intent);
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the home path, this checks no repeat count; when EXTRA_TYPE is false the key
        // falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (getIntent().getBooleanExtra(EXTRA_TYPE, false)) {
                Intent intent = new Intent(ChooseCityActivity.this, ChooseCommunityActivity.class);
                AMapLocationHelper.getInstance().startLocation();
                intent.putExtra(EXTRA_TYPE, getIntent().getBooleanExtra(EXTRA_TYPE, false));
                intent.putExtra("key_city_name", getIntent().getStringExtra("key_city_name"));
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {
        new AsyncTask<Void, Void, Boolean>() {

            // Kept in the task so onPostExecute can dismiss the dialog that onPreExecute opened.
            Dialog mDialog = null;

            @Override
            protected void onPreExecute() {
                mDialog = LoadingDialog.show(ChooseCityActivity.this);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Both lists are assigned to activity fields on the background thread and read in
                // onPostExecute on the UI thread.
                mHotCityInfos = City.getHot();
                mCityInfos = City.getAll();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                mChooseCityAdapter.initData(mHotCityInfos, mCityInfos);
                mChooseCityListView.setAdapter(mChooseCityAdapter);
                mChooseCitySearchAdapter = new ChooseCitySearchAdapter(mCityInfos);
                mChooseCitySearchListView.setAdapter(mChooseCitySearchAdapter);
                // The side bar is looked up only here, after the data is loaded. It is given the
                // ListView wrapped inside the sticky-header view, and the letter array is paired
                // with the adapter's positions so a tapped letter can scroll the list.
                mIndexBar = (SideBar) findViewById(R.id.sideBar);
                mIndexBar.setListView(mChooseCityListView.getWrappedList());
                mIndexBar.setPinyinList(PinApplication.getApp().getResources().getStringArray(R.array.all_city_first_string), mChooseCityAdapter.getAllCityPosition());
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }.execute();
        // Applies the current status first and then registers for later ones, so a location found
        // before this screen opened shows without waiting.
        updateCurrentLocation(AMapLocationHelper.getInstance().getLocationStatus());
        AMapLocationHelper.getInstance().registCallback(mHandlerCityName);
    }

    /**
     * msg.what carries the location status code that updateCurrentLocation switches on.
     */
    private Handler mHandlerCityName = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            updateCurrentLocation(msg.what);
        }
    };

    private void updateCurrentLocation(int locationResult) {
        // On success, the located name is looked up directly. If there is no match and it contains
        // 市, the first 市 is removed and the lookup retried, e.g. "杭州市" is retried as "杭州". If both
        // miss, mLocationCityInfo and the row stay unchanged. On failure the row shows the failure
        // text, and any other status is ignored.
        switch (locationResult) {
            case AMapLocationHelper.LOCATION_STATUS_SUCCESS: {
                String city = AMapLocationHelper.mLocationAddress;
                List<CityInfo> cityInfos = City.getByName(city);
                if (cityInfos.size() > 0) {
                    mLocationCityInfo = City.getByName(city).get(0);
                    mChooseCityAdapter.updateLocation(mLocationCityInfo.name);
                } else {
                    if (city.contains("市")) {
                        city = city.replaceFirst("市", "");
                        List<CityInfo> cityInfosT = City.getByName(city);
                        if (cityInfosT.size() > 0) {
                            mLocationCityInfo = City.getByName(city).get(0);
                            mChooseCityAdapter.updateLocation(mLocationCityInfo.name);
                        }
                    }
                }
                break;
            }
            case AMapLocationHelper.LOCATION_STATUS_FAIL: {
                mChooseCityAdapter.updateLocation(Res.getString(R.string.choose_city_textview_gps_city_fail));
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void initListener() {
        mChooseCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CityInfo mCityInfo = null;
                // Position 0 is the located-city row; with no located city yet it toasts the
                // loading text and returns.
                if (position == 0) {
                    if (mLocationCityInfo == null) {
                        ToastUtils.showFailureToast(R.string.choose_city_textview_gps_city_loading);
                        return;
                    }
                    String city = mLocationCityInfo.name;
                    // Repeats updateCurrentLocation's lookup with the 市 retry; if every lookup
                    // misses, it toasts and mCityInfo stays null, so nothing below runs.
                    List<CityInfo> cityInfos = City.getByName(city);
                    if (cityInfos.size() > 0) {
                        mCityInfo = City.getByName(city).get(0);
                    } else {
                        if (city.contains("市")) {
                            city = city.replaceFirst("市", "");
                            List<CityInfo> cityInfosT = City.getByName(city);
                            if (cityInfosT.size() > 0) {
                                mCityInfo = City.getByName(city).get(0);
                            } else {
                                ToastUtils.showFailureToast(R.string.choose_city_textview_gps_city_loading);
                            }
                        } else {
                            ToastUtils.showFailureToast(R.string.choose_city_textview_gps_city_loading);
                        }
                    }
                } else {
                    // Any other position is mapped to a city through the adapter's getItem.
                    mCityInfo = mChooseCityAdapter.getItem(position);
                }
                if (mCityInfo != null) {
                    // Stores the chosen cid as the temp city id and restarts location before
                    // opening the community screen; the search list's click does the same.
                    Preferences.setTempCityId(mCityInfo.cid);
                    AMapLocationHelper.getInstance().startLocation();
                    Intent intent = new Intent(ChooseCityActivity.this, ChooseCommunityActivity.class);
                    intent.putExtra(EXTRA_TYPE, getIntent().getBooleanExtra(EXTRA_TYPE, false));
                    intent.putExtra("key_city_name", mCityInfo.name);
                    startActivity(intent);
                    finish();
                }
            }
        });

        mChooseCitySearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CityInfo mCityInfo = mChooseCitySearchAdapter.getItem(position);
                Preferences.setTempCityId(mCityInfo.cid);
                AMapLocationHelper.getInstance().startLocation();
                Intent intent = new Intent(ChooseCityActivity.this, ChooseCommunityActivity.class);
                intent.putExtra(EXTRA_TYPE, getIntent().getBooleanExtra(EXTRA_TYPE, false));
                intent.putExtra("key_city_name", mCityInfo.name);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the adapter and both loaded lists once the activity is destroyed; the null checks
        // cover a destroy that happens before the background load has assigned them.
        mChooseCityAdapter.clear();
        if (mCityInfos != null) {
            mCityInfos.clear();
        }
        if (mHotCityInfos != null) {
            mHotCityInfos.clear();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the user types.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the search adapter with the trimmed query on every change; that adapter is
        // created only in initData's onPostExecute.
        mChooseCitySearchAdapter.getFilter().filter(newText.toString().trim());
        return false;
    }
}
