/*
 * Posts a reply to a forum topic, optionally addressed to an earlier reply. The topic id, reply
 * target id and name come in as intent extras, and a zero target id hides the @name label. The
 * reply menu action validates that the content is not empty, starts the pull-to-refresh progress
 * and sends in the background. Success sets RESULT_OK and closes the screen; failure stops the
 * progress so the user can retry.
 */
package com.jalralor.xiaoqu.activity;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalralor.lib.view.CheckEditView;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.act_bbs_reply)
public class ReplyBbsActivity extends PinBaseActivity {

    public static final String KEY_TOPIC_ID = "key_topic_id";

    public static final String KEY_REPLY_TO_ID = "key_reply_to_id";

    public static final String KEY_REPLY_TO_NAME = "key_reply_to_name";

    @Extra(value = KEY_TOPIC_ID)
    long mTopicId;

    @Extra(value = KEY_REPLY_TO_ID)
    long mReplyToId;

    @Extra(value = KEY_REPLY_TO_NAME)
    String mReplyToName;

    @ViewById(R.id.content_edit)
    CheckEditView mContentEdit;

    @ViewById(R.id.replyName)
    TextView mReplyName;

    @ViewById(R.id.replyOpen)
    CheckBox mReplyOpen;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    @AfterViews
    void init() {
        // The pull-to-refresh layout is only used as a progress indicator while the reply is sent
        ActionBarPullToRefresh.from(mContext).theseChildrenArePullable(new int[]{0}).listener(new OnRefreshListener() {

            // Nothing happens on a pull; the progress state is driven by onOptionsItemSelected and
            // the two @UiThread methods.
            @Override
            public void onRefreshStarted(View view) {

            }
        }).setup(mPullToRefreshLayout);

        getSupportActionBar().setTitle(R.string.reply_title);
        // mReplyToId stays 0 when the extra is absent, so a missing target is treated as a reply
        // to the topic itself.
        if (mReplyToId == 0) {
            mReplyName.setVisibility(View.GONE);
        } else {
            mReplyName.setVisibility(View.VISIBLE);
            mReplyName.setText("@" + mReplyToName);
        }
        mContentEdit.addDataValidator(new CheckEditView.NotEmptyValidator(R.string.text_no_empty));
    }

    @Background
    void reply() {
        try {
            // The open flag is sent as 1 when the checkbox is ticked and 0 otherwise, and an empty
            // list is passed for images.
            Server.bbsReplyCreate(mTopicId, mReplyToId, mContentEdit.getText().toString(), new ArrayList<String>(), mReplyOpen.isChecked() ? 1 : 0);
            // Marks success for the calling screen before closing; the progress reset and success
            // toast follow on the UI thread.
            setResult(RESULT_OK);
            finish();
            afterReplySuccess();
        } catch (IOException e) {
            // On failure the progress is stopped so the reply action can be used again, and the
            // error is passed to ExceptionUtils.
            postFail();
            ExceptionUtils.handleException(e);
        }

    }

    @UiThread
    void afterReplySuccess() {
        mPullToRefreshLayout.setRefreshing(false);
        ToastUtils.showSuccessToast("回复成功");
    }

    @UiThread
    void postFail() {
        mPullToRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.topic_reply, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_reply) {
            if (validate()) {
                reply();
                // reply() only queues background work, so the progress starts right after it
                // returns and is stopped by afterReplySuccess or postFail.
                mPullToRefreshLayout.setRefreshing(true);
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
