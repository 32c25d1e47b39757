/*
 * Runs three order queries in the background that share one callback type: a paged order list, a
 * paged search by phone number and SMS code, and a single order's detail. Each public method
 * starts its own AsyncTask whose doInBackground calls a private helper; the helper queries Server
 * and throws PinHttpException on a non-200 code. The task stores any caught exception, and on the
 * main thread that decides between onFailure and onDataReady, after which onPostExecute runs. The
 * detail query wraps its single result in a list so it can reuse the list-based callback.
 */
package com.jalralor.xiaoqu.model;

import android.os.AsyncTask;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpException;
import com.jalralor.xiaoqu.entity.OrderInfo;
import com.jalralor.xiaoqu.network.Server;

import java.util.ArrayList;
import java.util.List;

public class Order {

    /**
     * Every hook is an empty default; onDataReady receives a list for all three queries.
     */
    public static class GetOrderInterface {
        protected void onDataReady(List<OrderInfo> orderInfos) {
        }

        protected void onFailure(Throwable throwable) {
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute() {
        }
    }

    /**
     * start goes unchanged to Server.queryOrders; a null callback skips the request.
     */
    public static void getOrderInfos(final int start, final GetOrderInterface callback) {
        if (callback != null) {
            new AsyncTask<Void, Void, List<OrderInfo>>() {
                // Set only on the worker thread; onPostExecute reads it only after doInBackground
                // returns.
                Throwable throwable = null;

                @Override
                protected void onPreExecute() {
                    callback.onPreExecute();
                }

                @Override
                protected List<OrderInfo> doInBackground(Void... params) {
                    List<OrderInfo> result = null;
                    try {
                        result = getOrders(start);
                    } catch (Exception e) {
                        // throw throwable to front end
                        throwable = e;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(List<OrderInfo> result) {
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
     * This public overload takes a callback and runs asynchronously; the private overload with the
     * first three parameters makes the actual request.
     */
    public static void searchOrders(final String telnum, final String smsCode, final int start, final GetOrderInterface callback) {
        if (callback != null) {
            new AsyncTask<Void, Void, List<OrderInfo>>() {
                Throwable throwable = null;

                @Override
                protected void onPreExecute() {
                    callback.onPreExecute();
                }

                @Override
                protected List<OrderInfo> doInBackground(Void... params) {
                    List<OrderInfo> result = null;
                    try {
                        // No callback is passed, so this resolves to the private three-argument
                        // overload, not to the enclosing method.
                        result = searchOrders(telnum, smsCode, start);
                    } catch (Exception e) {
                        // throw throwable to front end
                        throwable = e;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(List<OrderInfo> result) {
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
     * A non-200 code becomes an exception; the cast to List<OrderInfo> checks only that the data
     * is a List, not the types of its elements.
     */
    private static List<OrderInfo> searchOrders(String telnum, String smsCode, int start) throws PinHttpException {
        HttpResult result = Server.searchOrders(telnum, smsCode, start);
        if (result.code != 200)
            throw new PinHttpException(result);
        return (List<OrderInfo>) result.data;
    }


    /**
     * Same contract as the private searchOrders, for the unfiltered order query.
     */
    private static List<OrderInfo> getOrders(int start) throws PinHttpException {
        HttpResult result = Server.queryOrders(start);
        if (result.code != 200)
            throw new PinHttpException(result);
        return (List<OrderInfo>) result.data;
    }

    /**
     * A null callback skips the request.
     */
    public static void getOrderDetailInfo(final String orderNO, final GetOrderInterface callback) {
        if (callback != null) {
            new AsyncTask<Void, Void, List<OrderInfo>>() {
                Throwable throwable = null;

                @Override
                protected void onPreExecute() {
                    callback.onPreExecute();
                }

                @Override
                protected List<OrderInfo> doInBackground(Void... params) {
                    // The list is created before the request, so on success it holds exactly one
                    // element, which is null if the payload was null.
                    List<OrderInfo> result = new ArrayList<OrderInfo>();
                    try {
                        result.add(getOrderDetail(orderNO));
                    } catch (Exception e) {
                        // throw throwable to front end
                        throwable = e;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(List<OrderInfo> result) {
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
     * A payload that is not an OrderInfo throws ClassCastException, which doInBackground catches
     * and sends to onFailure.
     */
    private static OrderInfo getOrderDetail(String orderNO) throws PinHttpException {
        HttpResult result = Server.queryOrder(orderNO);
        if (result.code != 200)
            throw new PinHttpException(result);
        return (OrderInfo) result.data;
    }
}
