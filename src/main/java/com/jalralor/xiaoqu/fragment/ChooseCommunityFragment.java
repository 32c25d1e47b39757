/*
 * Lets the user pick a community in one of two modes chosen by the fragment argument. Index 0
 * pages communities from the server around a position and offers a search box; index 1 shows the
 * list from Community.getAll() with no paging or location. In nearby mode, location statuses reach
 * mHandlerCityName from AMapLocationHelper and trigger the first fetch. Every server reply passes
 * through mGetCommunityInterface, which appends rows and sets the list's paging state. mStatus
 * records whether retry and load-more repeat a plain listing or a search, and only the text-change
 * listener sets it. Tapping a row calls choose, which saves the community and opens MainActivity.
 */
package com.jalralor.xiaoqu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalralor.lib.utils.AMapLocationHelper;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.ChooseCommnunityMapActivity;
import com.jalralor.xiaoqu.activity.MainActivity;
import com.jalralor.xiaoqu.adapter.ChooseCommunityAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.controls.SearchBox;
import com.jalralor.xiaoqu.entity.CityInfo;
import com.jalralor.xiaoqu.entity.CommunityInfo;
import com.jalralor.xiaoqu.event.UpdateEvent;
import com.jalralor.xiaoqu.model.City;
import com.jalralor.xiaoqu.model.Community;
import com.jalralor.xiaoqu.utils.IsUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 选择小区的fragment
 */
@SuppressWarnings("unused")
public class ChooseCommunityFragment extends Fragment {

    /**
     * newInstance stores one of these under INDEX, and onActivityCreated reads it back into mType
     * to pick the mode.
     */
    public static final int CM_NEARBY = 0;
    public static final int CM_HAS = 1;

