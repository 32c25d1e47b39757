/*
 * Shows a swipeable pager of images whose URLs and start index come in as intent extras, with a
 * circle indicator bound to the pager. Setup is split across the overridden init hooks: initGlobal
 * reads the extras and may launch the guide overlay, initViews builds the pager and indicator, and
 * initListener keeps mCurrent in step with the visible page. The save menu item runs an AsyncTask
 * that loads the URL at mCurrent into a throwaway ImageView and writes its bitmap through
 * storeImage, then reports the outcome with a toast.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.ImageAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.utils.ToastUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageActivity extends PinBaseActivity {
    public static final String KEY_IMAGE_URLS = "key_image_urls";
    public static final String KEY_STARTL = "key_start";

    String[] mImageUrls;

    private ViewPager mImageViewFlow;
    private CirclePageIndicator mIndic;
    /**
     * Index of the shown page: seeded from KEY_STARTL, updated by the page listener, and read by
     * the save task to choose which URL to store.
     */
    private int mCurrent = 0;

    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_image);
        mImageUrls = getIntent().getStringArrayExtra(KEY_IMAGE_URLS);
        mCurrent = getIntent().getIntExtra(KEY_STARTL, 0);

        // The guide flag is cleared before LeadActivity_ is launched, so the overlay appears only
        // on the first visit.
        if (Preferences.isGuideImage()) {
            Preferences.setGuideImage(false);
            Intent intent = new Intent(this, LeadActivity_.class);
            intent.putExtra(LeadActivity.KEY_TYPE, LeadActivity.IMAGE);
            startActivity(intent);
        }
    }

    @Override
    protected void initViews() {
        mImageViewFlow = (ViewPager) findViewById(R.id.ImageViewflow);
        mImageViewFlow.setAdapter(new ImageAdapter(mImageUrls, mContext));
        // Runs after setAdapter, since the pager needs its items before it can move to the start
        // index.
        mImageViewFlow.setCurrentItem(mCurrent);
        mIndic = (CirclePageIndicator) findViewById(R.id.image_circlePageIndicator);
        mIndic.setFillColor(Res.getColor(R.color.tab_active_title));
        // Binding makes the indicator track the pager, which is why initListener registers its
        // page listener on the indicator.
        mIndic.setViewPager(mImageViewFlow);
    }

    @Override
    protected void initProperty() {
        setTitle(R.string.image_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only the save item is handled here. Its task shows a loading dialog, then loads and
        // writes off the main thread, then toasts and dismisses on the main thread. Every other
        // item goes to the superclass.
        if (item.getItemId() == R.id.action_image) {
            new AsyncTask<Void, Void, Boolean>() {
                Dialog mDialog = null;
                
                @Override
                protected void onPreExecute() {
                    mDialog = LoadingDialog.show(ImageActivity.this);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    ImageView imageView = new ImageView(mContext);
                    ImageLoaderUtils.displayImage(mImageUrls[mCurrent], imageView);

                    Bitmap image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    // The current time in milliseconds becomes the file name, so each save gets
                    // its own file; for example, 12345 becomes 12345.jpg.
                    return storeImage(image, "" + System.currentTimeMillis());
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        ToastUtils.showSuccessToast(R.string.image_success);
                    } else {
                        ToastUtils.showFailureToast(R.string.image_fail);
                    }
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }.execute();

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // Uses the mIndic set in initViews, so initViews must run first. Only onPageSelected does
        // work, copying the new index into mCurrent.
        mIndic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Writes the bitmap at full JPEG quality under jalralor/images on external storage and returns
     * true once the file is written and the scanner broadcast is sent. An IOException leaves the
     * result false.
     */
    private boolean storeImage(Bitmap imageData, String filename) {
        boolean success = false;
        String iconsStoragePath = Environment.getExternalStorageDirectory() + "/jalralor/images/";
        File sdIconStorageDir = new File(iconsStoragePath);

        // The mkdirs result is not checked. If the folder can't be made, opening the file throws
        // FileNotFoundException and the method returns false.
        sdIconStorageDir.mkdirs();
        try {
            String filePath = sdIconStorageDir.toString() + "/" + filename + ".jpg";
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            try {
                imageData.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                bos.flush();
            } finally {
                bos.close();
            }
            Uri localUri = Uri.fromFile(new File(filePath));
            // Asks the media scanner to index the new file so gallery apps can list it.
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    localUri);
            sendBroadcast(localIntent);
            success = true;
        } catch (FileNotFoundException e) {
            // ignore
        } catch (IOException e) {
            // ignore
        }
        return success;
    }
}
