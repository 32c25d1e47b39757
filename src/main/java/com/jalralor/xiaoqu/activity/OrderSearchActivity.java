/*
 * Lets a customer look up their own orders by phone number and SMS code, then browse them page by
 * page. The user enters an 11-digit number, requests a code (which locks the button for a
 * 60-second countdown), enters the 6-digit code and taps confirm. getDataInfoTask checks both
 * lengths, saves the phone to Preferences and hands off to searchOrders, which fetches one page
 * from a given offset and appends it to the adapter. The shared flag isLoadMore tells searchOrders
 * whether to show a full-screen dialog or the list footer's spinner. mCurrentStatus makes the
 * first successful search swap the form for the list.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.ViewOrderAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.OrderInfo;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.util.List;

/**
 * 
 * 描述:客户下单查询界面
 * 
 */

public class OrderSearchActivity extends PinBaseActivity {

    private View mFootView;

    private View mViewCommonFootViewView;//加载更多控件

    private TextView mViewCommonFootViewTextView;//加载更多控件

    private ProgressBar ViewCommonFootViewProgressBar;//加载更多控件

    private View mOrderSearchOKView;//自定义标题栏

    private View mOrderSearchView; //界面搜索框界面

    private EditText mOrderSearchPhoneEditText;//手机输入

    private Button mOrderSearchGetSmsButton;//获取短信验证码

    private EditText mOrderSearchSmsCodeEditText;//验证码输入

    private TextView mOrderSearchOKTextView;//确定

    private ListView mOrderSearchListView; //主显示界面

    private Button mOrderSearchCodeErrorButton; //获取验证码错误时显示

    private Button mOrderSearchPhoneErrorButton;//验证手机号码错误

    private ViewOrderAdapter mViewOrderAdapter;

    private PopupWindow mPopupWindow;

    private TextView mPopuUpRightTextView;

    private ImageView mPopuUpRightImageView;

    /**
     * True only when a request comes from tapping the list footer. searchOrders reads it both
     * before and after the request, so each caller sets it just before calling getDataInfoTask.
     */
    private boolean isLoadMore;

    private final int STATUS_SEARCH = 0; //显示搜索界面

    private final int STATUS_VIEW = 1; //显示主要显示界面界面

    /**
     * Read only in searchOrders' result handler, so the form-to-list switch happens once.
     */
    private int mCurrentStatus; //当前界面状态

