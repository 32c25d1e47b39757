/*
 * Lets the user choose a quantity of one groupon item, enter a phone number and pick in-app or web
 * payment, then creates the order on the server and passes the returned signData either to the
 * mobile payer or, as a URL, to OrderWebActivity. Id, name and unit price come from intent extras,
 * and the quantity lives only as text in mOrderBuyNumTextView, which the minus and plus buttons
 * and order() all parse back. Until terms acceptance is stored in Preferences, paying opens a
 * terms dialog whose agree button resumes at checkOrderType. In-app payment results come back
 * through mHandler, which sends a 9000 status to checkSign for server verification before opening
 * the order screens.
 */
package com.jalralor.xiaoqu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.android.appDemo4.BaseHelper;
import com.alipay.android.appDemo4.MobileSecurePayHelper;
import com.alipay.android.appDemo4.MobileSecurePayer;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

import org.json.JSONObject;

import java.math.BigDecimal;

public class OrderActivity extends PinBaseActivity {
    public static final String EXTRA_GROUPON_NAME = "extra_groupon_name";
    public static final String EXTRA_GROUPON_PRICE = "extra_groupon_price";
    public static final String EXTRA_GROUPON_ID = "extra_groupon_id";

    /**
     * Filled from the extras in initGlobal; an absent id or price becomes 0.
     */
    public long mGrouponId;
    public String mGrouponName;
    public double mGrouponPrice;

    private TextView mOrderGrouponNameTextView;
    private TextView mOrderPriceTextView;
    private TextView mOrderMunsButton;
    private TextView mOrderBuyNumTextView;
    private TextView mOrderAddButton;
    private TextView mOrderAllMoneyTextView;
    private EditText mOrderPhoneEditText;
    private RadioButton mOrderAppRadioButton;
    private RadioButton mOrderWebRadioButton;
    private Button mOrderPayButton;

    private TextView mPopuDownRightTextView;
    private ImageView mPopuDownRightImageView;

    private PopupWindow mPopupWindow;
    private AlertDialog mAlertDialog;
    private View mOrderDialogView;

    private ImageView mOrderPhoneErrorImageView;

