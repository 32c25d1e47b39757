/*
 * Loads goods lists from Server and records each item in an LRU cache keyed by itemId, so
 * getByGoodsId can later resolve an id without a request. On a cache miss it falls back to the
 * goods stored in the cart row, and it returns null when neither has it.
 */
package com.jalralor.xiaoqu.manager;

import android.support.v4.util.LruCache;

import com.jalralor.xiaoqu.entity.CartItemInfo;
import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.network.Server;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class GoodsManager {

    @Bean
    CartManager mCartManager;
    /**
     * Holds up to 400 entries, since the default LruCache size counts each entry as one.
     */
    private LruCache<Long, GoodsInfo> mGoodsCache = new LruCache<Long, GoodsInfo>(400);

    /**
     * An IOException from the server propagates, and nothing is cached in that case.
     */
    public List<GoodsInfo> getShopTopGoods(long shopId) throws IOException {
        List<GoodsInfo> shopTops = Server.storeTopList(shopId);
        for (GoodsInfo goodsInfo : shopTops) {
            mGoodsCache.put(goodsInfo.itemId, goodsInfo);
        }
        return shopTops;
    }

    public List<GoodsInfo> getGoodsListByCategory(long shopId, long categoryId) throws IOException {
        List<GoodsInfo> goodsInfoList = Server.storeItemList(shopId, categoryId);

        for (GoodsInfo goodsInfo : goodsInfoList) {
            mGoodsCache.put(goodsInfo.itemId, goodsInfo);
        }

        return goodsInfoList;
    }

    public GoodsInfo getByGoodsId(long goodsId) {
        GoodsInfo goodsInfo = mGoodsCache.get(goodsId);
        if (goodsInfo == null) {
            CartItemInfo cartItemInfo = mCartManager.getGoodsItemById(goodsId);
            if (cartItemInfo != null) {
                goodsInfo = cartItemInfo.getGoodsInfo();
            }
        }
        return goodsInfo;
    }
}
