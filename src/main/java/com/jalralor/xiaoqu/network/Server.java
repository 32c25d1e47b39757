/*
 * Builds JSON requests for the app's backend and turns the replies into entity objects. Each
 * method fills a data JSONObject with its own fields, often adding city, community and location
 * read from Preferences. getRequestData wraps that data with a shared common block (platform,
 * channel, version, device id, current community, user id) and returns UTF-8 bytes.
 * HttpConnects.getData sends those bytes to URL_DATA_BASE plus a path, with an optional
 * PinResponseParser that converts the payload by hand or with Gson. Methods with try/catch return
 * an HttpResult with code 0 and the exception message on failure; the rest let exceptions
 * propagate and return the cast result.data, or nothing.
 */
package com.jalralor.xiaoqu.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.xiaoqu.parser.PinResponseParser;
import com.jalralor.lib.utils.PinUUID;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.AdShopInfo;
import com.jalralor.xiaoqu.entity.AlertInfo;
import com.jalralor.xiaoqu.entity.BbsInfo;
import com.jalralor.xiaoqu.entity.BbsListInfo;
import com.jalralor.xiaoqu.entity.CampaignInfo;
import com.jalralor.xiaoqu.entity.CardBroadcastInfo;
import com.jalralor.xiaoqu.entity.CardCategoryInfo;
import com.jalralor.xiaoqu.entity.CardInfo;
import com.jalralor.xiaoqu.entity.CardNotifyInfo;
import com.jalralor.xiaoqu.entity.CardRecommendInfo;
import com.jalralor.xiaoqu.entity.CardSaleInfo;
import com.jalralor.xiaoqu.entity.CardTopicInfo;
import com.jalralor.xiaoqu.entity.CardWeatherInfo;
import com.jalralor.xiaoqu.entity.CartItemInfo;
import com.jalralor.xiaoqu.entity.CommentaryInfo;
import com.jalralor.xiaoqu.entity.CommunityInfo;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.GoodsCategoriesInfo;
import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.entity.MenuInfo;
import com.jalralor.xiaoqu.entity.MessageInfo;
import com.jalralor.xiaoqu.entity.OrderInfo;
import com.jalralor.xiaoqu.entity.ReplyListInfo;
import com.jalralor.xiaoqu.entity.ShopDetailInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.entity.SubCategoryInfo;
import com.jalralor.xiaoqu.entity.TopicInfo;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.manager.UserManager_;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class as a set of request functions that share the
 * envelope state held in sCommonInfo.
 */
public class Server {

    /**
     * Read once when the class loads: the system property xiaoqu.server replaces the default host
     * if set. Every request URL below is this value with a path constant appended, so changing the
     * property after the class is initialised has no effect on later requests.
     */
    public static final String URL_DATA_BASE = System.getProperty("xiaoqu.server", "https://api.cm.jalralor.com");
    /**
     * Each URL_ constant is a path appended to URL_DATA_BASE and sent exactly as written, so
     * editing a path changes the endpoint the server sees for every method that uses it.
     */
    private static final String URL_COMMUNITY_REQUEST = "/community/neralist";
    private static final String URL_COMMUNITY_SEARCH = "/community/search";
    private static final String URL_COMMUNITY_ADD = "/community/add";
    private static final String URL_SHOP_QUERY = "/shop/queryShop";
    private static final String URL_SHOPS_QUERY = "/shop/queryShops";
    public static final String MAP_KEY_SHOPS = "shops";
    /**
     * MAP_KEY_GROUPONS and MAP_KEY_COUPONS key the map that the getQueryBroadcast parser returns;
     * callers read the two parsed lists back with these same constants.
     */
    public static final String MAP_KEY_GROUPONS = "groupons";
    public static final String MAP_KEY_COUPONS = "coupons";
    /**
     * MAP_TYPE and MAP_FAVORITE_LIST key the two lists returned by the queryFavorites and
     * recommendList parsers: the type code of each reply entry, and the entity objects built from
     * those entries.
     */
    public static final String MAP_TYPE = "type";
    public static final String MAP_FAVORITE_LIST = "map_favorite_list";
    private static final String URL_SHOP_SEARCH = "/shop/search";
    private static final String URL_BROADCAST_QUERY = "/broadcast/query";
    private static final String URL_FAVORITES_ADD = "/favorites/add";
    private static final String URL_FAVORITES_QUERY = "/favorites/query";
    private static final String URL_FAVORITES_DELETE = "/favorites/delete";
    private static final String URL_GET_SMS_CODE = "/user/gsms";
    private static final String URL_QUERY_COMMENTARYS = "/commentary/queryCommentarys";
    private static final String URL_GROUPON_QUERYGROUPON = "/groupon/queryGroupon";
    private static final String URL_COUPON_QUERYCOUPON = "/coupon/queryCoupon";
    private static final String URL_MENU_QUERYMENUS = "/menu/queryMenus";
    private static final String URL_ADD_COMMENTARYS = "/commentary/add";
    private static final String URL_SHOP_CORRECT = "/shop/correct";
    private static final String URL_NOTICES = "/notices";
    private static final String URL_CATEGORY_LIST = "/category/list";
    private static final String URL_CATEGORY_QUERY = "/category/query";
    private static final String URL_CATEGORY_SUBCATEGORIES = "/category/subcategories";
    private static final String URL_BROADCAST_FOLLOW = "/broadcast/follow";
    private static final String URL_ORDER_SMSCODE = "/order/smsCode";
    private static final String URL_ORDER_CREATE = "/order/create";
    private static final String URL_ORDER_QUERYORDER = "/order/queryOrder";
    private static final String URL_ORDER_QUERYORDERS = "/order/queryOrders";
    private static final String URL_ORDER_REFUND = "/order/refund";
    private static final String URL_ORDER_SEARCH = "/order/search";
    private static final String URL_COUNTER = "/counter";

    private static final String URL_ORDER_CHECKSIGN = "/order/checkSign";

    private static final String URL_SHOP_SPREAD = "/shop/spread";

    private static final String URL_USER_MESSAGE = "/user/message";

    private static final String URL_SETTINGS_SWITCH = "/settings/switch";

    /**
     * The card paths are each used by one *Card method, except URL_CARD_SALE, which both saleCard
     * and saleCardNew send to.
     */
    private static final String URL_CARD_LIST = "/card/sequence";
    private static final String URL_CARD_LIFE = "/card/life";
    private static final String URL_CARD_RECOMMEND = "/card/recommend";
    private static final String URL_CARD_BROADCAST = "/card/broadcast";
    private static final String URL_CARD_SALE = "/card/boutique";
    private static final String URL_CARD_BBS = "/card/bbs";
    private static final String URL_CARD_NOTICE = "/card/notice";
    private static final String URL_CARD_WEATHER = "/card/weather";

    private static final String URL_ORDER_PREPARATION = "/order/preparation";

    /**
     * Shared by setFavoriteNotification and setGrouponNotification, which differ only in the type
     * value they send.
     */
    private static final String URL_SET_NOTIFICATION = "/setting/remindStatus";

