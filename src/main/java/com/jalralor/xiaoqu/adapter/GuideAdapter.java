package com.jalralor.xiaoqu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of full-screen guide pictures. When clickable, a tap on a page is reported to the
 * listener as onClick(position, drawable id).
 */
public class GuideAdapter extends PagerAdapter {
	private Context mContext;
	private int[] mDrawableIds;
	private boolean mClickable;
	private IItemInnerClickListenser mListener;

	public GuideAdapter(Context context, int[] drawableIds, boolean clickable) {
		mContext = context;
		mDrawableIds = drawableIds;
		mClickable = clickable;
	}

	public void setOnInnerClickListenser(IItemInnerClickListenser listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mDrawableIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(mDrawableIds[position]);
		if (mClickable) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onClick(position, mDrawableIds[position]);
					}
				}
			});
		}
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
