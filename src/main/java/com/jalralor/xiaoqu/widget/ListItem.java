/*
 * Base for list rows that own a single view inflated from a layout id when the object is built.
 * Chainable setters look up child views by fixed ids and do nothing when the layout lacks them.
 * Every click goes through one shared listener: it toggles expansion on expandable items and
 * otherwise forwards to the caller's OnClickListener. setExpandable wraps the original view in a
 * container with a header and a drawer. The drawer is filled on the first expand through an
 * ExpandViewLoader, and the arrow icon follows the current state.
 */
package com.jalralor.xiaoqu.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;

/**
 * 列表项基类
 */
public abstract class ListItem {

    // ------------ 类成员 定义 -------------

    /**
     * 列表项点击事件监听接口
     */
    public interface OnClickListener {
        void onClick(View view);
    }

    public interface ExpandViewLoader {
        View loadView(Object customData);
    }

    public interface AsyncDataLoader {
        Object doLoadData() throws Throwable;

        void onLoadFailed(ListItem item);

        void onLoadSucceed(ListItem item, Object data);
    }

    // ------------ 成员变量 -------------

    int mLayoutResId;

    /** 列表项主视图 */
    View mView = null;

    /**
     * Stays null until setExpandable runs; it holds the expanded content.
     */
    LinearLayout mExpandViewDrawer = null;

    /**
     * Height in pixels; only read when getLayoutParams first builds mLayoutParams.
     */
    int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    boolean mIsExpandable = false;

    boolean mIsExpanded = false;

    /**
     * Passed to the ExpandViewLoader when the drawer is first filled.
     */
    Object mCustomData = null;

    OnClickListener mOnClickListener = null;

    ExpandViewLoader mExpandViewLoader = null;

    /**
     * Built once; setExpandable replaces it with wrap-content params for the wrapper.
     */
    LinearLayout.LayoutParams mLayoutParams = null;

    /**
     * The application context, so string lookups do not depend on any Activity.
     */
    Context mContext = PinApplication.getApp();

    /**
     * Set by setIcon; setTitle reads it, so setIcon must come before setTitle for the title margin
     * to change.
     */
    boolean hasIcon = false;

    /**
     * Set by setOnClickListener; setDescription reads it, so the listener must be set before the
     * description.
     */
    boolean hasArrow = false;


    // ------------ 构造函数 -------------

    /**
     * 初始化
     *
     * @param resId 布局资源Id
     */
    public ListItem(int resId) {
        // Must be stored before getView, because inflateView reads it; a subclass override of
        // getView also runs here, before the subclass's own constructor body.
        mLayoutResId = resId;

        getView();
    }


    // ------------- 布局相关 -------------

    /**
     * <pre>
     * 默认情况下，列表项的高度被置为android.widget.LinearLayout.LayoutParams.WRAP_CONTENT，
     * 你可以通过本函数来设置一个固定的高度
     * </pre>
     *
     * @param heightDip 逻辑像素
     */
    public void setHeightDip(int heightDip) {
        // Converts dp to pixels now: 44dp at density 2.0 gives 88 px. It has no effect once
        // getLayoutParams has been called.
        mHeight = dp2pixel(heightDip);
    }

