/*
 * Shows a grid of thumbnails for the URL array passed under KEY_IMAGE_URL. Tapping one opens
 * ImageActivity on that image, passing the whole array so the user can swipe through the rest. The
 * private adapter serves the same array to the grid and loads each cell through ImageLoaderUtils.
 */
package com.jalralor.xiaoqu.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.PinBaseAdapter;

public class ImageListActivity extends PinBaseActivity {
    public static final String KEY_IMAGE_URL = "key_image_url";

    private GridView mGridView;
    private ImageListAdapter mImageListAdapter;
    private String[] mUrls;

    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_imagelist);
        // The array must be present, because the adapter reads its length; a missing extra makes
        // getCount throw.
        mUrls = getIntent().getStringArrayExtra(KEY_IMAGE_URL);
    }

    @Override
    protected void initViews() {
        mGridView = (GridView) findViewById(R.id.GridView);
        mImageListAdapter = new ImageListAdapter(mUrls);
        mGridView.setAdapter(mImageListAdapter);
    }

    @Override
    protected void initProperty() {
        setTitle(R.string.imagelist_title);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ImageListActivity.this, ImageActivity.class);
                intent.putExtra(ImageActivity.KEY_IMAGE_URLS, mUrls);
                // The grid position serves as the start index, which lines up because the
                // adapter's positions index the same array.
                intent.putExtra(ImageActivity.KEY_STARTL, position);
                startActivity(intent);
            }
        });
    }

    private class ImageListAdapter extends PinBaseAdapter {
        private String[] mUrlList;

        public ImageListAdapter(String[] urlList) {
            mUrlList = urlList;
        }

        @Override
        public int getCount() {
            return mUrlList.length;
        }

        @Override
        public String getItem(int position) {
            return mUrlList[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, and the click listener never reads ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused. New cells are always ImageViews, which keeps the cast
            // below valid.
            if (convertView == null) {
                convertView = new ImageView(ImageListActivity.this.mContext);
            }
            ImageLoaderUtils.displayImage(getItem(position), (ImageView) convertView);

            return convertView;
        }
    }
}
