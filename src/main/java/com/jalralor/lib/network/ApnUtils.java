/*
 * Reads the device's mobile data settings and operator. getCurrentApn gets the preferred APN id
 * from the telephony provider through getSelectedApnKey and loads that carriers row into a PinApn
 * through getApnByID; isCmwap and isctwap test fields of that record. The operator checks compare
 * the TelephonyManager network operator code with fixed lists and cache the result in static
 * fields, and isOPhone reads a hidden system property by reflection.
 */
package com.jalralor.lib.network;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class ApnUtils {

	/**
	 * Copies the first row with the given _id into a new PinApn; returns null when nothing matches
	 * or any step throws, including when the query gives a null cursor.
	 */
	public static PinApn getApnByID(Context context,String ID) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://telephony/carriers");

		Cursor c = null;
		try {
			c = resolver.query(uri, null, "_id=?", new String[] {ID}, "name DESC");

	        int idIndex = c.getColumnIndex("_id");
	        int nameIndex = c.getColumnIndex("name");
	        int numericIndex = c.getColumnIndex("numeric");
	        int mccIndex = c.getColumnIndex("mcc");
	        int mncIndex = c.getColumnIndex("mnc");
	        int apnIndex = c.getColumnIndex("apn");
	        int proxyIndex = c.getColumnIndex("proxy");
	        int portIndex = c.getColumnIndex("port");
			int userIndex = c.getColumnIndex("user");
	        c.moveToFirst();
	        
			if (c.getCount() > 0) {
				
				PinApn apn = new PinApn();
				apn.set_id(c.getString(idIndex));
				apn.setName(c.getString(nameIndex));
				apn.setApn(c.getString(apnIndex));
				apn.setMcc(c.getString(mccIndex));
				apn.setMnc(c.getString(mncIndex));
				apn.setProxy(c.getString(proxyIndex));
				apn.setPort(c.getString(portIndex));
				apn.setNumeric(c.getString(numericIndex));
				apn.setUser(c.getString(userIndex));
				return apn;
			}
		} catch (Exception e) {
			// 查询失败时返回 null
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * The "unkown" marker from getSelectedApnKey is passed on and looked up as an id like any
	 * other.
	 */
	public static PinApn getCurrentApn(Context context) {

		String id = getSelectedApnKey(context);
		if (id == null) {
			return null;
		}
		return getApnByID(context,id);
	}

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * False without an active network or on Wi-Fi; otherwise true only for an exact,
	 * case-insensitive APN name match, so "CMWAP" matches but "cmwap.net" does not.
	 */
	public static boolean isCmwap(Context context) {
		String[] lowcaseWap = { "cmwap", "uniwap", "3gwap" };

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null
				|| networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {// 当前正在使用wifi
			return false;
		}
		
		PinApn apn = getCurrentApn(context);
		if(apn==null){
			return false;
		}

		
		for(int x=0;x<lowcaseWap.length;x++){
			if(lowcaseWap[x].equalsIgnoreCase(apn.getApn())){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Tests the APN user field, not its name, for "ctwap" as a substring in any case.
	 */
	public static boolean isctwap(Context context) {

		PinApn apn = getCurrentApn(context);
		if (apn == null || apn.getUser() == null) {
			return false;
		}

		if (apn.getUser().toLowerCase().indexOf("ctwap") > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the preferred APN _id, "unkown" when the provider returns no cursor, and null when
	 * the cursor is empty or the query throws.
	 */
	private static String getSelectedApnKey(Context context) {
		String key = null;

		Cursor cursor = null;
		try {
			Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");
			cursor = context.getContentResolver().query(PREFERAPN_URI, new String[] {"_id"}, null, null, null);
			if (cursor == null) {
				return "unkown";
			}

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				key = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return key;
	}

	/**
	 * 反射方式获取系统属性
	 * 
	 * @param key
	 * @return
	 */
	public static String getSystemProperties(String key) {
		String value = "";
		try {
			// SystemProperties is hidden from the SDK, so its static get is called by reflection;
			// any failure leaves the empty string.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			value = (String) get.invoke(null, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Null until isCmcc first runs; afterwards the cached answer is kept for the life of the
	 * class, so a later network change is not seen.
	 */
	private static Boolean cmcc = null;

	/**
	 * 判断是否是中国移动手机
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCmcc(Context context) {

		if(cmcc==null){
			TelephonyManager tm = getTelephonyManager(context);
			String operator = tm.getNetworkOperator();
			// getNetworkOperator gives the registered network's MCC and MNC digits; any of the
			// four codes counts.
			cmcc = new Boolean("46000".equals(operator) || "46002".equals(operator) || "45412".equals(operator) || "46007".equals(operator));
		}
		
		return cmcc;
	}
	
	private static Boolean unicom = null;

	/**
	 * 判断是否是中国联通手机
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isUnicom(Context context) {

		if(unicom==null){
			TelephonyManager tm = getTelephonyManager(context);
			String operator = tm.getNetworkOperator();
			unicom = new Boolean("46001".equals(operator));
		}
		
		return unicom;
	}
	
	private static Boolean telecom = null;

	/**
	 * 判断是否是中国电信手机
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isTelecom(Context context) {

		if(telecom==null){
			TelephonyManager tm = getTelephonyManager(context);
			String operator = tm.getNetworkOperator();
			telecom = new Boolean("46003".equals(operator) || "460003".equals(operator));
		}
		
		return telecom;
	}

	/**
	 * 判断是否是OPhone平台的手机
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOPhone(Context context) {
		// A missing property yields "" and so false.
		String op = getSystemProperties("apps.setting.platformversion");
		if (op != null && op.toLowerCase().indexOf("ophone") > -1) {
			return true;
		}

		return false;
	}

}
