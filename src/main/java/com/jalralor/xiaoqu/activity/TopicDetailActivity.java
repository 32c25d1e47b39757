package com.jalralor.xiaoqu.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.IItemInnerClickListenser;
import com.jalralor.xiaoqu.adapter.TopicReplyAdapter;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.ReplyInfo;
import com.jalralor.xiaoqu.entity.ReplyListInfo;
import com.jalralor.xiaoqu.entity.TopicInfo;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.manager.UserManager_;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;
import com.jalralor.xiaoqu.utils.UserStatusUtils;
import com.makeramen.RoundedImageView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.IOException;
import java.util.Collections;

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

/**
 * A topic with its replies, 10 a page. Replying (to the topic or to a reply) needs a login. The
 * author may edit or delete the topic and delete their own replies; others may report the topic,
 * or a reply by a long press. Opened from a message, it scrolls to that message's reply.
 */
@EActivity(R.layout.act_topic_detail)
public class TopicDetailActivity extends PinBaseActivity implements ISimpleDialogListener,
        IItemInnerClickListenser {

    public static final String KEY_TOPIC_ID = "key_topic_id";
    public static final String KEY_BBS_ID = "key_bbs_id";
    public static final String KEY_REPLY_ID = "key_reply_id";

    public static final int REQUEST_CODE_REPLY = 130;
    public static final int REQUEST_CODE_EDIT = 131;
    private static final int DIALOG_DELETE_TOPIC = 1;
    private static final int DIALOG_DELETE_REPLY = 2;
    private static final int DIALOG_REPORT_TOPIC = 3;
    private static final int DIALOG_REPORT_REPLY = 4;
    /** bbsReport types. */
    private static final int REPORT_TOPIC = 1;
    private static final int REPORT_REPLY = 2;

    @Extra(KEY_TOPIC_ID)
    long mTopicId;
    @Extra(KEY_BBS_ID)
    long mBbsId;
    @Extra(KEY_REPLY_ID)
    long mReplyId;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;
    @ViewById(R.id.listView)
    MultiStateListView mListView;

    private TextView mTitle;
    private RoundedImageView mAvatar;
    private TextView mUserName;
    private TextView mCreateDate;
    private TextView mContent;
    private ImageView mImage;
    private TextView mReplyCount;

    private TopicInfo mTopicInfo;
    private TopicReplyAdapter mReplyAdapter;
    /** The reply row a confirm dialog is about. */
    private int mDialogPosition;

    @AfterViews
    void init() {
        getSupportActionBar().setTitle("话题详情");
        ActionBarPullToRefresh.from(mContext).theseChildrenArePullable(mListView).listener(new OnRefreshListener() {

            @Override
            public void onRefreshStarted(View view) {
                getTopic();
            }
        }).setup(mPullToRefreshLayout);

        View header = mLayoutInflater.inflate(R.layout.view_topic_detail_header, mListView, false);
        mTitle = (TextView) header.findViewById(R.id.topicDetailTitle);
        mAvatar = (RoundedImageView) header.findViewById(R.id.topicDetailAvatar);
        mUserName = (TextView) header.findViewById(R.id.topicDetailUserName);
        mCreateDate = (TextView) header.findViewById(R.id.topicDetailDate);
        mContent = (TextView) header.findViewById(R.id.topicDetailContent);
        mImage = (ImageView) header.findViewById(R.id.topicDetailImage);
        mReplyCount = (TextView) header.findViewById(R.id.topicDetailReplyCount);
        mListView.addHeaderView(header, null, false);
        mListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                getReplies(mReplyAdapter.getCount());
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the replyId: 0 on the no-reply row, -1 on the load-more footer.
                if (id <= 0) {
                    return false;
                }
                if (new UserStatusUtils(mContext).isLogin(true)) {
                    mDialogPosition = position - mListView.getHeaderViewsCount();
                    confirm("举报这条回复？", DIALOG_REPORT_REPLY);
                }
                return true;
            }
        });
        mPullToRefreshLayout.setRefreshing(true);
        getTopic();
    }

    /**
     * The topic and the first page of its replies.
     */
    @Background
    void getTopic() {
        try {
            TopicInfo topicInfo = Server.bbsTopic(mTopicId);
            ReplyListInfo replyListInfo = Server.bbsReplies(mTopicId, 0, 0, 0);
            // The transport answers a failed request with no data rather than an exception.
            if (topicInfo == null || replyListInfo == null) {
                ToastUtils.showFailureToast(R.string.common_toast_network_error);
                postFail();
            } else {
                updateTopicUI(topicInfo, replyListInfo);
            }
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
            postFail();
        }
    }

    @Background
    void getReplies(int start) {
        try {
            ReplyListInfo replyListInfo = Server.bbsReplies(mTopicId, 0, 0, start);
            if (replyListInfo == null) {
                ToastUtils.showFailureToast(R.string.common_toast_network_error);
                postLoadMoreFail();
            } else {
                updateRepliesUI(replyListInfo);
            }
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
            postLoadMoreFail();
        }
    }

    @UiThread
    void updateTopicUI(TopicInfo topicInfo, ReplyListInfo replyListInfo) {
        mPullToRefreshLayout.setRefreshComplete();
        mTopicInfo = topicInfo;
        mTitle.setText(topicInfo.title);
        if (topicInfo.userInfo != null) {
            ImageLoaderUtils.displayImage(topicInfo.userInfo.avatar, mAvatar);
            mUserName.setText(topicInfo.userInfo.nickName);
        }
        mCreateDate.setText(topicInfo.createTime);
        mContent.setText(topicInfo.content);
        if (topicInfo.images != null && !topicInfo.images.isEmpty()) {
            mImage.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImage(topicInfo.images.get(0), mImage);
        } else {
            mImage.setVisibility(View.GONE);
        }
        mReplyCount.setText(Res.getString(R.string.topic_list_reply_count, replyListInfo.totalCount));
        supportInvalidateOptionsMenu();

        // Each load of the topic starts the replies afresh.
        mReplyAdapter = new TopicReplyAdapter();
        mReplyAdapter.setItemInnerListenser(this);
        mListView.setAdapter(mReplyAdapter);
        mListView.tryNewData();
        updateRepliesUI(replyListInfo);
        if (mReplyId != 0) {
            mListView.setSelection(mListView.getHeaderViewsCount() + mReplyAdapter.getPositionById(mReplyId));
            mReplyId = 0;
        }
    }

    @UiThread
    void updateRepliesUI(ReplyListInfo replyListInfo) {
        if (replyListInfo.replies == null || replyListInfo.replies.isEmpty()) {
            // A topic with no reply shows the no-reply row (replyId 0).
            if (mReplyAdapter.getCount() == 0) {
                mReplyAdapter.addAll(Collections.singletonList(new ReplyInfo()));
            }
            mListView.onNoData();
            return;
        }
        mReplyAdapter.addAll(replyListInfo.replies);
        if (mReplyAdapter.getCount() >= replyListInfo.totalCount) {
            mListView.onNoData();
        } else {
            mListView.onComplete();
        }
    }

    @UiThread
    void postFail() {
        mPullToRefreshLayout.setRefreshComplete();
    }

    @UiThread
    void postLoadMoreFail() {
        mListView.onError();
    }

    private boolean isOwnTopic() {
        UserInfo userInfo = UserManager_.getInstance_(mContext).getUserInfo();
        return mTopicInfo != null && mTopicInfo.userInfo != null && userInfo != null
                && userInfo.userInfoId > 0 && mTopicInfo.userInfo.userInfoId == userInfo.userInfoId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.topic_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean own = isOwnTopic();
        menu.findItem(R.id.action_topic_edit).setVisible(own);
        menu.findItem(R.id.action_topic_delete).setVisible(own);
        menu.findItem(R.id.action_topic_report).setVisible(mTopicInfo != null && !own);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_topic_reply:
            reply(0, null);
            break;
        case R.id.action_topic_edit:
            // Callers that know the board pass it; otherwise it is the topic's own.
            long bbsId = mBbsId;
            if (bbsId == 0 && mTopicInfo.bbsInfo != null) {
                bbsId = mTopicInfo.bbsInfo.bbsId;
            }
            Intent intent = new Intent(this, NewTopicActivity_.class);
            intent.putExtra(NewTopicActivity.KEY_TOPIC_ID, mTopicId);
            intent.putExtra(NewTopicActivity.KEY_BBS_ID, bbsId);
            startActivityForResult(intent, REQUEST_CODE_EDIT);
            break;
        case R.id.action_topic_delete:
            confirm("删除这个话题？", DIALOG_DELETE_TOPIC);
            break;
        case R.id.action_topic_report:
            if (new UserStatusUtils(mContext).isLogin(true)) {
                confirm("举报这个话题？", DIALOG_REPORT_TOPIC);
            }
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The reply and delete buttons of a reply row.
     */
    @Override
    public void onClick(int position, int viewId) {
        ReplyInfo replyInfo = mReplyAdapter.getItem(position);
        if (viewId == R.id.reply) {
            reply(replyInfo.replyId, replyInfo.userInfo.nickName);
        } else if (viewId == R.id.delete) {
            mDialogPosition = position;
            confirm("删除这条回复？", DIALOG_DELETE_REPLY);
        }
    }

    private void reply(long replyToId, String replyToName) {
        if (new UserStatusUtils(mContext).isLogin(true)) {
            ReplyBbsActivity_.intent(this).mTopicId(mTopicId).mReplyToId(replyToId)
                    .mReplyToName(replyToName).startForResult(REQUEST_CODE_REPLY);
        }
    }

    private void confirm(String message, int requestCode) {
        SimpleDialogFragment.createBuilder(mContext, getSupportFragmentManager())
                .setMessage(message).setPositiveButtonText("确定").setNegativeButtonText("取消")
                .setRequestCode(requestCode).show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
        case DIALOG_DELETE_TOPIC:
            deleteTopic();
            break;
        case DIALOG_DELETE_REPLY:
            deleteReply(mDialogPosition, mReplyAdapter.getItemId(mDialogPosition));
            break;
        case DIALOG_REPORT_TOPIC:
            report(mTopicId, REPORT_TOPIC);
            break;
        case DIALOG_REPORT_REPLY:
            report(mReplyAdapter.getItemId(mDialogPosition), REPORT_REPLY);
            break;
        }
    }

    /**
     * The login dialog carries its ok text on the negative button.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        if (requestCode == UserStatusUtils.DIALOG_REQUEST_LOGIN) {
            startActivity(new Intent(this, LoginActivity_.class));
        }
    }

    @Background
    void deleteTopic() {
        try {
            Server.bbsTopicDelete(mTopicId);
            ToastUtils.showSuccessToast("删除成功");
            finish();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        }
    }

    @Background
    void deleteReply(int position, long replyId) {
        try {
            Server.bbsReplyDelete(replyId);
            afterDeleteReply(position);
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        }
    }

    @UiThread
    void afterDeleteReply(int position) {
        mReplyAdapter.delete(position);
        ToastUtils.showSuccessToast("删除成功");
    }

    @Background
    void report(long objId, int type) {
        try {
            Server.bbsReport(objId, type);
            ToastUtils.showSuccessToast("举报成功");
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * A reply or an edit changes what is shown, so the topic is loaded again.
     */
    @OnActivityResult(REQUEST_CODE_REPLY)
    void onReplyResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            mPullToRefreshLayout.setRefreshing(true);
            getTopic();
        }
    }

    @OnActivityResult(REQUEST_CODE_EDIT)
    void onEditResult(int resultCode) {
        onReplyResult(resultCode);
    }
}
