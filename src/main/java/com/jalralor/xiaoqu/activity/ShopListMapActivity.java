/*
 * Shows one page of shops as pins on an AMap map around the user's saved location, loading either
 * search results through Shop.search with the mGetShopInterface callback or a category listing
 * through an AsyncTask that calls Server.getShopByCategoryId. Both load paths store the page in
 * mShopInfos, set startIndex to its size, clear the map, draw a home pin and one pin per shop, and
 * animate the camera to the saved location at mMapLevel. Tapping a shop pin swaps its icon, finds
 * the shop in mShopInfos by the id stored in the marker title, and fills the info panel, whose
 * click opens ShopDetailActivity. The list-map menu item sets startIndex back to 0 and repeats the
 * load.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.AdShopInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.model.Shop;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.PDUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.util.List;

/**
 * 店铺列表地图显示页
 */
public class ShopListMapActivity extends PinBaseActivity {
	// 参数
	public final static String EXTRA_TITLE_NAME = "extra_title_name";
	public final static String EXTRA_SORT_ID = "extra_sort_id";
	public final static String EXTRA_CID = "extra_cid";
	public final static String EXTRA_SEARCH_TEXT = "extra_search_str";
	public final static String EXTRA_TYPE_BOOLEAN = "extra_type";

	/**
	 * Zoom used for every camera move; initData overwrites it with 16 for search or 17 for a
	 * category, and the my-position button reuses whichever was set last.
	 */
	private float mMapLevel = 16;

	private AMap mChooseCommunityMap;
	private Button mShopsMapMyPosition;
	/**
	 * Shop pin currently showing the selected icon, kept so the next tap can switch it back to the
	 * plain business icon.
	 */
	private Marker selectMarker;
	private View mMapInfoView;

	/**
	 * Page last drawn on the map; updatePopView searches it, so it must hold the shops whose pins
	 * are visible.
	 */
	private List<ShopInfo> mShopInfos;
	/**
	 * Offset sent with each request. After a load it is set to the size of that page rather than
	 * added to, and a reload from the menu resets it to 0 first.
	 */
	private int startIndex;
	private long mCId;
	private int mSortId;

	@Override
	protected void initGlobal() {
		setContentView(R.layout.act_shop_list_map);

		// Both values fall back to 0 when the extras are absent and are sent unchanged with each
		// category request.
		mCId = getIntent().getLongExtra(EXTRA_CID, 0);
		mSortId = getIntent().getIntExtra(EXTRA_SORT_ID, 0);
	}

