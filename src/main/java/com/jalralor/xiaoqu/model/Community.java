/*
 * Combines a local table of communities, ordered newest first by add_time, with three server
 * calls: listing by city id and location, keyword search, and adding a new community. Each server
 * call has a public async form that runs on an AsyncTask and calls onPreExecute, then onFailure or
 * onDataReady, then onPostExecute on the UI thread. Each is backed by a private synchronous form
 * that turns any code other than 200 into a PinHttpException. Local reads log any exception and
 * return null or an empty list.
 */
package com.jalralor.xiaoqu.model;

import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpException;
import com.jalralor.lib.utils.AMapLocationHelper;
import com.jalralor.xiaoqu.database.DatabaseHelper;
import com.jalralor.xiaoqu.entity.CommunityInfo;
import com.jalralor.xiaoqu.network.Server;

import java.util.ArrayList;
import java.util.List;

public class Community {

	/**
	 * Opened on first use; it stays null if opening fails, and because getDao is public, outside
	 * callers can receive that null.
	 */
	private static Dao<CommunityInfo, Long> sDao = null;

	public static Dao<CommunityInfo, Long> getDao() {
		if (sDao == null) {
			try {
				sDao = DatabaseHelper.getInstance().getDao(CommunityInfo.class);
			} catch (Exception e) {
				Logger.e("open db failed", e);
			}
		}
		return sDao;
	}

	/**
	 * Inserts the community or updates the row with its id, returning false on any exception. A
	 * null argument throws before the try, when its name is logged.
	 */
	public static boolean append(CommunityInfo community) {
		boolean result = false;
		Logger.d("create " + community.name);
		try {
			getDao().createOrUpdate(community);
			result = true;
		} catch (Exception e) {
			Logger.e("failed to append data", e);
		}
		return result;
	}

	/**
	 * Position is a zero-based offset into the newest-first order; for example, 0 gives the latest
	 * added. A position past the end returns null.
	 */
	public static CommunityInfo getByPosition(long position) {
		CommunityInfo communityInfo;
		try {
			communityInfo = getDao().queryBuilder()
					.orderBy("add_time", false).offset(position).limit(1)
					.queryForFirst();
		} catch (Exception e) {
			Logger.e("failed to fetch data", e);
			communityInfo = null;
		}
		return communityInfo;
	}

	public static List<CommunityInfo> getAll() {
		List<CommunityInfo> communityInfoList;
		try {
			communityInfoList = getDao().queryBuilder()
					.orderBy("add_time", false).query();
		} catch (Exception e) {
			Logger.e("failed to fetch data", e);
			communityInfoList = new ArrayList<CommunityInfo>();
		}
		return communityInfoList;
	}

	/**
	 * cid, start and the coordinates go straight to Server.requestCommunity; a null callback
	 * starts nothing.
	 */
	public static void getCommunity(final long cid, final int start,
			final double latitude, final double longitude,
			final GetCommunityInterface callback) {
		if (null != callback) {
			new AsyncTask<Void, Void, List<CommunityInfo>>() {
				Throwable throwable = null;
				int locationg = AMapLocationHelper.getInstance()
						.getLocationStatus();

				@Override
				protected void onPreExecute() {
					callback.onPreExecute();
				}

				@Override
				protected List<CommunityInfo> doInBackground(Void... params) {
					List<CommunityInfo> communities = null;
					try {
						communities = getCommunity(cid, start, latitude,
								longitude);
					} catch (Exception e) {
						throwable = e;
					}
					return communities;
				}

				@Override
				protected void onPostExecute(List<CommunityInfo> result) {
					if (null != throwable) {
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
	 * Same flow as getCommunity, but filtered by keyword within cityId.
	 */
	public static void searchCommunity(final String keyword, final int start,
			final long cityId, final double latitude, final double longitude,
			final GetCommunityInterface callback) {
		if (null != callback) {
			new AsyncTask<Void, Void, List<CommunityInfo>>() {
				Throwable throwable = null;
				int location = AMapLocationHelper.getInstance()
						.getLocationStatus();

				@Override
				protected void onPreExecute() {
					callback.onPreExecute();
				}

				@Override
				protected List<CommunityInfo> doInBackground(Void... params) {
					List<CommunityInfo> communities = null;
					try {
						communities = searchCommunity(keyword, start, cityId,
								latitude, longitude);
					} catch (Exception e) {
						throwable = e;
					}
					return communities;
				}

				@Override
				protected void onPostExecute(List<CommunityInfo> result) {
					if (null != throwable) {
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
	 * Wraps the single created community in a list so the same callback type can carry it.
	 */
	public static void addCommunity(final String name, final double latitude,
			final double longitude, final String address,
			final GetCommunityInterface callback) {
		if (null != callback) {
			new AsyncTask<Void, Void, List<CommunityInfo>>() {
				Throwable throwable = null;

				@Override
				protected void onPreExecute() {
					callback.onPreExecute();
				}

				@Override
				protected List<CommunityInfo> doInBackground(Void... params) {
					// On failure this list stays empty, but onFailure is called and the list is
					// never delivered.
					List<CommunityInfo> communities = new ArrayList<CommunityInfo>();
					try {
						CommunityInfo community = addCommunity(name, latitude,
								longitude, address);
						communities.add(community);
					} catch (Exception e) {
						throwable = e;
					}
					return communities;
				}

				@Override
				protected void onPostExecute(List<CommunityInfo> result) {
					if (null != throwable) {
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
	 * Throws a PinHttpException carrying the whole result when the code is not 200.
	 */
	private static List<CommunityInfo> getCommunity(long cid, int start,
			double latitude, double longitude) throws PinHttpException {
		HttpResult httpResult = Server.requestCommunity(cid, start, latitude,
				longitude);
		if (httpResult.code != 200) {
			throw new PinHttpException(httpResult);
		}

		@SuppressWarnings("unchecked")
		List<CommunityInfo> list = (List<CommunityInfo>)httpResult.data;
		return list;
	}

	/**
	 * Sends keyword, start, cityId and location to Server.searchCommunity; a non-200 code throws
	 * as in getCommunity.
	 */
	private static List<CommunityInfo> searchCommunity(String keyword,
			int start, long cityId, double latitude, double longitude)
			throws PinHttpException {
		HttpResult httpResult = Server.searchCommunity(keyword, start, cityId,
				latitude, longitude);
		if (httpResult.code != 200) {
			throw new PinHttpException(httpResult);
		}

		@SuppressWarnings("unchecked")
		List<CommunityInfo> list = (List<CommunityInfo>)httpResult.data;
		return list;
	}

	/**
	 * Returns the response data cast to one CommunityInfo.
	 */
	private static CommunityInfo addCommunity(String name, double latitude,
			double longitude, String address) throws PinHttpException {
		HttpResult httpResult = Server.addCommunity(name, latitude, longitude,
				address);
		if (httpResult.code != 200) {
			throw new PinHttpException(httpResult);
		}

		return (CommunityInfo)httpResult.data;
	}

	/**
	 * All four methods are no-ops, so a caller overrides only what it needs.
	 */
	public static class GetCommunityInterface {

		protected void onPreExecute() {
			// Nothing to do
		}

		protected void onPostExecute() {
			// Nothing to do
		}

		protected void onDataReady(List<CommunityInfo> communityInfo) {
			// Nothing to do
		}

		protected void onFailure(Throwable throwable) {
			// Nothing to do
		}
	}
}
