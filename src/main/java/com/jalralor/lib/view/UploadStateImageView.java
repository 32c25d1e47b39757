/*
 * An image view that uploads its image through UploadManager and shows pending, uploading or
 * failed states over it. upload() records the path, displays the image, schedules the upload and
 * sets the first state. Status events from the event bus then update the overlay and store the
 * remote URL. They arrive only while the view is attached. Callers read the URL through
 * getRemoteUrl() once isUploading() is false, or wait for Listener.uploadDone().
 */
package com.jalralor.lib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.makeramen.RoundedImageView;
import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.uploader.UploadManager;
import com.jalralor.lib.utils.EventBusUtils;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.event.UploadStatusChangedEvent;

public class UploadStateImageView extends FrameLayout {
    /**
     * Called from onEventMainThread after a matching upload succeeds, with the URL already stored.
     */
    public static interface Listener {
        void uploadDone();
    }
    
    /**
     * Thrown by getRemoteUrl() while UploadManager still reports the path as uploading.
     */
    public class DataNotReadyException extends Exception {};
    
    private String mFilePath = null;
    private String mRemoteUrl = null;
    private int mDefaultImageResId = R.drawable.ic_new_topic_pic;
    private Listener mListener = null;

    public UploadStateImageView(Context context) {
        super(context);
        initView(context);
    }
    
    public UploadStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_upload_state_image, this);
    }

    /**
     * Registration follows attachment, so events posted while the view is detached are missed, and
     * the overlay is not corrected until the next event or upload() call.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusUtils.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtils.unregister(this);
    }
    
    public void setListener (Listener listener) {
        mListener = listener;
    }

    /**
     * Only the latest path is tracked, so events for an earlier path stop matching; filePath must
     * not be null, since startsWith is called on it.
     */
    public void upload(String filePath) {
        mFilePath = filePath;
        // A remote url counts as uploaded already (UploadManager posts no event for it).
        if (!filePath.startsWith("file://")) {
            mRemoteUrl = filePath;
        }
        ImageLoaderUtils.displayImage(filePath, getImageView());
        UploadManager.scheduleUpload(filePath);
        // Shows the progress bar if UploadManager reports the path as scheduled or uploading.
        updateStatus();
    }

    /**
     * get remote url associated with the image
     * @return url, null if no upload scheduled
     * @throws DataNotReadyException if upload is not finished
     */
    public String getRemoteUrl() throws DataNotReadyException {
        if(UploadManager.isUploading(mFilePath))
            throw new DataNotReadyException();
        return mRemoteUrl;
    }

    public void onEventMainThread(UploadStatusChangedEvent evt) {
        // Events for other paths are ignored.
        if (evt.isValidFor(mFilePath)) {
            // status 3: upload done
            if (evt.getStatus() == UploadManager.Status.SUCCEED)
                mRemoteUrl = evt.getUrl();
            // The URL is stored before the overlay changes and the listener runs, so it is already
            // set when uploadDone() is called.
            setStatus(evt.getStatus());
            if (evt.getStatus() == UploadManager.Status.SUCCEED) {
                if (mListener != null)
                    mListener.uploadDone();
            }
        }
    }
    
    /**
     * Also remembered as the image that clearImage() restores.
     */
    public void setImageResource(int resId) {
    	mDefaultImageResId = resId;
    	
    	ImageView imageView = getImageView();
    	if (imageView != null) {
    		imageView.setImageResource(resId);
    	}
    }
    
    public void setIsOval(boolean isOval) {
    	getImageView().setOval(isOval);
    }
    
    /**
     * clear image & set to default state
     */
    public void clearImage() {
        // mFilePath is kept and the overlay is left as it is; only the image and the stored URL
        // are reset.
        getImageView().setImageResource(mDefaultImageResId);
        UploadManager.stopUploading(mFilePath);
        mRemoteUrl = null;
    }
    
    public RoundedImageView getImageView() {
        return (RoundedImageView)(findViewById(R.id.image));
    }
    
    public boolean isUploading() {
        return UploadManager.isUploading(mFilePath);
    }
    
    public boolean isUploaded() {
        return !TextUtils.isEmpty(mRemoteUrl);
    }
    
    private void updateStatus() {
        // Scheduled is checked before uploading; a path in neither state shows no overlay.
        if (UploadManager.isScheduled(mFilePath)) {
            setStatus(UploadManager.Status.PENDING);
        } else if (UploadManager.isUploading(mFilePath)) {
            setStatus(UploadManager.Status.UPLOADING);
        } else {
            setStatus(UploadManager.Status.INIT);
        }
    }

    // status: 0 none, 1 waiting, 2 uploading, 3 done, 4 failed
    private void setStatus(int status) {
        ImageView failedMarkView = (ImageView) findViewById(R.id.failed_mark);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        
        // Returns early if the layout lacks either overlay view.
        if (failedMarkView == null || progressBar == null) {
            return;
        }
        // Both overlays are hidden first, so each status only turns on what it needs.
        failedMarkView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // With no path yet, every status leaves both overlays hidden.
        if (!TextUtils.isEmpty(mFilePath)) {
            switch (status) {
                case UploadManager.Status.INIT:
                case UploadManager.Status.SUCCEED:
                    progressBar.setVisibility(View.GONE);
                    break;
                    
                case UploadManager.Status.PENDING:
                case UploadManager.Status.UPLOADING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                    
                case UploadManager.Status.FAILED:
                    progressBar.setVisibility(View.GONE);
                    failedMarkView.setVisibility(View.VISIBLE);
                    // Tapping the failure mark schedules the same path again; the mark stays until
                    // a later status event or upload() call redraws the overlay.
                    failedMarkView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UploadManager.scheduleUpload(mFilePath);
                        }
                    });
                    break;
            }
        }
    }
}
