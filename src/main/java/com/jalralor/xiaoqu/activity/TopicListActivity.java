/*
 * Shows the topics of one board, identified by the mBbsId extra, as a paged list with
 * pull-to-refresh and load-more. Each page is fetched on a background thread by getList with a
 * start offset, then handed to updateTopicListUI on the UI thread, which creates one adapter on
 * the first non-empty page and appends later pages to it. A refresh or a successful new-topic
 * result clears the adapter and fetches again from offset 0. Creating a topic, from the menu or
 * the empty view, requires login and returns through onResult with REQUEST_CODE_NEW_TOPIC.
 */
package com.jalralor.xiaoqu.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.TopicListAdapter;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.BbsListInfo;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;
import com.jalralor.xiaoqu.utils.UserStatusUtils;
import com.jalralor.xiaoqu.view.TopicHeaderView;
import com.jalralor.xiaoqu.view.TopicHeaderView_;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_topic_list)
public class TopicListActivity extends PinBaseActivity implements ISimpleDialogListener {

	/**
	 * Request code shared by both ways of starting NewTopicActivity_, so that onResult handles
	 * either one.
	 */
	public static final int REQUEST_CODE_NEW_TOPIC = 120;
	public static final String KEY_BBS_ID = "key_bbs_id";
	public static final String KEY_TITLE = "key_title";
	@Extra(KEY_BBS_ID)
	long mBbsId;
	@Extra(KEY_TITLE)
	String mTitle;
	@ViewById(R.id.listView)
	MultiStateListView mListView;
	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout mPullToRefreshLayout;
	private TopicListAdapter mTopicListAdapter;

	@AfterViews
	void init() {
		getSupportActionBar().setTitle(mTitle);
		// A pull on the list discards the loaded rows and reloads the first page.
		ActionBarPullToRefresh.from(mContext).theseChildrenArePullable(mListView).listener(new OnRefreshListener() {

			@Override
			public void onRefreshStarted(View view) {
				getListAndClear();
			}
		}).setup(mPullToRefreshLayout);
		mListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// With no adapter, no first page has arrived yet, so there is no offset to
				// continue from.
				if (mTopicListAdapter == null) {
					return;
				}
				// The offset is the number of rows already held. For example, after two full pages
				// of 20 the next request asks for start=40.
				getList(mTopicListAdapter.getCount());
				mPullToRefreshLayout.setRefreshing(true);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, TopicDetailActivity_.class);
				// The topic id is the row id the list reports for the tapped item. The board id is
				// passed along with it.
				intent.putExtra("key_topic_id", id);
				intent.putExtra(KEY_BBS_ID, mBbsId);
				startActivity(intent);
			}
		});
		getList(0);
		mPullToRefreshLayout.setRefreshing(true);
	}

	/**
	 * Clearing before the fetch means an empty reply finds an adapter count of 0 and shows the
	 * empty view instead of only stopping load-more.
	 */
	public void getListAndClear() {
		if (null != mTopicListAdapter) {
			mTopicListAdapter.clear();
		}
		getList(0);
		mPullToRefreshLayout.setRefreshing(true);
	}

	@Background
	void getList(int start) {
		try {
			BbsListInfo bbsInfos = Server.bbsTopics(mBbsId, start);
			updateTopicListUI(bbsInfos);
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
			postFail();
		}
	}

	@UiThread
	void postFail() {
		mPullToRefreshLayout.setRefreshComplete();
		mListView.onError();
	}

	@UiThread
	void updateTopicListUI(BbsListInfo bbsInfos) {
		mPullToRefreshLayout.setRefreshComplete();
		// The description header is added only when it has text and no header exists yet, so
		// repeated refreshes don't stack headers.
		if (!TextUtils.isEmpty(bbsInfos.bbsInfo.description) && mListView.getHeaderViewsCount() == 0) {
			TopicHeaderView headerView = TopicHeaderView_.build(this);
			headerView.setText(bbsInfos.bbsInfo.description);
			mListView.addHeaderView(headerView);
		}
		// An empty page after rows already shown only stops load-more. On an empty list, tapping
		// the empty view opens topic creation, but only for a logged-in user.
		if (null == bbsInfos.topics || bbsInfos.topics.size() == 0) {
			if (mTopicListAdapter != null && mTopicListAdapter.getCount() > 0) {
				mListView.onNoData();
				return;
			}
			View emptyClick = mListView.getEmptyView().findViewById(R.id.topic_empty_view);
			emptyClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (new UserStatusUtils(mContext).isLogin(true)) {
						Intent intent = new Intent(TopicListActivity.this, NewTopicActivity_.class);
						intent.putExtra(KEY_BBS_ID, mBbsId);
						startActivityForResult(intent, REQUEST_CODE_NEW_TOPIC);
					}
				}
			});
			mListView.showEmptyView();
		} else {
			// A short page is treated as the last one. For example, 13 rows calls onNoData and
			// stops load-more, while exactly 20 calls onComplete and allows another request.
			if (bbsInfos.topics.size() < 20) {
				mListView.onNoData();
			} else {
				mListView.onComplete();
			}
			// The first non-empty page builds the adapter with topic names hidden, since every row
			// belongs to this board. Later pages append to it.
			if (mTopicListAdapter == null) {
				mTopicListAdapter = new TopicListAdapter(bbsInfos.topics);
				mTopicListAdapter.setShowTopicName(false);
				mListView.setAdapter(mTopicListAdapter);
			} else {
				mTopicListAdapter.addAll(bbsInfos.topics);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.topic_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_topic_list:
			if (new UserStatusUtils(mContext).isLogin(true)) {
				Intent intent = new Intent(this, NewTopicActivity_.class);
				intent.putExtra(KEY_BBS_ID, mBbsId);
				startActivityForResult(intent, REQUEST_CODE_NEW_TOPIC);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
	}

	/**
	 * The negative dialog button opens the login screen.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		startActivity(new Intent(this, LoginActivity_.class));
	}

	@OnActivityResult(REQUEST_CODE_NEW_TOPIC)
	void onResult(int resultCode) {
		// Only a successful new-topic result reloads, so the new topic appears from offset 0. A
		// cancel leaves the list as it is.
		if (resultCode == RESULT_OK) {
			getListAndClear();
		}
	}
}
