/*
 * Loads one groupon's details off the main thread and delivers them to a caller-supplied callback.
 * The public getGrouponInfo starts an AsyncTask that calls the private getGrouponInfo, which
 * queries Server.queryGroupon and turns a non-200 reply into a PinHttpException. The stored
 * exception decides, on the main thread, between onFailure and onDataReady, and onPostExecute
 * follows either one.
 */
package com.jalralor.xiaoqu.model;

import android.os.AsyncTask;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpException;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.network.Server;

public class Groupon {
    /**
     * Every hook is an empty default; AsyncTask runs onPreExecute and onPostExecute on the main
     * thread.
     */
    public static class GetGrouponInterface {

        protected void onDataReady(GrouponInfo grouponInfo) {
        }

        protected void onFailure(Throwable throwable) {
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute() {
        }
    }

    /**
     * With a null callback nothing is started.
     */
    public static void getGrouponInfo(final long grouId, final GetGrouponInterface callback) {
        if (callback != null) {
            new AsyncTask<Void, Void, GrouponInfo>() {
                // Set only in doInBackground and read in onPostExecute, which runs after it.
                Throwable throwable = null;

                @Override
                protected void onPreExecute() {
                    callback.onPreExecute();
                }

                @Override
                protected GrouponInfo doInBackground(Void... params) {
                    GrouponInfo result = null;
                    try {
                        result = getGrouponInfo(grouId);
                    } catch (Exception e) {
                        // throw throwable to front end
                        throwable = e;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(GrouponInfo result) {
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
     * A non-200 code becomes an exception; a payload that is not a GrouponInfo throws
     * ClassCastException, which the task also catches.
     */
    private static GrouponInfo getGrouponInfo(long groId) throws PinHttpException {
        HttpResult result = Server.queryGroupon(groId);
        if (result.code != 200)
            throw new PinHttpException(result);
        return (GrouponInfo) result.data;
    }

}
