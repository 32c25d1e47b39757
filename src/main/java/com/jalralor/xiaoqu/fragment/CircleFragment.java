/*
 * Shows either a paged topic list for the board mBbsId or a grid of all boards, and two buttons
 * toggle between them through switchType. getList runs on a background thread, asks Server for
 * whichever mode mCurrentType names, and hands the result to UI-thread methods. Those methods stop
 * the pull-to-refresh indicator and create or extend the adapter. Pull-to-refresh clears the
 * current mode's adapter and fetches from 0, while load-more continues the topic list from its row
 * count. UpdateEvents for pager 2 switch to the grid. Taps open a topic, a board's topic list, or,
 * from the empty view, new-topic or a login prompt.
 */
package com.jalralor.xiaoqu.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.LoginActivity_;
import com.jalralor.xiaoqu.activity.NewTopicActivity_;
import com.jalralor.xiaoqu.activity.TopicDetailActivity_;
import com.jalralor.xiaoqu.activity.TopicListActivity_;
import com.jalralor.xiaoqu.adapter.CircleAdapter;
import com.jalralor.xiaoqu.adapter.TopicListAdapter;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.BbsInfo;
import com.jalralor.xiaoqu.entity.BbsListInfo;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.event.UpdateEvent;
import com.jalralor.xiaoqu.manager.UserManager_;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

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

/**
 * 话题列表页
 */
@SuppressWarnings("unused")
@EFragment(R.layout.view_circle)
public class CircleFragment extends EventFrameFragment implements ISimpleDialogListener {

    @ViewById(R.id.listView)
    MultiStateListView mListView;
    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;
    @ViewById(R.id.circleGridView)
    GridView mGridView;
    @ViewById(R.id.circleEmptyView)
    View mCircleEmptyView;
    @ViewById(R.id.circleList)
    Button mCircleList;
    @ViewById(R.id.circleTopic)
    Button mCircleTopic;
    /**
     * Sent with topic requests and passed on to the topic-detail and new-topic screens.
     */
    @FragmentArg("key_bbs_id")
    long mBbsId;
    private CircleAdapter mCircleAdapter;
    private TopicListAdapter mTopicListAdapter;
    private final int TOPIC_LIST_TYPE = 0;
    private final int CIRCLE_TOPIC_TYPE = 1;
    /**
     * init registers listeners but requests nothing. The first load comes from switchType, reached
     * by a button or an UpdateEvent, or from a pull-to-refresh.
     */
    private int mCurrentType = TOPIC_LIST_TYPE;

    /**
     * Runs off the UI thread and reads mCurrentType when it executes, so a mode switch before then
     * changes which request is sent. On IOException the indicator stops and load-more can retry.
     */
    @Background
    void getList(int start) {
        try {
            if (mCurrentType == TOPIC_LIST_TYPE) {
                // start is the offset into the board's topics: 0 for a refresh or first load, the
                // row count for load-more.
                BbsListInfo bbsInfos = Server.bbsTopics(mBbsId, start);
                updateTopicListUI(bbsInfos);
            } else {
                // No offset is sent, and updateTopicUI appends the reply. Callers therefore fetch
                // boards only after clearing the grid adapter or while it is empty.
                List<BbsInfo> bbsInfos = Server.bbsList();
                updateTopicUI(bbsInfos);
            }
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

    /**
     * The force flag is sticky: once true it stays until a pager 2 event uses it. The (true, 0)
     * event posted by choose only sets the flag; a later pager 2 event then drops the topic list
     * and shows the grid. A pager 2 event with no flag switches only when no topics are shown.
     */
    public void onEvent(UpdateEvent event) {
        if (!mForceUpdate) {
            mForceUpdate = event.mForceUpdate;
        }

        if (event.mPager == 2) {
            if (mForceUpdate) {
                mForceUpdate = false;
                if (mTopicListAdapter != null) {
                    mTopicListAdapter.clear();
                }
                mTopicListAdapter = null;
                // The topic adapter is discarded, so switching back to the topic list loads it
                // again from 0. The grid loads only if its adapter is empty.
                switchType(CIRCLE_TOPIC_TYPE);
            } else {
                if (mTopicListAdapter == null || mTopicListAdapter.getCount() == 0) {
                    switchType(CIRCLE_TOPIC_TYPE);
                }
            }
        }
    }

    @UiThread
    void updateTopicListUI(BbsListInfo bbsInfos) {
        mPullToRefreshLayout.setRefreshComplete();
        // The empty view shows only when this reply has no topics and none are shown yet. An empty
        // page after earlier pages takes the else branch and ends paging.
        if ((bbsInfos.topics == null || bbsInfos.topics.size() == 0) && (null == mTopicListAdapter || mTopicListAdapter.getCount() == 0)) {
            mCircleEmptyView.setVisibility(View.VISIBLE);
        } else {
            mCircleEmptyView.setVisibility(View.GONE);
            // Fewer than 20 topics, or none, marks the last page and stops load-more.
            if (bbsInfos.topics == null || bbsInfos.topics.size() < 20) {
                mListView.onNoData();
            } else {
                mListView.onComplete();
            }
            // Reaching here with a null adapter means this reply has topics, so the adapter always
            // starts from a non-empty list.
            if (mTopicListAdapter == null) {
                mTopicListAdapter = new TopicListAdapter(bbsInfos.topics);
                mListView.setAdapter(mTopicListAdapter);
            } else if (bbsInfos.topics != null) {
                mTopicListAdapter.addAll(bbsInfos.topics);
            }
        }
    }

    @UiThread
    void updateTopicUI(List<BbsInfo> bbsInfos) {
        mPullToRefreshLayout.setRefreshComplete();
        // Built from the first reply, then extended by later ones.
        if (null == mCircleAdapter) {
            mCircleAdapter = new CircleAdapter(bbsInfos);
            mGridView.setAdapter(mCircleAdapter);
        } else {
            mCircleAdapter.addAll(bbsInfos);
        }
    }

    @AfterViews
    void init() {
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(mCircleEmptyView, mListView, mGridView)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // Only the visible mode is cleared; the other keeps its rows. getList
                        // reads mCurrentType when it runs, not when it is queued.
                        if (mCurrentType == TOPIC_LIST_TYPE) {
                            if (mTopicListAdapter != null) {
                                mTopicListAdapter.clear();
                            }
                        } else {
                            if (mCircleAdapter != null) {
                                mCircleAdapter.clear();
                            }
                        }
                        getList(0);
                    }
                })
                .setup(mPullToRefreshLayout);

        mListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Before any topic page has loaded there is nothing to continue. With 20 topics
                // shown, the next request starts at 20.
                if (mTopicListAdapter == null) {
                    return;
                }
                getList(mTopicListAdapter.getCount());
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TopicDetailActivity_.class);
                // The row id from the adapter is used as the topic id.
                intent.putExtra("key_topic_id", id);
                intent.putExtra("key_bbs_id", mBbsId);
                startActivity(intent);
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TopicListActivity_.class);
                // The grid row id is used as the board id, and the row's bbsName becomes the
                // title.
                intent.putExtra("key_bbs_id", id);
                intent.putExtra("key_title", mCircleAdapter.getItem(position).bbsName);
                startActivity(intent);
            }
        });

        mCircleList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchType(TOPIC_LIST_TYPE);
            }
        });

        mCircleTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchType(CIRCLE_TOPIC_TYPE);
            }
        });

        mListView.setOnEmptyViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user gets a login prompt instead of the new-topic screen. Its buttons
                // reach this fragment, the prompt's target: the positive one (登录) opens login.
                UserInfo userInfo = UserManager_.getInstance_(getActivity()).getUserInfo();
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), NewTopicActivity_.class);
                    intent.putExtra("key_bbs_id", mBbsId);
                    startActivity(intent);
                } else {
                    SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager());
                    builder.setTargetFragment(CircleFragment.this, 0)
                            .setPositiveButtonText(R.string.login_dialog_ok)
                            .setNegativeButtonText(R.string.login_dialog_cancel);
                    builder.setMessage(R.string.login_dialog_message).show();
                }
            }
        });
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Reached through the login prompt set up in the empty-view listener; requestCode is not
        // checked.
        startActivity(new Intent(getActivity(), LoginActivity_.class));
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    /**
     * mCurrentType is set first so a queued getList sends the right request. The buttons are
     * recoloured as tabs, and only one of list and grid stays visible. The first page is fetched,
     * with the refresh indicator on, only when the target adapter is empty, so switching back
     * keeps rows already loaded.
     */
    private void switchType(int type) {
        mCurrentType = type;
        if (type == TOPIC_LIST_TYPE) {
            mCircleTopic.setTextColor(Res.getColor(R.color.foot_text_color));
            mCircleTopic.setBackgroundColor(Res.getColor(R.color.foot_normal));

            mCircleList.setTextColor(Res.getColor(R.color.tab_active_title));
            mCircleList.setBackgroundColor(Res.getColor(R.color.foot_active));

            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            if (mTopicListAdapter == null || mTopicListAdapter.getCount() == 0) {
                mPullToRefreshLayout.setRefreshing(true);
                getList(0);
            }
        } else {
            // Only grid mode hides the empty view; topic mode leaves it as the last
            // updateTopicListUI set it.
            mCircleEmptyView.setVisibility(View.GONE);
            mCircleTopic.setTextColor(Res.getColor(R.color.tab_active_title));
            mCircleTopic.setBackgroundColor(Res.getColor(R.color.foot_active));

            mCircleList.setTextColor(Res.getColor(R.color.foot_text_color));
            mCircleList.setBackgroundColor(Res.getColor(R.color.foot_normal));

            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            if (mCircleAdapter == null || mCircleAdapter.getCount() == 0) {
                mPullToRefreshLayout.setRefreshing(true);
                getList(0);
            }
        }
    }
}
