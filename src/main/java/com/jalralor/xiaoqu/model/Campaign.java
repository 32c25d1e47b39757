/*
 * Requests campaign info for the location stored in Preferences on an AsyncTask and delivers it
 * through a callback: onPreExecute, then onFailure or onDataReady, then onPostExecute, all on the
 * UI thread. A result code other than 200 becomes a PinHttpException passed to onFailure;
 * otherwise the response data is cast to CampaignInfo.
 */
package com.jalralor.xiaoqu.model;

import android.os.AsyncTask;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpException;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.CampaignInfo;
import com.jalralor.xiaoqu.network.Server;

public class Campaign {

	public static void getCampaignInfo(final GetCampaignInterface callback) {
		if (callback != null) {
			new AsyncTask<Void, Void, CampaignInfo>() {
				Throwable throwable = null;

				@Override
				protected void onPreExecute() {
					callback.onPreExecute();
				}

				@Override
				protected CampaignInfo doInBackground(Void... params) {
					CampaignInfo result = null;
					// Coordinates are read when the task runs in the background, not when
					// getCampaignInfo is called.
					double latitude = Preferences.getLatitude();
					double longitude = Preferences.getLongitude();
					try {
						result = getNotices(latitude, longitude);
					} catch (Exception e) {
						throwable = e;
					}
					return result;
				}

				@Override
				protected void onPostExecute(CampaignInfo result) {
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
	
	private static CampaignInfo getNotices(double latitude, double longitude) throws PinHttpException {
		HttpResult httpResult = Server.requestNotices(latitude, longitude);
		if (httpResult.code != 200) {
			throw new PinHttpException(httpResult);
		}
		return (CampaignInfo)httpResult.data;
	}
	
	/**
	 * No-op defaults; override only the callbacks you need.
	 */
	public static class GetCampaignInterface {
		protected void onPreExecute() {
		}

		protected void onPostExecute() {
		}

		protected void onDataReady(CampaignInfo campaign) {
		}

		protected void onFailure(Throwable throwable) {
		}
	}

}
