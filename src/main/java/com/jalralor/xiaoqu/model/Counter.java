/*
 * Sends a counter request to Server.counter on a background thread, then on the main thread either
 * calls the optional success callback or shows a network-error toast.
 */
package com.jalralor.xiaoqu.model;

import android.os.AsyncTask;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

public class Counter {

    public interface CounterSuccessCallback {
        void onSuccess();
    }

    public static void counter(final int shopType, final long counterId, final String action,
                               final CounterSuccessCallback callback) {
        // The arguments travel through execute as strings and are parsed back in doInBackground,
        // so shopType 3 and counterId 42 arrive as "3" and "42"; a null action becomes the text
        // "null".
        new AsyncTask<String, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(String... param) {
                return Server.counter(Integer.parseInt(param[0]), Long.parseLong(param[1]), param[2]);
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                super.onPostExecute(httpResult);
                // Any code other than 200 shows the toast and skips the callback; on success a
                // null callback is allowed.
                if (httpResult.code == 200) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    ToastUtils.showFailureToast(R.string.common_toast_network_error);
                }
            }
        }.execute("" + shopType, "" + counterId, "" + action);
    }
}