    public static final String INDEX = "index";
    private MultiStateListView mChooseCommunityListView;
    private SearchBox mSearchBox;
    private ChooseCommunityAdapter mChooseCommunityAdapter;
    /**
     * Read from Preferences.getTempCityId() in onActivityCreated; each fetch below resolves it
     * again through City.getById.
     */
    private long mCityId;
    private int mType;
    /**
     * Receives AMapLocationHelper status codes in msg.what. It is registered in initData for
     * nearby mode only and unregistered in onDestroyView.
     */
    private Handler mHandlerCityName = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            updateCurrentLocation(msg.what);
        }
    };

    /**
     * The position becomes mType, so 0 gives the nearby list with search and 1 gives the
     * Community.getAll() list.
     */
    public static ChooseCommunityFragment newInstance(int position) {
        ChooseCommunityFragment fragment = new ChooseCommunityFragment();
        Bundle args = new Bundle();
        args.putInt(INDEX, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_choose_community, container, false);
        mChooseCommunityListView = (MultiStateListView) view.findViewById(R.id.ChooseCommunityListView);
        mSearchBox = (SearchBox) view.findViewById(R.id.SearchBox);
        // A new adapter is built with each view, so rows do not outlive the view and are loaded
        // again by onActivityCreated.
        mChooseCommunityAdapter = new ChooseCommunityAdapter();
        mChooseCommunityListView.setAdapter(mChooseCommunityAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the arguments set by newInstance.
        mType = getArguments().getInt(INDEX);
        if (mType == CM_NEARBY) {
            mSearchBox.setVisibility(View.VISIBLE);
            mSearchBox.setHint(R.string.choose_community_edittext_hint);
        } else {
            mSearchBox.setVisibility(View.GONE);
        }
        // Must be set before initData, because the first fetch resolves the city from it.
        mCityId = Preferences.getTempCityId();
        initData();
        initListenser();
    }

    /**
     * Shared by every getCommunity and searchCommunity call in this fragment, so paging state and
     * rows always follow the most recent reply.
     */
    private Community.GetCommunityInterface mGetCommunityInterface = new Community.GetCommunityInterface() {
        @Override
        protected void onPreExecute() {
            mChooseCommunityListView.showLoadingView();
            ((TextView) mChooseCommunityListView.getLoadingView().findViewById(R.id.view_choose_community_list_loading_TextView)).setText(R.string.choose_community_loading);
        }

        @Override
        protected void onDataReady(List<CommunityInfo> list) {
            // Appends rather than replaces, so callers that start a new listing clear the adapter
            // first.
            mChooseCommunityAdapter.addCommuityInfos(list);
            // Pages hold 20 rows. A reply of 13 marks the last page and stops load-more; a reply
            // of exactly 20 lets load-more ask again. If 40 rows are shown and the next page is
            // empty, only onNoData runs and the empty view stays hidden.
            if (list.size() < 20) {
                mChooseCommunityListView.onNoData();
            } else {
                mChooseCommunityListView.onComplete();
            }
            // The empty view appears only when nothing at all is shown. Clicking it opens the map
            // screen.
            if (mChooseCommunityAdapter.getCount() == 0) {
                mChooseCommunityListView.showEmptyView();
            }
        }

        @Override
        protected void onFailure(Throwable throwable) {
            mChooseCommunityListView.showErrorView();
        }
    };

    /**
     * Starts as GET_STATUS; the text-change listener switches between the two values.
     */
    private final int SEARCH_STATUS = 1;
    private final int GET_STATUS = 2;
    private int mStatus = GET_STATUS;

    /**
     * Maps a location status to the list. Loading shows the locating text, success fetches the
     * first page at offset 0, and failure opens the GPS dialog only when the network is up and GPS
     * is off. Any other status, or a failure outside that case, leaves the view as it is.
     */
    private void updateCurrentLocation(int status) {
        CityInfo cityInfo = City.getById(mCityId);
        switch (status) {
            case AMapLocationHelper.LOCATION_STATUS_LOADING: // locating
                mChooseCommunityListView.showLoadingView();
                ((TextView) mChooseCommunityListView.getLoadingView().findViewById(R.id.view_choose_community_list_loading_TextView)).setText(R.string.common_locationing);
                break;
            case AMapLocationHelper.LOCATION_STATUS_SUCCESS: // location succeeded
                // When the chosen city is the located city, the device coordinates are used so the
                // nearest communities come first. Otherwise the city's own lat/lng is used. Every
                // fetch below makes the same choice.
                if (cityInfo.cid == AMapLocationHelper.mLocationCId) {//当前选择城市
                    Community.getCommunity(cityInfo.cid, 0, AMapLocationHelper.mLatitude, AMapLocationHelper.mLongitude, mGetCommunityInterface);
                } else {
                    Community.getCommunity(cityInfo.cid, 0, cityInfo.lat, cityInfo.lng, mGetCommunityInterface);
                }
                break;
            case AMapLocationHelper.LOCATION_STATUS_FAIL: // location failed
                if (IsUtils.isNetConnected() && !AMapLocationHelper.getInstance().isGpsEnable()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.enable_gps_title)
                            .setMessage(R.string.enable_gps_message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only opens the system location settings; no new location
                                    // request starts from this button.
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            }).setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Skip and cancel both restart location, and the new status
                                    // arrives again through mHandlerCityName.
                                    AMapLocationHelper.getInstance().startLocation();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    AMapLocationHelper.getInstance().startLocation();
                                }
                            })
                            .show();
                }
                break;
        }

    }

    /**
     * In nearby mode the current status is applied at once, so a location fix that already exists
     * fetches right away. Registering afterwards catches later statuses.
     */
    private void initData() {
        if (mType == CM_HAS) {
            mChooseCommunityAdapter.addCommuityInfos(Community.getAll());
        } else {
            updateCurrentLocation(AMapLocationHelper.getInstance().getLocationStatus());
            AMapLocationHelper.getInstance().registCallback(mHandlerCityName);
        }
    }

    /**
     * Statuses that arrive after the views are gone are dropped. onActivityCreated registers the
     * handler again when the views are made anew.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AMapLocationHelper.getInstance().unregistCallback(mHandlerCityName);
        mHandlerCityName.removeCallbacksAndMessages(null);
    }

    /**
     * Makes the community the app's own and opens the main screen in place of the given screen.
     * Also used by the screen that adds a community on the map.
     */
    public static void choose(Activity activity, CommunityInfo communityInfo, long cityId) {
        // A nonzero city id on the community wins over the argument. With communityInfo.cityId 5
        // and cityId 3, 5 is saved. With 0, 3 is written into the community.
        if (communityInfo.cityId != 0) {
            cityId = communityInfo.cityId;
        }
        communityInfo.cityId = cityId;
        // The add time is stamped before append, so the stored entry carries the moment it was
        // chosen.
        communityInfo.addTime = System.currentTimeMillis();
        Community.append(communityInfo);
        Preferences.setCommunityId(communityInfo.comId);
        Preferences.setCommunityName(communityInfo.name);
        Preferences.setLatitude(communityInfo.latitude);
        Preferences.setLongitude(communityInfo.longitude);
        // Both the city id and the temporary city id take the same value, so a later
        // onActivityCreated lists this city.
        Preferences.setCityId(cityId);
        Preferences.setTempCityId(cityId);
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
        // Posted after finish with a forced flag and pager 0. CircleFragment keeps such a flag
        // until a pager 2 event arrives.
        EventBus.getDefault().post(new UpdateEvent(true, 0));
    }

    private void initListenser() {
        // Retry repeats the request of the current mStatus at the current row count, so the failed
        // page is asked for again rather than the first. After a failure with 20 rows shown, the
        // retry starts at 20.
        mChooseCommunityListView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityInfo cityInfo = City.getById(mCityId);
                if (mStatus == GET_STATUS) {
                    if (cityInfo.cid == AMapLocationHelper.mLocationCId) {//当前选择城市
                        Community.getCommunity(cityInfo.cid, mChooseCommunityAdapter.getCount(), AMapLocationHelper.mLatitude, AMapLocationHelper.mLongitude, mGetCommunityInterface);
                    } else {
                        Community.getCommunity(cityInfo.cid, mChooseCommunityAdapter.getCount(), cityInfo.lat, cityInfo.lng, mGetCommunityInterface);
                    }
                } else {
                    if (cityInfo.cid == AMapLocationHelper.mLocationCId) {//当前选择城市
                        Community.searchCommunity(mSearchBox.getText().toString().trim(), mChooseCommunityAdapter.getCount(), cityInfo.cid, AMapLocationHelper.mLatitude, AMapLocationHelper.mLongitude, mGetCommunityInterface);
                    } else {
                        Community.searchCommunity(mSearchBox.getText().toString().trim(), mChooseCommunityAdapter.getCount(), cityInfo.cid, cityInfo.lat, cityInfo.lng, mGetCommunityInterface);
                    }
                }
            }
        });

        mChooseCommunityListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging continues from the number of rows already shown. With 40 rows loaded, the
                // next request starts at 40. A search whose text is blank requests nothing.
                if (mStatus == GET_STATUS || !TextUtils.isEmpty(mSearchBox.getText().toString().trim())) {
                    CityInfo cityInfo = City.getById(mCityId);
                    if (mStatus == GET_STATUS) {
                        if (cityInfo.cid == AMapLocationHelper.mLocationCId) {//当前选择城市
                            Community.getCommunity(cityInfo.cid, mChooseCommunityAdapter.getCount(), AMapLocationHelper.mLatitude, AMapLocationHelper.mLongitude, mGetCommunityInterface);
                        } else {
                            Community.getCommunity(cityInfo.cid, mChooseCommunityAdapter.getCount(), cityInfo.lat, cityInfo.lng, mGetCommunityInterface);
                        }
                    } else {
                        if (cityInfo.cid == AMapLocationHelper.mLocationCId) {//当前选择城市
                            Community.searchCommunity(mSearchBox.getText().toString().trim(), mChooseCommunityAdapter.getCount(), cityInfo.cid, AMapLocationHelper.mLatitude, AMapLocationHelper.mLongitude, mGetCommunityInterface);
                        } else {
                            Community.searchCommunity(mSearchBox.getText().toString().trim(), mChooseCommunityAdapter.getCount(), cityInfo.cid, cityInfo.lat, cityInfo.lng, mGetCommunityInterface);
                        }
                    }
                }
            }
        });

        //搜索框回车键监听
        mSearchBox.setOnSearchKeyListener(new SearchBox.OnSearchKeyListener() {
            @Override
            public void onSearch(View v) {
                // mStatus is left as the text-change listener set it; this only restarts the
                // search from offset 0 and hides the keyboard.
                if (!TextUtils.isEmpty(mSearchBox.getText().toString().trim())) {
                    // The rows are cleared first, so the results replace the rows already shown.
                    mChooseCommunityListView.tryNewData();
                    mChooseCommunityAdapter.clear();
                    CityInfo cityInfo = City.getById(mCityId);
                    if (cityInfo.cid == AMapLocationHelper.mLocationCId) {//当前选择城市
                        Community.searchCommunity(mSearchBox.getText().toString().trim(), 0, cityInfo.cid, AMapLocationHelper.mLatitude, AMapLocationHelper.mLongitude, mGetCommunityInterface);
                    } else {
                        Community.searchCommunity(mSearchBox.getText().toString().trim(), 0, cityInfo.cid, cityInfo.lat, cityInfo.lng, mGetCommunityInterface);
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        mChooseCommunityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mCityId is passed as the fallback city for communities whose own cityId is 0.
                choose(getActivity(), mChooseCommunityAdapter.getItem(position), mCityId);
            }
        });

        mChooseCommunityListView.setOnEmptyViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseCommnunityMapActivity.class);
                // The map screen receives the current city id under "extra_cid".
                intent.putExtra("extra_cid", mCityId);
                startActivity(intent);
            }
        });

        mSearchBox.setOnTextChangedListener(new SearchBox.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence) {
                // Every text change resets paging and clears the rows, then restarts at offset 0.
                // Empty text returns to the plain listing; any other text searches and sets
                // SEARCH_STATUS, which retry and load-more then follow.
                mChooseCommunityListView.tryNewData();
                mChooseCommunityAdapter.clear();
                CityInfo cityInfo = City.getById(mCityId);
                if (TextUtils.isEmpty(charSequence)) {
                    mStatus = GET_STATUS;
                    if (cityInfo.cid == AMapLocationHelper.mLocationCId) {//当前选择城市
                        Community.getCommunity(cityInfo.cid, 0, AMapLocationHelper.mLatitude, AMapLocationHelper.mLongitude, mGetCommunityInterface);
                    } else {
                        Community.getCommunity(cityInfo.cid, 0, cityInfo.lat, cityInfo.lng, mGetCommunityInterface);
                    }

                } else {
                    mStatus = SEARCH_STATUS;
                    if (cityInfo.cid == AMapLocationHelper.mLocationCId) {//当前选择城市
                        // The query is the box's trimmed text, not the raw charSequence, so
                        // leading and trailing spaces are never sent.
                        Community.searchCommunity(mSearchBox.getText().toString().trim(), 0, cityInfo.cid, AMapLocationHelper.mLatitude, AMapLocationHelper.mLongitude, mGetCommunityInterface);
                    } else {
                        Community.searchCommunity(mSearchBox.getText().toString().trim(), 0, cityInfo.cid, cityInfo.lat, cityInfo.lng, mGetCommunityInterface);
                    }
                }
            }
        });
    }
}