    private static final String URL_RECOMMEND_LIST = "/recommend/list";

    private static final String URL_BBS_LIST = "/bbs/list";
    private static final String URL_BBS_TOPICS = "/bbs/topics";
    private static final String URL_BBS_TOPIC = "/bbs/topic";
    private static final String URL_BBS_TOPIC_EDIT = "/bbs/topic_edit";
    private static final String URL_BBS_REPLIES = "/bbs/replies";
    private static final String URL_BBS_REPLY_CREATE = "/bbs/reply_create";
    private static final String URL_BBS_REPLY_DEL = "/bbs/reply_del";
    private static final String URL_BBS_TOPIC_DEL = "/bbs/topic_del";
    private static final String URL_BBS_REPORT = "/bbs/report";
    private static final String URL_BBS_MY_TOPICS = "/bbs/my_topics";
    private static final String URL_BBS_JOINED_TOPICS = "/bbs/joined_topics";

    private static final String URL_STORE_TOP_LIST = "/store/top_list";
    private static final String URL_STORE_ITEM_LIST = "/store/item_list";
    private static final String URL_STORE_CATEGORIES =  "/store/categories";

    private static final String URL_ORDER_STORE_ITEMS = "/order/store_items";
    private static final String URL_ORDER_PAYORDER = "/order/payOrder";

    private static final String URL_ORDER_CANCEL = "/order/cancel";

    /**
     * Sent as the platform field of every envelope; it is put as a string, not as a number.
     */
    private static final String PLATFORM_ANDROID = "1";

    /**
     * Envelope part shared by all requests. getRequestData creates it on its first call with the
     * fields that stay fixed during a run. It then overwrites comId and userInfoId on every call,
     * so each request carries the community and user that are current at that moment.
     */
    private static JSONObject sCommonInfo = null;
    /**
     * Path for the commentary load call.
     */
    private static final String URL_COMMENTARY_LOAD = "/commentary/load";

    /**
     * Wraps a request body as {"common": sCommonInfo, "data": data}, logs it at debug level and
     * returns it as UTF-8 bytes. Every request method here passes this return value straight to
     * HttpConnects.getData. Any exception inside, including one from the application, preference
     * or user lookups, is logged and turned into a null return instead of being thrown.
     */
    public static byte[] getRequestData(JSONObject data) {
        try {
            // The fixed fields are filled only once. Channel and version are read from
            // PinApplication.getApp(), so the application object must exist before the first
            // request is built.
            if (sCommonInfo == null) {
                sCommonInfo = new JSONObject();
                sCommonInfo.put("platform", PLATFORM_ANDROID);
                sCommonInfo.put("channel", String.valueOf(PinApplication.getApp().getChannelName()));
                sCommonInfo.put("version", PinApplication.getApp().getVersionName());
                // token and uuid both receive the same PinUUID value for this application.
                sCommonInfo.put("token", PinUUID.get(PinApplication.getApp()));
                sCommonInfo.put("uuid", PinUUID.get(PinApplication.getApp()));
            }

            // Refreshed on each call, after the one-time block, so a community change stored in
            // Preferences is picked up by the next request even though the envelope object is
            // reused.
            sCommonInfo.put("comId", Preferences.getCommunityId());
            UserInfo userInfo = UserManager_.getInstance_(PinApplication.getApp()).getUserInfo();
            // When no user is known the id is sent as 0L, so the common block carries a userInfoId
            // key either way.
            if (userInfo != null) {
                sCommonInfo.put("userInfoId", userInfo.userInfoId);
            } else {
                sCommonInfo.put("userInfoId", 0L);
            }

            // A new outer object is built for each request. Only the common part is shared between
            // calls, and it is the instance that was just updated.
            JSONObject json = new JSONObject();
            json.put("common", sCommonInfo);
            json.put("data", data);
            Logger.d(json.toString());
            return json.toString().getBytes("UTF-8");
        } catch (Exception e) {
            Logger.e("getRequestData failed", e);
        }
        return null;
    }

