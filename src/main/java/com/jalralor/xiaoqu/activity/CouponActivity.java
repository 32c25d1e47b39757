/*
 * Shows one or more coupons in a swipeable pager and lets the user favorite or unfavorite the
 * coupon on screen from the action bar. The ids come from intent extras or, when opened from a
 * link, from the last URI path segment. Each coupon has a favorite flag in mFavorite at the same
 * index as mCouIds. The flags are set by FavoriteChangedEvent from EventBus and by the menu's
 * server call, and each change rebuilds the menu so its icon follows the current page. A one-time
 * guide screen is shown, chosen by whether there are several coupons or just one.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.CouponPageAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.event.FavoriteChangedEvent;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CouponActivity extends PinBaseActivity {
    /**
     * Intent extra key for the coupon to open first.
     */
    public static String EXTRA_COU_ID = "extre_counid";
    /**
     * Intent extra key for the array of coupon ids to page through.
     */
    public static String EXTRA_COU_IDS = "extre_counids";
    private ViewPager mCouponViewflow;
    private CouponPageAdapter mCouponAdapter;
    private CirclePageIndicator mCirclePageIndicator;
    private long startId;
    /**
     * Needs to hold an array by the time mFavorite is sized, so callers pass EXTRA_COU_IDS unless
     * a link URI supplies the id.
     */
    private long[] mCouIds;
    /**
     * One favorite flag per coupon, with the same index as mCouIds. All start false until an event
     * or a successful toggle sets them.
     */
    private boolean[] mFavorite;
    /**
     * Index of the page on screen. The menu and the favorite task both read it to pick the coupon
     * and its flag.
     */
    private int mCurrentScreen;

    @Override
    protected void initData() {

    }

    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_coupon);
        startId = getIntent().getLongExtra(EXTRA_COU_ID, 0);
        mCouIds = getIntent().getLongArrayExtra(EXTRA_COU_IDS);
        Intent intent = getIntent();
        Uri data = intent.getData();
        // When started from a link, the last path segment is the coupon id. A path of /coupon/123
        // gives startId 123 and mCouIds {123}. With fewer than two segments the id is "0". If
        // parsing fails, the extras are kept, and a missing id array falls back to the start id.
        if (data != null) {
            data.getPath();
            String id = "0";
            List<String> pathSegments = data.getPathSegments();
            if (pathSegments.size() >= 2) {
                id = pathSegments.get(pathSegments.size() - 1);
            }
            try {
                startId = Long.valueOf(id);
                mCouIds = new long[]{startId};
            } catch (Exception e) {
                if (mCouIds == null) {
                    mCouIds = new long[]{startId};
                }
            }
        }
        mFavorite = new boolean[mCouIds.length];
        // Several coupons show the paging guide, and a single coupon shows the favorite guide.
        // Each preference flag is cleared before launching, so each guide appears once.
        if (mCouIds.length > 1) {
            if (Preferences.isGuideCoupon()) {
                Preferences.setGuideCoupon(false);
                startActivity(new Intent(this, LeadActivity_.class).putExtra(LeadActivity.KEY_TYPE, LeadActivity.COUPON));
            }
        } else {
            if (Preferences.isGuideCouponFav()) {
                Preferences.setGuideCouponFav(false);
                Intent intent2 = new Intent(this, LeadActivity_.class);
                intent2.putExtra(LeadActivity.KEY_TYPE, LeadActivity.FAVORITE_COUPUN);
                startActivity(intent2);
            }
        }
        // Registration for FavoriteChangedEvent, undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Linear search that returns the first index holding the id, or 0 when the id is absent. For
     * ids {5, 9, 12}, id 9 gives 1 and id 7 gives 0.
     */
    private int getPositionById(long id) {
        for (int i = 0; i < mCouIds.length; i++) {
            if (mCouIds[i] == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * mCouIds has to be set by initGlobal before this runs, because the adapter is built from it.
     */
    @Override
    protected void initViews() {
        mCouponViewflow = (ViewPager) findViewById(R.id.CouponViewPager);
        mCouponAdapter = new CouponPageAdapter(mCouIds, getSupportFragmentManager());
        mCouponViewflow.setAdapter(mCouponAdapter);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mCirclePageIndicator.setFillColor(Res.getColor(R.color.tab_active_title));
        mCirclePageIndicator.setViewPager(mCouponViewflow);
    }

    @Override
    protected void initListener() {
        // The listener goes on the indicator rather than the pager, because the indicator is bound
        // to the pager and passes page changes on to its own listener.
        mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                mCurrentScreen = i;
                // Rebuilds the menu so the favorite icon and title show the flag of the newly
                // selected page.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initProperty() {
        // Needs mCouponViewflow from initViews. An unknown startId opens the first page.
        mCurrentScreen = getPositionById(startId);
        mCouponViewflow.setCurrentItem(mCurrentScreen);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shop detail menu is reused here, and its action_shop_detail item acts as the
        // favorite toggle.
        getMenuInflater().inflate(R.menu.shop_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_shop_detail);
        // An unfavorited coupon shows the add action, and a favorited one shows the remove action
        // with the pressed icon.
        if (!mFavorite[mCurrentScreen]) {
            item.setTitle(R.string.actionbar_shop_detail_favorite);
            item.setIcon(R.drawable.nav_favorite);
        } else {
            item.setTitle(R.string.actionbar_shop_detail_dis_favorite);
            item.setIcon(R.drawable.nav_favorite_press);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    //在此添加收藏判断
    public void onEvent(FavoriteChangedEvent event) {
        // EventBus delivers FavoriteChangedEvent here by the onEvent method name. The menu is rebuilt to match
        // the new state.
        mFavorite[getPositionById(event.id)] = event.favorite;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_shop_detail) {
            // The server call runs in the background while a loading dialog is shown. The dialog
            // is dismissed in onPostExecute whatever the result.
            new AsyncTask<Void, Void, HttpResult>() {
                Dialog mDialog = null;

                @Override
                protected void onPreExecute() {
                    mDialog = LoadingDialog.show(CouponActivity.this);
                }

                @Override
                protected HttpResult doInBackground(Void... params) {
                    HttpResult result;
                    // The current flag decides the request: a favorited coupon is deleted, any
                    // other is added. Both calls pass the same first argument.
                    if (mFavorite[mCurrentScreen]) {
                        result = Server.deleteFavorite(3, mCouIds[mCurrentScreen]);
                    } else {
                        result = Server.addFavorites(3, mCouIds[mCurrentScreen]);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(HttpResult result) {
                    super.onPostExecute(result);
                    // Only code 200 flips the local flag and shows the matching toast. Any other
                    // code keeps the flag and shows a network error.
                    if (result.code == 200) {
                        if (mFavorite[mCurrentScreen]) {
                            mFavorite[mCurrentScreen] = false;
                            ToastUtils.showToast(R.drawable.ic_toast_unfav, R.string.footbar_delete_favorite_success);
                        } else {
                            mFavorite[mCurrentScreen] = true;
                            ToastUtils.showToast(R.drawable.ic_toast_fav, R.string.footbar_add_favorite_success);
                        }
                        supportInvalidateOptionsMenu();
                    } else {
                        ToastUtils.showFailureToast(R.string.common_toast_network_error);
                    }
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }.execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
