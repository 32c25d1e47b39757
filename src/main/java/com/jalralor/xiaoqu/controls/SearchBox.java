package com.jalralor.xiaoqu.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

/**
 * EditBox for a search: the keyboard's search or enter key calls the OnSearchKeyListener, and the
 * icon clears the text. It shows while there is text, unless turned off with setIsShowClearImg.
 * The clear listener is called whenever the text becomes empty, by the icon or by deleting.
 */
public class SearchBox extends EditBox {

	public interface OnSearchKeyListener {
		public void onSearch(View view);
	}

	private EditText mEditText;
	private ImageView mClearImageView;
	private boolean mIsShowClearImg = true;
	private OnClickListener mOnClearListener;
	private OnSearchKeyListener mOnSearchKeyListener;

	public SearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSearch();
	}

	public SearchBox(Context context) {
		super(context);
		initSearch();
	}

	private void initSearch() {
		mEditText = (EditText) findViewById(R.id.ViewCommonEditBoxEditText);
		mClearImageView = (ImageView) findViewById(R.id.ViewCommonEditBoxImageView);
		mClearImageView.setImageResource(R.drawable.ic_input_clear);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// Added after EditBox's own watcher, which hides the icon on every edit.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearImage();
				if (s.length() == 0 && mOnClearListener != null) {
					mOnClearListener.onClick(SearchBox.this);
				}
			}
		});
		mClearImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN;
				if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
					if (mOnSearchKeyListener != null) {
						mOnSearchKeyListener.onSearch(v);
					}
					return true;
				}
				return false;
			}
		});
	}

	private void updateClearImage() {
		mClearImageView.setVisibility(mIsShowClearImg && mEditText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public void setSelection(int index) {
		mEditText.setSelection(index);
	}

	public void setIsShowClearImg(boolean isShowClearImg) {
		mIsShowClearImg = isShowClearImg;
		updateClearImage();
	}

	public void setOnClearListener(OnClickListener listener) {
		mOnClearListener = listener;
	}

	public void setOnSearchKeyListener(OnSearchKeyListener listener) {
		mOnSearchKeyListener = listener;
	}
}
