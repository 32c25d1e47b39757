/*
 * Lists the user's favorites of several kinds in one paged list, opens the matching detail screen
 * on tap and deletes on request. getDataByType stores the chosen type, shows the loading view and
 * fetches a page at a given offset; onDataReady passes the page to the adapter with a flag that
 * depends on isLoadMore. A page shorter than 20 ends auto-loading. Load-more uses the adapter's
 * count as the offset, as does a retry after a load-more. delete removes the row locally only
 * after the server reports success.
 */
package com.jalralor.xiaoqu.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.CouponActivity;
import com.jalralor.xiaoqu.activity.GrouponActivity;
import com.jalralor.xiaoqu.activity.ShopDetailActivity;
import com.jalralor.xiaoqu.adapter.ViewFavoriteAdapter;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.model.FavoriteInfo;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

import org.apache.http.HttpStatus;

import java.util.List;
import java.util.Map;

/**
 * 收藏页面
 */
public class ViewFavorite extends ViewBase {
	private ViewFavoriteAdapter mViewFavoriteAdapter;
	private MultiStateListView mViewFavorityListView;
	/**
	 * Set by a load-more and cleared only by getDataByTitle; it picks updateData's flag and
	 * whether an empty page shows the empty view.
	 */
	private boolean isLoadMore;
	/**
	 * Type of the last request, reused by retry and load-more.
	 */
	private int  mType;

	public ViewFavorite(ViewGroup viewGroup, Activity context, int layoutResID) {
		super(viewGroup, context, layoutResID);
	}

	@Override
	protected void initViews() {
		mViewFavorityListView = (MultiStateListView) mView
				.findViewById(R.id.ViewFavorityListView);

		// The adapter is set once here, so later loads change its data in place.
		mViewFavoriteAdapter = new ViewFavoriteAdapter(mContext);
		mViewFavorityListView.setAdapter(mViewFavoriteAdapter);
	}

	@Override
	protected void initProperty() {

	}

	@Override
	protected void initData() {
		// Runs in the base constructor; loads type 0 from offset 0.
		this.getData();
	}

