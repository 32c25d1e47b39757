package com.jalralor.xiaoqu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralor.lib.image.ImageLoaderUtils;

/**
 * One page per image URL, each image fitted into the page.
 */
public class ImageAdapter extends PagerAdapter {
	private String[] mImageUrls;
	private Context mContext;

	public ImageAdapter(String[] imageUrls, Context context) {
		mImageUrls = imageUrls;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mImageUrls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoaderUtils.displayImage(mImageUrls[position], imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
