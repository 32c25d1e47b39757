/*
 * Shows a refund request screen for one order. The name, fee and order number arrive as intent
 * extras in initGlobal and are displayed in initProperty. When the menu's refund action is chosen,
 * the order number is sent with the typed reason. Submission runs on an AsyncTask with a loading
 * dialog. A 200 code opens a confirmation dialog whose positive button, received through
 * ISimpleDialogListener, closes the screen; any other code shows a network-error toast. The retail
 * button separately opens a web page of refund instructions, chosen by the order-type extra.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class RefundActivity extends PinBaseActivity implements ISimpleDialogListener {
    /**
     * These are intent extra keys a caller sets before starting this screen. The name, fee and
     * order number are read once in initGlobal; the order type is read only when the instruction
     * button is pressed.
     */
    public static final String EXTRA_GRO_NAME = "extra_gro_name";
    public static final String EXTRA_FEE = "extra_fee";
    public static final String EXTRA_ORDER_NO = "extra_order_no";
    public static final String EXTRA_ORDER_TYPE = "extra_order_type";

    private TextView mViewCommonFootViewTextView;
    private TextView mRefundGroNameTextView;
    private TextView mRefundFeeTextView;
    private Button mRefundReButton;
    private EditText mRefundReasonEditText;
    private String mGroName;
    private String mFee;
    private String mOrderNo;

    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_refund);
        Intent intent = getIntent();
        mGroName = intent.getStringExtra(EXTRA_GRO_NAME);
        mFee = intent.getStringExtra(EXTRA_FEE);
        mOrderNo = intent.getStringExtra(EXTRA_ORDER_NO);
    }

    @Override
    protected void initViews() {
        mViewCommonFootViewTextView = (TextView) findViewById(R.id.ViewCommonFootViewTextView);
        mRefundGroNameTextView = (TextView) findViewById(R.id.RefundGroNameTextView);
        mRefundFeeTextView = (TextView) findViewById(R.id.RefundFeeTextView);
        mRefundReButton = (Button) findViewById(R.id.RefundRetailButton);
        mRefundReasonEditText = (EditText) findViewById(R.id.RefundReasonEditText);
    }

    @Override
    protected void initProperty() {
        setTitle(R.string.refund_title);
        mRefundGroNameTextView.setText(mGroName);
        // The fee extra is shown as given after a yuan sign, so a fee of "12.50" displays as
        // ¥12.50, and a missing extra yields the text ¥null.
        mRefundFeeTextView.setText("¥" + mFee);

        mViewCommonFootViewTextView.setText(R.string.refund_ok);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        mRefundReButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(RefundActivity.this, OrderWebActivity.class);
                String url = null;
                // The order type defaults to 1 when the extra is absent. Type 1 selects the type=1
                // instruction page, and every other value, for example 3, falls to type=2.
                if (getIntent().getIntExtra(EXTRA_ORDER_TYPE, 1) == 1) {
                    url = "/instruction/refund?type=1";
                } else {
                    url = "/instruction/refund?type=2";
                }
                // Builds the absolute page address from the fixed host and the chosen relative
                // path.
                intent.putExtra("extra_url", "http://api.example" + url);
                intent.putExtra("extra_title", getString(R.string.order_tip_title));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.refend_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.order_refund_action) {
            // The reason is trimmed, so whitespace-only input counts as empty and is rejected with
            // a toast instead of being sent.
            final String reson = mRefundReasonEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(reson)) {
                (new AsyncTask<Void, Void, HttpResult>() {
                    // The loading dialog is created on the UI thread in onPreExecute. It is
                    // dismissed in onPostExecute before the result is examined, so it closes
                    // whatever the outcome.
                    private Dialog mDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mDialog = LoadingDialog.show(RefundActivity.this);
                    };

                    @Override
                    protected HttpResult doInBackground(final Void... params) {
                        // Runs off the UI thread, using the order number from the intent and the
                        // final trimmed reason captured from the enclosing method.
                        return Server.refundOrder(mOrderNo, reson);
                    }

                    @Override
                    protected void onPostExecute(final HttpResult result) {
                        super.onPostExecute(result);
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // Only code 200 counts as success. The confirmation dialog cannot be
                        // closed by touching outside it, so the user leaves through its positive
                        // button, which this activity receives as an ISimpleDialogListener.
                        if (result.code == 200) {
                            SimpleDialogFragment.createBuilder(mContext, getSupportFragmentManager())
                                    .setMessage("退款提交成功之后提示：我们将在1-3工作日内办理退款，处理结果将短信通知").setPositiveButtonText("知道了")
                                    .setCancelableOnTouchOutside(false).show();

                        } else {
                            ToastUtils.showFailureToast(R.string.common_toast_network_error);
                        }
                    }
                }).execute();
            } else {
                ToastUtils.showFailureToast(R.string.refund_toast_reason);
            }
            // The refund action is reported as handled whether the request was sent or the reason
            // was empty; other items go to the base class.
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onNegativeButtonClicked(final int requestCode) {

    }

    /**
     * Finishing here closes the refund screen once the user acknowledges the success dialog. The
     * negative callback is empty because the builder sets no negative button.
     */
    @Override
    public void onPositiveButtonClicked(final int requestCode) {
        finish();
    }
}
