/*
 * Shows shops read from ShopsCache as pins on an AMap map. An AsyncTask reads the cache off the
 * main thread into mShopInfos; with exactly one shop the camera centres on that shop at zoom 17,
 * its panel is filled at once, and mShopInfo is set so the menu can send a geo: URI to an external
 * map app, otherwise the camera centres on the saved location at zoom 14. A home pin and one pin
 * per shop are drawn; tapping a shop pin highlights it and fills the panel from mShopInfos using
 * the id in the marker title. mShowMultipleShops only decides whether the panel opens
 * ShopDetailActivity.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.jalralor.lib.cache.ShopsCache;
import com.jalralor.lib.utils.AMapLocationHelper;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.utils.PDUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.util.List;

/**
 * 店铺的地图显示页
 */
public class ShopsMapActivity extends PinBaseActivity {
	// 参数
	public final static String EXTRA_TITLE_NAME = "extra_title_name";
	public final static String IS_FROM_SHOP = "is_from_shop";

	/**
	 * Read from IS_FROM_SHOP, defaulting to true when the extra is absent; it only gates the panel
	 * click.
	 */
	private boolean mShowMultipleShops;

	/**
	 * Set only by makeFineMapLevel inside onPostExecute.
	 */
	private float mMapLevel;

	private AMap mChooseCommunityMap;
	private Button mShopsMapMyPosition;
	private Marker selectMarker;

	private List<ShopInfo> mShopInfos;
	/**
	 * Set only when the cache holds exactly one shop; otherwise it stays null and the navigation
	 * item does nothing.
	 */
	private ShopInfo mShopInfo;

	private View mMapInfoView;
	private View shopTextViewDel;

	@Override
	protected void initGlobal() {
		setContentView(R.layout.act_shop_map);

		// 商铺列表过来
		mShowMultipleShops = getIntent().getBooleanExtra(IS_FROM_SHOP, true);
	}

