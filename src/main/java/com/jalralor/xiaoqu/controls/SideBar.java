/*
 * A vertical index strip. setPinyinList builds one equally weighted, upper-cased TextView per key
 * and stores a map from each key to a list position. Touching or dragging on the strip turns the
 * touch's y into a key index and scrolls the attached ListView to that key's position. Both
 * setListView and setPinyinList have to be called before the first touch, since onTouchEvent reads
 * both fields.
 */
package com.jalralor.xiaoqu.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;

import java.util.HashMap;

public class SideBar extends LinearLayout {
	/**
	 * Keys are the raw strings from the key array, not the upper-cased labels shown.
	 */
	HashMap<String, Integer> mPinYinIndexMap;
	
	private ListView mCurrentListenList;

	String[] mPinyinDataList;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setListView(ListView _list) {
		mCurrentListenList = _list;
	}
	

	/**
	 * 设置拼音侧边栏
	 * @param listPinyin 拼音列表
	 * @param pinYinIndexMap 拼音与列表位置的索引关系
	 */
	public void setPinyinList(String[] listPinyin,HashMap<String, Integer> pinYinIndexMap) {
		mPinyinDataList = listPinyin;

		// Cleared first so a repeated call replaces the letters instead of appending to them.
		this.removeAllViews();
		for (int index = 0; index < mPinyinDataList.length; index++) {
			TextView textView = new TextView(getContext());
			textView.setText(mPinyinDataList[index].toUpperCase());
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextColor(Res.getColor(R.color.item_title_color));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			// Weight 1 with wrap height splits the strip's height evenly, matching the equal
			// slices onTouchEvent assumes.
			lp.weight = 1.0f;
			this.addView(textView, lp);
		}
		
		
		mPinYinIndexMap = pinYinIndexMap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float yMovePosition = event.getY();

		int paramentWitdth = this.getWidth();
		int paramentHeight = this.getHeight();

		// Example: height 520 with 26 keys gives 20 px per key; y = 105 gives 5.25, truncated to
		// index 5.
		float mItemHeight = (float) paramentHeight / mPinyinDataList.length;
			float index = yMovePosition / mItemHeight;
			int intIndex = (int)index;

			// Clamped so drags above or below the strip select the first or last key.
			if(intIndex < 0) {intIndex = 0;}
			if(intIndex >= mPinyinDataList.length) {
				intIndex = mPinyinDataList.length - 1;
			}

			if(intIndex >=0 && intIndex< mPinyinDataList.length) {
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					int position = mPinYinIndexMap.get(mPinyinDataList[intIndex]);
				
					// A stored position of -1 leaves the list where it is.
					if (position != -1) {
						mCurrentListenList.setSelection(position);
					}
				}
			}
		// Returns true to consume the gesture, so move events keep arriving.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