    /**
     * 获取列表项的布局属性
     *
     * @return LinearLayout.LayoutParams
     */
    public ViewGroup.LayoutParams getLayoutParams() {
        if (mLayoutParams == null) {
            // Width fills the parent and height is a snapshot of mHeight at the first call.
            mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mHeight);
        }
        return mLayoutParams;
    }

    /**
     * 变换 dp2pixel
     *
     * @param dp 逻辑像素
     * @return pixel
     */
    public int dp2pixel(float dp) {
        float scale = PinApplication.getApp().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 125dp at density 2.75 is 343.75, which gives 344.
        return (int) Math.round(dp * scale);
    }


    // ------------- 视图管理类函数 -------------

    protected View inflateView() {
        LayoutInflater inflater = (LayoutInflater) PinApplication.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout root's own layout params are not applied; placement uses
        // getLayoutParams instead.
        return inflater.inflate(mLayoutResId, null);
    }

    /**
     * 获取列表项视图
     *
     * @return 视图
     */
    public View getView() {
        // Later calls return the same view, or the wrapper once setExpandable has replaced mView.
        if (mView == null) {
            mView = inflateView();
        }
        return mView;
    }

    protected View findViewById(int id) {
        // Returns null before inflation; after wrapping it searches the wrapper, which still
        // contains the original view, so the same ids resolve.
        return mView != null ? mView.findViewById(id) : null;
    }


    // ------------- 子类相关函数 -------------

    /**
     * 设置列表项左侧图标 (仅包含图标区域的列表项有效)
     *
     * @param resId 图标资源
     * @return this
     */
    public ListItem setIcon(int resId) {
        // The flag is set even when the layout has no icon view.
        hasIcon = true;
        ImageView tvTitle = (ImageView) findViewById(R.id.icon);
        if (tvTitle != null) {
            tvTitle.setImageResource(resId);
        }
        return this;
    }

    /**
     * 设置列表项标题文字的颜色 (仅包含标题区域的列表项有效)
     *
     * @param color 颜色
     * @return this
     */
    public ListItem setTitleColor(int color) {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        if (tvTitle != null) {
            tvTitle.setTextColor(color);
        }
        return this;
    }

    /**
     * 设置列表项标题 (仅包含标题区域的列表项有效)
     *
     * @param resId 标题字符串资源Id
     * @return this
     */
    public ListItem setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    /**
     * 设置列表项标题 (仅包含标题区域的列表项有效)
     *
     * @param title 标题
     * @return this
     */
    public ListItem setTitle(CharSequence title) {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        // With no icon, the title gets a 20-pixel left margin on each call; the cast requires the
        // title's parent to be a RelativeLayout.
        if (!hasIcon && tvTitle != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            layoutParams.leftMargin = 20;
            tvTitle.setLayoutParams(layoutParams);

        }
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        return this;
    }

    /**
     * 设置列表项描述  (仅包含描述区域的列表项有效)
     *
     * @param description 描述
     * @return this
     */
    public ListItem setDescription(CharSequence description) {
        TextView tvTitle = (TextView) findViewById(R.id.description);
        if (tvTitle != null) {
            // With no click listener the description gets a 20-pixel right margin; with one its
            // width is capped at 125dp, which is 250 px at density 2.0.
            if (!hasArrow)
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                layoutParams.rightMargin = 20;
                tvTitle.setLayoutParams(layoutParams);
            }
            else
            {
                tvTitle.setMaxWidth(dp2pixel(125));
            }

            tvTitle.setText(description);
        }
        return this;
    }

    public ListItem setOnClickListener(OnClickListener listener) {
        // Setting a View's click listener makes it clickable, which is what updateArrowIcon checks
        // to show the right arrow.
        hasArrow = true;
        mOnClickListener = listener;
        if (mView != null) {
            mView.setOnClickListener(mViewOnClickListener);
        }
        updateArrowIcon();
        return this;
    }

    /**
     * Each call starts a new AsyncTask at once. doLoadData runs on a background thread, and
     * exactly one of the two callbacks then runs on the UI thread. Any Throwable leads to
     * onLoadFailed, and the result is discarded.
     */
    public ListItem setAsyncDataLoader(final AsyncDataLoader loader) {
        if (loader == null) {
            throw new IllegalArgumentException("loader should not be null");
        }

        new AsyncTask<Void, Void, Object>() {
            // Written in doInBackground and read in onPostExecute to choose the callback.
            Throwable throwable = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... voids) {
                Object result = null;
                try {
                    result = loader.doLoadData();
                } catch (Throwable e) {
                    throwable = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                if (throwable != null) {
                    loader.onLoadFailed(ListItem.this);
                } else {
                    loader.onLoadSucceed(ListItem.this, result);
                }
            }
        }.execute();
        return this;
    }

    public ListItem setCustomData(Object object) {
        mCustomData = object;
        return this;
    }

    /**
     * 设置列表项可以展开,同时指定需要展开的View加载类
     *
     * @param loader 展开View的加载类
     */
    public ListItem setExpandViewLoader(ExpandViewLoader loader) {
        // The loader is only called on the first expand, and only while the drawer has no
        // children.
        setExpandable();
        mExpandViewLoader = loader;
        return this;
    }

    public ListItem setExpandView(View view) {
        setExpandable();
        // A null view still makes the item expandable but leaves the drawer unchanged.
        if (view != null && mExpandViewDrawer != null) {
            mExpandViewDrawer.removeAllViews();
            mExpandViewDrawer.addView(view);
        }
        return this;
    }

    private void setExpandable() {
        // The guard wraps the view only once, however many times the expand setters are called.
        if (!mIsExpandable) {
            mIsExpandable = true;

            LayoutInflater inflater = (LayoutInflater) PinApplication.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View baseView = inflater.inflate(R.layout.widget_expandable_list_item, null);
            LinearLayout header = (LinearLayout) baseView.findViewById(R.id.header);
            // The original view goes into the header with getLayoutParams, so a fixed height
            // applies to the header row. addView needs that view to have no parent yet, so make an
            // item expandable before its view is attached anywhere.
            header.addView(mView, getLayoutParams());

            // The wrapper wraps its content so it can grow when the drawer opens.
            mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            mExpandViewDrawer = (LinearLayout) baseView.findViewById(R.id.drawer);

            // From here getView returns the wrapper; a view fetched earlier is now only the
            // header's child.
            mView = baseView;
            mView.setOnClickListener(mViewOnClickListener);

            updateArrowIcon();
        }
    }

    public View getExpandView() {
        return mExpandViewDrawer;
    }

    /**
     * Expandable items show an up or down arrow by state, clickable ones a right arrow, and all
     * others hide it. A layout without an arrow view is left alone.
     */
    public void updateArrowIcon() {
        ImageView tvTitle = (ImageView) findViewById(R.id.arrow);
        if (tvTitle != null) {
            boolean hide = false;
            if (mIsExpandable) {
                if (mIsExpanded) {
                    tvTitle.setImageResource(R.drawable.info_arrow_up_icon);
                } else {
                    tvTitle.setImageResource(R.drawable.info_arrow_down_icon);
                }
            } else if (mView != null && mView.isClickable()) {
                tvTitle.setImageResource(R.drawable.info_arrow_right_icon);
            } else {
                hide = true;
            }

            if (hide) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void onExpandStatusChanged(boolean isExpanded) {
        if (mExpandViewDrawer != null) {
            if (isExpanded) {
                // For example, the first expand calls loadView(mCustomData) to fill the drawer,
                // collapsing only hides it, and the next expand reuses the same children.
                if (mExpandViewDrawer.getChildCount() == 0 && mExpandViewLoader != null) {
                    setExpandView(mExpandViewLoader.loadView(mCustomData));
                }
                mExpandViewDrawer.setVisibility(View.VISIBLE);

            } else {
                mExpandViewDrawer.setVisibility(View.GONE);
            }
        }
        updateArrowIcon();
    }


    // ------------- 事件 -------------

    View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // On expandable items a tap only toggles the drawer and never reaches the caller's
            // OnClickListener.
            if (mIsExpandable) {
                mIsExpanded = !mIsExpanded;

                onExpandStatusChanged(mIsExpanded);
            } else if (mOnClickListener != null) {
                mOnClickListener.onClick(view);
            }
        }
    };
}