	@Override
	protected void initListener() {
		mViewFavorityListView.setOnErrorViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry repeats the request with the current type; a load-more retry uses the
				// loaded count as its offset, a fresh load starts from 0.
				getDataByType(mType, isLoadMore ? mViewFavoriteAdapter.getCount() : 0);
			}
		});

		// 加载更多事件
		mViewFavorityListView
				.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Set before the request so onDataReady passes false to updateData.
						isLoadMore = true;
						// Offset example: with 40 items loaded, the next request starts at 40.
						getDataByType(mType, mViewFavoriteAdapter.getCount());
					}
				});
		// item点击事件
		mViewFavorityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Codes 1, 2 and 3 select ShopInfo, GrouponInfo and CouponInfo; any other code
				// does nothing.
				int favoriteModule =mViewFavoriteAdapter.getItemType(position);
				Object object = mViewFavoriteAdapter.getItem(position);
				ShopInfo shopInfo ;
				GrouponInfo grouponInfo;
				CouponInfo couponInfo;
				Intent intent ;
				switch(favoriteModule) {
				case 1:
					shopInfo = (ShopInfo) object;
					intent = new Intent(mContext, ShopDetailActivity.class);
					intent.putExtra("extra_shopid", shopInfo.shopId);
					intent.putExtra("extre_shop_name", shopInfo.name);
					mContext.startActivity(intent);
					break;
				case 2:
					grouponInfo = (GrouponInfo) object;
					intent = new Intent(mContext, GrouponActivity.class);
					intent.putExtra("extra_groid",grouponInfo.groId);
					intent.putExtra("extra_shop_name",grouponInfo.shopName);
					mContext.startActivity(intent);
					break;
				case 3:
					couponInfo = (CouponInfo) object;
					// The coupon screen receives both the single id and a one-element array
					// holding it.
					long[] ids = {couponInfo.couId };
					intent = new Intent(mContext, CouponActivity.class);
					intent.putExtra(CouponActivity.EXTRA_COU_ID, couponInfo.couId);
					intent.putExtra(CouponActivity.EXTRA_COU_IDS, ids);
					mContext.startActivity(intent);
					break;
				}
			}
		});

		mViewFavorityListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle(mContext
								.getString(R.string.favorite_delete_title));
						// One menu item with group, id and order all 0.
						menu.add(0, 0, 0, mContext
								.getString(R.string.favorite_delete));
					}
				});
	}

	/**
	 * position must be the row's adapter position; id is sent to the server together with that
	 * row's type.
	 */
	public void delete(final int position,final long id) {
		new AsyncTask<Void, Void, HttpResult>() {
			Dialog mDialog = null;
			protected void onPreExecute() {
				mDialog = LoadingDialog.show(mContext);
				
			};

			@Override
			protected HttpResult doInBackground(Void... params) {
				// Type is read from the adapter when the request runs.
				int favoriteModule =mViewFavoriteAdapter.getItemType(position);
				return Server.deleteFavorite(favoriteModule, id);
			}

			protected void onPostExecute(HttpResult result) {
				super.onPostExecute(result);
				if (result.code == HttpStatus.SC_OK) {
					ToastUtils.showSuccessToast(R.string.footbar_delete_favorite_success);
					// The row is removed locally only on success; if it was the last one, the
					// empty view replaces the list.
					mViewFavoriteAdapter.delete(position);
					if (mViewFavoriteAdapter.getCount() == 0) {
						mViewFavorityListView.showEmptyView();
					}
				} else {
					ToastUtils.showFailureToast(R.string.common_toast_network_error);
				}
				// Dismissed whichever way the request ended.
				if (mDialog != null) {
					mDialog.dismiss();
				}
			};
		}.execute();
	}

	@Override
	public void release() {
	}

	/**
	 * Returns the index of str in favorite_array, or 0 when it is absent, so an unknown title
	 * falls back to the first type.
	 */
	public int getTypeByString(String str) {
		String[] array = mContext.getResources().getStringArray(
				R.array.favorite_array);
		for (int i = 0; i < array.length; i++) {
			if (TextUtils.equals(array[i], str)) {
				return i;
			}
		}
		return 0;

	}

	@Override
	public void getData() {
		// First page of type 0 from offset 0; isLoadMore is left as it is.
		getDataByType(0, 0);

	}

	public void getDataByType(int type, final int start) {
		// Stored before the request so retry and load-more use the same type.
		mType = type;
		FavoriteInfo.getFavoriteInfo(type, start,
				new FavoriteInfo.GetFavoriteInfoInterface() {

					protected void onPreExecute() {
						super.onPreExecute();
						mViewFavorityListView.showLoadingView();

					};

					@SuppressWarnings({ "rawtypes", "unchecked" })
					protected void onDataReady(Map map) {
						Logger.d("onDataReady");
						List<Integer> type = (List<Integer>) map.get("type");
						// 20 is treated as the page size: 12 rows end auto-loading, 20 rows keep
						// it on.
						if (type.size() < 20) {
							mViewFavorityListView.onNoData();
						}else{
							mViewFavorityListView.onComplete();
						}
						//没有收藏
						if (type.size() == 0 && (!isLoadMore || mViewFavoriteAdapter.getCount() == 0)) {
							mViewFavorityListView.showEmptyView();
						}
						// 更新UI
						if (isLoadMore) {
							mViewFavoriteAdapter.updateData(type,
									(List<Object>) map.get("map_favorite_list"),
									false);
						} else {
							mViewFavoriteAdapter.updateData(type,
									(List<Object>) map.get("map_favorite_list"),
									true);
						}
					};

					protected void onFailure(Throwable error) {
						// Clears the list's loading flag, then shows the error view, whose click
						// retries.
						super.onFailure(error);
						mViewFavorityListView.onError();
						mViewFavorityListView.showErrorView();
					};
				});
	}

	/**
	 * Same lookup as getTypeByString, but it also clears isLoadMore, so the page goes to
	 * updateData with true from offset 0.
	 */
	public void getDataByTitle(String title) {
		String[] array = mContext.getResources().getStringArray(
				R.array.favorite_array);
		int type = 0;
		for (int i = 0; i < array.length; i++) {
			if (TextUtils.equals(array[i], title)) {
				type = i;
				break;
			}
		}
		isLoadMore = false;
		getDataByType(type, 0);
	}
}
