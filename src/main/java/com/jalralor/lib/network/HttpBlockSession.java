/*
 * Shares one HttpSessionThread among concurrent callers sending the same body to the same URL, so
 * all of them get the same HttpResult; the map of running threads is locked on itself.
 */
package com.jalralor.lib.network;

import android.content.Context;

import com.jalralor.xiaoqu.parser.AbstractResponseParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 请求合并
 * 
 * 本类对请求地址与请求数据都相同的并发请求合并为一次请求并返回同一结果。
 * 
 */
public class HttpBlockSession {

	// 保存未完成的线程（以请求地址与请求数据为键，避免重复请求）
	private HashMap<ArrayList<Object>, HttpSessionThread> mThreadDictionary;

	// 构造函数
	public HttpBlockSession() {
		mThreadDictionary = new HashMap<ArrayList<Object>, HttpSessionThread>();
	}

	// 执行
	public HttpResult startSession(
			Context context,
			String requestURL,
			byte[] data,
			AbstractResponseParser parser,
			boolean isUseCrypt) {
		HttpSessionThread httpSessinThread;

		// 执行请求或等待其它请求
		// （避免对相同地址、相同请求数据的重复请求）
		ArrayList<Object> keyValueList = new ArrayList<Object>();
		keyValueList.add(requestURL);
		for (int index = 0; index < data.length; index++) {
			keyValueList.add(data[index]);
		}
		synchronized (mThreadDictionary) {
			if (mThreadDictionary.containsKey(keyValueList)) {
				httpSessinThread = mThreadDictionary.get(keyValueList);
			} else {
				httpSessinThread = new HttpSessionThread(context, requestURL, data, parser, isUseCrypt);
				mThreadDictionary.put(keyValueList, httpSessinThread);
				httpSessinThread.start();
			}
		}

		// 等待数据返回
		HttpResult result = httpSessinThread.WaitThreadRun();

		// 执行完成，删除对象
		synchronized (mThreadDictionary) {
			// The first caller to finish drops the entry; a later identical request then starts a
			// new thread.
			mThreadDictionary.remove(keyValueList);
		}
		return result;
	}
}
