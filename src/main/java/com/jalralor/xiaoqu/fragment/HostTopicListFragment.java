/*
 * Shows a paged, pull-to-refreshable list of forum topics. The list holds either the topics the
 * user posted or the topics they joined, chosen by the TOPIC_TYPE argument. getList fetches one
 * page at a given offset on a background thread and hands the result or the failure to UI-thread
 * methods. The adapter is created on the first non-empty page, and later pages are appended to it.
 * A refresh discards the adapter, so the next page 0 rebuilds the list. Load-more uses the
 * adapter's row count as its offset.
 */
package com.jalralor.xiaoqu.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.TopicDetailActivity_;
import com.jalralor.xiaoqu.adapter.TopicListAdapter;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.BbsListInfo;
import com.jalralor.xiaoqu.entity.TopicInfo;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EFragment(R.layout.view_host_topic_list)
public class HostTopicListFragment extends Fragment {

	public static final String TOPIC_TYPE = "topic_type";
	public static final int POST_TYPE = 0;
	public static final int REPLY_TYPE = 1;
	@ViewById(R.id.listView)
	MultiStateListView mListView;
	@FragmentArg(TOPIC_TYPE)
	int mTopicType;

	/**
	 * Null until a non-empty page arrives, and set to null again when a refresh starts; while
	 * null, the next non-empty result creates a fresh adapter.
	 */
	private TopicListAdapter mTopicListAdapter;
	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout mPullToRefreshLayout;
	@ViewById(R.id.circleTopic)
	TextView mCircleTopic;

	@Background
	void getList(int start) {
		BbsListInfo bbsListInfo = null;
		try {
			if (mTopicType == POST_TYPE) {
				bbsListInfo = Server.bbsMyTopics(start);
			} else {
				bbsListInfo = Server.bbsJoinedTopics(start);
			}
			updateTopicListUI(bbsListInfo.topics);
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
			// Only IOException is caught; it stops the refresh indicator and puts the list into
			// its error state.
			postFail();
		}
	}

	@UiThread
	void postFail() {
		mPullToRefreshLayout.setRefreshComplete();
		mListView.onError();
	}

	@UiThread
	void updateTopicListUI(List<TopicInfo> listTopics) {
		mPullToRefreshLayout.setRefreshComplete();
		if (listTopics == null || listTopics.size() == 0) {
			// An empty page while rows are already shown marks the end of the data, so the
			// existing rows are kept.
			if (mTopicListAdapter != null && mTopicListAdapter.getCount() > 0) {
				mListView.onNoData();
				return;
			}
			// The topic_empty_view child is hidden before the empty view is shown.
			mListView.getEmptyView().findViewById(R.id.topic_empty_view)
					.setVisibility(View.INVISIBLE);
			mListView.showEmptyView();
		} else {
			// The page size is 20: a shorter page ends load-more, and a full page keeps it
			// available.
			if (listTopics.size() < 20) {
				mListView.onNoData();
			} else {
				mListView.onComplete();
			}
			if (listTopics.size() < 20) {
				mListView.onNoData();
			}
			// A new adapter is set when none exists, which after a refresh replaces the old rows
			// instead of appending to them.
			if (mTopicListAdapter == null) {
				mTopicListAdapter = new TopicListAdapter(listTopics);
				mListView.setAdapter(mTopicListAdapter);
			} else {
				mTopicListAdapter.addAll(listTopics);
			}
		}
	}

	@AfterViews
	void init() {
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable()
				.listener(new OnRefreshListener() {

					@Override
					public void onRefreshStarted(View view) {
						// Dropping the adapter before fetching page 0 makes updateTopicListUI
						// rebuild the list rather than append to it.
						mTopicListAdapter = null;
						getList(0);
					}
				}).setup(mPullToRefreshLayout);
		mListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Load-more is ignored until a first page has created the adapter, since there is
				// no offset yet.
				if (mTopicListAdapter == null) {
					return;
				}
				getList(mTopicListAdapter.getCount());
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						TopicDetailActivity_.class);
				// The adapter's row id is sent as the topic id.
				intent.putExtra("key_topic_id", id);
				startActivity(intent);
			}
		});
		getList(0);
		// The refresh indicator stays visible until updateTopicListUI or postFail calls
		// setRefreshComplete.
		mPullToRefreshLayout.setRefreshing(true);
	}
}
