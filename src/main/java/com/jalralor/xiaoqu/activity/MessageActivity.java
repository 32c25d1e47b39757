/*
 * Shows the user's messages in a list with pull-to-refresh and load-more paging. getList fetches
 * one page from a start offset on a background thread and passes it to updateUI on the UI thread.
 * A null messageAdapter means the next page replaces the list, while an existing adapter means the
 * page is appended. Tapping a message opens a screen chosen by its linkType.
 */
package com.jalralor.xiaoqu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.MessageAdapter;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.MessageInfo;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Filename: MessageActivity.java 
 * Description: 我的消息页面。
 */
@EActivity(R.layout.act_message)
public class MessageActivity extends PinBaseActivity {

	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout mPullToRefreshLayout;
	@ViewById(R.id.listView)
	MultiStateListView mListView;
	
	/**
	 * A null value means no page is shown yet; the next updateUI creates a new adapter instead of
	 * appending.
	 */
	MessageAdapter messageAdapter;
	
	@AfterViews
	void init(){
		
		getSupportActionBar().setTitle("消息");
		
		ActionBarPullToRefresh.from(mContext)
		.allChildrenArePullable()
		.listener(new OnRefreshListener() {
			
			@Override
			public void onRefreshStarted(View view) {
				getList(0);
				// Dropping the adapter makes the page fetched from offset 0 replace the old list
				// rather than being appended to it.
				messageAdapter = null;
			}
		}).setup(mPullToRefreshLayout);
		mPullToRefreshLayout.setRefreshing(true);
		getList(0);
		mListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if (messageAdapter == null) {
					return;
				}
				// The offset is the number of items already loaded; for example, with 20 shown,
				// the next request starts at 20.
				getList(messageAdapter.getCount());
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (messageAdapter == null) {
					return;
				}
				MessageInfo messageInfo = messageAdapter.getItem(position);
				Intent openIntent = new Intent();
				// Unknown link types return without starting anything.
				switch(messageInfo.linkType){
				/** 团购券消息. */
				case 1:
					openIntent.setClass(mContext, GrouponActivity.class);
					openIntent.putExtra("extra_groid",messageInfo.ext.grouponId);
					break;
				/** 我的优惠券链接. */
				case 2:
					openIntent.setClass(mContext, CouponActivity.class);
					// The coupon id is passed both as a one-element array and as a single value.
					openIntent.putExtra(CouponActivity.EXTRA_COU_IDS,new long[]{messageInfo.ext.couponId});
					openIntent.putExtra(CouponActivity.EXTRA_COU_ID,messageInfo.ext.couponId);
					break;
				/** 订单详情信息. */
				case 3:
					openIntent.setClass(mContext, OrderDetailActivity.class);
					openIntent.putExtra("extra_order_id",messageInfo.ext.orderNo);
					break;
				/** 话题回复信息链接. */
				case 4:
					openIntent.setClass(mContext,TopicDetailActivity_.class);
					openIntent.putExtra("key_topic_id",messageInfo.ext.topicId);
					openIntent.putExtra("key_reply_id",messageInfo.ext.replyId);
					break;
				/** 用户晒单通知信息跳入晒单版块. */
				case 5:
					openIntent.setClass(mContext,AddCommentaryActivity.class);
					openIntent.putExtra("extra_shop_id",messageInfo.ext.shopId);
					break;
				default:
					return;
				}
				startActivity(openIntent);
			}
		});
	}
	
	@Background
	void getList(int start){
		try{
			updateUI(Server.userMessage(start));
		}catch(IOException e){
			ExceptionUtils.handleException(e);
		}finally{
			// Runs in finally, so the spinner also stops after an IOException.
			postUpdate();
		}
	}
	
	@UiThread
	void postUpdate(){
		mPullToRefreshLayout.setRefreshing(false);
	}
	
	@UiThread
	void updateUI(List<MessageInfo> messgeInfos){
		// An empty first page shows the empty view; an empty later page just ends loading more.
		if(messgeInfos==null||messgeInfos.size()==0){
			if (messageAdapter == null) {
				mListView.showEmptyView();
			} else {
				mListView.onNoData();
			}
		}else{
			// A page with fewer than 20 items is treated as the last; for example, 15 items calls
			// onNoData, and 20 keeps load-more active.
			if (messgeInfos.size() <20) {
				mListView.onNoData();
			}else{
				mListView.onComplete();
			}
		}
		mPullToRefreshLayout.setRefreshComplete();
		if (messageAdapter == null) {
			messageAdapter = new MessageAdapter(messgeInfos);
			mListView.setAdapter(messageAdapter);
		} else {
			messageAdapter.add(messgeInfos);
		}
	}
}
