package com.jalralor.xiaoqu.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jalralor.xiaoqu.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Base of the screens that attach a photo. takePicture() opens the camera and selectPicture() the
 * gallery; the photo is copied into the cache and handed to onPhotoSelected as a "file://" path,
 * the form UploadStateImageView.upload and the uploader take.
 */
public abstract class FrameTopicActivity extends PinBaseActivity {

    private static final int REQUEST_TAKE_PICTURE = 0x101;
    private static final int REQUEST_SELECT_PICTURE = 0x102;
    private static final String STATE_CAMERA_URI = "camera_uri";

    /** Where the camera writes the photo; kept across a restart while the camera is open. */
    private Uri mCameraUri;

    public abstract void onPhotoSelected(List<String> filePaths);

    protected void takePicture() {
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    protected void selectPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        if (requestCode == REQUEST_TAKE_PICTURE) {
            uri = mCameraUri;
            if (resultCode != RESULT_OK && uri != null) {
                // The empty entry made for a cancelled shot is dropped again.
                getContentResolver().delete(uri, null, null);
            }
        } else if (requestCode == REQUEST_SELECT_PICTURE && data != null) {
            uri = data.getData();
        } else {
            return;
        }
        if (resultCode != RESULT_OK || uri == null) {
            return;
        }
        try {
            File file = copyToCache(uri);
            onPhotoSelected(Collections.singletonList("file://" + file.getAbsolutePath()));
        } catch (IOException e) {
            ToastUtils.showFailureToast("图片读取失败");
        }
    }

    private File copyToCache(Uri uri) throws IOException {
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, mCameraUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
    }
}
