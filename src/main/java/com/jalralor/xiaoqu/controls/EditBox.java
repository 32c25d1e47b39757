/*
 * A compound view pairing an EditText with an icon beside it, plus a popup hint bubble anchored
 * under that icon. show stores the hint text, reveals the icon and opens the popup. Any edit hides
 * the icon again, and tapping the icon reopens the popup with the stored text. After each edit the
 * full text goes to a single OnTextChangedListener, and focus listeners are attached to the inner
 * EditText rather than to this layout.
 */
package com.jalralor.xiaoqu.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public class EditBox extends RelativeLayout
{
	/**
	 * Receives the whole editable content after each change, from afterTextChanged.
	 */
	public interface OnTextChangedListener {
		public void onTextChanged(CharSequence string);
	}
	private EditText mEditText;
	private ImageView mClearImageView;
	private TextView mPopuUpRightTextView;
	private ImageView mPopuUpRightImageView;

	private PopupWindow mPopupWindow;
	/**
	 * Last text passed to show; reused when the icon is tapped.
	 */
	private String mHintStr;
	private Context mContext;
	
	private OnTextChangedListener mListener;
	public EditBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public EditBox(Context context) {
		super(context);
		initView(context);
	}
	

	/**
	 * 显示提示框
	 * @param text
	 */
	public void show(String text) {
		// Stored first so a later icon tap can show the same text again.
		mHintStr = text;
		mClearImageView.setVisibility(View.VISIBLE);
		showPopu(mClearImageView, text);
	}

	// 初始化View
	public void initView(Context context) {
		mContext = context;
		// Inflates into this layout, so the findViewById calls below search the inflated children.
		inflate(context, R.layout.view_common_editbox, this);
		mEditText = (EditText)findViewById(R.id.ViewCommonEditBoxEditText);
		mClearImageView = (ImageView)findViewById(R.id.ViewCommonEditBoxImageView);
		// INVISIBLE rather than GONE keeps the icon's space in the layout.
		mClearImageView.setVisibility(View.INVISIBLE);

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit hides the icon, which removes the way to reopen the hint until show is
				// called again.
				mClearImageView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (mListener != null) {
					mListener.onTextChanged(s);
				}
			}
		});
		mClearImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty covers both null and empty, so the popup opens only after show
				// has stored real text.
				if (TextUtils.isEmpty(mHintStr) == false) {
					show(mHintStr);
				}
				
			}
		});

		initPopuView(context);
	}
	
	/**
	 * 初始化提示弹窗
	 */
	private void initPopuView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflated without a parent because the content belongs to the popup window, not to this
		// layout.
		View contentView = inflater.inflate(R.layout.popu_tip_up_right, null);
		mPopuUpRightTextView = (TextView)contentView.findViewById(R.id.PopuUpRightTextView);
		mPopuUpRightImageView = (ImageView)contentView.findViewById(R.id.PopuUpRightImageView);
		mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With a background and focusable set, a touch outside the popup or the back key dismisses
		// it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
	}

	/**
	 * 显示提示条
	 * @param view
	 * @param text
	 */

    private void showPopu(View view, String text) {

		mPopuUpRightTextView.setText(text);

		// Measured UNSPECIFIED because the popup is not laid out yet, so getMeasuredWidth gives
		// each child's natural width.
		mPopuUpRightImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mPopuUpRightTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int popuWidth = mPopuUpRightTextView.getMeasuredWidth();
		// Offset example: text width 200, image width 20 and anchor width 48 give x = -200 + 20 -
		// 10 + 48 = -142, shifting the popup left under the icon.
		int popuImageWidth = mPopuUpRightImageView.getMeasuredWidth();
		// 让提示框右侧与视图右侧对齐
		mPopupWindow.showAsDropDown(view, -popuWidth + popuImageWidth - 10 + view.getWidth(), 0);
	}

	public void setText(CharSequence text) {
		mEditText.setText(text);
	}
	public void setHint(CharSequence hint){
		mEditText.setHint(hint);
	}
	public void setHint(int resid){
		// Resolves the resource through the stored context, then uses the CharSequence overload.
		setHint(mContext.getString(resid));
	}
	public CharSequence getText() {
		return mEditText.getText();
	}
	
	public void setOnTextChangedListener(OnTextChangedListener listener) {
		this.mListener = listener;
	}
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		// Overridden so focus events come from the inner field, not from this container.
		this.mEditText.setOnFocusChangeListener(listener);
	}
	public void clear(){
		// Goes through the TextWatcher, so the icon hides and the listener receives the empty
		// text.
		mEditText.setText("");
	}
}
