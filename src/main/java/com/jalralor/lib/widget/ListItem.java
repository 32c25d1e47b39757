/*
 * Builds one row of a settings-style list. Construction inflates a base layout that holds a
 * divider and an item container, then fills that container with either a given content view or an
 * inflated layout resource. Fluent setters look up fixed child ids such as title, description,
 * button and count in the current root, and they do nothing when that id is absent, so one class
 * serves many row layouts. Making the item expandable swaps the root for a wrapper that holds the
 * old root in a header above a drawer. One shared click listener either toggles that drawer or
 * forwards the click to the item's own listener.
 */
package com.jalralor.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.utils.Res;
import com.jalralor.lib.utils.Utils;
import com.jalralor.lib.utils.ViewUtils;
import com.jalralor.lib.view.CheckEditView;
import com.jalralor.lib.view.CountView;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;

public class ListItem {
	/**
	 * doLoadData runs on a background thread started by setAsyncDataLoader, and exactly one of the
	 * two callbacks then runs on the main thread with this item.
	 */
	public interface AsyncDataLoader{ 
		Object doLoadData() throws Throwable;
		void onLoadSucceed(ListItem item, Object data);
		void onLoadFailed(ListItem item, Throwable ex);
	}
	/**
	 * Called at most once per filled drawer, the first time an expandable item opens with an empty
	 * drawer, and it receives mCustomData.
	 */
	public interface ExpandViewLoader{
		View loadView(Object data);
	}
	/**
	 * Set only by the View constructor; when it is null, inflateView inflates mLayoutResId into
	 * the item container instead.
	 */
	View mContentView = null;
	/**
	 * Root returned by getView, which is replaced by the expandable wrapper in setExpandable.
	 */
	View mView = null;
	LinearLayout mExpandViewDrawer = null;
	/**
	 * Cached so getHeight can report it without measuring; SelectListItem copies it from its child
	 * item.
	 */
	int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	boolean mIsExpandable = false;
	boolean mIsExpanded = false;
	Object mCustomData = null;
	OnClickListener mOnClickListener = null;
	ExpandViewLoader mExpandViewLoader = null;
	Context mContext = PinApplication.getApp();
	Activity mActivity = null;
	View mDivider = null;
	RelativeLayout mItemLayout = null;
	int mLayoutResId;
	/**
	 * An expandable item never reaches mOnClickListener, because each click on it only flips
	 * mIsExpanded and shows or hides the drawer.
	 */
	View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsExpandable){
					mIsExpanded = !mIsExpanded;
					onExpandStatusChanged(mIsExpanded);
				} else if(mOnClickListener != null){
					mOnClickListener.onClick(v);
				}
			}
	};
	/**
	 * Inflates at once, so the overridable shouldShowDivider runs before subclass fields are set,
	 * and overrides must not depend on those fields.
	 */
	public ListItem(Activity activity, int layoutResId){
		mActivity = activity;
		mLayoutResId = layoutResId;
		getView();
	}
	
	public ListItem(View contentView){
		mContentView = contentView;
		getView();
	}
	
	/**
	 * With a null activity, inflateView takes its inflater from the application instead.
	 */
	public ListItem(int layoutResId){
		this((Activity)null, layoutResId);
	}
	
	@Override
	public String toString(){
		// Falls back to the description when the title is empty or there is no title view, e.g. a
		// row with title "" and description "5" prints "[ListItem 5]".
		return String.format("[%s %s]", getClass().getSimpleName(), TextUtils.isEmpty(getTitle())?getDescription():getTitle()); 
	}

	/**
	 * Sizes only the item container, so the divider's height is not counted in it.
	 */
	public void setHeight(int height){
		mHeight = height;
		ViewUtils.setHeight(mItemLayout, height);
	}
	
	public void setHeightDip(int height){
		setHeight(dp2pixel(height));
	}
	
	public void setHeightDimen(int res){
		setHeight(Res.get().getDimensionPixelSize(res));
	}
	
	public int getHeight(){
		return mHeight;
	}
	public void setTopMargin(int margin){
		ViewUtils.setTopMargin(mItemLayout, margin);
	}
	public void setLeftMargin(int margin){
		ViewUtils.setLeftMargin(mItemLayout, margin);
	}
	public void setRightMargin(int margin){
		ViewUtils.setRightMargin(mItemLayout, margin);
	}
	
	public void setDividerLeftMargin(int margin){
		ViewUtils.setLeftMargin(mDivider, margin);
	}
	
	public void setDividerRightMargin(int margin){
		ViewUtils.setRightMargin(mDivider, margin);
	}
	
	public void hideDivider(){
		if(mDivider != null){
			mDivider.setVisibility(View.GONE);
		}
	}

	public void hide() {
		if(mView != null) {
			mView.setVisibility(View.GONE);
		}
	}

	public boolean shouldShowDivider(){
		return true;
	}
	
	/**
	 * 10 dp at density 1.5 gives 15 px, and Math.round moves halves up, so 0.5 px becomes 1.
	 */
	public int dp2pixel(float dp) {
		float scale = PinApplication.getApp().getResources().getDisplayMetrics().density;
        return (int) Math.round(dp * scale);
    }
	
	protected View inflateView(){
		LayoutInflater inflator;
		if(mActivity != null){
			inflator = mActivity.getLayoutInflater();
		} else{
			inflator = (LayoutInflater) PinApplication.getApp().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// Inflated with a null parent, so the root gets no layout params from any parent.
		LinearLayout baseView = (LinearLayout) inflator.inflate(R.layout.widget_base_list_item, null);
		mDivider = baseView.findViewById(R.id.divider);
		// Group rows get a thicker divider of 2 dp in the group colour.
		if(this instanceof GroupListItem){
			ViewUtils.setHeight(mDivider, Utils.dp2pixel(2));
			mDivider.setBackgroundResource(R.color.widget_group_divider_color);
		}
		// hideDivider relies on mDivider, so this check must follow the lookup above.
		if(!shouldShowDivider()){
			hideDivider();
		}
		mItemLayout = (RelativeLayout) baseView.findViewById(R.id.item_layout);
		if(mContentView != null){
			mItemLayout.addView(mContentView);
		} else{
			// Inflating with mItemLayout as root attaches the layout as its child.
			inflator.inflate(mLayoutResId, mItemLayout);	
		}
		// Keyed tag lets code that holds only the view find its item; setTag below uses the
		// separate untagged slot, so it does not clash.
		baseView.setTag(R.id.list_item, this);
		return baseView;
	}
	
	/**
	 * Items built from a layout id have no content view, so this throws for them.
	 */
	protected View getContentView(){
		if(mContentView == null){
			throw new IllegalArgumentException("Only item's init with content view can call this method");
		}
		return mContentView;
	}
	
	/**
	 * Inflates only once; after setExpandable it returns the wrapper, while callers that fetched
	 * the root earlier still hold the inner view.
	 */
	public View getView(){
		if(mView == null){
			mView = inflateView();
		}
		return mView;
	}
	
	public View getViewById(int id) {
		return findViewById(id);
	}
	
	/**
	 * Returns null before inflation; after setExpandable the search covers header and drawer too.
	 */
	protected View findViewById(int id){
		return (mView != null) ? mView.findViewById(id): null;
	}
	
	public ListItem setTitleColor(int color){
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if(tvTitle != null){
			tvTitle.setTextColor(color);
		}
		return this;
	}
	
	public ListItem setIcon(int iconId) {
		ImageView icon = (ImageView) findViewById(R.id.icon);
		if (icon != null) {
			icon.setImageResource(iconId);
			icon.setVisibility(View.VISIBLE);
		}

		return this;
	}
	
	public ListItem setIconUrl(String iconUrl) {
		ImageView icon = (ImageView) findViewById(R.id.icon);
		if (icon != null && !TextUtils.isEmpty(iconUrl)) {
			ImageLoaderUtils.displayImage(iconUrl, icon);
			icon.setVisibility(View.VISIBLE);
		}
		
		return this;
	}
	
	public ListItem setTitle(int titleId){
		return setTitle(mContext.getString(titleId));
	}
	
	public ListItem setTitle(CharSequence title){
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if(tvTitle != null){
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	/**
	 * Turning multi-line on resets the height to wrap content, so extra lines are not held to a
	 * fixed height.
	 */
	public ListItem setTitleMultiLine(boolean bOn){
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if(tvTitle != null){
			tvTitle.setSingleLine(!bOn);
			if (bOn){
				setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		return this;
	}
	
	public CharSequence getTitle(){
		TextView tvTitle = (TextView) findViewById(R.id.title);
		return (tvTitle != null) ? tvTitle.getText() : null;
	}
	
	public ListItem setSubTitle(int titleId){
		return setSubTitle(mContext.getString(titleId));
	}
	
	public ListItem setSubTitle(CharSequence subTitle){
		TextView tvTitle = (TextView) findViewById(R.id.subtitle);
		if(tvTitle != null){
			tvTitle.setText(subTitle);
			tvTitle.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	public ListItem setDescription(int descriptionId){
		return setDescription(mContext.getString(descriptionId));
	}
	
	public ListItem setDescription(CharSequence description){
		TextView tvDescription = (TextView) findViewById(R.id.description);
		if(tvDescription != null){
			tvDescription.setText(description);
			tvDescription.setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * Any other subclass throws IllegalAccessError, even when its layout has a description view.
	 */
	public ListItem setDescriptionEditable(boolean editable){
		if(!(this instanceof EditableHorizontalListItem)){
			throw new IllegalAccessError("must use EditableHorizontalLstItem");
		}
		TextView tvDescription = (TextView) findViewById(R.id.description);
		if(tvDescription != null){
			tvDescription.setEnabled(editable);
			tvDescription.setFocusable(editable);
			if(tvDescription instanceof CheckEditView){
				((CheckEditView) tvDescription).setShouldShowIndicator(true);
			}
		}
		return this;
	}
	
	public ListItem setDescriptionInputType(int type){
		TextView tvDescription = (TextView) findViewById(R.id.description);
		if(tvDescription != null){
			tvDescription.setInputType(type);
		}
		return this;
	}
	
	public ListItem setDescriptionMultiLine(boolean bOn){
		TextView tvDescription = (TextView) findViewById(R.id.description);
		if(tvDescription != null){
			tvDescription.setSingleLine(!bOn);
			if (bOn){
				setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		return this;
	}
	
	public ListItem setDescriptionHint(int descriptionId){
		return setDescriptionHint(mContext.getString(descriptionId));
	}
	
	public ListItem setDescriptionHint(CharSequence hint){
		TextView tvDescription = (TextView) findViewById(R.id.description);
		if(tvDescription != null){
			tvDescription.setHint(hint);
		}
		return this;
	}
	
	public ListItem setDescriptionValidator(CheckEditView.Validator validator){
		TextView tvDescription = (TextView) findViewById(R.id.description);
		if(tvDescription != null && tvDescription instanceof CheckEditView){
			((CheckEditView) tvDescription).addDataValidator(validator);
		}
		return this;
	}
	
	public ListItem setDescriptionOnClickListener(View.OnClickListener listener){
		View view = findViewById(R.id.description);
		if(view != null){
			view.setOnClickListener(listener);
		}
		return this;
	}
	
	public ListItem setDescriptionGravity(int gravity){
		TextView view = (TextView) findViewById(R.id.description);
		if(view != null){
			view.setGravity(gravity);
		}
		return this;
	}
	
	public CharSequence getDescription(){
		TextView tvDescription = (TextView) findViewById(R.id.description);
		return (tvDescription != null) ? tvDescription.getText() : null;
	}
	
	public ListItem setButton(int titleId){
		return setButton(mContext.getString(titleId));
	}
	
	/**
	 * A null or empty title hides the button instead of showing it blank.
	 */
	public ListItem setButton(CharSequence buttonTitle){
		Button button = (Button) findViewById(R.id.button);
		if(button != null){
			if(TextUtils.isEmpty(buttonTitle)){
				button.setVisibility(View.GONE);
			} else{
				button.setText(buttonTitle);
				button.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}
	
	public ListItem setButtonEnabled(boolean enabled){
		Button button = (Button) findViewById(R.id.button);
		if(button != null){
			button.setEnabled(enabled);
		}
		return this;
	}
	
	/**
	 * Setting a listener also forces the button visible.
	 */
	public ListItem setButtonOnClickListener(View.OnClickListener listener){
		Button button = (Button) findViewById(R.id.button);
		if(button != null){
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(listener);
		}
		return this;
	}
	
	public ListItem setNegativeButtonOnClickListener(View.OnClickListener listener){
		Button button = (Button) findViewById(R.id.button_negative);
		if(button != null){
			button.setOnClickListener(listener);
		}
		return this;
	}
	
	public ListItem setCount(int count){
		CountView view = (CountView) findViewById(R.id.count);
		if(view != null){
			view.setCount(count);
			view.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public ListItem setCountEditable(boolean enable) {
		CountView view = (CountView) findViewById(R.id.count);
		if(view != null) {
			view.setEditable(enable);
		}
		return this;
	}

	public ListItem setIncreaseDisabled() {
		CountView view = (CountView) findViewById(R.id.count);
		if(view != null) {
			view.setIncreaseDisabled();
		}
		return this;
	}

	public ListItem setOnCountChangedListener(CountView.CountChangedListener listener) {
		CountView view = (CountView) findViewById(R.id.count);
		if(view != null) {
			view.setOnCountChangedListener(listener);
			view.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	/**
	 * Returns 0 when the layout has no count view.
	 */
	public int getCount(){
		CountView view = (CountView) findViewById(R.id.count);
		return (view != null) ? view.getCount() : 0;
	}
	
	public ListItem setImage(int resId) {
		ImageView imageView = (ImageView) findViewById(R.id.image);
		if (imageView != null) {
			imageView.setImageResource(resId);
			imageView.setVisibility(View.VISIBLE);
		}
		
		return this;
	}
	
	/**
	 * The description is routed through the same listener as the whole row, and setting a listener
	 * makes the root clickable, which lets updateArrowIcon show the arrow.
	 */
	public ListItem setOnClickListener(OnClickListener listener){
		mOnClickListener = listener;
		if(mView != null){
			mView.setOnClickListener(mViewOnClickListener);
		}
		setDescriptionOnClickListener(mViewOnClickListener);
		updateArrowIcon();
		return this;
	}
	
	/**
	 * The task starts at once; a Throwable from doLoadData is kept in a field and reported through
	 * onLoadFailed, while a null result with no Throwable still goes to onLoadSucceed.
	 */
	public ListItem setAsyncDataLoader(final AsyncDataLoader loader){
		if(loader == null){
			throw new IllegalArgumentException("loader should not be null");
		}
		new AsyncTask<Void, Void, Object>(){
			Throwable throwable = null;
			protected void onPreExecute() {
				super.onPreExecute();
			};
			@Override
			protected Object doInBackground(Void... params) {
				Object result = null;
				try{
					result = loader.doLoadData();
				} catch(Throwable t){
					throwable = t;
				}
				return result;
			}
			
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(throwable != null){
					loader.onLoadFailed(ListItem.this, throwable);
				} else{
					loader.onLoadSucceed(ListItem.this, result);
				}
			};
		}.execute();
		return this;
	}
	
	public ListItem setCustomData(Object data){
		mCustomData = data;
		return this;
	}
	
	public ListItem setExpandViewLoader(ExpandViewLoader loader){
		setExpandable();
		mExpandViewLoader = loader;
		return this;
	}
	/**
	 * Replaces any previous drawer content; a null view only makes the item expandable.
	 */
	public ListItem setExpandView(View view){
		setExpandable();
		if(view != null && mExpandViewDrawer != null){
			mExpandViewDrawer.removeAllViews();
			mExpandViewDrawer.addView(view);
		}
		return this;
	}
	/**
	 * Runs once. It moves the current root into the new header and makes the wrapper the root, and
	 * addView throws if the old root already has a parent.
	 */
	private void setExpandable(){
		if(!mIsExpandable){
			mIsExpandable = true;
			LayoutInflater inflator = (LayoutInflater) PinApplication.getApp().
									getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View baseView = inflator.inflate(R.layout.widget_expandable_list_item, null);
			LinearLayout header = (LinearLayout) baseView.findViewById(R.id.header);
			header.addView(mView);
			mExpandViewDrawer = (LinearLayout) baseView.findViewById(R.id.drawer);
			mView = baseView;
			mView.setOnClickListener(mViewOnClickListener);
			updateArrowIcon();
		}
	}
	
	public View getExpandView(){
		return mExpandViewDrawer;
	}
	
	/**
	 * The arrow always shows for expandable items; otherwise it shows only when the root is
	 * clickable, so a plain item with no listener hides it.
	 */
	public void updateArrowIcon(){
		ImageView tvTitle = (ImageView) findViewById(R.id.arrow);
		if(tvTitle != null){
			boolean shouldGone = false;
			if(mIsExpandable){
				shouldGone = false;
			} else{
				shouldGone = !(mView != null && mView.isClickable());
			}
			if(!shouldGone){
				tvTitle.setVisibility(View.VISIBLE);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The first opening with an empty drawer fills it from the loader, and later openings reuse
	 * that view.
	 */
	protected void onExpandStatusChanged(boolean expanded){
		if(mExpandViewDrawer != null){
			if(expanded){
				if(mExpandViewDrawer.getChildCount() == 0 && mExpandViewLoader != null){
					setExpandView(mExpandViewLoader.loadView(mCustomData));
				}
				mExpandViewDrawer.setVisibility(View.VISIBLE);
			} else{
				mExpandViewDrawer.setVisibility(View.GONE);
			}
		}
		updateArrowIcon();
	}
	
	/**
	 * Has an effect only on GroupListItem and does nothing for other items.
	 */
	public ListItem visibleEvenIfEmpty(){
		if(this instanceof GroupListItem){
			if(mView != null){
				mView.setVisibility(View.VISIBLE);
			}
		} 
		return this;
	}
	
	public ListItem setTag(Object tag) {
		if (mView != null) {
			mView.setTag(tag);
		}
		
		return this;
	}
	
	/**
	 * Walks the tree depth-first and stops at the first CheckEditView that fails.
	 */
	public boolean validate() {
		View view = getView();
		return (view == null) ? true : rValidate(getView());
	}
	
	/**
	 * Any exception during the walk ends that branch and counts as valid.
	 */
	private boolean rValidate(View view) {
		try {
			if (view instanceof CheckEditView) {
				CheckEditView checkEdit = (CheckEditView) view;
				if (!checkEdit.validate()) {
					return false;
				}
			} else if (view instanceof ViewGroup) {
				ViewGroup root = (ViewGroup) view;
				for (int i = 0; i < root.getChildCount(); i++) {
					View childView = root.getChildAt(i);
					if (!rValidate(childView)) {
						return false;
					}
				}
			}
		} catch (Exception e) {}
		
		return true;
	}

	public interface OnClickListener {
		void onClick(View view);
	}
}
