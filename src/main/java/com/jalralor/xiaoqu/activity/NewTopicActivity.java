/*
 * Screen for writing a new forum topic or editing one: mTopicId 0 means new, and a positive id
 * loads the topic and fills in the fields. One photo can be attached; UploadStateImageView uploads
 * it, and newTopic sends its remote URL together with the title, content, board id and topic id to
 * Server.bbsTopicEdit in the background. mIsNewTopic blocks a second submit until the first fails
 * or the screen finishes. Leaving with any text entered asks for confirmation first.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.lib.fragment.ISimpleItemDialogListener;
import com.jalralor.lib.fragment.SimpleItemDialogFragment;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.CheckEditView;
import com.jalralor.lib.view.UploadStateImageView;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.TopicInfo;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ExceptionUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Filename: NewTopicActivity.java 
 * Description: 论坛-发布新话题，编辑话题
 */
@EActivity(R.layout.act_new_topic)
public class NewTopicActivity extends FrameTopicActivity implements
		ISimpleItemDialogListener, ISimpleDialogListener {

	public static final String KEY_TOPIC_ID = "key_topic_id";
	public static final String KEY_BBS_ID = "key_bbs_id";
	
	/**
	 * Stays 0 when the extra is absent, which selects the "new topic" title and skips loading.
	 */
	@Extra(KEY_TOPIC_ID)
	long mTopicId;
	@Extra(KEY_BBS_ID)
	long mBbsId;
	
	@ViewById(R.id.photoSelect)
	UploadStateImageView mImageView;
	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout mPullToRefreshLayout;
	@ViewById(R.id.title_edit)
	CheckEditView mTitleEdit;
	@ViewById(R.id.content_edit)
	CheckEditView mContentEdit;
	@ViewById(R.id.delete_photo)
	View mBtnDelete;
	
	private TopicInfo mTopicInfo;
	/**
	 * True while a submit is in progress; it is set in onOptionsItemSelected and cleared in each
	 * failure path of newTopic.
	 */
	private boolean mIsNewTopic;
	
	@AfterViews
	void init() {
		mTitleEdit.addDataValidator(new CheckEditView.NotEmptyValidator(
				R.string.text_no_empty));
		mTitleEdit.setShouldShowIndicator(true);
		mContentEdit.addDataValidator(new CheckEditView.NotEmptyValidator(
				R.string.text_no_empty));
		mContentEdit.setShouldShowIndicator(true);
		if(mTopicId==0){
			getSupportActionBar().setTitle(R.string.new_topic_title);
		}else{
			getSupportActionBar().setTitle(R.string.edit_topic_title);
		}
		
		// The pull-to-refresh layout is used only as a progress spinner for loading and
		// submitting; its refresh listener does nothing.
		ActionBarPullToRefresh.from(this)
				.theseChildrenArePullable(0)
				.listener(new OnRefreshListener() {

					@Override
					public void onRefreshStarted(View view) {
					}
				}).setup(mPullToRefreshLayout);
		if(mTopicId>0){
			detailInfo();
			mPullToRefreshLayout.setRefreshing(true);
		}

		mImageView.setIsOval(false);
		// The delete button appears only once an upload has completed.
		mImageView.setListener(new UploadStateImageView.Listener() {
			@Override
			public void uploadDone() {
				mBtnDelete.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public void onPhotoSelected(List<String> filePaths) {
		// Only the first selected path is uploaded.
		mImageView.upload(filePaths.get(0));
	}

	@Click(R.id.photoSelect)
	void selectPhoto() {
		// The picker opens only when no photo is uploading or uploaded; to choose another photo,
		// the current one must be deleted first.
		if (!mImageView.isUploading() && !mImageView.isUploaded()) {
			SimpleItemDialogFragment.show(mContext,
					Res.getStringArray(R.array.photo_array));
		}
	}


	@Click(R.id.delete_photo)
	void deletePhoto() {
		mImageView.clearImage();
		mBtnDelete.setVisibility(View.INVISIBLE);
	}
	
	@Background
	void detailInfo() {
		try {
			TopicInfo topicInfo = Server.bbsTopic(mTopicId);
			updateUI(topicInfo);
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
			// A failed load only stops the spinner, leaving the fields empty.
			postFail();
		}
	}

	@UiThread
	void postFail() {
		mPullToRefreshLayout.setRefreshComplete();
	}

	@UiThread
	void updateUI(TopicInfo topicInfo) {
		this.mTopicInfo = topicInfo;
		mPullToRefreshLayout.setRefreshComplete();
		mTitleEdit.setText(topicInfo.title);
		mContentEdit.setText(topicInfo.content);
		// An existing topic's first image goes through the same upload call as a local file and
		// makes the delete button visible.
		if(topicInfo.images!=null && !topicInfo.images.isEmpty()){
			mImageView.upload(topicInfo.images.get(0));
			mBtnDelete.setVisibility(View.VISIBLE);
		}
		
	}

	@Background
	void newTopic() {
		try {
			List<String> photoList = new ArrayList<String>();
			// getRemoteUrl throws DataNotReadyException while the photo is still uploading; that
			// case is caught below and reported with a toast.
			String url = mImageView.getRemoteUrl();
			if (!TextUtils.isEmpty(url)) {
				photoList.add(url);
			}
			HttpResult httpResult = Server.bbsTopicEdit(mBbsId, mTitleEdit.getText(), 
					mContentEdit.getText(),photoList,mTopicId);
			// Any reply other than "success" is shown in a dialog, and the flag is reset so the
			// user can submit again.
			if (!TextUtils.equals(httpResult.message, "success")) {
				SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(
						mContext, getSupportFragmentManager());
				builder.setMessage(httpResult.message);
				builder.setPositiveButtonText("确定");
				builder.show();
				mIsNewTopic = false;
				postFail();
			} else {
				ToastUtils.showSuccessToast(R.string.new_topic_success_toast);
				// On success, RESULT_OK tells the caller that the topic was saved before this
				// screen closes.
				NewTopicActivity.this.setResult(Activity.RESULT_OK);
				NewTopicActivity.this.finish();
			}
		} catch (UploadStateImageView.DataNotReadyException e) {
			mIsNewTopic = false;
			postFail();
			ToastUtils.showFailureToast("照片正在上传中，请稍候");
		} catch (IOException e) {
			mIsNewTopic = false;
			postFail();
			ExceptionUtils.handleException(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_topic, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.new_topic_action) {
			// Repeated taps during a submit only show a toast, so the topic is never sent twice in
			// parallel.
			if (mIsNewTopic) {
				ToastUtils.showFailureToast("话题正在发表中");
				return true;
			}
			// The submit starts only if validate() passes; the title and content both carry
			// not-empty validators.
			if (validate()) {
				mIsNewTopic = true;
				mPullToRefreshLayout.setRefreshing(true);
				newTopic();
			}
		} else if (item.getItemId() == android.R.id.home
				&& (!TextUtils.isEmpty(mTitleEdit.getText())
					|| !TextUtils.isEmpty(mContentEdit.getText()))) {
			SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(
					mContext, getSupportFragmentManager());
			builder.setMessage("还有一些内容尚未发布，确定返回吗？\n未保存的数据会丢失！");
			builder.setPositiveButtonText("确定");
			builder.setNegativeButtonText("取消");
			builder.show();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// With both fields empty, back finishes at once; otherwise the same confirm dialog as the
		// home button is shown.
		if (TextUtils.isEmpty(mTitleEdit.getText())
				&& TextUtils.isEmpty(mContentEdit.getText())) {
			finish();
		} else {
			SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(
					mContext, getSupportFragmentManager());
			builder.setMessage("还有一些内容尚未发布，确定返回吗？\n未保存的数据会丢失！");
			builder.setPositiveButtonText("确定");
			builder.setNegativeButtonText("取消");
			builder.show();
		}
	}

	@Override
	public void onListItemSelected(String value, int number) {
		// Index 0 of photo_array takes a picture; any other index picks an existing one.
		if (number == 0) {
			takePicture();
		} else {
			selectPicture();
		}
	}

	@Override
	public void onNegativeButtonClicked(int which) {
	}

	@Override
	public void onPositiveButtonClicked(int which) {
		// The which value is not checked, so the positive button of any dialog that reports here
		// finishes the screen.
		finish();
	}
}
