/*
 * Loads a shop's detail record in the background and delivers it through an overridable callback.
 * getShopDetail starts an AsyncTask that calls the private getShopDetail, which queries
 * Server.queryShop and throws PinHttpException for a non-200 reply. The exception caught in
 * doInBackground is stored in the task; on the main thread it selects onFailure over onDataReady,
 * and onPostExecute runs after either. Unlike the other hooks, the failure hook has a default
 * effect.
 */
package com.jalralor.xiaoqu.model;

import android.os.AsyncTask;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpException;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.ShopDetailInfo;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

public class ShopDetail {

    public static class GetShopDetailInterface {

        protected void onDataReady(ShopDetailInfo shopDetailInfo) {
        }

        /**
         * The default shows a data-load-error toast, so an override that does not call super drops
         * that toast.
         */
        protected void onFailure(Throwable throwable) {
            ToastUtils.showFailureToast(R.string.common_toast_data_load_error);
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute() {
        }
    }

    /**
     * With a null callback no request is made.
     */
    public static void getShopDetail(final long shopId, final GetShopDetailInterface callback) {
        if (callback != null) {
            new AsyncTask<Void, Void, ShopDetailInfo>() {
                Throwable throwable = null;

                @Override
                protected void onPreExecute() {
                    // Calls AsyncTask's own hook before the caller's, so the caller's code runs
                    // last.
                    super.onPreExecute();
                    callback.onPreExecute();
                }

                @Override
                protected ShopDetailInfo doInBackground(Void... params) {
                    ShopDetailInfo result = null;
                    try {
                        result = getShopDetail(shopId);
                    } catch (Exception e) {
                        // throw throwable to front end
                        throwable = e;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(ShopDetailInfo result) {
                    // The base call comes first; the stored exception then decides which callback
                    // hook runs.
                    super.onPostExecute(result);
                    if (throwable != null) {
                        callback.onFailure(throwable);
                    } else {
                        callback.onDataReady(result);
                    }
                    callback.onPostExecute();
                }

            }.execute();
        }
    }

    /**
     * A non-200 code becomes an exception; a payload that is not a ShopDetailInfo throws
     * ClassCastException, which the task catches and passes to onFailure.
     */
    private static ShopDetailInfo getShopDetail(long shopId) throws PinHttpException {
        HttpResult result = Server.queryShop(shopId);
        if (result.code != 200)
            throw new PinHttpException(result);
        return (ShopDetailInfo) result.data;
    }

}