    /**
     * Asks for communities in cityId around the given point, starting at start; unlike
     * searchCommunity it sends no count. On success result.data is a List of CommunityInfo. Any
     * exception while building or sending is caught, logged and returned as an HttpResult with
     * code 0 and the exception message, the pattern that every try/catch method here follows.
     */
    public static HttpResult requestCommunity(long cityId, int start, double latitude,
            double longitude) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", cityId);
            data.put("start", start);
            data.put("longitude", longitude);
            data.put("latitude", latitude);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_COMMUNITY_REQUEST, requestData,
                    new PinResponseParser() {
                        // The parser treats the payload as a JSONObject and builds one
                        // CommunityInfo per element of its "communitys" array, keeping the
                        // server's order.
                        public Object parseData(Object data) {
                            List<CommunityInfo> communityInfos = new ArrayList<>();
                            JSONArray array = ((JSONObject) data).optJSONArray("communitys");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.optJSONObject(i);
                                CommunityInfo shop = new CommunityInfo(json);
                                communityInfos.add(shop);
                            }
                            return communityInfos;
                        }
                    });
        } catch (Exception e) {
            Logger.e("requestCommunity failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Handles the reply the same way as requestCommunity, but filters by keyword and sends a fixed
     * count of 20 together with start and cityId.
     */
    public static HttpResult searchCommunity(String key, int start, long cityId, double latitude,
            double longitude) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("keyword", key);
            data.put("start", start);
            data.put("count", 20);
            data.put("longitude", longitude);
            data.put("latitude", latitude);
            data.put("cityId", cityId);
            // Logs only the data part; getRequestData logs the full envelope again right after.
            Logger.d(data.toString());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_COMMUNITY_SEARCH, requestData,
                    new PinResponseParser() {
                        public Object parseData(Object data) {
                            List<CommunityInfo> communityInfos = new ArrayList<>();
                            JSONArray array = ((JSONObject) data).optJSONArray("communitys");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.optJSONObject(i);
                                CommunityInfo shop = new CommunityInfo(json);
                                communityInfos.add(shop);
                            }
                            return communityInfos;
                        }
                    });
        } catch (Exception e) {
            Logger.e("searchCommunity failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Submits a new community with its name, point and address. On success result.data is a single
     * CommunityInfo made from the reply's "community" object.
     */
    public static HttpResult addCommunity(String name, double latitude, double longitude,
            String address) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            // The city is the one being chosen (the temporary id), not a parameter.
            data.put("cityId", Preferences.getTempCityId());
            data.put("name", name);
            data.put("longitude", longitude);
            data.put("latitude", latitude);
            data.put("address", address);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_COMMUNITY_ADD, requestData,
                    new PinResponseParser() {
                        public Object parseData(Object data) {
                            return new CommunityInfo(((JSONObject) data).optJSONObject("community"));
                        }
                    });
        } catch (Exception e) {
            Logger.e("addCommunity failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Lists shops of one category for the current city and community near the stored location,
     * read from Preferences as floats. getShopByLatLon uses the same /shop/queryShops path, but
     * here Gson maps the whole reply object onto AdShopInfo instead of producing a list of
     * ShopInfo.
     */
    public static HttpResult getShopByCategoryId(long categoryId, int start, int sort) {

        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            long communityId = Preferences.getCommunityId();
            float lon = Preferences.getLongitude();
            float lat = Preferences.getLatitude();
            data.put("longitude", lon);
            data.put("latitude", lat);
            data.put("cityId", Preferences.getCityId());
            // comId is also present in the envelope's common block; here it is sent inside data as
            // well.
            data.put("comId", communityId);
            data.put("cateId", categoryId);
            data.put("start", start);
            data.put("sortType", sort);
            data.put("count", 20);

            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_SHOPS_QUERY, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONObject json = (JSONObject) data;
                            // String.valueOf turns the JSONObject back into JSON text for Gson.
                            // AdShopInfo fields are filled by Gson's name matching, so renaming a
                            // field changes which reply value it receives.
                            return new Gson().fromJson(String.valueOf(json), AdShopInfo.class);
                        }
                    });

        } catch (Exception e) {
            Logger.e("getShopByCategoryId failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }

        return result;
    }

    /**
     * Queries the same endpoint as getShopByCategoryId, but uses the caller's coordinates instead
     * of the stored ones, with cateId 0, start 0, sortType 1 and count 20 fixed, so there is no
     * way to page past the first batch. On success result.data is a List of ShopInfo.
     */
    public static HttpResult getShopByLatLon(double lat, double lon) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            long communityId = Preferences.getCommunityId();
            data.put("longitude", lon);
            data.put("latitude", lat);
            data.put("cityId", Preferences.getCityId());
            data.put("comId", communityId);
            data.put("cateId", 0);
            data.put("start", 0);
            data.put("sortType", 1);
            data.put("count", 20);

            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_SHOPS_QUERY,
                    requestData, new PinResponseParser() {
                public Object parseData(Object data) {
                    List<ShopInfo> shopInfos = new ArrayList<>();

                    JSONObject jsonObject = (JSONObject) data;
                    JSONArray array = jsonObject.optJSONArray("shops");

                    // The null check makes a reply without a "shops" array produce an empty list.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        ShopInfo shop = new ShopInfo(json);
                        shopInfos.add(shop);
                    }
                    return shopInfos;
                }
            });

        } catch (Exception e) {
            Logger.e("getShopByCategoryId failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }

        return result;
    }

    /**
     * Fetches one shop by id, taking city and location from Preferences. The reply's "shop" object
     * is serialised again and mapped by Gson onto ShopDetailInfo, which becomes result.data.
     */
    public static HttpResult queryShop(long shopId) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("shopId", shopId);
            data.put("latitude", Preferences.getLatitude());
            data.put("longitude", Preferences.getLongitude());

            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_SHOP_QUERY, requestData,
                    new PinResponseParser() {
                        public Object parseData(Object data) {
                            JSONObject jsonObject = ((JSONObject) data).optJSONObject("shop");
                            ShopDetailInfo shopDetailInfo = new Gson().fromJson(jsonObject.toString(), ShopDetailInfo.class);
                            return shopDetailInfo;
                        }
                    });
        } catch (Exception e) {
            Logger.e("queryShop failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Keyword search over shops in the current city and community, sent as start plus a fixed
     * count of 20. On success result.data is a List of ShopInfo built from the "shops" array in
     * server order.
     */
    public static HttpResult searchShop(String key, int start) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            long communityId = Preferences.getCommunityId();
            float longitude = Preferences.getLongitude();
            data.put("latitude", Preferences.getLatitude());
            data.put("longitude", longitude);
            data.put("cityId", Preferences.getCityId());
            data.put("comId", communityId);
            data.put("keyword", key);
            data.put("start", start);
            data.put("count", 20);
            Logger.d(data.toString());
            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_SHOP_SEARCH, requestData,
                    new PinResponseParser() {
                        public Object parseData(Object data) {
                            List<ShopInfo> shopInfos = new ArrayList<>();
                            JSONArray shopArray = ((JSONObject) data).optJSONArray("shops");

                            for (int j = 0; j < shopArray.length(); j++) {
                                JSONObject json = shopArray.optJSONObject(j);
                                ShopInfo shop = new ShopInfo(json);
                                shopInfos.add(shop);
                            }
                            return shopInfos;
                        }
                    });
        } catch (Exception e) {
            Logger.e("searchShop failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Loads groupons and coupons of the given type for the stored location, sent as start plus
     * count 20. On success result.data is a Map holding two flat lists under MAP_KEY_GROUPONS and
     * MAP_KEY_COUPONS; either list is empty when its array is missing from the reply.
     */
    public static HttpResult getQueryBroadcast(int type, int start) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            long communityId = Preferences.getCommunityId();
            float longitude = Preferences.getLongitude();
            data.put("latitude", Preferences.getLatitude());
            data.put("longitude", longitude);
            data.put("cityId", Preferences.getCityId());
            data.put("comId", communityId);
            data.put("type", type);
            data.put("start", start);
            data.put("count", 20);
            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_BROADCAST_QUERY, requestData,
                    new PinResponseParser() {
                        public Object parseData(Object data) {
                            // 嵌套列表
                            Map<String, List<?>> result = new HashMap<>();

                            // Each element of "groupons" is a group with a "date" string and a
                            // "result" array, and each item is built with its group's date. For
                            // example, groups d1:[a, b] and d2:[c] give the flat list a(d1),
                            // b(d1), c(d2).
                            List<GrouponInfo> grouponInfos = new ArrayList<>();
                            JSONArray array = ((JSONObject) data).optJSONArray("groupons");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.optJSONObject(i);
                                    String date = json.optString("date");
                                    JSONArray jsonArray = json.optJSONArray("result");
                                    for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                                        GrouponInfo grouponInfo = null;
                                        // If an item cannot be read as an object, the exception is
                                        // printed and null is still added at that position, so
                                        // consumers of either list must accept null entries.
                                        try {
                                            grouponInfo = new GrouponInfo(jsonArray.getJSONObject(j), date);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        grouponInfos.add(grouponInfo);
                                    }
                                }
                            }
                            result.put(MAP_KEY_GROUPONS, grouponInfos);

                            // Coupons use the same grouped layout and the same null handling as
                            // groupons, and they go into a separate list.
                            List<CouponInfo> couponInfos = new ArrayList<>();
                            array = ((JSONObject) data).optJSONArray("coupons");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.optJSONObject(i);
                                    String date = json.optString("date");
                                    JSONArray jsonArray = json.optJSONArray("result");
                                    for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                                        CouponInfo couponInfo = null;
                                        try {
                                            couponInfo = new CouponInfo(jsonArray.getJSONObject(j), date);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        couponInfos.add(couponInfo);
                                    }
                                }
                            }
                            result.put(MAP_KEY_COUPONS, couponInfos);

                            return result;
                        }
                    });

        } catch (Exception e) {
            Logger.e("getQueryBroadcast failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Marks the object with this id and type as a favourite. No parser is passed, so the method
     * converts no reply data.
     */
    public static HttpResult addFavorites(int type, long id) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("objectId", id);
            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_FAVORITES_ADD, requestData,
                    null);
        } catch (Exception e) {
            Logger.e("addFavorites failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Pages the user's favourites of one type, sent as start plus count 20, together with the
     * stored location. On success result.data is a Map of two lists: MAP_TYPE holds each entry's
     * type code and MAP_FAVORITE_LIST holds the entity built for it.
     */
    public static HttpResult queryFavorites(final int type, final int start) {
        HttpResult result;
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("count", 20);
            data.put("start", start);
            data.put("latitude", Preferences.getLatitude());
            data.put("longitude", Preferences.getLongitude());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_FAVORITES_QUERY, requestData,
                    new PinResponseParser() {
                        public Object parseData(Object data) {
                            JSONArray array = ((JSONObject) data).optJSONArray("favorites");
                            List t = new ArrayList<>();
                            List favoriteObjectList = new ArrayList<>();

                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject jsonObject = (JSONObject) array.get(i);
                                    int t_type = jsonObject.optInt("type");
                                    // Type 1 becomes ShopInfo, 2 GrouponInfo, 3 CouponInfo and 4
                                    // TopicInfo, with groupons and coupons built without a date.
                                    // Any other code is still added to the type list but adds no
                                    // object. The lists therefore line up index by index only when
                                    // every code is 1 to 4: codes [1, 7, 2] give types [1, 7, 2]
                                    // but objects [shop, groupon].
                                    switch (t_type) {
                                        case 1:
                                            favoriteObjectList.add(new ShopInfo(jsonObject));
                                            break;
                                        case 2:
                                            favoriteObjectList.add(new GrouponInfo(jsonObject, null));
                                            break;
                                        case 3:
                                            favoriteObjectList.add(new CouponInfo(jsonObject, null));
                                            break;
                                        case 4:
                                            favoriteObjectList.add(new TopicInfo(jsonObject));
                                            break;
                                    }
                                    t.add(t_type);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Map<String, List<?>> map = new HashMap<>();
                            map.put(MAP_TYPE, t);
                            map.put(MAP_FAVORITE_LIST, favoriteObjectList);
                            return map;
                        }
                    });
        } catch (Exception e) {
            Logger.e("queryFavorites failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }

        return result;
    }

    /**
     * Removes the favourite identified by the same type and objectId pair that addFavorites sends;
     * no reply parsing is done.
     */
    public static HttpResult deleteFavorite(final int type, final long id) {
        HttpResult result;
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("objectId", id);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_FAVORITES_DELETE, requestData,
                    null);
        } catch (Exception e) {
            Logger.e("favShop failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }

        return result;
    }

    /**
     * Creates an order for the current city and community. The type argument is sent as payType
     * and distribution as orderType, while id and quantity become boughtId and boughtCount. Cart
     * goods are sent as an "items" array of {itemId, quantity}; null goods leaves the key out, and
     * an empty list sends an empty array.
     */
    public static HttpResult createOrder(int type, long id, int quantity, String tel,
            int distribution, String receive, String receiveAddr, String special, List<GoodsInfo> goods) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("comId", Preferences.getCommunityId());
            data.put("orderType", distribution);
            data.put("payType", type);
            data.put("boughtId", id);
            data.put("boughtCount", quantity);
            data.put("telnum", tel);
            data.put("name", receive);
            data.put("address", receiveAddr);
            data.put("specialClaim", special);

            if (goods != null) {
                JSONArray jsonArray = new JSONArray();
                for (GoodsInfo goodsInfo : goods) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("itemId", goodsInfo.itemId);
                    jsonObject.put("quantity", goodsInfo.quantity);
                    jsonArray.put(jsonObject);
                }
                data.put("items", jsonArray);
            }

            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_CREATE,
                    requestData, null);
        } catch (Exception e) {
            Logger.e("createOrder failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Looks up one order by number. On success result.data is an OrderInfo built from the reply's
     * "order" object.
     */
    public static HttpResult queryOrder(String orderNo) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("comId", Preferences.getCommunityId());
            data.put("orderNo", orderNo);

            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_QUERYORDER,
                    requestData, new PinResponseParser() {
                        public Object parseData(Object data) {
                            JSONObject object = (JSONObject) data;
                            return new OrderInfo(object.optJSONObject("order"));
                        }
                    });
        } catch (Exception e) {
            Logger.e("queryOrder failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Builds the same request and parser as queryOrder but returns the OrderInfo itself. A
     * JSONException while filling data is only printed, and the request still goes out with
     * whatever keys were set. Nothing around the network call is caught, so its exceptions reach
     * the caller.
     */
    public static OrderInfo queryOrderInfo(String orderNo) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("cityId", Preferences.getCityId());
            data.put("comId", Preferences.getCommunityId());
            data.put("orderNo", orderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_ORDER_QUERYORDER,
                requestData, new PinResponseParser() {
                    public Object parseData(Object data) {
                        JSONObject object = (JSONObject) data;
                        return new OrderInfo(object.optJSONObject("order"));
                    }
                });
        // The cast has no check: a null result.data comes back as null.
        return (OrderInfo) result.data;
    }

    /**
     * Pages the user's orders with orderType fixed at 1, sent as start plus count 20. On success
     * result.data is a List of OrderInfo in server order.
     */
    public static HttpResult queryOrders(int start) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("comId", Preferences.getCommunityId());
            data.put("orderType", 1);
            data.put("start", start);
            data.put("count", 20);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_QUERYORDERS,
                    requestData, new PinResponseParser() {
                        public Object parseData(Object data) {
                            List orderInfos = new ArrayList<>();
                            JSONArray jsonArray = ((JSONObject) data).optJSONArray("orders");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.optJSONObject(i);
                                OrderInfo order = new OrderInfo(json);
                                orderInfos.add(order);
                            }
                            return orderInfos;
                        }
                    });
        } catch (Exception e) {
            Logger.e("queryOrders failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Requests a refund with a free-text reason. The orderId argument is sent under the key
     * orderNo.
     */
    public static HttpResult refundOrder(String orderId, String reason) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("comId", Preferences.getCommunityId());
            data.put("orderNo", orderId);
            data.put("reason", reason);

            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_REFUND,
                    requestData, null);
        } catch (Exception e) {
            Logger.e("refundOrder failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Uses the same paging and fixed orderType 1 as queryOrders, and adds the phone number as
     * telnum and the code as smsCode. On success result.data is a List of OrderInfo.
     */
    public static HttpResult searchOrders(String tel, String smsCode, int start) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("comId", Preferences.getCommunityId());
            data.put("orderType", 1);
            data.put("start", start);
            data.put("count", 20);
            data.put("telnum", tel);
            data.put("smsCode", smsCode);

            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_SEARCH,
                    requestData, new PinResponseParser() {
                        public Object parseData(Object data) {
                            List<OrderInfo> orderInfos = new ArrayList<>();
                            JSONArray array = ((JSONObject) data).optJSONArray("orders");
                            for (int i = 0; i < array.length(); i++) {
                                // If an element cannot be read, json stays null and is still
                                // passed to the OrderInfo constructor.
                                JSONObject json = null;
                                try {
                                    json = (JSONObject) array.get(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                OrderInfo orderInfo = new OrderInfo(json);
                                orderInfos.add(orderInfo);
                            }
                            return orderInfos;
                        }
                    });
        } catch (Exception e) {
            Logger.e("searchOrder failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Switches broadcasts on or off, via ifOpen, for the listed category ids in the current city.
     * The ids are copied in list order into the cateIds array; an empty list sends an empty array.
     */
    public static HttpResult followBroadcast(List<Long> cates, boolean isOpen) {
        HttpResult result;
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < cates.size(); i++) {
                jsonArray.put(cates.get(i));
            }
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("cateIds", jsonArray);
            data.put("ifOpen", isOpen);
            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_BROADCAST_FOLLOW,
                    requestData, null);
        } catch (Exception e) {
            Logger.e("followBroadcast failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * 验证支付订单
     */
    public static HttpResult checkSignOrder(String content, String sign) {
        HttpResult result;
        try {
            JSONObject data = new JSONObject();
            // sign_type is always the literal RSA. checkSign sends the same three fields in a
            // different order, which makes no difference in a JSON object. No parser is passed, so
            // the reply is returned as getData builds it.
            data.put("sign_type", "RSA");
            data.put("content", content);
            data.put("sign", sign);
            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_CHECKSIGN,
                    requestData, null);
        } catch (Exception e) {
            Logger.e("queryGroupon failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * @throws IOException
     * @Description 验证支付结果，成功返回订单号
     */
    public static String checkSign(String content, String sign) throws IOException {
        // Unlike checkSignOrder, this method turns a JSON build failure into
        // IllegalArgumentException and lets exceptions from the network call propagate.
        JSONObject data = new JSONObject();
        try {
            data.put("content", content);
            data.put("sign", sign);
            data.put("sign_type", "RSA");
        } catch (JSONException e) {
            throw new IllegalArgumentException("checkSign createJson failed");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_CHECKSIGN,
                requestData, null);
        // No parser was given, so the raw payload is cast to JSONObject here. optString returns
        // its default instead of throwing when orderNo is missing.
        return ((JSONObject) result.data).optString("orderNo");
    }

    /**
     * Fetches one groupon by id, sent as groId. The parser builds GrouponInfo from the "groupon"
     * object with a null date, as queryFavorites does for its groupon entries.
     */
    public static HttpResult queryGroupon(long grouponId) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("groId", grouponId);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_GROUPON_QUERYGROUPON,
                    requestData, new PinResponseParser() {
                        public Object parseData(Object data) {
                            JSONObject object = (JSONObject) data;
                            return new GrouponInfo(object.optJSONObject("groupon"), null);
                        }
                    });
        } catch (Exception e) {
            Logger.e("queryGroupon failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Fetches one coupon by id, sent as couId. The parser builds CouponInfo from the "coupon"
     * object with a null date.
     */
    public static HttpResult queryCoupon(long couponId) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("couId", couponId);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_COUPON_QUERYCOUPON,
                    requestData, new PinResponseParser() {
                        public Object parseData(Object data) {
                            JSONObject object = (JSONObject) data;
                            return new CouponInfo(object.optJSONObject("coupon"), null);
                        }
                    });
        } catch (Exception e) {
            Logger.e("queryCoupon failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Lists a shop's menus. Each element of "menus" that reads as an object becomes a MenuInfo;
     * elements that throw JSONException are printed and left out, so the list can be shorter than
     * the array.
     */
    public static HttpResult queryMenus(long shopId) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("shopId", shopId);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_MENU_QUERYMENUS,
                    requestData, new PinResponseParser() {
                        public Object parseData(Object data) {
                            List menuInfos = new ArrayList<>();
                            JSONArray jsonArray = ((JSONObject) data).optJSONArray("menus");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    MenuInfo menuInfo = new MenuInfo(jsonArray.getJSONObject(i));
                                    menuInfos.add(menuInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return menuInfos;
                        }
                    });
        } catch (Exception e) {
            Logger.e("queryMenus failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Pages a shop's commentaries, sent as start plus count 20. Elements that cannot be read are
     * skipped, as in queryMenus, and the rest become CommentaryInfo in server order.
     */
    public static HttpResult queryCommentarys(long shopId, int start) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("shopId", shopId);
            data.put("start", start);
            data.put("count", 20);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_QUERY_COMMENTARYS,
                    requestData, new PinResponseParser() {
                        public Object parseData(Object data) {
                            List commentaryInfos = new ArrayList<>();
                            JSONArray jsonArray = ((JSONObject) data).optJSONArray("commentarys");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    CommentaryInfo commentaryInfo = new CommentaryInfo(jsonArray.getJSONObject(i));
                                    commentaryInfos.add(commentaryInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return commentaryInfos;
                        }
                    });
        } catch (Exception e) {
            Logger.e("queryCommentarys failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Sends a commentary for shopId. commentaryId goes out as commId, nickname as nickName and
     * stars as star; no reply parsing is done.
     */
    public static HttpResult addCommentarys(long shopId, long commentaryId, String nickname,
            int stars, String content) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("shopId", shopId);
            data.put("commId", commentaryId);
            data.put("nickName", nickname);
            data.put("star", stars);
            data.put("content", content);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_ADD_COMMENTARYS,
                    requestData, null);
        } catch (Exception e) {
            Logger.e("queryCommentarys failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Sends corrections for a shop: each int in errors is copied in order into the "types" array,
     * and the free text goes in content.
     */
    public static HttpResult correctShop(long shopId, int[] errors, String content) {
        HttpResult result;
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < errors.length; i++) {
                jsonArray.put(errors[i]);
            }
            JSONObject data = new JSONObject();
            data.put("shopId", shopId);
            data.put("types", jsonArray);
            data.put("content", content);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_SHOP_CORRECT,
                    requestData, null);
        } catch (Exception e) {
            Logger.e("correctShop failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Sends only the phone number, as telnum, to the order SMS-code path; no reply parsing is
     * done.
     */
    public static HttpResult orderSmscode(String tel) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("telnum", tel);
            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_ORDER_SMSCODE, requestData, null);
        } catch (Exception e) {
            Logger.e("orderSmscode failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Sends type 2 with the ifOpen switch state to the shared notification path;
     * setGrouponNotification sends type 1 to the same path.
     */
    public static HttpResult setFavoriteNotification(boolean isOpen) {
        HttpResult result;
        try {
            JSONObject data = new JSONObject();
            data.put("ifOpen", isOpen);
            data.put("type", 2);
            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_SET_NOTIFICATION, requestData, null);
        } catch (Exception e) {
            Logger.e("setNotification failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Sends type 1 with the ifOpen switch state; otherwise identical to setFavoriteNotification.
     */
    public static HttpResult setGrouponNotification(boolean isOpen) {
        HttpResult result;
        try {
            JSONObject data = new JSONObject();
            data.put("ifOpen", isOpen);
            data.put("type", 1);
            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_SET_NOTIFICATION, requestData, null);
        } catch (Exception e) {
            Logger.e("setNotification failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Sends a counter event made of a type, an object id and an action string; no reply parsing is
     * done.
     */
    public static HttpResult counter(int type, long id, String action) {
        HttpResult result;
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("id", id);
            data.put("action", action);
            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_COUNTER,
                    requestData, null);
        } catch (Exception e) {
            Logger.e("statistics failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * 商家入驻
     */
    public static HttpResult spreadShop(String shopName, String address, String telnum,
            String linkman, String remark) {
        HttpResult result;
        try {
            JSONObject data = new JSONObject();
            // The telnum argument is sent as telephone and remark as extraInfo; shopName, address
            // and linkman keep their names.
            data.put("shopName", shopName);
            data.put("address", address);
            data.put("telephone", telnum);
            data.put("linkman", linkman);
            data.put("extraInfo", remark);
            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_SHOP_SPREAD,
                    requestData, null);
        } catch (Exception e) {
            Logger.e("statistics failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Posts to /notices and maps the reply onto CampaignInfo. It uses the latitude and longitude
     * passed in, not the stored ones.
     */
    public static HttpResult requestNotices(double latitude, double longitude) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("comId", Preferences.getCommunityId());
            data.put("longitude", longitude);
            data.put("latitude", latitude);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_NOTICES, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONObject json = (JSONObject) data;
                            // The whole reply object is serialised and mapped by Gson onto
                            // CampaignInfo, which becomes result.data.
                            return new Gson().fromJson(String.valueOf(json), CampaignInfo.class);
                        }
                    });
        } catch (Exception e) {
            Logger.e("requestNotices failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Loads category groups for the current city, community and stored location. The "groups"
     * array is serialised again and mapped by Gson to a List of CardCategoryInfo. The TypeToken
     * keeps the element type, which a plain List.class would lose. A missing array makes
     * String.valueOf produce "null", which Gson maps to null.
     */
    public static HttpResult getCategoryList() {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("comId", Preferences.getCommunityId());
            data.put("longitude", Preferences.getLongitude());
            data.put("latitude", Preferences.getLatitude());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_CATEGORY_LIST, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONObject jsonObject = (JSONObject) data;
                            JSONArray jsonArray = jsonObject.optJSONArray("groups");

                            return new Gson().fromJson(String.valueOf(jsonArray),
                                    new TypeToken<List<CardCategoryInfo>>() {
                                    }.getType());
                        }
                    });
        } catch (Exception e) {
            Logger.e("getCategoryList failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }


    /**
     * Loads the child categories of parentId for the current city, community and location. The
     * "categories" array is mapped by Gson to a List of SubCategoryInfo, and a missing array gives
     * null in the same way as in getCategoryList.
     */
    public static HttpResult getSubCategoriesList(long parentId) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("comId", Preferences.getCommunityId());
            data.put("longitude", Preferences.getLongitude());
            data.put("latitude", Preferences.getLatitude());
            data.put("parentId", parentId);
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_CATEGORY_SUBCATEGORIES, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONObject jsonObject = (JSONObject) data;
                            JSONArray jsonArray = jsonObject.optJSONArray("categories");

                            return new Gson().fromJson(String.valueOf(jsonArray),
                                    new TypeToken<List<SubCategoryInfo>>() {
                                    }.getType());
                        }
                    });
        } catch (Exception e) {
            Logger.e("getSubCategoriesList failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * The card methods share one request shape: cityId plus the stored longitude and latitude,
     * with no paging and no comId in data. This one maps the whole /card/sequence reply onto
     * CardInfo.
     */
    public static HttpResult infoCard() {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("longitude", Preferences.getLongitude());
            data.put("latitude", Preferences.getLatitude());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_CARD_LIST, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONObject json = (JSONObject) data;
                            return new Gson().fromJson(String.valueOf(json), CardInfo.class);
                        }
                    });

        } catch (Exception e) {
            Logger.e("getHomeCardList failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Reads the "groups" array of the life card into a List of CardCategoryInfo, the same element
     * type getCategoryList produces from a different path.
     */
    public static HttpResult lifeCard() {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("longitude", Preferences.getLongitude());
            data.put("latitude", Preferences.getLatitude());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_CARD_LIFE, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONArray jsonArray = ((JSONObject) data).optJSONArray("groups");

                            return new Gson().fromJson(String.valueOf(jsonArray),
                                    new TypeToken<List<CardCategoryInfo>>() {
                                    }.getType());
                        }
                    });
        } catch (Exception e) {
            Logger.e("lifeCard failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Maps the whole recommend-card reply onto CardRecommendInfo with Gson.
     */
    public static HttpResult recommendCard() {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("longitude", Preferences.getLongitude());
            data.put("latitude", Preferences.getLatitude());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_CARD_RECOMMEND, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONObject json = (JSONObject) data;
                            return new Gson().fromJson(String.valueOf(json), CardRecommendInfo.class);
                        }
                    });

        } catch (Exception e) {
            Logger.e("recommendCard failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Uses the same card request shape, but the reply is handed to CardBroadcastInfo's JSONObject
     * constructor instead of to Gson.
     */
    public static HttpResult broadcastCard() {
        HttpResult result;
        try {
            JSONObject data = new JSONObject();
            float longitude = Preferences.getLongitude();
            data.put("latitude", Preferences.getLatitude());
            data.put("longitude", longitude);
            data.put("cityId", Preferences.getCityId());
            byte[] requestData = getRequestData(data);
            result = HttpConnects.getData(URL_DATA_BASE + URL_CARD_BROADCAST,
                    requestData, new PinResponseParser() {
                        public Object parseData(Object data) {

                            JSONObject jsonObject = (JSONObject) data;
                            CardBroadcastInfo cardBroadcastInfo = new CardBroadcastInfo(jsonObject);

                            return cardBroadcastInfo;
                        }
                    });

        } catch (Exception e) {
            Logger.e("getQueryBroadcast failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Maps the whole reply from URL_CARD_SALE onto CardSaleInfo with Gson.
     */
    public static HttpResult saleCard() {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("longitude", Preferences.getLongitude());
            data.put("latitude", Preferences.getLatitude());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_CARD_SALE, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONObject json = (JSONObject) data;

                            return new Gson().fromJson(String.valueOf(json), CardSaleInfo.class);
                        }
                    });

        } catch (Exception e) {
            Logger.e("recommendCard failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Builds the same request and parser as saleCard and sends them to the same URL_CARD_SALE
     * path.
     */
    public static HttpResult saleCardNew() {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("longitude", Preferences.getLongitude());
            data.put("latitude", Preferences.getLatitude());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_CARD_SALE, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONObject json = (JSONObject) data;
                            return new Gson().fromJson(String.valueOf(json), CardSaleInfo.class);
                        }
                    });

        } catch (Exception e) {
            Logger.e("recommendCard failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Maps the whole reply from the bbs card path onto CardTopicInfo with Gson.
     */
    public static HttpResult topicCard() {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("longitude", Preferences.getLongitude());
            data.put("latitude", Preferences.getLatitude());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_CARD_BBS, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONObject json = (JSONObject) data;
                            return new Gson().fromJson(String.valueOf(json), CardTopicInfo.class);
                        }
                    });

        } catch (Exception e) {
            Logger.e("recommendCard failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Maps the whole notice-card reply onto CardNotifyInfo with Gson.
     */
    public static HttpResult noticeCard() {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("longitude", Preferences.getLongitude());
            data.put("latitude", Preferences.getLatitude());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_CARD_NOTICE, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONObject json = (JSONObject) data;
                            return new Gson().fromJson(String.valueOf(json), CardNotifyInfo.class);
                        }
                    });

        } catch (Exception e) {
            Logger.e("recommendCard failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Maps the whole weather-card reply onto CardWeatherInfo with Gson.
     */
    public static HttpResult weatherCard() {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("cityId", Preferences.getCityId());
            data.put("longitude", Preferences.getLongitude());
            data.put("latitude", Preferences.getLatitude());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_CARD_WEATHER, requestData,
                    new PinResponseParser() {
                        @Override
                        public Object parseData(Object data) {
                            JSONObject json = (JSONObject) data;
                            return new Gson().fromJson(String.valueOf(json), CardWeatherInfo.class);
                        }
                    });

        } catch (Exception e) {
            Logger.e("weatherCard failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Pages recommendations of the given type, sent as start plus count 20, for the current city
     * and location. Here the parser casts the payload directly to a JSONArray rather than reading
     * an array from an object. It returns the same two-list map as queryFavorites, but handles
     * only types 1 to 3, so a type 4 entry is added to the type list without an object.
     */
    public static HttpResult recommendList(int type, int start) {
        HttpResult result;

        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("start", start);
            data.put("count", 20);
            data.put("cityId", Preferences.getCityId());
            data.put("longitude", Preferences.getLongitude());
            data.put("latitude", Preferences.getLatitude());
            byte[] requestData = getRequestData(data);

            result = HttpConnects.getData(URL_DATA_BASE + URL_RECOMMEND_LIST, requestData,
                    new PinResponseParser() {
                        public Object parseData(Object data) {
                            JSONArray array = (JSONArray) data;
                            List t = new ArrayList<>();
                            List favoriteObjectList = new ArrayList<>();

                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject jsonObject = (JSONObject) array.get(i);
                                    int t_type = jsonObject.optInt("type");
                                    switch (t_type) {
                                        case 1:
                                            favoriteObjectList.add(new ShopInfo(jsonObject));
                                            break;
                                        case 2:
                                            favoriteObjectList.add(new GrouponInfo(jsonObject, null));
                                            break;
                                        case 3:
                                            favoriteObjectList.add(new CouponInfo(jsonObject, null));
                                            break;
                                    }
                                    t.add(t_type);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Map<String, List<?>> map = new HashMap<>();
                            map.put(MAP_TYPE, t);
                            map.put(MAP_FAVORITE_LIST, favoriteObjectList);
                            return map;
                        }
                    });
        } catch (Exception e) {
            Logger.e("weatherCard failed", e);
            result = new HttpResult();
            result.code = 0;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Loads the forum list with null as the data object; getRequestData still adds the common
     * block. The payload is read as a JSONArray and mapped by Gson to a List of BbsInfo. Nothing
     * is caught, so exceptions from the call reach the caller, and the unchecked cast returns null
     * when result.data is null.
     */
    public static List<BbsInfo> bbsList() throws IOException {
        byte[] requestData = getRequestData(null);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_BBS_LIST, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONArray jsonArray = (JSONArray) data;
                return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<BbsInfo>>() {
                }.getType());
            }
        });
        return (List<BbsInfo>) result.data;
    }

    /**
     * Pages the topics of one forum, sent as start plus count 20, and maps the whole reply onto
     * BbsListInfo. A JSON build failure becomes IllegalArgumentException, a pattern shared by the
     * forum, store and message methods below.
     */
    public static BbsListInfo bbsTopics(long bbsId, int start) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("bbsId", bbsId);
            data.put("start", start);
            data.put("count", 20);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsTopics create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_BBS_TOPICS, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONObject json = (JSONObject) data;
                return new Gson().fromJson(String.valueOf(json), BbsListInfo.class);
            }
        });
        return (BbsListInfo) result.data;
    }

    /**
     * Fetches one topic by id and maps the whole reply onto TopicInfo with Gson, unlike
     * queryFavorites, which builds TopicInfo from a JSONObject.
     */
    public static TopicInfo bbsTopic(long topicId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("topicId", topicId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsTopic create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_BBS_TOPIC, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONObject json = (JSONObject) data;
                return new Gson().fromJson(String.valueOf(json), TopicInfo.class);
            }
        });
        return (TopicInfo) result.data;
    }

    /**
     * Sends a topic's title, content and images for bbsId and topicId, and returns the HttpResult
     * unparsed and without catching exceptions. The images are copied in order; the list must be
     * non-null because size() is called on it.
     */
    public static HttpResult bbsTopicEdit(long bbsId, CharSequence title, CharSequence content, List<String> images, long topicId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("bbsId", bbsId);
            data.put("title", title);
            data.put("content", content);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < images.size(); i++) {
                jsonArray.put(images.get(i));
            }
            data.put("images", jsonArray);
            data.put("topicId", topicId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsTopicEdit create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        return HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_BBS_TOPIC_EDIT, requestData, null);
    }

    /**
     * Pages replies to a topic with count 10, half the size used elsewhere. topId and bottomId are
     * sent unchanged next to start, and the whole reply is mapped onto ReplyListInfo.
     */
    public static ReplyListInfo bbsReplies(long topicId, long topId, long bottomId, int start) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("topicId", topicId);
            data.put("topId", topId);
            data.put("bottomId", bottomId);
            data.put("start", start);
            data.put("count", 10);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsReplies create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_BBS_REPLIES, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONObject json = (JSONObject) data;
                return new Gson().fromJson(String.valueOf(json), ReplyListInfo.class);
            }
        });
        return (ReplyListInfo) result.data;
    }

    /**
     * Sends a reply to topicId addressed to replyTo, with isPublic as an int and the images copied
     * into an array. The HttpResult is discarded, so the caller sees nothing but thrown
     * exceptions.
     */
    public static void bbsReplyCreate(long topicId, long replyTo, String content, List<String> images, int isPublic) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("topicId", topicId);
            data.put("replyTo", replyTo);
            data.put("content", content);
            data.put("isPublic", isPublic);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < images.size(); i++) {
                jsonArray.put(images.get(i));
            }
            data.put("images", jsonArray);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsTopicEdit create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_BBS_REPLY_CREATE, requestData, null);
    }

    /**
     * Deletes one reply by id; as with the other void forum calls, the reply result is discarded.
     */
    public static void bbsReplyDelete(long replyId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("replyId", replyId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsReplyDelete create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_BBS_REPLY_DEL, requestData, null);
    }

    /**
     * Deletes one topic by id; the reply result is discarded.
     */
    public static void bbsTopicDelete(long topicId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("topicId", topicId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsTopicDelete create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_BBS_TOPIC_DEL, requestData, null);
    }

    /**
     * Pages the current user's own topics, sent as start plus count 20; the user comes only from
     * the envelope's userInfoId, since data holds no user field.
     */
    public static BbsListInfo bbsMyTopics(int start) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("start", start);
            data.put("count", 20);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsMyTopics create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_BBS_MY_TOPICS, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONObject json = (JSONObject) data;
                return new Gson().fromJson(String.valueOf(json), BbsListInfo.class);
            }
        });
        return (BbsListInfo) result.data;
    }

    /**
     * Same request and parsing as bbsMyTopics, sent to the joined-topics path.
     */
    public static BbsListInfo bbsJoinedTopics(int start) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("start", start);
            data.put("count", 20);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsJoinedTopics create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_BBS_JOINED_TOPICS, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONObject json = (JSONObject) data;
                return new Gson().fromJson(String.valueOf(json), BbsListInfo.class);
            }
        });
        return (BbsListInfo) result.data;
    }

    /**
     * Fetches the top items of a store. The payload is read as a JSONArray and mapped by Gson to a
     * List of GoodsInfo.
     */
    public static List<GoodsInfo> storeTopList(long storeId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("storeId", storeId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_STORE_TOP_LIST, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONArray jsonArray = (JSONArray) data;
                return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<GoodsInfo>>() {
                }.getType());
            }
        });
        return (List<GoodsInfo>) result.data;
    }

    /**
     * Fetches one category of a store's items, sending categoryId as cateId, and maps the array
     * payload to a List of GoodsInfo.
     */
    public static List<GoodsInfo> storeItemList(long storeId, long categoryId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("storeId", storeId);
            data.put("cateId", categoryId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_STORE_ITEM_LIST, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONArray jsonArray = (JSONArray) data;
                return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<GoodsInfo>>() {
                }.getType());
            }
        });
        return (List<GoodsInfo>) result.data;
    }

    /**
     * Fetches a store's categories, mapping the array payload to a List of GoodsCategoriesInfo.
     */
    public static List<GoodsCategoriesInfo> storeCategories(long storeId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("storeId", storeId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_STORE_CATEGORIES, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONArray jsonArray = (JSONArray) data;
                return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<GoodsCategoriesInfo>>() {
                }.getType());
            }
        });
        return (List<GoodsCategoriesInfo>) result.data;
    }

    /**
     * Sends only the common block, with null data, and maps the whole reply onto AlertInfo.
     */
    public static AlertInfo settingsSwitch() throws IOException {
        byte[] requestData = getRequestData(null);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_SETTINGS_SWITCH, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONObject json = (JSONObject) data;
                return new Gson().fromJson(String.valueOf(json), AlertInfo.class);
            }
        });
        return (AlertInfo) result.data;
    }

    /**
     * Reports an object by objId and a type code; the reply result is discarded.
     */
    public static void bbsReport(long objId, int type) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("objId", objId);
            data.put("type", type);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsReport create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_BBS_REPORT, requestData, null);
    }

    /**
     * Pages the user's messages, sent as start plus count 20, and maps the array payload to a List
     * of MessageInfo.
     */
    public static List<MessageInfo> userMessage(int start) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("start", start);
            data.put("count", 20);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsReport create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_USER_MESSAGE, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONArray jsonArray = (JSONArray) data;
                return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MessageInfo>>() {
                }.getType());
            }
        });
        return (List<MessageInfo>) result.data;
    }

    /**
     * Sends the same order fields as createOrder, except that type goes out as orderType and data
     * holds no payType, cityId or comId; comId still travels in the common block. Cart items come
     * as CartItemInfo here instead of GoodsInfo. The reply's "order" object is mapped by Gson onto
     * OrderInfo; if it is missing, String.valueOf gives "null", Gson returns null, and so does
     * this method.
     */
    public static OrderInfo orderPreparation(int type, long goodsId, int quantity, String tel,
            String receive, String receiveAddr, String special, List<CartItemInfo> goods) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("orderType", type);
            data.put("boughtId", goodsId);
            data.put("boughtCount", quantity);
            data.put("telnum", tel);
            data.put("name", receive);
            data.put("address", receiveAddr);
            data.put("specialClaim", special);
            if (goods != null) {
                JSONArray jsonArray = new JSONArray();
                for (CartItemInfo goodsInfo : goods) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("itemId", goodsInfo.itemId);
                    jsonObject.put("quantity", goodsInfo.quantity);
                    jsonArray.put(jsonObject);
                }
                data.put("items", jsonArray);
            }
        } catch (JSONException e) {
            // A JSON build failure is only printed, and the request is still sent with whatever
            // keys were set before it.
            e.printStackTrace();
        }

        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_ORDER_PREPARATION, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONObject json = (JSONObject) data;
                json = json.optJSONObject("order");
                return new Gson().fromJson(String.valueOf(json), OrderInfo.class);
            }
        });
        return (OrderInfo) result.data;
    }

    /**
     * Asks for payment data for orderNo with payType. The parser returns the raw signData value,
     * which must be a JSON string for the cast on return to succeed, and is null when the key is
     * absent. A JSON build failure is only printed, so the request can go out without both keys.
     */
    public static String payOrder(String orderNo, int payType) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("orderNo", orderNo);
            data.put("payType", payType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_ORDER_PAYORDER, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONObject json = (JSONObject) data;
                return json.opt("signData");
            }
        });
        return (String) result.data;
    }

    /**
     * Lists the store items of one order, mapping the array payload to a List of GoodsInfo.
     */
    public static List<GoodsInfo> orderStoreItems(String orderNo) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("orderNo", orderNo);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsReport create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_ORDER_STORE_ITEMS, requestData, new PinResponseParser() {
            @Override
            public Object parseData(Object data) {
                JSONArray jsonArray = (JSONArray) data;
                return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<GoodsInfo>>() {
                }.getType());
            }
        });
        return (List<GoodsInfo>) result.data;
    }

    /**
     * Sends the order number to the cancel path; the reply result is discarded, so only exceptions
     * reach the caller.
     */
    public static void cancleOrder(String orderNo) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("orderNo", orderNo);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bbsReport create JSON failed.");
        }
        byte[] requestData = getRequestData(data);
        HttpConnects.getData(Server.URL_DATA_BASE + Server.URL_ORDER_CANCEL, requestData, null);
    }

    /**
     * Loads commentary data for a shop from URL_COMMENTARY_LOAD.
     */
    public static CommentaryInfo commentary(long shopId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("shopId", shopId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("commentary create JSON failed.");
        }
        byte[] requestData = Server.getRequestData(data);
        HttpResult result = HttpConnects.getData(Server.URL_DATA_BASE + URL_COMMENTARY_LOAD, requestData,
                new PinResponseParser() {
                    @Override
                    public Object parseData(Object data) {
                        // The whole reply object goes to CommentaryInfo's JSONObject constructor,
                        // the same type that queryCommentarys builds for each array element.
                        return new CommentaryInfo((JSONObject) data);
                    }
                });
        return (CommentaryInfo) result.data;
    }
}