    /**
     * Footer states for loadMoreStatus; they share values with the screen states but feed a
     * different switch.
     */
    final int STATUS_LOADING = 0;
    final int STATUS_LOADING_SUCCESS = 1;
    final int STATUS_LOADING_NOMORE = 2;
    final int STATUS_LOADING_FAIL = 3;

    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_order_search);
    }

    @Override
    protected void initViews() {

        // 加载更多数据和界面
        mFootView = mLayoutInflater.inflate(R.layout.view_common_footview, null);
        mViewCommonFootViewView = mFootView.findViewById(R.id.ViewCommonFootViewView);
        mViewCommonFootViewTextView = (TextView)mFootView.findViewById(R.id.ViewCommonFootViewTextView);
        ViewCommonFootViewProgressBar = (ProgressBar)mFootView.findViewById(R.id.ViewCommonFootViewProgressBar);

        // 自定义标题栏
        mOrderSearchOKView = findViewById(R.id.OrderSearchOKView);
        // 搜索框部分
        mOrderSearchView = findViewById(R.id.OrderSearchView);
        mOrderSearchPhoneEditText = (EditText)findViewById(R.id.OrderSearchPhoneEditText);
        mOrderSearchGetSmsButton = (Button)findViewById(R.id.OrderSearchGetSmsButton);
        mOrderSearchSmsCodeEditText = (EditText)findViewById(R.id.OrderSearchSmsCodeEditText);
        mOrderSearchOKTextView = (TextView)findViewById(R.id.OrderSearchOKView);

        // 主显示界面
        mOrderSearchListView = (ListView)findViewById(R.id.OrderSearchListView);
        // The footer is added before setAdapter, which older Android versions require for footer
        // views to appear.
        mOrderSearchListView.addFooterView(mFootView);
        mViewOrderAdapter = new ViewOrderAdapter();
        mOrderSearchListView.setAdapter(mViewOrderAdapter);

        // 弹窗控件样式
        View popuView = mLayoutInflater.inflate(R.layout.popu_tip_up_right, null);
        mPopuUpRightTextView = (TextView)popuView.findViewById(R.id.PopuUpRightTextView); // 显示信息textview
        mPopuUpRightImageView = (ImageView)popuView.findViewById(R.id.PopuUpRightImageView); // 显示背景控件
        mPopupWindow = new PopupWindow(popuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 这个是为了点击“返回Back”也能使其消失

        // Being focusable, the popup takes key events; with the background set above, it can be
        // dismissed with Back or an outside touch.
        mPopupWindow.setFocusable(true);

        // 验证码及手机错误标记
        mOrderSearchCodeErrorButton = (Button)findViewById(R.id.OrderSearchCodeErrorButton);
        mOrderSearchPhoneErrorButton = (Button)findViewById(R.id.OrderSearchPhoneErrorButton);

    }

    @Override
    protected void initProperty() {
        setTitle(R.string.order_search_title);

        mOrderSearchOKTextView.setText(R.string.order_search_ok);

        // INVISIBLE rather than GONE keeps the markers' space, so the form does not shift when a
        // validation error shows them.
        mOrderSearchCodeErrorButton.setVisibility(View.INVISIBLE);
        mOrderSearchPhoneErrorButton.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void initData() {

    }

    /**
     * 加载更多时状态显示
     * 状态
     */
    private void loadMoreStatus(int status) {
        // FAIL and SUCCESS leave the footer looking the same, reading "load more", so a failed
        // page can be retried by tapping it again. NOMORE hides the footer's contents, but the
        // footer stays attached to the list. Any other value changes nothing.
        switch (status) {
            case STATUS_LOADING:// 等待显示
                mViewCommonFootViewView.setVisibility(View.VISIBLE);
                mViewCommonFootViewTextView.setVisibility(View.VISIBLE);
                mViewCommonFootViewTextView.setText(R.string.common_loading);
                ViewCommonFootViewProgressBar.setVisibility(View.VISIBLE);
                break;
            case STATUS_LOADING_SUCCESS:
                mViewCommonFootViewView.setVisibility(View.VISIBLE);
                mViewCommonFootViewTextView.setText(R.string.common_load_more);
                mViewCommonFootViewTextView.setVisibility(View.VISIBLE);
                ViewCommonFootViewProgressBar.setVisibility(View.GONE);
                break;
            case STATUS_LOADING_NOMORE:
                mViewCommonFootViewView.setVisibility(View.GONE);
                mViewCommonFootViewTextView.setVisibility(View.GONE);
                ViewCommonFootViewProgressBar.setVisibility(View.GONE);
                break;
            case STATUS_LOADING_FAIL:
                mViewCommonFootViewView.setVisibility(View.VISIBLE);
                mViewCommonFootViewTextView.setText(R.string.common_load_more);
                mViewCommonFootViewTextView.setVisibility(View.VISIBLE);
                ViewCommonFootViewProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 改变界面状态
     * 状态
     */
    private void changeStatus(int status) {
        // The status is recorded even when it matches neither case.
        mCurrentStatus = status;
        switch (status) {
            case STATUS_SEARCH:
                mOrderSearchView.setVisibility(View.VISIBLE);
                mOrderSearchListView.setVisibility(View.GONE);
                break;
            case STATUS_VIEW:
                mOrderSearchView.setVisibility(View.GONE);
                mOrderSearchListView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showPopu(View downView, int resId) {
        mPopuUpRightTextView.setText(resId);
        // The popup has not been laid out yet, so both views are measured with UNSPECIFIED specs
        // to get their natural widths for the offset below.
        mPopuUpRightImageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPopuUpRightTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int textWidth = mPopuUpRightTextView.getMeasuredWidth();
        int iconWidth = mPopuUpRightImageView.getMeasuredWidth();
        // The x offset moves the popup right by the anchor's width, left by the text's width, back
        // right by the icon's width, then 10 px further left. For example, an anchor 40 wide, text
        // 200 and icon 30 give -200 + 30 - 10 + 40 = -140.
        mPopupWindow.showAsDropDown(downView, -textWidth + iconWidth - 10 + downView.getWidth(), 0);
    }

    @Override
    protected void initListener() {
        // 手机验证更改
        mOrderSearchPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the phone clears its error marker until the next check fails.
                mOrderSearchPhoneErrorButton.setVisibility(View.INVISIBLE);
            }
        });
        // 如果个人设置不为空，则默认加载已经存储的号码
        if (!TextUtils.isEmpty(Preferences.getPhone())) {
            // Prefills the last number that passed validation, and the selection puts the cursor
            // at its end.
            mOrderSearchPhoneEditText.setText(Preferences.getPhone());
            mOrderSearchPhoneEditText.setSelection(Preferences.getPhone().length());
        }

        // 验证码验证更改
        mOrderSearchSmsCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the code clears its error marker.
                mOrderSearchCodeErrorButton.setVisibility(View.INVISIBLE);
            }
        });

        // 显示验证码错误
        mOrderSearchCodeErrorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopu(mOrderSearchCodeErrorButton, R.string.order_search_code_wrong);
            }
        });
        // 显示手机验证
        mOrderSearchPhoneErrorButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopu(mOrderSearchPhoneErrorButton, R.string.order_search_phone_wrong);
            }
        });

        // 用户点击进入详细订单
        mOrderSearchListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no header views, adapter items sit at positions 0 to count-1 and the single
                // footer sits at count. For example, 20 loaded items and 1 footer give 20 + 1 - 1
                // = 20, the footer's position. The next page starts at the current item count,
                // continuing right after what is already loaded.
                if (position == mViewOrderAdapter.getCount() + 1 - mOrderSearchListView.getFooterViewsCount()) {
                    isLoadMore = true;
                    getDataInfoTask(mViewOrderAdapter.getCount());// 加载更多
                } else {
                    // Treats the list position as the adapter index, which holds because the list
                    // has no header views.
                    OrderInfo orderInfo = mViewOrderAdapter.getItem(position);
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("extra_order_id", orderInfo.orderNo);
                    mContext.startActivity(intent);
                }
            }
        });
        // 获取短信验证码
        mOrderSearchGetSmsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final String num = mOrderSearchPhoneEditText.getText().toString();
                // Only the length is checked here. The button is locked and the countdown starts
                // before the request answers, so the lock lasts the full 60 s whatever the server
                // replies.
                if (num.length() == 11) {
                    mOrderSearchGetSmsButton.setEnabled(false);
                    mOrderSearchGetSmsButton.setBackgroundResource(R.drawable.send_msg_button_disabled);
                    // Ticks once a second for 60 s. SmsCountDown shows the seconds left and
                    // unlocks the button when it finishes.
                    new SmsCountDown(60000, 1000).start();// 倒计时
                    new AsyncTask<Void, Void, HttpResult>() {

                        @Override
                        protected HttpResult doInBackground(Void... params) {
                            return Server.orderSmscode(num);
                        }

                        @Override
                        protected void onPostExecute(HttpResult result) {
                            super.onPostExecute(result);
                            // Code 1001 is reported as a phone error. Any other reply shows
                            // nothing.
                            if (result.code == 1001) {
                                ToastUtils.showFailureToast(R.string.common_phone_error);
                            }
                        }
                    }.execute();
                } else {
                    mOrderSearchPhoneErrorButton.setVisibility(View.VISIBLE);
                    showPopu(mOrderSearchPhoneErrorButton, R.string.order_search_phone_wrong);
                }
            }
        });
        // 确定，进行后台查询
        mOrderSearchOKView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm always starts a fresh search at offset 0, using the dialog. In
                // searchOrders, offset 0 also clears the results already shown.
                isLoadMore = false;
                getDataInfoTask(0);
            }
        });
    }

    /**
     * Reads both inputs fresh on every call, including load-more, so a page is fetched with
     * whatever the fields hold at that moment. Only the first failing check is shown, and the
     * phone is saved only once both pass.
     */
    private void getDataInfoTask(int start) {
        String telnum = mOrderSearchPhoneEditText.getText().toString();
        String smsCode = mOrderSearchSmsCodeEditText.getText().toString();
        if (telnum.length() != 11) {// 验证手机号码正确
            mOrderSearchPhoneErrorButton.setVisibility(View.VISIBLE);
            showPopu(mOrderSearchPhoneErrorButton, R.string.order_search_phone_wrong);
        } else if (smsCode.length() != 6) {// 验证验证码
            mOrderSearchCodeErrorButton.setVisibility(View.VISIBLE);
            showPopu(mOrderSearchCodeErrorButton, R.string.order_search_code_wrong);
        } else {
            Preferences.setPhone(telnum);
            searchOrders(telnum, smsCode, start);
        }
    }

    /**
     * 搜索订单。每次请求20条。
     * 
     * @param telnum 电话
     * @param smsCode 短信验证码
     * @param start 加载的起始index
     */
    private void searchOrders(final String telnum, final String smsCode, final int start) {
        new AsyncTask<Void, Void, HttpResult>() {
            // Stays null on load-more requests, so the dismiss below is skipped for them.
            Dialog mDialog;

            @Override
            protected void onPreExecute() {
                if (isLoadMore) {
                    loadMoreStatus(STATUS_LOADING);
                } else {
                    mDialog = LoadingDialog.show(OrderSearchActivity.this);
                }
            }

            @Override
            protected HttpResult doInBackground(Void... params) {
                return Server.searchOrders(telnum, smsCode, start);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                if (result.code == 200) {
                    List<OrderInfo> orderInfos = (List<OrderInfo>)result.data;

                    // A fresh search replaces earlier results, while later pages append to them.
                    if (start == 0) {
                        mViewOrderAdapter.clean();
                    }
                    mViewOrderAdapter.add(orderInfos);

                    // Registers the empty-state view the ListView can show when a page comes back
                    // with no orders.
                    if (orderInfos.size() == 0) {
                        mOrderSearchListView.setEmptyView(findViewById(R.id.OrderSearchEmptyView));
                    }

                    // A page shorter than 20 is taken as the last one and the footer is hidden. A
                    // page of exactly 20 keeps "load more", even if the next page turns out empty.
                    if (orderInfos.size() < 20) {
                        loadMoreStatus(STATUS_LOADING_NOMORE);
                    } else {
                        loadMoreStatus(STATUS_LOADING_SUCCESS);
                    }
                    // 第一次成功加载显示订单列表
                    if (mCurrentStatus != STATUS_VIEW) {
                        changeStatus(STATUS_VIEW);
                    }
                } else if (result.code == 1002) {
                    ToastUtils.showFailureToast(R.string.common_sms_error);
                } else if (result.code == 1001) {
                    ToastUtils.showFailureToast(R.string.common_phone_error);
                } else {
                    // On a failed load-more, the footer is set back to its tappable "load more"
                    // state so the user can retry.
                    if (isLoadMore) {
                        loadMoreStatus(STATUS_LOADING_FAIL);
                    }
                    ToastUtils.showFailureToast(R.string.common_toast_network_error);
                }
            }

        }.execute();
    }

    /**
     * 定义一个倒计时的内部类
     */
    class SmsCountDown extends CountDownTimer {

        public SmsCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mOrderSearchGetSmsButton.setText(R.string.order_search_get_sms);
            mOrderSearchGetSmsButton.setEnabled(true);
            mOrderSearchGetSmsButton.setBackgroundResource(R.drawable.send_msg_select);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction; for example, 59 500 ms left shows 59 seconds.
            mOrderSearchGetSmsButton.setText("请等待" + millisUntilFinished / 1000 + "秒");
        }
    }
}
