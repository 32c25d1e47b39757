/*
 * Returns card data for the home screen by a type key, fetching each type from Server and keeping
 * only the list card in a static ConcurrentHashMap once it comes back with code 200. Every other
 * type is requested again on each call, and clearCache empties the shared map so the next list
 * request goes back to the server. An empty key throws, while an unknown non-empty key gets null.
 */
package com.jalralor.xiaoqu.manager;

import android.text.TextUtils;

import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.xiaoqu.network.Server;

import java.util.concurrent.ConcurrentHashMap;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CardManager {

    public static final String CARD_LIST = "list";
    public static final String TYPE_WEATHER = "weather";
    public static final String TYPE_LIFE = "life";
    public static final String TYPE_RECOMMEND = "recommend";
    public static final String TYPE_SALE = "boutique";
    public static final String TYPE_BROADCAST = "broadcast";
    public static final String TYPE_TOPIC = "bbs";
    public static final String TYPE_NOTICE = "notice";

    /**
     * Static, so all instances share one cache; in practice it holds at most the CARD_LIST entry.
     */
    private static ConcurrentHashMap<String, HttpResult> sCardCache = new ConcurrentHashMap<String, HttpResult>();

    public HttpResult getCardByType(String cardType) {

        if (TextUtils.isEmpty(cardType)) {
            throw new IllegalArgumentException("cardType cannot be empty");
        }

        HttpResult result = sCardCache.get(cardType);

        // A key that matches none of the branches below leaves result null, which is returned
        // without caching.
        if (result == null) {

            if (cardType.equals(CARD_LIST)) {
                result = Server.infoCard();
            } else if (cardType.equals(TYPE_WEATHER)) {
                result = Server.weatherCard();
            } else if (cardType.equals(TYPE_LIFE)) {
                result = Server.lifeCard();
            } else if (cardType.equals(TYPE_RECOMMEND)) {
                result = Server.recommendCard();
            } else if (cardType.equals(TYPE_BROADCAST)) {
                result = Server.broadcastCard();
            } else if (cardType.equals(TYPE_SALE)) {
                result = Server.saleCard();
            } else if (cardType.equals(TYPE_TOPIC)) {
                result = Server.topicCard();
            } else if (cardType.equals(TYPE_NOTICE)) {
                result = Server.noticeCard();
            }

            if (result != null && result.code == 200) {
                // Only the list card is cached; for example, a weather result with code 200 is
                // returned but is fetched again on the next call.
                if (TextUtils.equals(cardType, CARD_LIST)) {
                    sCardCache.put(cardType, result);
                    Logger.d("add data to cache for " + cardType);
                }
            }
        } else {
            Logger.d("got data from cache for " + cardType);
        }

        return result;
    }

    public void clearCache() {
        sCardCache.clear();
    }
}
