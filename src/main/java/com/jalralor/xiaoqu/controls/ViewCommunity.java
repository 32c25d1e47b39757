/*
 * Shows a grid of categories loaded from the server and opens the shop screen for a tapped
 * category. initData runs the request on a background task and switches the grid between loading,
 * empty, error and content states; tapping the error view runs initData again. After a successful
 * load, getData requests campaign info.
 */
package com.jalralor.xiaoqu.controls;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.MainActivity;
import com.jalralor.xiaoqu.activity.ShopActivity;
import com.jalralor.xiaoqu.adapter.CommunityAdapter;
import com.jalralor.xiaoqu.entity.CampaignInfo;
import com.jalralor.xiaoqu.entity.CategoryInfo;
import com.jalralor.xiaoqu.model.Campaign;
import com.jalralor.xiaoqu.network.Server;

import org.apache.http.HttpStatus;

import java.util.List;

public class ViewCommunity extends ViewBase {
    private CommunityAdapter mCommunityAdapter;
	
	private MultiStateGridView mViewCommunityGridView;
	
	public ViewCommunity(ViewGroup viewGroup, Activity context,
			int layoutResID) {
		super(viewGroup, context, layoutResID);
	}

	@Override
	protected void initViews() {
		mViewCommunityGridView = (MultiStateGridView)mView.findViewById(R.id.ViewCommunityGridView);
	}

	@Override
	protected void initProperty() {
		
	}

	@Override
	protected void initData() {
		// Started from the base constructor through initData, after initViews has bound the grid.
		new AsyncTask<Void, Void, HttpResult>() {
			
			protected void onPreExecute() {
				super.onPreExecute();
				mViewCommunityGridView.showLoadingView();
			};
			
			@Override
			protected HttpResult doInBackground(Void... params) {
				return Server.getCategoryList();
			}
			
			protected void onPostExecute(HttpResult result) {
				
				// Any code other than 200 shows the error view.
				if (result.code == HttpStatus.SC_OK) {
					@SuppressWarnings("unchecked")
					List<CategoryInfo> categoryInfos = (List<CategoryInfo>) result.data;

					if (categoryInfos == null || categoryInfos.size() == 0) {
						// The adapter is still built and set below even for an empty or null
						// result.
						mViewCommunityGridView.showEmptyView();
					}

					//更新UI
					mCommunityAdapter = new CommunityAdapter();
					// A new adapter per load replaces the previous one, so a retry does not add
					// duplicate items.
					mCommunityAdapter.add2All(categoryInfos);
					mViewCommunityGridView.setAdapter(mCommunityAdapter);

					getData();
				} else {
					mViewCommunityGridView.showErrorView();
				}
			};
		}.execute();
	}

	@Override
	protected void initListener() {
		mViewCommunityGridView.setOnErrorViewClickListener(new View.OnClickListener() {

			// Retrying runs initData again, which shows the loading view first.
			@Override
			public void onClick(View v) {
				//重新加载
				initData();
			}
		});
		mViewCommunityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ShopActivity.class);
				// The id argument is the adapter's item id for the row, sent as the category id
				// extra.
				intent.putExtra(ShopActivity.EXTRA_CID, id);
				intent.putExtra(ShopActivity.EXTRA_NAME, mCommunityAdapter.getItem(position).cateName);
				mContext.startActivity(intent);
			}
		});
		
	}

	@Override
	public void release() {
	}

	@Override
	public void getData() {
		Campaign.getCampaignInfo(new Campaign.GetCampaignInterface() {
			@Override
			protected void onDataReady(CampaignInfo campaignInfo) {
				super.onDataReady(campaignInfo);
				MainActivity mContext = (MainActivity)ViewCommunity.this.mContext;
			}
		});
	}

}