    /**
     * The chosen value is passed as the first argument of Server.createOrder and also decides what
     * onPostExecute does with signData.
     */
    private final int ORDER_TYPE_APP = 1;
    private final int ORDER_TYPE_WEB = 2;
    private int mOrderType = ORDER_TYPE_APP;

    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_order);

        Intent intent = getIntent();
        mGrouponId = intent.getLongExtra(EXTRA_GROUPON_ID, 0);
        mGrouponName = intent.getStringExtra(EXTRA_GROUPON_NAME);
        mGrouponPrice = intent.getDoubleExtra(EXTRA_GROUPON_PRICE, 0);
    }

    @Override
    protected void initViews() {
        mOrderGrouponNameTextView = (TextView) findViewById(R.id.OrderGrouponNameTextView);
        mOrderPriceTextView = (TextView) findViewById(R.id.OrderPriceTextView);
        mOrderMunsButton = (TextView) findViewById(R.id.OrderMunsButton);
        mOrderBuyNumTextView = (TextView) findViewById(R.id.OrderBuyNumTextView);
        mOrderAddButton = (TextView) findViewById(R.id.OrderAddButton);
        mOrderAllMoneyTextView = (TextView) findViewById(R.id.OrderAllMoneyTextView);
        mOrderPhoneEditText = (EditText) findViewById(R.id.OrderPhoneEditText);

        mOrderAppRadioButton = (RadioButton) findViewById(R.id.OrderAppRadioButton);
        mOrderWebRadioButton = (RadioButton) findViewById(R.id.OrderWebRadioButton);
        mOrderPayButton = (Button) findViewById(R.id.OrderPayButton);

        View popuView = mLayoutInflater.inflate(R.layout.popu_tip_up_right, null);
        mPopuDownRightTextView = (TextView) popuView.findViewById(R.id.PopuUpRightTextView);
        mPopuDownRightImageView = (ImageView) popuView.findViewById(R.id.PopuUpRightImageView);
        // The popup is built once here and reused by showPopu, which only swaps its text resource
        // before showing it.
        mPopupWindow = new PopupWindow(popuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // An empty background together with setFocusable lets an outside touch or the back key
        // dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);

        mOrderPhoneErrorImageView = (ImageView) findViewById(R.id.OrderPhoneErrorImageView);

        // The terms dialog is built only when acceptance is not yet stored, so checkAcceptLis
        // depends on this branch having run, which holds while the preference stays unset after
        // this screen opens.
        if (!Preferences.isAcceptLis()) {
            mOrderDialogView = mLayoutInflater.inflate(R.layout.order_dialog_lic, null);
            CheckBox OrderDialogCheckBox = (CheckBox)mOrderDialogView.findViewById(R.id.OrderDialogCheckBox);
            OrderDialogCheckBox.setChecked(true);
            TextView OrderDialogTextView = (TextView)mOrderDialogView.findViewById(R.id.OrderDialogTextView);
            OrderDialogTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            OrderDialogTextView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderActivity.this, OrderWebActivity.class);
                    intent.putExtra("extra_title", "团购服务条款");
                    intent.putExtra("extra_url", "http://api.app.example/instruction/grouponService");
                    startActivity(intent);


                }
            });
            // Any tap on the box ticks it again and closes the dialog without storing acceptance,
            // so the user has to press pay again to see the terms.
            OrderDialogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    buttonView.setChecked(true);
                    mAlertDialog.dismiss();
                }
            });
            // Agreeing stores acceptance and goes straight on to checkOrderType, so the pay press
            // that opened the dialog completes; cancelling just closes it and nothing is ordered.
            mAlertDialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setPositiveButton("同意", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Preferences.setIsAcceptLis(true);
                    checkOrderType();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setView(mOrderDialogView).create();

        }

    }

    /**
     * Unit price times quantity as a decimal, e.g. 12.5 × 2 shows "25.0元".
     */
    private String totalOf(int num) {
        // BigDecimal keeps double artefacts out of the total: for a price of 0.1 and a quantity of
        // 3 this gives "0.3元" rather than the 0.30000000000000004 a plain double product would
        // print.
        return BigDecimal.valueOf(mGrouponPrice).multiply(BigDecimal.valueOf(num)).toPlainString() + "元";
    }

    /**
     * Anything other than the app button being checked counts as web payment; the result is also
     * written to mOrderType.
     */
    private int getOrderType() {
        if (mOrderAppRadioButton.isChecked())
            mOrderType = ORDER_TYPE_APP;
        else
            mOrderType = ORDER_TYPE_WEB;

        return mOrderType;
    }

    @Override
    protected void initProperty() {
        setTitle(R.string.order_title);
        mOrderGrouponNameTextView.setText(mGrouponName);
        // The price is printed with String.valueOf, so 12.5 shows "12.5元"; the quantity starts at
        // 1, which makes the opening total the same as the unit price.
        mOrderPriceTextView.setText(String.valueOf(mGrouponPrice) + "元");
        mOrderBuyNumTextView.setText(String.valueOf(1));
        mOrderAllMoneyTextView.setText(String.valueOf(mGrouponPrice) + "元");

        // The error icon stays hidden until a pay press finds a bad phone number.
        mOrderPhoneErrorImageView.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void initData() {
    }

    private void showPopu(View downView, int resId) {
        mPopuDownRightTextView.setText(resId);

        // The popup's views have not been laid out yet, so their sizes come from an unconstrained
        // measure pass instead of getWidth.
        mPopuDownRightImageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPopuDownRightTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int textWidth = mPopuDownRightTextView.getMeasuredWidth();
        int iconWidth = mPopuDownRightImageView.getMeasuredWidth();

        // The x offset pulls the popup left so that its pointer icon lines up near the anchor's
        // right edge: with an anchor 40 wide, an icon 20 wide and text 150 wide, x = -150 + 20 -
        // 10 + 40 = -100.
        mPopupWindow.showAsDropDown(downView, -textWidth + iconWidth - 10 + downView.getWidth(), 0);
    }

    @Override
    protected void initListener() {
        mOrderPhoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the number hides the error icon again.
                mOrderPhoneErrorImageView.setVisibility(View.INVISIBLE);
            }
        });

        // A phone number stored by an earlier order is filled in, with the cursor placed at its
        // end.
        if (!TextUtils.isEmpty(Preferences.getPhone())) {
            mOrderPhoneEditText.setText(Preferences.getPhone());
            mOrderPhoneEditText.setSelection(Preferences.getPhone().length());
        }

        mOrderPhoneErrorImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopu(mOrderPhoneErrorImageView, R.string.order_toast_phone_error);
            }
        });

        // The two buttons are kept exclusive by hand: each sets the other to the opposite state,
        // and the echo call stops there because the first button already holds that state and so
        // no further change is reported.
        mOrderAppRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mOrderWebRadioButton.setChecked(!isChecked);
            }
        });

        mOrderWebRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mOrderAppRadioButton.setChecked(!isChecked);
            }
        });

        mOrderMunsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The quantity never drops below 1; pressing minus at 1 leaves both the count and
                // the total unchanged.
                int num = Integer.parseInt(mOrderBuyNumTextView.getText().toString());
                if (num != 1) {
                    num--;
                    mOrderBuyNumTextView.setText(String.valueOf(num));
                    mOrderAllMoneyTextView.setText(totalOf(num));
                }

            }
        });

        mOrderAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(mOrderBuyNumTextView.getText().toString());
                // There is no upper bound on the quantity.
                num++;

                mOrderBuyNumTextView.setText(String.valueOf(num));
                mOrderAllMoneyTextView.setText(totalOf(num));
            }
        });

        mOrderPayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String phoneNum = mOrderPhoneEditText.getText().toString();

                // Only the length is checked, so any 11 characters pass, while a 10-digit entry
                // shows the error icon and the tip popup and stops the order.
                if (phoneNum.length() != 11) {
                    mOrderPhoneErrorImageView.setVisibility(View.VISIBLE);
                    showPopu(mOrderPhoneErrorImageView, R.string.order_toast_phone_error);
                    return;
                }

                //이용 약관에 동의하지 않았다면
                if (!Preferences.isAcceptLis()) {
                    checkAcceptLis();
                } else {

                    checkOrderType();

                }
            }
        });

    }

    /**
     * For app payment the order is created only when the helper reports the payment client as
     * present; otherwise this method does nothing further. Web payment always orders.
     */
    private void checkOrderType() {
        if (getOrderType() == ORDER_TYPE_APP) {
            MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
            boolean isMobile_spExist = mspHelper.detectMobile_sp();
            if (isMobile_spExist) {
                order();
            }
        } else {
            order();
        }
    }


    private void order() {

        new AsyncTask<Void, Void, HttpResult>() {
            Dialog mDialog;

            @Override
            protected void onPreExecute() {
                mDialog = LoadingDialog.show(OrderActivity.this, R.string.order_dialog_creating);
            }

            @Override
            protected HttpResult doInBackground(Void... params) {
                // The number is saved before the request, so it is prefilled next time even if the
                // order fails.
                Preferences.setPhone(mOrderPhoneEditText.getText().toString());

                // Quantity and phone are read again from the views at request time rather than
                // from values captured earlier.
                HttpResult result = Server.createOrder(getOrderType(), mGrouponId, Integer.parseInt(mOrderBuyNumTextView.getText().toString()),
                        mOrderPhoneEditText.getText().toString(), 1, null, null, null, null);
                return result;
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (mDialog != null)
                    mDialog.dismiss();

                // On 200, signData is the payment string for the in-app payer or the cashier URL
                // for the web page; 1001 is reported as a phone error, and every other code as a
                // network error.
                if (result.code == 200) {
                    JSONObject json = (JSONObject)result.data;
                    String data = json.optString("signData");

                    if (getOrderType() == ORDER_TYPE_APP) {
                        MobileSecurePayer msp = new MobileSecurePayer();
                        // The 1 passed here is the message what value that mHandler's case 1
                        // handles.
                        msp.pay(data, mHandler, 1, OrderActivity.this);
                    } else {
                        Intent intent = new Intent(OrderActivity.this, OrderWebActivity.class);
                        intent.putExtra("extra_url", data);
                        intent.putExtra("extra_title", "收银台");
                        startActivity(intent);
                    }

                } else if (result.code == 1001) {
                    ToastUtils.showFailureToast(R.string.common_phone_error);
                } else {
                    ToastUtils.showFailureToast(R.string.common_toast_network_error);
                }
            }
        }.execute();
    }

    private void checkAcceptLis() {
        mAlertDialog.show();
    }

    // handles the payment result returned by the Alipay client
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // A non-String obj makes this cast throw, and the outer catch only logs it.
                String ret = (String) msg.obj;
                switch (msg.what) {
                    case 1: {
                        try {
                            String tradeStatus = "resultStatus={";
                            // The status is the text between "resultStatus={" and "};memo=". For
                            // "resultStatus={9000};memo=..." this gives "9000", and only that
                            // value leads to the server sign check; any other says the payment
                            // failed. If a marker is missing, substring throws and the catch below
                            // absorbs it.
                            int imemoStart = ret.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();
                            int imemoEnd = ret.indexOf("};memo=");
                            String statusCode = ret.substring(imemoStart, imemoEnd);
                            if (statusCode.equals("9000")) {
                                checkSign(ret);
                            } else {
                                ToastUtils.showFailureToast(R.string.order_detail_fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public void checkSign(String content) {
        try {
            // The payment reply is split on ";" into fields, and its "result" field carries the
            // signed order data.
            JSONObject JsonContent = BaseHelper.string2JSON(content, ";");

            String result = JsonContent.getString("result");
            // Drops the first and last characters, the wrapping pair around the value in the same
            // way that resultStatus={9000} is wrapped.
            result = result.substring(1, result.length() - 1);

            // The signed content is everything before "&sign_type="; if that marker is missing,
            // substring gets -1 and throws, and the outer catch ends the check silently.
            int iSignContentEnd = result.indexOf("&sign_type=");
            final String signContent = result.substring(0, iSignContentEnd);

            JSONObject objResult = BaseHelper.string2JSON(result, "&");
            objResult.getString("sign_type").replace("\"", "");
            // The signature is read from the &-separated fields with its quotes stripped, and sent
            // to the server together with the signed content.
            final String sign = objResult.getString("sign").replace("\"", "");

            new AsyncTask<Void, Void, HttpResult>() {
                Dialog mDialog;

                @Override
                protected void onPreExecute() {
                    mDialog = LoadingDialog.show(OrderActivity.this);
                }

                @Override
                protected HttpResult doInBackground(Void... params) {
                    return Server.checkSignOrder(signContent, sign);
                }

                @Override
                protected void onPostExecute(HttpResult result) {
                    super.onPostExecute(result);
                    if (mDialog != null)
                        mDialog.dismiss();

                    if (result.code == 200) {
                        JSONObject json = (JSONObject) result.data;
                        String orderNo = json.optString("orderNo");

                        // The three screens are started in order so that order detail ends up on
                        // top, with back leading to the order list and then to the main screen at
                        // its host position.
                        Intent mainIntent = new Intent(mContext, MainActivity.class);
                        mainIntent.putExtra(MainActivity.KEY_VIEW_POSITIONG, MainActivity.POSITION_HOST);
                        startActivity(mainIntent);

                        Intent intent0 = new Intent(mContext, OrderListActivity.class);
                        startActivity(intent0);

                        Intent intent1 = new Intent(mContext, OrderDetailActivity.class);
                        intent1.putExtra("extra_order_id", orderNo);
                        startActivity(intent1);

                        ToastUtils.showSuccessToast(R.string.order_detail_success);
                    } else {
                        ToastUtils.showFailureToast(R.string.order_detail_fail);
                    }

                }
            }.execute();
        } catch (Exception e) {
            // A parse failure here is only logged, so the user sees no toast.
            e.printStackTrace();
        }
    }
}