	@Override
	protected void initViews() {
		mChooseCommunityMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.ShopMap)).getMap();

		mMapInfoView = findViewById(R.id.MapInfoView);
		mShopsMapMyPosition = (Button) findViewById(R.id.ShopsMapMyPosition);
	}

	@Override
	protected void initProperty() {
		setTitle(getIntent().getStringExtra(EXTRA_TITLE_NAME));

		// INVISIBLE rather than GONE, so the panel keeps its layout space until a pin is tapped.
		mMapInfoView.setVisibility(View.INVISIBLE);

		mChooseCommunityMap.getUiSettings().setZoomControlsEnabled(false);
	}

	@Override
	protected void initData() {
		// A true EXTRA_TYPE_BOOLEAN selects search; a missing extra reads as false and selects the
		// category path.
		if (getIntent().getBooleanExtra(EXTRA_TYPE_BOOLEAN, false)) {
			// 搜索
			mMapLevel = 16;
			Shop.search(getIntent().getStringExtra(EXTRA_SEARCH_TEXT),
					startIndex, mGetShopInterface);
		} else {
			mMapLevel = 17;
			// The network call runs in doInBackground off the main thread; the map is only touched
			// in onPostExecute, which runs on the main thread.
			new AsyncTask<Void, Void, HttpResult>() {
				Dialog mDialog = null;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					mDialog = LoadingDialog
							.show(ShopListMapActivity.this);
				};

				@Override
				protected HttpResult doInBackground(Void... params) {
					return Server.getShopByCategoryId(mCId, startIndex,
							mSortId);
				}

				@Override
				protected void onPostExecute(HttpResult result) {
					super.onPostExecute(result);

					// Only code 200 counts as success, and only then is result.data cast to
					// AdShopInfo.
					if (result.code == 200) {
						AdShopInfo adShopInfo = (AdShopInfo) result.data;
						mShopInfos = adShopInfo.shops;
						// The offset becomes the page size, not a running total: a first page of
						// 20 shops sets it to 20, and a second page of 20 would set it to 20
						// again.
						startIndex = adShopInfo.shops.size();

						// Clearing first keeps a reload from stacking duplicate pins.
						mChooseCommunityMap.clear();
						MarkerOptions markerOptions = new MarkerOptions();
						// The home pin gets no title, which is how the marker click listener tells
						// it apart from shop pins.
						LatLng latLng = new LatLng(
								Preferences
										.getLatitude(),
								Preferences
										.getLongitude());
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin_select_home));
						markerOptions.position(latLng);
						mChooseCommunityMap.addMarker(markerOptions);

						addMarks(adShopInfo.shops);
						
						mChooseCommunityMap
						.animateCamera(CameraUpdateFactory
								.newLatLngZoom(
										new LatLng(
												Preferences
														.getLatitude(),
												Preferences
														.getLongitude()),
										mMapLevel));
					} else {
						ToastUtils
								.showFailureToast(R.string.common_toast_network_error);
					}

					// Dismissed on both success and failure so the loading dialog never stays up.
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			}.execute();
		}
	}

	/**
	 * 店铺回调接口
	 */
	Shop.GetShopInterface mGetShopInterface = new Shop.GetShopInterface() {
		// Set in onPreExecute and dismissed in onDataReady or onFailure, so one dialog spans each
		// search request.
		Dialog mDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialog = LoadingDialog.show(ShopListMapActivity.this);
		}

		@Override
		protected void onDataReady(List<ShopInfo> shops) {
			super.onDataReady(shops);

			mShopInfos = shops;
			// Same page-size offset rule as the category path.
			startIndex = shops.size();

			mChooseCommunityMap.clear();
			MarkerOptions markerOptions = new MarkerOptions();
			LatLng latLng = new LatLng(Preferences.getLatitude(),
					Preferences.getLongitude());
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.pin_select_home));
			markerOptions.position(latLng);
			mChooseCommunityMap.addMarker(markerOptions);

			addMarks(shops);

			mChooseCommunityMap.animateCamera(CameraUpdateFactory
					.newLatLngZoom(
							new LatLng(Preferences.getLatitude(),
									Preferences.getLongitude()), mMapLevel));

			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

		@Override
		protected void onFailure(Throwable throwable) {
			super.onFailure(throwable);

			if (mDialog != null) {
				mDialog.dismiss();
			}

			ToastUtils
					.showFailureToast(R.string.common_toast_network_error);

		}
	};

	/**
	 * Each pin's title carries the shop id as a decimal string, e.g. shopId 42 becomes "42", which
	 * the marker click listener parses back with Long.parseLong.
	 */
	private void addMarks(List<ShopInfo> result) {
		for (ShopInfo shopInfo : result) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.title("" + shopInfo.shopId);
			LatLng latLng = new LatLng(shopInfo.latitude, shopInfo.longitude);
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.pin_other_business));
			markerOptions.position(latLng);
			mChooseCommunityMap.addMarker(markerOptions);
		}
	};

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
				// An empty title means the home pin, which is ignored; returning true in every
				// case marks the tap as handled by this listener.
				if (!TextUtils.isEmpty(marker.getTitle())) {

					// Resets the previously selected pin before highlighting the new one, so at
					// most one pin shows the selected icon.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shop_list_map_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reloads the same query from the first page.
		if (item.getItemId() == R.id.action_list_map) {
			// Resetting the offset before initData makes the reload request the first page again.
			startIndex = 0;
			initData();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void updatePopView(long shopId) {
		// Linear search by id; if no shop matches, the panel keeps its previous content.
		for (ShopInfo shopInfo : mShopInfos) {
			if (shopInfo.shopId == shopId) {
				updateView(shopInfo);
				break;
			}
		}
	}

	private void updateView(final ShopInfo shopInfo) {
		mMapInfoView.setVisibility(View.VISIBLE);

		TextView shopTextViewName = (TextView) findViewById(R.id.shopTextViewName);
		shopTextViewName.setText(shopInfo.name);

		ImageView shopImageViewGrounpon = (ImageView) findViewById(R.id.CommonImageGroupon);
		// A value of 0 hides the badge; any other value shows it.
		if (shopInfo.isGroupon == 0) {
			shopImageViewGrounpon.setVisibility(View.GONE);
		} else {
			shopImageViewGrounpon.setVisibility(View.VISIBLE);
		}

		ImageView shopImageViewCoupon = (ImageView) findViewById(R.id.CommonImageCoupon);
		if (shopInfo.isCoupon == 0) {
			shopImageViewCoupon.setVisibility(View.GONE);
		} else {
			shopImageViewCoupon.setVisibility(View.VISIBLE);
		}

		TextView textViewAddress = (TextView) findViewById(R.id.shopTextViewAddress);
		textViewAddress.setText(shopInfo.address);

		TextView shopTextViewDistence = (TextView) findViewById(R.id.shopTextViewDistence);
		// Distance is formatted through PDUtils.m2km.
		shopTextViewDistence.setText(PDUtils
				.m2km(shopInfo.distance));
		// The listener is replaced on every call so the click captures the shop currently
		// displayed.
		mMapInfoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopListMapActivity.this,
						ShopDetailActivity.class);
				// Extra keys are passed as literal strings and must match what ShopDetailActivity
				// reads.
				intent.putExtra("extra_shopid", shopInfo.shopId);
				intent.putExtra("extre_shop_name", shopInfo.name);
				startActivity(intent);
			}
		});
	}

}
