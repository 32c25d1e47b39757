/*
 * Loads a page of comments for a shop, starting at a given index, from Server. getCommentaries
 * with a callback runs the request on an AsyncTask and reports onPreExecute, then onFailure or
 * onDataReady, then onPostExecute on the UI thread. The overload without a callback does the same
 * request synchronously and is also public.
 */
package com.jalralor.xiaoqu.model;

import android.os.AsyncTask;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpException;
import com.jalralor.xiaoqu.entity.CommentaryInfo;
import com.jalralor.xiaoqu.network.Server;

import java.util.List;

public class Commentary {

	public static void getCommentaries(final long shopId, final int start, final GetCommentaryInterface callback) {
		// A null callback means no task is started.
		if (null != callback) {
			new AsyncTask<Void, Void, List<CommentaryInfo>>() {
				Throwable throwable = null;

				@Override
				protected void onPreExecute() {
					callback.onPreExecute();
				}

				@Override
				protected List<CommentaryInfo> doInBackground(Void... params) {
					List<CommentaryInfo> commentaries = null;
					try {
						commentaries = getCommentaries(shopId, start);
					} catch (Exception e) {
						throwable = e;
					}
					return commentaries;
				}

				@Override
				protected void onPostExecute(List<CommentaryInfo> commentaryInfo) {
					if (null != throwable) {
						callback.onFailure(throwable);
					} else {
						callback.onDataReady(commentaryInfo);
					}
					callback.onPostExecute();
				}
			}.execute();
		}
	}

	/**
	 * Throws a PinHttpException carrying the result for any code other than 200; otherwise returns
	 * the data cast to a list of CommentaryInfo.
	 */
	public static List<CommentaryInfo> getCommentaries(long shopId, int startIndex) throws PinHttpException {
		HttpResult httpResult = Server.queryCommentarys(shopId, startIndex);
		if (httpResult.code != 200) {
			throw new PinHttpException(httpResult);
		}

		@SuppressWarnings("unchecked")
		List<CommentaryInfo> commentaryInfoList = (List<CommentaryInfo>)httpResult.data;
		return commentaryInfoList;
	}

	/**
	 * Every method is empty, so subclasses override just the ones they use.
	 */
	public static class GetCommentaryInterface {
		protected void onPreExecute() {
			// Nothing to do
		}

		protected void onPostExecute() {
			// Nothing to do
		}

		protected void onDataReady(List<CommentaryInfo> commentaryList) {
			// Nothing to do
		}

		protected void onFailure(Throwable throwable) {
			// Nothing to do
		}
	}

}