	@Override
	protected void initViews() {
		mChooseCommunityMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.ShopMap)).getMap();

		mMapInfoView = findViewById(R.id.MapInfoView);
		shopTextViewDel = findViewById(R.id.shopDel);
		mShopsMapMyPosition = (Button) findViewById(R.id.ShopsMapMyPosition);
	}

	@Override
	protected void initProperty() {
		setTitle(getIntent().getStringExtra(EXTRA_TITLE_NAME));

		mMapInfoView.setVisibility(View.INVISIBLE);

		mChooseCommunityMap.getUiSettings().setZoomControlsEnabled(false);
	}

	/**
	 * 导航菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_map) {
			// With no single shop there is no destination, so the tap is consumed silently.
			if (mShopInfo == null) {
				return true;
			}
			double dicatinLatitude = mShopInfo.latitude;
			double dicationLongitude = mShopInfo.longitude;
			String name = mShopInfo.name;

			// The origin comes from AMapLocationHelper's static fields, not Preferences; for
			// origin 31.2,121.5 and shop "A" at 31.3,121.6 the URI is
			// geo:31.2,121.5?q=31.3,121.6(A)&z=16.
			String url = "geo:" + AMapLocationHelper.mLatitude + ","
					+ AMapLocationHelper.mLongitude + "";
			String geoUrl = dicatinLatitude + ","
					+ dicationLongitude + "(" + name + ")";
			String location = url + "?q=" + geoUrl + "&z=16";
			Uri mapUri = Uri.parse(location);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);

			// When no installed app handles the intent, a toast is shown instead of starting it.
			if (PDUtils.isIntentAvailable(mapIntent)) {
				startActivity(mapIntent);
			} else {
				ToastUtils.showFailureToast(R.string.shop_map_no_software);
			}

			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Several shops get the wider zoom 14; a single shop gets the closer zoom 17.
	 */
	private void makeFineMapLevel(boolean multiShops) {
		if (multiShops) {
			mMapLevel = 14;
		} else {
			mMapLevel = 17;
		}
	}

	@Override
	protected void initData() {
		new AsyncTask<Void, Void, List<ShopInfo>>() {
			Dialog mDialog = null;

			@Override
			protected void onPreExecute() {
				mDialog = LoadingDialog.show(ShopsMapActivity.this);
			}

			@Override
			protected List<ShopInfo> doInBackground(Void... params) {
				// Assigned on the background thread and read later by updatePopView on the main
				// thread after a pin tap.
				mShopInfos = ShopsCache.get();
				return mShopInfos;
			}

			@Override
			protected void onPostExecute(List<ShopInfo> result) {
				// A null cache result draws nothing, but the dialog below is still dismissed.
				if (result != null) {
					double latitude = 0;
					double longitude = 0;
					// Only a list of exactly one takes this branch; an empty list goes to the else
					// branch and shows just the home pin.
					if (result.size() == 1) {
						makeFineMapLevel(false);

						mShopInfo = result.get(0);

						setTitle(mShopInfo.name);

						latitude = mShopInfo.latitude;
						longitude = mShopInfo.longitude;

						updateView(mShopInfo);

						findViewById(R.id.ShopsMapTitleView).setVisibility(
								View.GONE);
					} else {
						latitude = Preferences.getLatitude();
						longitude = Preferences.getLongitude();

						makeFineMapLevel(true);
					}

					// The home pin always sits at the saved location, even when the camera centres
					// on a single shop.
					MarkerOptions markerOptions = new MarkerOptions();
					LatLng latLng = new LatLng(
							Preferences.getLatitude(),
							Preferences.getLongitude());
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin_select_home));
					markerOptions.position(latLng);
					mChooseCommunityMap.addMarker(markerOptions);

					addMarks(result);

					mChooseCommunityMap.animateCamera(CameraUpdateFactory
							.newLatLngZoom(new LatLng(latitude, longitude),
									mMapLevel));
				}

				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}.execute();
	}

	/**
	 * 添加标志商家
	 */
	private void addMarks(List<ShopInfo> result) {
		for (ShopInfo shopInfo : result) {
			MarkerOptions markerOptions = new MarkerOptions();
			// The shop id as a decimal string, parsed back by the marker click listener.
			markerOptions.title("" + shopInfo.shopId);
			LatLng latLng = new LatLng(shopInfo.latitude, shopInfo.longitude);
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.pin_other_business));
			markerOptions.position(latLng);
			mChooseCommunityMap.addMarker(markerOptions);
		}
	}

	@Override
	protected void initListener() {
		mShopsMapMyPosition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChooseCommunityMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(
								new LatLng(Preferences
										.getLatitude(), Preferences
										.getLongitude()), mMapLevel));
			}
		});

		mChooseCommunityMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// An empty title identifies the home pin; returning true in every case marks the
				// tap as handled.
				if (!TextUtils.isEmpty(marker.getTitle())) {
					if (selectMarker != null) {
						selectMarker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin_other_business));
					}

					selectMarker = marker;
					marker.setIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin_select_business));

					updatePopView(Long.parseLong(marker.getTitle()));
				}
				return true;
			}
		});
	}

	private void updatePopView(long shopId) {
		// Shop pins exist only after a non-null cache read, so this list is set whenever a shop
		// pin can be tapped.
		for (ShopInfo shopInfo : mShopInfos) {
			if (shopInfo.shopId == shopId) {
				updateView(shopInfo);
				break;
			}
		}
	}

	private void updateView(final ShopInfo shopInfo) {
		mMapInfoView.setVisibility(View.VISIBLE);

		TextView textViewAddress = (TextView) findViewById(R.id.shopTextViewAddress);
		// Address and formatted distance share one line, separated by two spaces.
		textViewAddress.setText(shopInfo.address + "  "
				+ PDUtils.m2km(shopInfo.distance));

		// No click listener is set when the flag is false, so the panel is display-only then.
		if (mShowMultipleShops) {
			mMapInfoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopsMapActivity.this,
							ShopDetailActivity.class);
					intent.putExtra("extra_shopid", shopInfo.shopId);
					intent.putExtra("extre_shop_name", shopInfo.name);
					startActivity(intent);
				}
			});
		}
	}

}
