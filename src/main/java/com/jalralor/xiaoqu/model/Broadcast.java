/*
 * Fetches a page of broadcasts from Server on an AsyncTask and reports through a callback object
 * whose methods run on the UI thread in the order onPreExecute, then onFailure or onDataReady,
 * then onPostExecute. A non-200 result becomes a PinHttpException, which the task stores and hands
 * to onFailure; the data is passed on as a raw Map.
 */
package com.jalralor.xiaoqu.model;

import android.os.AsyncTask;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpException;
import com.jalralor.xiaoqu.network.Server;

import java.util.Map;

public class Broadcast {

    public static void getBroadcast(final int type, final int start, final GetBroadcastInterface callback) {
        // With a null callback, nothing is requested at all.
        if (null != callback) {
            new AsyncTask<Void, Void, Map>() {
                // Written in doInBackground and read in onPostExecute; a non-null value decides
                // between failure and data.
                Throwable throwable = null;

                @Override
                protected void onPreExecute() {
                    callback.onPreExecute();
                }

                @Override
                protected Map doInBackground(Void... params) {
                    Map broadcastMap = null;
                    try {
                        broadcastMap = getQueryBroadcast(type, start);
                    } catch (Exception e) {
                        throwable = e;
                    }
                    return broadcastMap;
                }

                @Override
                protected void onPostExecute(Map broadcastMap) {
                    if (null != throwable) {
                        callback.onFailure(throwable);
                    } else {
                        callback.onDataReady(broadcastMap);
                    }
                    // Runs after either outcome.
                    callback.onPostExecute();
                }
            }.execute();
        }
    }

    private static Map getQueryBroadcast(int type, int start) throws PinHttpException {

        HttpResult httpResult = Server.getQueryBroadcast(type, start);
        if (httpResult.code != 200) {
            throw new PinHttpException(httpResult);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>)httpResult.data;
        return map;
    }

    /**
     * Every method is a no-op, so a caller overrides only the steps it needs.
     */
    public static class GetBroadcastInterface {

        protected void onPreExecute() {
            // Nothing to do
        }

        protected void onPostExecute() {
            // Nothing to do
        }

        protected void onDataReady(Map broadcast) {
            // Nothing to do
        }

        protected void onFailure(Throwable throwable) {
            // Nothing to do
        }
    }

}
