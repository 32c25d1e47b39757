/*
 * Searches shops by keyword in the background and reports the matching list through an overridable
 * callback. search starts an AsyncTask that calls searchShop, which queries Server.searchShop and
 * throws PinHttpException for a non-200 reply. Any exception caught in doInBackground is kept in
 * the task, and on the main thread it selects onFailure over onDataReady; onPostExecute runs after
 * either.
 */
package com.jalralor.xiaoqu.model;

import android.os.AsyncTask;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpException;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.network.Server;

import java.util.List;

public class Shop {

    /**
     * Every hook is an empty default; AsyncTask runs onPreExecute and onPostExecute on the main
     * thread.
     */
    public static class GetShopInterface {

        protected void onDataReady(List<ShopInfo> shops) {
        }

        protected void onFailure(Throwable throwable) {
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute() {
        }
    }

    /**
     * keyword and start go unchanged to Server.searchShop; a null callback means no search runs.
     */
    public static void search(final String keyword, final int start, final GetShopInterface callback) {
        if (callback != null) {
            new AsyncTask<Void, Void, List<ShopInfo>>() {
                // Set only in doInBackground and read in onPostExecute, which AsyncTask runs after
                // it.
                Throwable throwable = null;

                @Override
                protected void onPreExecute() {
                    callback.onPreExecute();
                }

                @Override
                protected List<ShopInfo> doInBackground(Void... params) {
                    List<ShopInfo> result = null;
                    try {
                        result = searchShop(keyword, start);
                    } catch (Exception e) {
                        // throw throwable to front end
                        throwable = e;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(List<ShopInfo> result) {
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
     * A non-200 code becomes an exception; the cast checks only that the data is a List, not the
     * types of its elements.
     */
    private static List<ShopInfo> searchShop(String keyword, int start) throws PinHttpException {
        HttpResult result = Server.searchShop(keyword, start);
        if (result.code != 200)
            throw new PinHttpException(result);
        return (List<ShopInfo>) result.data;
    }
}
