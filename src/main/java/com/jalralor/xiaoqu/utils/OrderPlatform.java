/*
 * Pays for an order. payOrder asks the server for payment data in the background, then hands it to
 * the Alipay client, opens it in a web page, or, for cash, reports success at once. The client's
 * answer comes back through mHandler, which reads the status code and, on 9000, lets checkSign
 * send the signed content and signature to the server in a second background task. Success reaches
 * the PayCallback with an order number, so set the callback before paying. The constructor's
 * activity must be a PinBaseActivity, because the loading dialog calls cast to it.
 */
package com.jalralor.xiaoqu.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.appDemo4.BaseHelper;
import com.alipay.android.appDemo4.MobileSecurePayHelper;
import com.alipay.android.appDemo4.MobileSecurePayer;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.activity.OrderWebActivity;
import com.jalralor.xiaoqu.activity.PinBaseActivity;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.OrderUtils.Pay;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 订单与第三方平台的交互<br>
 * 调用支付宝, 现金支付和查看支付结果
 * 
 */
public class OrderPlatform {

	private Activity mActivity;
	private PayCallback mPayCallback;

	/**
	 * 支付订单服务器支付成功回调
	 */
	public interface PayCallback {
		void onSuccess(String orderId);
	}

	public OrderPlatform(Activity activity) {
		this.mActivity = activity;
	}

	public void setPayCallback(PayCallback payCallback) {
		this.mPayCallback = payCallback;
	}

	/**
	 * 检查是否安装支付宝
	 */
	private boolean isAppInstalled() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mActivity);
		return mspHelper.detectMobile_sp();
	}

	/**
	 * 支付订单
	 * 
	 * @param orderNo
	 * @param payType
	 */
	public void payOrder(final String orderNo, final int payType) {
		// If the client app is not detected, nothing is sent to the server and no callback fires.
		if (payType == Pay.PAY_TYPE_ALIPAY_APK && !isAppInstalled()) {
			return;
		}

		new AsyncTask<Void, Void, String>() {
			// Set in the background step and read in onPostExecute, so an IO failure becomes a
			// toast on the UI thread.
			Exception exception;

			@Override
			protected void onPreExecute() {
				((PinBaseActivity) mActivity).showLoadingDialog();
			}

			@Override
			protected String doInBackground(Void... paramArrayOfParams) {
				try {
					return Server.payOrder(orderNo, payType);
				} catch (IOException e) {
					e.printStackTrace();
					exception = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				((PinBaseActivity) mActivity).closeLoadingDialog();

				if (exception == null) {
					// The role of result depends on payType: it is the string given to the client
					// payer, unused for cash, or for any other type a URL opened in
					// OrderWebActivity.
					if (payType == Pay.PAY_TYPE_ALIPAY_APK) {
						// 支付宝客户端支付
						MobileSecurePayer msp = new MobileSecurePayer();
						// The 1 is the message code that mHandler's switch handles; other codes
						// are ignored there.
						msp.pay(result, mHandler,
								1, mActivity);
					} else if (payType == Pay.PAY_TYPE_CASH) {
						// 货到付款直接回调
						if (mPayCallback != null) {
							mPayCallback.onSuccess(orderNo);
						}
					} else {
						// 支付宝网页版返回URL
						Intent intent = new Intent(mActivity,
								OrderWebActivity.class);
						intent.putExtra("extra_url", result);
						intent.putExtra("extra_title", "收银台");
						mActivity.startActivity(intent);
					}
				} else {
					ExceptionUtils.handleException(exception);
				}
			}

		}.execute();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String ret = (String) msg.obj;
				switch (msg.what) {
				case 1:
					try {
						// 处理交易结果
						// 获取交易状态码，具体状态代码请参看文档
						String tradeStatus = "resultStatus={";
						// For resultStatus={9000};memo={...} the start moves past the 14
						// characters of resultStatus={ and the end stops at };memo=, leaving 9000;
						// a missing marker throws and the exception is swallowed, so no toast
						// shows.
						int imemoStart = ret.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = ret.indexOf("};memo=");
						tradeStatus = ret.substring(imemoStart, imemoEnd);

						// 先验签通知
						if (tradeStatus.equals("9000")) {
							checkSign(ret);
						} else {
							ToastUtils.showFailureToast("支付失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 验证交易结果<br>
	 * 验证成功回调返回order_no
	 * 
	 * @param content
	 */
	private void checkSign(String content) {
		try {
			// /////////////////////////////////////////////////////////
			// // 准备签名数据
			String result = BaseHelper.string2JSON(content, ";").getString(
					"result");
			// Drops the first and last character of the result value, so {k=v&sign=s} becomes
			// k=v&sign=s.
			result = result.substring(1, result.length() - 1);

			// The signed content is everything before &sign_type=; without that marker indexOf
			// gives -1, substring throws, and the outer catch ends the check with no callback.
			int iSignContentEnd = result.indexOf("&sign_type=");
			String signContent = result.substring(0, iSignContentEnd);

			JSONObject objResult = BaseHelper.string2JSON(result, "&");
			objResult.getString("sign_type").replace("\"", "");
			final String sign = objResult.getString("sign")
					.replace("\"", "");
			// /////////////////////////////////////////////////////////
			// 装载签名数据
			new AsyncTask<Void, Void, String>() {
				Exception exception;
				Dialog mDialog;

				@Override
				protected void onPreExecute() {
					mDialog = LoadingDialog.show(mActivity);
				}

				@Override
				protected String doInBackground(Void... params) {
					try {
						return Server.checkSign(signContent, sign);
					} catch (IOException e) {
						exception = e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(String orderNo) {
					super.onPostExecute(orderNo);
					if (mDialog != null) {
						mDialog.dismiss();
					}

					if (exception == null) {
						if (mPayCallback != null) {
							mPayCallback.onSuccess(orderNo);
						}
					} else {
						ExceptionUtils.handleException(exception);
					}
				}

			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
