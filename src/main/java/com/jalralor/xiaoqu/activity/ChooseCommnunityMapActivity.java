package com.jalralor.xiaoqu.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.jalralor.lib.utils.AMapLocationHelper;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.CityInfo;
import com.jalralor.xiaoqu.entity.CommunityInfo;
import com.jalralor.xiaoqu.fragment.ChooseCommunityFragment;
import com.jalralor.xiaoqu.model.City;
import com.jalralor.xiaoqu.model.Community;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.util.List;

/**
 * 添加小区: the user marks the community on the map of the city ("extra_cid") and names it; the
 * address comes from the marked point. Once the server has added it, it is the chosen community.
 */
public class ChooseCommnunityMapActivity extends PinBaseActivity {

	private static final float MAP_LEVEL = 15;

	private AMap mChooseCommunityMap;
	private View mMapInfoView;
	private TextView mAddressTextView;
	private EditText mNameEditText;
	private Button mAddButton;

	private long mCityId;
	/**
	 * The marked point and its address; the address stays null until the lookup answers.
	 */
	private LatLng mLatLng;
	private String mAddress;
	private Handler mAddressHandler;

	@Override
	protected void initGlobal() {
		mCityId = getIntent().getLongExtra("extra_cid", 0);
		setContentView(R.layout.act_choose_community_map);
	}

	@Override
	protected void initViews() {
		mChooseCommunityMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.ChooseCommunityMap)).getMap();

		mMapInfoView = findViewById(R.id.ChooseCommunityMapInfoView);
		mAddressTextView = (TextView) findViewById(R.id.ChooseCommunityMapAddress);
		mNameEditText = (EditText) findViewById(R.id.ChooseCommunityMapName);
		mAddButton = (Button) findViewById(R.id.ChooseCommunityMapAdd);
	}

	@Override
	protected void initProperty() {
		setTitle("添加小区");
		mMapInfoView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initData() {
		// As in ChooseCommunityFragment: the device position in the located city, otherwise the
		// city's own point.
		CityInfo cityInfo = City.getById(mCityId);
		if (cityInfo != null) {
			LatLng centre;
			if (cityInfo.cid == AMapLocationHelper.mLocationCId) {
				centre = new LatLng(AMapLocationHelper.mLatitude, AMapLocationHelper.mLongitude);
			} else {
				centre = new LatLng(cityInfo.lat, cityInfo.lng);
			}
			mChooseCommunityMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centre, MAP_LEVEL));
		}
	}

	@Override
	protected void initListener() {
		mChooseCommunityMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				mark(latLng);
			}
		});

		mAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addCommunity();
			}
		});
	}

	private void mark(LatLng latLng) {
		mLatLng = latLng;
		mAddress = null;
		mChooseCommunityMap.clear();
		mChooseCommunityMap.addMarker(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_select_home)));

		mMapInfoView.setVisibility(View.VISIBLE);
		mAddressTextView.setText("正在获取地址…");
		mAddButton.setEnabled(false);
		// A handler per point, so an answer for an earlier point is dropped.
		mAddressHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (this != mAddressHandler) {
					return;
				}
				if (msg.what == AMapLocationHelper.LOCATION_STATUS_SUCCESS) {
					mAddress = (String) msg.obj;
				} else {
					mAddress = "";
				}
				mAddressTextView.setText(TextUtils.isEmpty(mAddress) ? "未能获取地址" : mAddress);
				mAddButton.setEnabled(true);
			}
		};
		AMapLocationHelper.getInstance().asyRequestAddress(mAddressHandler, latLng.latitude, latLng.longitude);
	}

	private void addCommunity() {
		String name = mNameEditText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showFailureToast("请输入小区名称");
			return;
		}
		Community.addCommunity(name, mLatLng.latitude, mLatLng.longitude, mAddress,
				new Community.GetCommunityInterface() {

					@Override
					protected void onPreExecute() {
						showLoadingDialog();
					}

					@Override
					protected void onPostExecute() {
						closeLoadingDialog();
					}

					@Override
					protected void onDataReady(List<CommunityInfo> list) {
						ChooseCommunityFragment.choose(ChooseCommnunityMapActivity.this, list.get(0), mCityId);
					}

					@Override
					protected void onFailure(Throwable throwable) {
						ToastUtils.showFailureToast(R.string.common_toast_network_error);
					}
				});
	}

}
