/*
 * Robolectric tests of a store's goods and the cart, driven through a Shopper whose host runs the
 * screens. Shopper's shop and add return the screen they reach, and most steps settle the host
 * before checking it. The tests cover the cart indicator, category choice in the goods list, the
 * cart's lines, total and deletion, and the order form's fee. They also cover behaviour with
 * LocalServer stopped and the prompt that clears a cart holding another store's goods. Request
 * counts come from LocalServer.logged matching whole log lines.
 */
package com.jalralor.xiaoqu.order;

import static com.jalralor.xiaoqu.order.Shopper.actions;
import static com.jalralor.xiaoqu.order.Shopper.dialog;
import static com.jalralor.xiaoqu.LocalServer.logged;
import static com.jalralor.xiaoqu.Start.find;
import static com.jalralor.xiaoqu.Start.tap;
import static com.jalralor.xiaoqu.Start.texts;
import static com.jalralor.xiaoqu.Start.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.CartActivity_;
import com.jalralor.xiaoqu.activity.Forum;
import com.jalralor.xiaoqu.activity.GoodsListActivity_;
import com.jalralor.xiaoqu.activity.ShopDetailActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Store goods and the cart: counts, the indicator, the cart's lines and total, one store per cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private final Shopper mUser = new Shopper();

    @Before
    public void communityChosen() throws Exception {
        // Runs before each test so a community is chosen before any store opens.
        Shopper.communityChosen();
    }

    @After
    public void tearDown() {
        // Closes the Shopper's host after each test.
        mUser.host.close();
    }

    /**
     * Text of the cart count button, such as 2个 after two goods are added.
     */
    private static String indicator(Activity screen) {
        return ((TextView) screen.findViewById(R.id.btn_cart_item_count)).getText().toString();
    }

    @Test
    public void goodsInCountsCartLinesTotalAndEditingDeletes() throws Exception {
        // Counts each store request's successful log lines before the store opens; the loop at the
        // end requires every count to have grown.
        String[] paths = {"/store/top_list", "/store/categories", "/store/item_list"};
        int[] asked = new int[paths.length];
        for (int i = 0; i < paths.length; i++) {
            asked[i] = logged("POST " + paths[i] + " user 0 -> 200").size();
        }
        Activity shop = mUser.shop(3);
        assertTrue(texts(shop).containsAll(Arrays.asList("店铺", "矿泉水 550ml", "¥24/¥28", "查看全部")));
        // Adds 2 of the goods at position 0 and keeps the screen that add returns.
        shop = mUser.add(shop, 0, 2);
        assertEquals("2个", indicator(shop));

        tap(shop, "查看全部");
        Activity list = mUser.host.settle();
        assertTrue(list instanceof GoodsListActivity_);
        ((AppCompatActivity) list).getSupportActionBar().setSelectedNavigationItem(1);
        // Navigation item 1 shows only the 饮料 category, so 苏打饼干 from another category must be
        // absent.
        list = mUser.host.settle();
        assertTrue(texts(list).containsAll(Arrays.asList("饮料", "矿泉水 550ml", "橙汁 1L")));
        assertFalse(texts(list).contains("苏打饼干"));
        // One more of the goods at position 1 raises the indicator from 2个 to 3个.
        list = mUser.add(list, 1, 1);
        assertEquals("3个", indicator(list));

        list.findViewById(R.id.cart_entry).performClick();
        Activity cart = mUser.host.settle();
        assertTrue(cart instanceof CartActivity_);
        assertTrue(texts(cart).containsAll(Arrays.asList("邻家便利店", "2个", "矿泉水 550ml", "1个", "橙汁 1L")));
        // 24 × 2 + 10, in whole yuan
        assertTrue(texts(cart).contains("合计：58元"));

        // In edit mode the cart's second action is the delete button reading 不要了.
        tap(cart, "编辑");
        assertEquals("不要了", ((TextView) actions(cart).get(1)).getText().toString());
        actions(cart).get(1).performClick();
        mUser.host.settle();
        assertFalse(texts(cart).contains("橙汁 1L"));
        // With the juice gone the total is 24 × 2 = 48 yuan.
        assertTrue(texts(cart).containsAll(Arrays.asList("矿泉水 550ml", "合计：48元", "完成")));
        // Each store request must have been sent again since the counts were taken.
        for (int i = 0; i < paths.length; i++) {
            assertTrue(logged("POST " + paths[i] + " user 0 -> 200").size() > asked[i]);
        }
    }

    @Test
    public void aCartFilledFromTheGoodsListNamesItsStoreAndTheFormItsFee() throws Exception {
        // In store 8 the goods list is opened, and 2 of the goods at position 1 are added there.
        tap(mUser.shop(8), "查看全部");
        Activity list = mUser.add(mUser.host.settle(), 1, 2);
        list.findViewById(R.id.cart_entry).performClick();
        Activity cart = mUser.host.settle();
        assertTrue(cart instanceof CartActivity_);
        // The cart names the store 鲜果铺 and totals 24 yuan.
        assertTrue(texts(cart).containsAll(Arrays.asList("鲜果铺", "2个", "香蕉", "合计：24元")));
        cart.findViewById(R.id.btn_next).performClick();
        // The order form repeats the 24 yuan total and reports 2 yuan of it as the delivery fee.
        assertTrue(texts(mUser.host.settle()).contains("合计: 24元(含送货费2元)"));
    }

    @Test
    public void theGoodsListWithNoServerSaysSoAndDoesNotThrow() throws Exception {
        Activity shop = mUser.shop(8);
        // The server is stopped after the store has opened, so only the goods list load fails; the
        // list must still open and show the 网络连接失败 toast, and finally restarts the server.
        LocalServer.get().stop();
        try {
            tap(shop, "查看全部");
            assertTrue(mUser.host.settle() instanceof GoodsListActivity_);
            assertEquals("网络连接失败", toast());
        } finally {
            LocalServer.get().up();
        }
    }

    @Test
    public void theGoodsListShowsTheCategoryChosenLastAndAFailedLoadCanBePulledAgain() throws Exception {
        tap(mUser.shop(3), "查看全部");
        Activity list = mUser.host.settle();
        ((AppCompatActivity) list).getSupportActionBar().setSelectedNavigationItem(1);
        mUser.host.settle();
        // The category spinner is taken as the parent of the view showing 饮料.
        AbsSpinner categories = (AbsSpinner) find(list.getWindow().getDecorView(), "饮料").getParent();
        // 零食, then 饮料 again before 零食's goods have come
        AdapterView.OnItemSelectedListener choose = categories.getOnItemSelectedListener();
        // The listener is called directly for 零食 and then 饮料 without settling in between, so only
        // the later choice's goods may end up shown.
        choose.onItemSelected(categories, null, 2, categories.getItemIdAtPosition(2));
        choose.onItemSelected(categories, null, 1, categories.getItemIdAtPosition(1));
        mUser.host.settle();
        assertTrue(texts(list).contains("橙汁 1L"));
        assertFalse(texts(list).contains("苏打饼干"));

        LocalServer.get().stop();
        try {
            // Choosing 零食 while the server is stopped must end in the 网络连接失败 toast rather than an
            // exception.
            categories.setSelection(2, false);
            mUser.host.settle();
            assertEquals("网络连接失败", toast());
        } finally {
            LocalServer.get().up();
        }
        // With the server back, a pull reloads the chosen category and shows 苏打饼干.
        Forum.pull(list.findViewById(R.id.ptr_layout));
        mUser.host.settle();
        assertTrue(texts(list).contains("苏打饼干"));
    }

    @Test
    public void goodsOfAnotherStoreAskBeforeTheCartIsCleared() throws Exception {
        // Fills the cart from store 8 first.
        Activity fruit = mUser.add(mUser.shop(8), 0, 1);
        assertEquals("1个", indicator(fruit));

        // Opens store 3 directly by id while the cart still holds store 8's goods.
        mUser.host.launch(new Intent().setClassName("com.jalralor.xiaoqu", ShopDetailActivity.class.getName())
                .putExtra(ShopDetailActivity.EXTRA_SHOPID, 3L));
        Activity shop = mUser.host.settle();
        // Adding from another store must first raise a prompt naming 鲜果铺; cancelling leaves the
        // cart at 1个.
        actions(shop).get(0).performClick();
        assertTrue(texts(dialog(mUser.host.settle())).contains("您在鲜果铺挑选的商品还在购物车，需要清空购物车才能在这家店铺购物。"));
        tap(dialog(shop), "取消");
        mUser.host.settle();
        assertEquals("1个", indicator(shop));

        actions(shop).get(0).performClick();
        // Confirming the prompt empties the cart, which hides the cart entry.
        tap(dialog(mUser.host.settle()), "清空购物车");
        mUser.host.settle();
        assertEquals(View.GONE, shop.findViewById(R.id.cart_entry).getVisibility());

        // With the cart emptied, store 3's goods go in, and the cart lists only them, without 苹果.
        shop = mUser.add(shop, 0, 1);
        shop.findViewById(R.id.cart_entry).performClick();
        Activity cart = mUser.host.settle();
        assertTrue(texts(cart).containsAll(Arrays.asList("邻家便利店", "矿泉水 550ml")));
        assertFalse(texts(cart).contains("苹果"));
    }
}
