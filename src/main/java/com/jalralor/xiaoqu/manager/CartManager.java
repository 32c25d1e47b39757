/*
 * Keeps the shopping cart as CartItemInfo rows in an ORMLite table keyed by goods id, plus the
 * store the cart belongs to, held in memory and mirrored in Pref. setGoodsCount is the single
 * write path: a zero quantity deletes the row, any other value creates or updates it, and each
 * successful write posts a CartItemUpdatedEvent on EventBus. Totals are recomputed from all rows
 * on every call. SQLException is logged and swallowed, so reads fall back to 0, an empty list or
 * null, and a failed write posts no event.
 */
package com.jalralor.xiaoqu.manager;

import com.j256.ormlite.dao.Dao;
import com.jalralor.lib.log.Logger;
import com.jalralor.lib.pref.Pref;
import com.jalralor.xiaoqu.database.DatabaseHelper;
import com.jalralor.xiaoqu.entity.CartItemInfo;
import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.entity.ShopDetailInfo;
import com.jalralor.xiaoqu.event.CartClearedEvent;
import com.jalralor.xiaoqu.event.CartItemUpdatedEvent;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CartManager {

    /**
     * Injected by the generated CartManager_; GoodsManager in turn holds this manager, so the two
     * reference each other.
     */
    @Bean
    GoodsManager mGoodsManager;

    private static final String PREF_KEY = "pref_store_info";
    /**
     * Lazily loaded copy of the persisted store info; null means it has not been read yet or was
     * cleared.
     */
    private ShopDetailInfo.StoreInfo mStoreInfo = null;

    public void deleteGoods(long goodsId) {
        setGoodsCount(goodsId, 0);
    }

    public void setGoodsCount(long goodsId, int quantity) {
        try {

            if (quantity == 0) {
                Database.deleteById(goodsId);

                // Clears the store once the cart is empty; for example, deleting the last item of
                // quantity 2 leaves a total of 0.
                if (getTotalCount() == 0) {
                    clearStoreInfo();
                }
            } else {
                CartItemInfo existedCartItem = Database.getById(goodsId);

                if (existedCartItem == null) {
                    // Goods data comes from the goods cache. That cache's fallback reads the cart
                    // row, which is absent here, so an evicted item yields null.
                    GoodsInfo goodsInfo = mGoodsManager.getByGoodsId(goodsId);
                    existedCartItem = new CartItemInfo(goodsInfo, quantity);
                } else {
                    existedCartItem.quantity = quantity;
                }

                Database.createOrUpdate(existedCartItem);
            }

            EventBus.getDefault().post(new CartItemUpdatedEvent(goodsId, quantity));
        } catch (SQLException e) {
            Logger.e(e);
        }
    }

    public int getGoodsCount(long goodsId) {
        try {
            CartItemInfo itemInfo = Database.getById(goodsId);
            return itemInfo != null ? itemInfo.quantity : 0;
        } catch (SQLException e) {
            Logger.e(e);
        }
        return 0;
    }

    public void clear() {
        try {
            // Rows are deleted first; if the delete throws, the store info and the event are
            // skipped.
            Database.clear();
            clearStoreInfo();
            EventBus.getDefault().post(new CartClearedEvent());
        } catch (SQLException e) {
            Logger.e(e);
        }
    }

    public List<CartItemInfo> getGoodsList() {
        List<CartItemInfo> cartItemInfos;
        try {
            cartItemInfos = Database.getAll();
        } catch (SQLException e) {
            Logger.e(e);
            cartItemInfos = new ArrayList<CartItemInfo>();
        }
        return cartItemInfos;
    }

    public CartItemInfo getGoodsItemById(long goodsId) {
        CartItemInfo cartItemInfo;
        try {
            cartItemInfo = Database.getById(goodsId);
        } catch (SQLException e) {
            Logger.e(e);
            cartItemInfo = null;
        }
        return cartItemInfo;
    }

    public int getTotalCount() {
        return getTotalCount(getGoodsList());
    }

    /**
     * Sums quantities, not distinct items: 2 of one goods and 3 of another give 5.
     */
    public int getTotalCount(List<CartItemInfo> orderGoodsItemList) {
        int count = 0;
        for (CartItemInfo orderGoodsItem : orderGoodsItemList) {
            count += orderGoodsItem.quantity;
        }
        return count;
    }

    /**
     * Each row adds discountPrice times quantity; for example, a price of 150 with quantity 2 adds
     * 300, in whatever units discountPrice uses.
     */
    public int getTotalPrice() {
        int totalPrice = 0;
        List<CartItemInfo> cartItemInfos = getGoodsList();
        for (CartItemInfo cartItem : cartItemInfos) {
            totalPrice += cartItem.getGoodsInfo().discountPrice * cartItem.quantity;
        }
        return totalPrice;
    }

    public void saveStoreInfo(ShopDetailInfo.StoreInfo storeInfo) {
        mStoreInfo = storeInfo;
        Pref.set(PREF_KEY, storeInfo);
    }

    public ShopDetailInfo.StoreInfo getStoreInfo() {
        if (mStoreInfo == null) {
            mStoreInfo = (ShopDetailInfo.StoreInfo) Pref.getObject(PREF_KEY, ShopDetailInfo.StoreInfo.class);
        }
        return mStoreInfo;
    }

    public void clearStoreInfo() {
        mStoreInfo = null;
        Pref.remove(PREF_KEY);
    }

    private static class Database {
        private static Dao getDao() throws SQLException {
            Dao<CartItemInfo, Long> dao = DatabaseHelper.getInstance().getDao(CartItemInfo.class);
            // Turns on ORMLite's object cache, so repeated lookups of one id can return the same
            // CartItemInfo instance.
            dao.setObjectCache(true);
            return dao;
        }

        public static List<CartItemInfo> getAll() throws SQLException {
            return getDao().queryForAll();
        }

        public static CartItemInfo getById(long id) throws SQLException {
            return (CartItemInfo)getDao().queryForId(id);
        }

        public static void deleteById(long id) throws SQLException {
            getDao().deleteById(id);
        }

        public static void createOrUpdate(CartItemInfo itemInfo) throws SQLException {
            getDao().createOrUpdate(itemInfo);
        }

        public static void clear() throws SQLException {
            // A delete builder with no where clause removes every row.
            getDao().deleteBuilder().delete();
        }
    }
}
