/*
 * Sends one POST request on its own thread and leaves the outcome in mHttpResult for callers of
 * WaitThreadRun. With the crypt flag set, the body is AES-encrypted and the reply decrypted before
 * the parser builds the result; DefaultResponseParser is used when no parser is given. Code -2
 * marks no response; -3 marks a status other than 200, an empty body or a failed decryption.
 */
package com.jalralor.lib.network;

import android.content.Context;

import com.jalralor.xiaoqu.parser.AbstractResponseParser;
import com.jalralor.xiaoqu.parser.DefaultResponseParser;

/**
 * Http请求块线程
 * 
 * 本类用于HttpBlockSession.java的辅助类， 用于发送、接受http请求内容。
 * 
 */
public class HttpSessionThread extends Thread {

	// 参数
	private Context mContext;
	private String mHttpUrl;
	private byte[] mData;
	// 是否加密
	private boolean mIsUserCrypt = false;
	// 执行结果
	private HttpResult mHttpResult = new HttpResult();
	// parser 数据分析接口
	private AbstractResponseParser mParser;

	// 构造函数
	public HttpSessionThread(
			Context context,
			String url,
			byte[] data,
			AbstractResponseParser parser,
			boolean isUserCrypt) {
		mContext = context;
		mHttpUrl = url;
		mData = data;

		mParser = parser;
		if (mParser == null) {
			mParser = new DefaultResponseParser();
		}
		mIsUserCrypt = isUserCrypt;
	}

	//阻塞等待组数据返回
	public HttpResult WaitThreadRun() {
		try {
			// join makes the writes of run visible here; on interruption the flag is restored and
			// the current result, possibly the default, is returned.
			this.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		return mHttpResult;
	}

	// 线程对象
	@Override
	public void run() {
		// 创建 Http请求对象
		byte[] dataTemp = null;
		try {
			if (mIsUserCrypt == true) {
				// If encryption throws, dataTemp stays null and the request is still sent.
				dataTemp = AESCoder.encrypt(mData);
			} else {
				dataTemp = mData;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		PinRequest request = PinRequest.newHttpRequest(mHttpUrl, PinRequest.RequestMethod.POST, dataTemp, null);

		// 取得请求结果
		PinResponse response = PinHttpConnection.sendRequest(mContext, request);
		// 数据解密与解析
		if (response == null) {
			// code : -2 网络无法访问
			mHttpResult.code = -2;
		} else {
			byte[] responseData = response.getData();
			if (response != null && response.getResponseCode() == 200 && responseData.length > 0) {
				try {
					if (mIsUserCrypt == true) {
						responseData = AESCoder.decrypt(responseData);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// code : -3 数据获取失败
					mHttpResult.code = -3;
					return;
				}
				// 取得所需要的内容
				mHttpResult = mParser.parse(responseData);

			} else {
				// code : -3 数据获取失败
				mHttpResult.code = -3;
			}
		}
	}
}
