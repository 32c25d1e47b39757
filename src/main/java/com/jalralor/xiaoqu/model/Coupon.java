/*
 * Loads one coupon's details off the main thread and hands them to a caller-supplied callback
 * object. The public getCouponInfo starts an AsyncTask that calls the private getCouponInfo, which
 * queries Server.queryCoupon and turns a non-200 reply into a PinHttpException. The task keeps
 * that exception and, on the main thread, calls onFailure or onDataReady, then onPostExecute in
 * both cases.
 */
package com.jalralor.xiaoqu.model;

import android.os.AsyncTask;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpException;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.network.Server;

public class Coupon {


    /**
     * Every hook is an empty default, so callers override only what they need; AsyncTask runs
     * onPreExecute and onPostExecute on the main thread.
     */
    public static class GetCouponInterface {

        protected void onDataReady(CouponInfo couponInfo) {
        }

        protected void onFailure(Throwable throwable) {
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute() {
        }
    }

    /**
     * With a null callback no request is made.
     */
    public static void getCouponInfo(final long couId, final GetCouponInterface callback) {
        if (callback != null) {
            new AsyncTask<Void, Void, CouponInfo>() {
                // Carries an error from the worker thread to onPostExecute, which AsyncTask runs
                // only after doInBackground returns.
                Throwable throwable = null;

                @Override
                protected void onPreExecute() {
                    callback.onPreExecute();
                }

                @Override
                protected CouponInfo doInBackground(Void... params) {
                    CouponInfo result = null;
                    try {
                        result = getCouponInfo(couId);
                    } catch (Exception e) {
                        // throw throwable to front end
                        throwable = e;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(CouponInfo result) {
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
     * A non-200 code becomes an exception; on 200 the data is cast, and a wrong payload type
     * throws ClassCastException, which doInBackground also catches.
     */
    private static CouponInfo getCouponInfo(long couId) throws PinHttpException {
        HttpResult result = Server.queryCoupon(couId);
        if (result.code != 200)
            throw new PinHttpException(result);
        return (CouponInfo) result.data;
    }

}
