/*
 * Turns a failed request's exception into at most one failure toast chosen by its type, and logs
 * it in every case.
 */
package com.jalralor.xiaoqu.utils;

import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.exception.DataException;
import com.jalralor.lib.network.exception.HttpException;
import com.jalralor.lib.network.exception.ServerException;
import com.jalralor.xiaoqu.R;

import java.io.IOException;

/**
 * http请求的异常类型
 */
public class ExceptionUtils {
	public static void handleException(Exception e) {
		// Checks run top to bottom and only the first match shows a toast; an exception matching
		// none of the four shows nothing but is still logged below.
		if (e instanceof ServerException) {
			ToastUtils.showFailureToast(e.getMessage());
		} else if (e instanceof DataException) {
			ToastUtils.showFailureToast(R.string.toast_data_error);
		} else if (e instanceof HttpException) {
			ToastUtils.showFailureToast("服务正在开小差...稍后重试");
		} else if (e instanceof IOException) {
			ToastUtils.showFailureToast("网络连接失败");
		}
		Logger.e("", e);
	}
}
