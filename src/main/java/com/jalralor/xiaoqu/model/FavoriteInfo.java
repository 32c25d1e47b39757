/*
 * Fetches a page of favorites from the server in the background and reports the resulting map
 * through an overridable callback. The AsyncTask calls queryFavoriteInfos, which throws
 * PinHttpException for a non-200 reply. doInBackground stores that exception, and on the main
 * thread onPostExecute calls onFailure or onDataReady, then the callback's onPostExecute.
 */
package com.jalralor.xiaoqu.model;

import android.os.AsyncTask;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpException;
import com.jalralor.xiaoqu.network.Server;

import java.util.Map;

public class FavoriteInfo {

    /**
     * Hooks are empty defaults; override only the ones needed.
     */
    public static class GetFavoriteInfoInterface {

        protected void onDataReady(Map map) {
        }

        protected void onFailure(Throwable throwable) {
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute() {
        }
    }

    /**
     * type and start go unchanged to Server.queryFavorites; a null callback skips the request.
     */
    public static void getFavoriteInfo(final int type, final int start, final GetFavoriteInfoInterface callback) {
        if (callback != null) {
            new AsyncTask<Void, Void, Map>() {
                Throwable throwable = null;

                @Override
                protected void onPreExecute() {
                    callback.onPreExecute();
                }

                @Override
                protected Map doInBackground(Void... voids) {
                    Map result = null;
                    try {
                        // Only PinHttpException is caught here, so other exceptions from the query
                        // are not stored for onFailure.
                        result = queryFavoriteInfos(type, start);
                    } catch (PinHttpException e) {
                        // throw throwable to front end
                        throwable = e;
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Map result) {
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
     * On code 200 the raw Map payload is returned as is.
     */
    private static Map queryFavoriteInfos(int type, int start) throws PinHttpException {
        HttpResult result = Server.queryFavorites(type, start);
        if (result.code != 200)
            throw new PinHttpException(result);
        return (Map) result.data;
    }
}
