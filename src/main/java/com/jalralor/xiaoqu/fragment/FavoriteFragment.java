/*
 * Shows one category of the user's favorites in a paged list. The category is the int that
 * newInstance stores under INDEX. onActivityCreated reads that category, loads the first page with
 * getData(0) and then attaches the listeners. Load-more and error-retry ask for the next page,
 * starting at the adapter's current row count. Tapping a row opens a detail screen chosen by the
 * row's item type. A long press offers a delete entry, which removes the favorite on the server in
 * an AsyncTask and then drops the row from the adapter. mType and isLoadMore are shared between
 * the listeners and the getData callbacks.
 */
package com.jalralor.xiaoqu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.CouponActivity;
import com.jalralor.xiaoqu.activity.GrouponActivity;
import com.jalralor.xiaoqu.activity.ShopDetailActivity;
import com.jalralor.xiaoqu.activity.TopicDetailActivity_;
import com.jalralor.xiaoqu.adapter.ViewFavoriteAdapter;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.entity.TopicInfo;
import com.jalralor.xiaoqu.model.FavoriteInfo;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.util.List;
import java.util.Map;

public class FavoriteFragment extends Fragment {

	private MultiStateListView mViewFavoriteListView;
	private ViewFavoriteAdapter mViewFavoriteAdapter;
	/**
	 * Category index read from the fragment arguments; it is sent with every fetch, and category 4
	 * gets its own empty-list text.
	 */
	private int mType;
	/**
	 * Set to true by the load-more listener; onDataReady appends the fetched rows when it is true
	 * and replaces the list when it is false.
	 */
	private boolean isLoadMore;
	
	public static final String INDEX = "index";
	
