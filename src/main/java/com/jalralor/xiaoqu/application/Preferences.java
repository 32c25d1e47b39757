/*
 * Stores app settings as key-value pairs in the private "imconfig" SharedPreferences file. It uses
 * one shared static handle and a single set method that writes by the value's runtime type. Each
 * setting has a getter and setter pair, and each getter supplies its own default for an unset key.
 * The settings cover the chosen community and city with coordinates, user and service phone
 * numbers, push notification switches, search history and one-time guide flags. The handle comes
 * from PinApplication in a static initializer, so this class must first be used after the
 * application's onCreate has run.
 */
package com.jalralor.xiaoqu.application;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	/**
	 * These strings are the keys saved on disk, so renaming one orphans the values already stored
	 * under it; constant names need not match them, as LATITUDE_COMMUNITY maps to
	 * "latitude_current".
	 */
	private static final String BROADCAST_NOTIFY = "broadcast_notify";
	private static final String SEARCH_RESULT = "search_result";
	
	private static final String COMMUNITY_ID = "community_id";
	private static final String COMMUNITY_NAME = "community_name";
	private static final String LATITUDE_COMMUNITY = "latitude_current";
	private static final String LONGITUDE_COMMUNITY = "longitude_current";
	
	private static final String ACCEPT_LIS = "accept_lis";
	private static final String CITY_ID = "city_id";

    private static final String TEMP_CITY_ID = "temp_city_id";
	
	private static final String FIRST_GUIDE = "first_guide";
	private static final String DB_VERSION = "db_version";

    private static final String PUSH_NOTIFICATION_GROUPON_ENABLED = "push_notification_groupon_enabled";
    private static final String PUSH_NOTIFICATION_FAVORITE_ENABLED = "push_notification_favorite_enabled";
	
	private static final String USER_NAME = "user_name";
	private static final String USER_PHONE = "user_phone";
	private static final String SERVICE_PHONE = "service_phone";

    // guide
	private static final String GUIDE_SHOP = "guide_shop";
    private static final String GUIDE_MAIN = "guide_main";
    private static final String GUIDE_GUIDE = "guide_guide";
    private static final String GUIDE_COUPON = "guide_coupon";
    private static final String GUIDE_TOPIC = "guide_topic";
    private static final String GUIDE_IMAGE = "guide_image";

    private static final String GUIDE_SHOP_FAV = "guide_shop_fav";
    private static final String GUIDE_GROUPON_FAV = "guide_groupon_fav";
    private static final String GUIDE_COUPON_FAV = "guide_coupon_fav";
    private static final String GUIDE_RECOMMEND = "guide_recommend";
    private static final String NEW_MESSAGE = "new_message";


    /**
     * Set once when the class loads; if PinApplication.getApp still returns null at that moment,
     * the initializer throws and the class cannot be used.
     */
    private static SharedPreferences sPref = PinApplication.getApp().getSharedPreferences("imconfig", Context.MODE_PRIVATE);
	
	/**
	 * Primitive arguments arrive boxed, so setCommunityId(5L) passes a Long that is written with
	 * putLong, matching the getLong in getCommunityId. A null or unsupported value, such as a
	 * Double, matches no branch, so commit runs with nothing changed and the old value remains.
	 */
	private static void set(String key, Object value){
		SharedPreferences.Editor e = sPref.edit();
		if(value instanceof Boolean){
			e.putBoolean(key, (Boolean)value);
		}else if(value instanceof Float){
			e.putFloat(key, (Float)value);
		}else if(value instanceof Integer){
			e.putInt(key, (Integer)value);
		}else if(value instanceof Long){
			e.putLong(key, (Long)value);
		}else if(value instanceof String){
			e.putString(key, (String)value);
		}
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		e.commit();
	}
	
	public static void setBroadcast(String broadcastSetting){
		set(BROADCAST_NOTIFY, broadcastSetting);
	}
	
	public static String getBroadcast(){
		// This default applies only until setBroadcast stores a value.
		return sPref.getString(BROADCAST_NOTIFY, "on:1:3:5:6:7");
	}
	
	public static void saveSearchResult(String history){
		set(SEARCH_RESULT, history);
	}
	
	public static String getSearchResult(){
		// Null, not an empty string, when no history has been saved.
		return sPref.getString(SEARCH_RESULT, null);
	}

	public static void setIsAcceptLis(boolean flag){
		set(ACCEPT_LIS, flag);
	}
	
	public static boolean isAcceptLis(){
		return sPref.getBoolean(ACCEPT_LIS, false);
	}
	
	/**
	 * Each key must always be written and read with the same type, since a getter throws
	 * ClassCastException when the stored value has another type.
	 */
	public static void setCommunityId(long comId){
		set(COMMUNITY_ID, comId);
	}
	
	public static long getCommunityId(){
		// Returns 0 when no id has been stored.
		return sPref.getLong(COMMUNITY_ID, 0L);
	}
	
	public static void setCommunityName(String name){
		set(COMMUNITY_NAME, name);
	}
	
	public static String getCommunityName(){
		return sPref.getString(COMMUNITY_NAME, "");
	}
	
	public static void setLatitude(float latitude){
		set(LATITUDE_COMMUNITY, latitude);
	}
	
	public static float getLatitude(){
		// Unset coordinates fall back to fixed defaults, so callers cannot tell a saved position
		// from the default one.
		return sPref.getFloat(LATITUDE_COMMUNITY, 39.971107f);
	}
	
	public static void setLongitude(float longitude){
		set(LONGITUDE_COMMUNITY, longitude);
	}
	
	public static float getLongitude(){
		return sPref.getFloat(LONGITUDE_COMMUNITY, 116.340160f);
	}

    public static void setTempCityId(long id){
        set(TEMP_CITY_ID, id);
    }

    public static long getTempCityId(){
        return sPref.getLong(TEMP_CITY_ID, 0L);
    }

    public static void setCityId(long comId){
        set(CITY_ID, comId);
    }

    public static long getCityId(){
        return sPref.getLong(CITY_ID, 0L);
    }
	
	public static void setIsNeedGuide(boolean first){
		set(FIRST_GUIDE, first);
	}
	
	public static boolean isNeedGuide(){
		// True until set to false, so a fresh install reports that the guide is needed.
		return sPref.getBoolean(FIRST_GUIDE, true);
	}
	
	public static void setDbVersion(int version){
		set(DB_VERSION, version);
	}
	
	public static int getDbVersion(){
		// Reads 1 before any version has been stored.
		return sPref.getInt(DB_VERSION, 1);
	}

    public static void setPushNotificationGrouponEnabled(boolean enabled){
        set(PUSH_NOTIFICATION_GROUPON_ENABLED, enabled);
    }

    public static boolean getPushNotificationGrouponEnabled(){
        // Both push switches read true until turned off.
        return sPref.getBoolean(PUSH_NOTIFICATION_GROUPON_ENABLED, true);
    }

    public static void setPushNotificationFavoriteEnabled(boolean enabled){
        set(PUSH_NOTIFICATION_FAVORITE_ENABLED, enabled);
    }

    public static boolean getPushNotificationFavoriteEnabled(){
        return sPref.getBoolean(PUSH_NOTIFICATION_FAVORITE_ENABLED, true);
    }

	public static void setUserName(String name){
		set(USER_NAME, name);
	}
	
	public static String getUserName(){
		return sPref.getString(USER_NAME, "");
	}
	
	public static void setPhone(String no){
		set(USER_PHONE, no);
	}
	
	public static String getPhone(){
		return sPref.getString(USER_PHONE, "");
	}
	
	public static void setServicePhone(String no){
		set(SERVICE_PHONE, no);
	}
	
	public static String getServicePhone(){
		// Falls back to a fixed number when none has been stored.
		return sPref.getString(SERVICE_PHONE, "10000000000");
	}
	
	public static void setShopGuide(boolean enabled){
		set(GUIDE_SHOP, enabled);
	}
	
	public static boolean isShopGuide(){
		// Every guide flag from here on reads true when unset and stays false once its setter
		// stores false.
		return sPref.getBoolean(GUIDE_SHOP, true);
	}

    public static void setGuideMain(boolean enabled){
        set(GUIDE_MAIN, enabled);
    }

    public static boolean isGuideMain(){
        return sPref.getBoolean(GUIDE_MAIN, true);
    }

    public static void setGuideGuide(boolean enabled){
        set(GUIDE_GUIDE, enabled);
    }

    public static boolean isGuideGuide(){
        return sPref.getBoolean(GUIDE_GUIDE, true);
    }

    public static void setGuideCoupon(boolean enabled){
        set(GUIDE_COUPON, enabled);
    }

    public static boolean isGuideCoupon(){
        return sPref.getBoolean(GUIDE_COUPON, true);
    }

    public static void setGuideTopic(boolean enabled){
        set(GUIDE_TOPIC, enabled);
    }

    public static boolean isGuideTopic(){
        return sPref.getBoolean(GUIDE_TOPIC, true);
    }

    public static void setGuideImage(boolean enabled){
        set(GUIDE_IMAGE, enabled);
    }

    public static boolean isGuideImage(){
        return sPref.getBoolean(GUIDE_IMAGE, true);
    }

    public static void setGuideShopFav(boolean enabled){
        set(GUIDE_SHOP_FAV, enabled);
    }

    public static boolean isGuideShopFav(){
        return sPref.getBoolean(GUIDE_SHOP_FAV, true);
    }

    public static void setGuideGrouponFav(boolean enabled){
        set(GUIDE_GROUPON_FAV, enabled);
    }

    public static boolean isGuideGrouponFav(){
        return sPref.getBoolean(GUIDE_GROUPON_FAV, true);
    }

    public static void setGuideCouponFav(boolean enabled){
        set(GUIDE_COUPON_FAV, enabled);
    }

    public static boolean isGuideCouponFav(){
        return sPref.getBoolean(GUIDE_COUPON_FAV, true);
    }

    public static void setGuideRecommend(boolean enabled){
        set(GUIDE_RECOMMEND, enabled);
    }

    public static boolean isGuideRecommend(){
        return sPref.getBoolean(GUIDE_RECOMMEND, true);
    }

    public static void setNewMessage(boolean enabled){
        set(NEW_MESSAGE, enabled);
    }

    public static boolean isNewMessage(){
        // Unlike the guide flags, this one defaults to false.
        return sPref.getBoolean(NEW_MESSAGE, false);
    }
}
