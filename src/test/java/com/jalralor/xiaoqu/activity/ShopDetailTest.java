/*
 * Tests the shop detail screen, reached either from the life list or through a shared link
 * resolved the way Android resolves it. It checks the shown texts, dialing a chosen number, the
 * counter request, the text sub-screens, recommending only once, the delivery-shop and store
 * layouts, and opening and saving pictures. The main helper starts the welcome screen, sharedShop
 * opens a shop by id through its link, and back finishes a screen and returns whichever activity
 * settles underneath.
 */
package com.jalralor.xiaoqu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalralor.xiaoqu.Start.tap;
import static com.jalralor.xiaoqu.Start.title;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.jalralor.xiaoqu.LocalServer;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.Start;
import com.jalralor.xiaoqu.application.Preferences;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

    private final Start mHost = new Start();

    @Before
    public void communityChosen() throws Exception {
        Start.communityChosen();
        Preferences.setShopGuide(false);
        Preferences.setGuideImage(false);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    private Activity main() throws Exception {
        mHost.launch(new Intent().setClassName("com.jalralor.xiaoqu", WelcomeActivity.class.getName()));
        return mHost.settle();
    }

    /** The shop a shared link names, opened as Android opens the link. */
    private Activity sharedShop(long id) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/shop/" + id));
        // The package manager picks the app's component for the link; it is set explicitly so the
        // host can launch it.
        view.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0)
                .getComponentInfo().getComponentName());
        mHost.launch(view);
        return mHost.settle();
    }

    private Activity back(Activity screen) throws Exception {
        screen.finish();
        // Returns the activity that settles once the finished screen is gone.
        return mHost.settle();
    }

    @Test
    public void shopFromTheLifeListShowsItsDetailDialsAndOpensItsTexts() throws Exception {
        Activity main = main();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        mHost.settle();
        tap(main, "美食");
        Activity list = mHost.settle();
        assertTrue(list instanceof ShopActivity);
        tap(list, "老街火锅");
        Activity shop = mHost.settle();
        assertTrue(shop instanceof ShopDetailActivity);
        assertEquals("老街火锅", title(shop));
        // containsAll ignores order and any other texts on the screen.
        assertTrue(Start.texts(shop).containsAll(Arrays.asList("铜锅涮肉，望京老店", "8人推荐 12人拨打", "拨打电话",
                "营业时间", "11:00-22:00", "二十年老店，羊肉现切。", "双人涮肉套餐", "满100减20", "邻居点评")));

        tap(shop, "拨打电话");
        ListView numbers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, numbers.getCount());
        // Picks the second of the two numbers; the dial intent then carries that number.
        numbers.performItemClick(numbers.getChildAt(1), 1, 1);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-64700002", dial.getDataString());
        // The dial also sends a counter request, which the log records in this form.
        assertTrue(LocalServer.get().log().contains("POST /counter user 0 -> 200"));

        tap(shop, "营业时间");
        assertTrue(Start.texts(mHost.settle()).contains("11:00-22:00"));
        // mHost.settle() returns the text sub-screen, and back closes it so the next tap lands on
        // the shop screen again.
        back(mHost.settle());
        tap(shop, "特色");
        assertTrue(Start.texts(mHost.settle()).containsAll(Arrays.asList("手切羊肉", "味道正宗，分量足")));
        back(mHost.settle());
        tap(shop, "交通信息");
        assertTrue(Start.texts(mHost.settle()).contains("地铁望京站A口步行5分钟"));
        back(mHost.settle());
    }

    @Test
    public void recommendCountsOnce() throws Exception {
        main();
        Activity shop = sharedShop(5);
        // Log size before the first recommendation; that click's request must be the entry at this
        // index.
        int counted = LocalServer.get().log().size();
        shop.findViewById(R.id.recommend).performClick();
        mHost.settle();
        assertEquals("推荐成功，谢谢您！", Start.toast());
        assertEquals("POST /counter user 0 -> 200", LocalServer.get().log().get(counted));
        shop.findViewById(R.id.recommend).performClick();
        mHost.settle();
        assertEquals("您已经推荐过了", Start.toast());
        // The second click shows only a toast and adds nothing to the log.
        assertEquals(counted + 1, LocalServer.get().log().size());
    }

    @Test
    public void sharedLinksOpenADeliveryShopWithItsTermsAndMenuAndAStoreWithItsGoods() throws Exception {
        main();
        Activity shop = sharedShop(2);
        assertEquals("好味快餐", title(shop));
        assertTrue(Start.texts(shop).containsAll(Arrays.asList("送货范围", "望京西园及周边1公里", "送货时间",
                "起送价", "0元", "送货费", "20元", "菜单", "盖饭", "汤品")));
        // The menu of a delivery shop is fetched from the server when the screen opens.
        assertTrue(LocalServer.get().log().contains("POST /menu/queryMenus user 0 -> 200"));
        tap(shop, "盖饭");
        // Tapping a menu category lists its dishes on the same screen.
        assertTrue(Start.texts(shop).containsAll(Arrays.asList("宫保鸡丁饭", "18元", "鱼香肉丝饭", "16元")));

        // A second shared link opens the store on top of the first shop.
        Activity store = sharedShop(3);
        assertEquals("邻家便利店", title(store));
        assertTrue(Start.texts(store).containsAll(Arrays.asList("店铺", "配送时间:08:00-22:00 | 10元起送 | 送货费:3元",
                "矿泉水 550ml", "查看全部")));
    }

    @Test
    public void picturesOpenLargeAndOneIsSaved() throws Exception {
        main();
        Activity shop = sharedShop(9);
        shop.findViewById(R.id.icon).performClick();
        Activity pictures = mHost.settle();
        assertTrue(pictures instanceof ImageListActivity);
        GridView grid = (GridView) pictures.findViewById(R.id.GridView);
        assertEquals(2, grid.getCount());
        // Opens the second of the two pictures.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Activity picture = mHost.settle();
        assertTrue(picture instanceof ImageActivity);
        File saved = new File(Environment.getExternalStorageDirectory(), "jalralor/images");
        // Nothing may be saved yet: the folder is either missing or empty.
        assertFalse(saved.exists() && saved.list().length > 0);
        shadowOf(picture).clickMenuItem(R.id.action_image);
        mHost.settle();
        assertEquals("图片已保存", Start.toast());
        // A single save writes one file into the folder.
        assertEquals(1, saved.list().length);
    }
}