	/**
	 * The fragment must be created here, because onActivityCreated calls
	 * getArguments().getInt(INDEX) and would fail on a fragment with no arguments.
	 */
	public static FavoriteFragment newInstance(int position) {
		FavoriteFragment f = new FavoriteFragment();
		Bundle args = new Bundle();
		args.putInt(INDEX, position);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_favorite, container, false);
		mViewFavoriteListView = (MultiStateListView) view
				.findViewById(R.id.ViewFavorityListView);
		mViewFavoriteAdapter = new ViewFavoriteAdapter(getActivity());
		mViewFavoriteListView.setAdapter(mViewFavoriteAdapter);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mType must be set before getData runs, since the request and the empty-view text both
		// depend on it.
		mType = getArguments().getInt(INDEX);
		getData(0);
		initListener();
	}
	
	protected void initListener() {
		mViewFavoriteListView
				.setOnErrorViewClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry resumes from the number of rows already shown, so a failed first
						// load retries from offset 0.
						getData(mViewFavoriteAdapter.getCount());
					}
				});

		mViewFavoriteListView
				.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						isLoadMore = true;
						getData(mViewFavoriteAdapter.getCount());
					}

				});
		
		mViewFavoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item types 1 to 4 open the shop, group-buy, coupon and topic screens; any other
				// value does nothing on tap.
				int type = mViewFavoriteAdapter.getItemType(position);
				Object object = mViewFavoriteAdapter.getItem(position);
				switch (type) {
				case 1:
					ShopInfo shopInfo = (ShopInfo) object;
					Intent intent = new Intent(getActivity(),
							ShopDetailActivity.class);
					intent.putExtra("extra_shopid", shopInfo.shopId);
					intent.putExtra("extre_shop_name", shopInfo.name);
					startActivity(intent);
					break;
				case 2:
					GrouponInfo grouponInfo = (GrouponInfo) object;
					Intent intentGroupon = new Intent(getActivity(),
							GrouponActivity.class);
					intentGroupon.putExtra("extra_groid", grouponInfo.groId);
					intentGroupon.putExtra("extra_shop_name",
							grouponInfo.shopName);
					startActivity(intentGroupon);
					break;
				case 3:
					CouponInfo couponInfo = (CouponInfo) object;
					// The coupon screen receives both the single id and a one-element id array.
					long[] ids = { couponInfo.couId };
					Intent intentCoupon = new Intent(getActivity(),
							CouponActivity.class);
					intentCoupon.putExtra(CouponActivity.EXTRA_COU_ID,
							couponInfo.couId);
					intentCoupon.putExtra(CouponActivity.EXTRA_COU_IDS, ids);
					startActivity(intentCoupon);
					break;
				case 4:
					TopicInfo topicInfo = (TopicInfo) object;
					Intent intentTopic = new Intent(getActivity(),
							TopicDetailActivity_.class);
					intentTopic.putExtra("key_topic_id", topicInfo.topicId);
					startActivity(intentTopic);
					break;
				}

			}
		});
		
		// The menu has a single item with id 0, so onContextItemSelected treats any selection as a
		// delete.
		mViewFavoriteListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(Res.getString(R.string.favorite_delete_title));
				menu.add(0, 0, 0, Res.getString(R.string.favorite_delete));
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Context-menu selections are delivered to every fragment, so menus raised by views
		// outside this list are passed on unhandled.
		if (info.targetView.getParent() != mViewFavoriteListView) {
			return false;
		}
		// info.position locates the adapter row, both for its favorite type and for removing it;
		// info.id is the id sent to the server.
		delete(info.position, info.id);
		return true;
	}

	public void delete(final int position, final long id){
		new AsyncTask<Void, Void, HttpResult>() {
			// The loading dialog is shown before the request and dismissed after it in both the
			// success and failure branches.
			Dialog mDialog=null;
			@Override
			protected void onPreExecute() {
				mDialog = LoadingDialog.show(getActivity());
			}
			
			@Override
			protected HttpResult doInBackground(Void... params) {
				// The favorite type is read from the adapter on the background thread, using the
				// position captured when the menu was opened.
				return Server.deleteFavorite(mViewFavoriteAdapter.getItemType(position), id);
			}
			
			@Override
			protected void onPostExecute(HttpResult result) {
				super.onPostExecute(result);
				// Only code 200 counts as success; every other code shows the network-error toast
				// and leaves the list unchanged.
				if(result.code == 200){
					ToastUtils.showSuccessToast(R.string.footbar_delete_favorite_success);
					mViewFavoriteAdapter.delete(position);
					// When the last row is deleted the empty view is shown; for category 4 its
					// text is replaced and its drawable is cleared first.
					if(mViewFavoriteAdapter.getCount()==0){
						if(mType == 4){
							TextView textView=(TextView)mViewFavoriteListView.getEmptyView().findViewById(R.id.favorite_empty_text);
							textView.setText("收藏话题，持续关注话题最新动态");
							textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
						mViewFavoriteListView.showEmptyView();
					}
				}else {
					ToastUtils.showFailureToast(R.string.common_toast_network_error);
				}
				if(mDialog!=null){
					mDialog.dismiss();
				}
			}
		}.execute();
	}
	
	public void getData(int start){
		FavoriteInfo.getFavoriteInfo(mType, start, new FavoriteInfo.GetFavoriteInfoInterface() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The loading view is shown for every request, including load-more and retry.
				mViewFavoriteListView.showLoadingView();
			}
			
			@Override
			protected void onDataReady(Map value) {
				Logger.d("onDataReady");
				// The "type" list runs parallel to "map_favorite_list", so its size is the number
				// of rows on this page.
				List<Integer>integers= (List<Integer>) value.get("type");
				// The page size is 20. A page of 20 rows keeps load-more enabled, while a page of,
				// say, 7 rows marks the end of the data.
				if(integers.size()<20){
					mViewFavoriteListView.onNoData();
				}else {
					mViewFavoriteListView.onComplete();
				}
				// The empty view appears only when the page is empty and this is either a fresh
				// load or the adapter still has no rows.
				if(integers.size()==0 && (!isLoadMore || mViewFavoriteAdapter.getCount()==0)){
					if(mType == 4){
						TextView textView=(TextView)mViewFavoriteListView.getEmptyView().findViewById(R.id.favorite_empty_text);
						textView.setText("收藏话题\n持续关注话题最新动态");
						textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
					mViewFavoriteListView.showEmptyView();
				}
				if (isLoadMore) {
					mViewFavoriteAdapter.updateData(integers, (List)value.get("map_favorite_list"), false);
				} else{ 
					mViewFavoriteAdapter.updateData(integers, (List)value.get("map_favorite_list"), true);
				}
			}
			
			@Override
			protected void onFailure(Throwable throwable) {
				super.onFailure(throwable);
				// The list is put into its error state, and a click on the error view then calls
				// getData again from the current count.
				mViewFavoriteListView.onError();
				mViewFavoriteListView.showErrorView();
			}
		});
	}
}
