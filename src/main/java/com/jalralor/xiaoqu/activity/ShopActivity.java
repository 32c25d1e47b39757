/*
 * Lists the shops of one category, opened with its id and title as intent extras, and lets the
 * user narrow the list to a subcategory or change the sort order through a drop-down popup. Each
 * page comes from fetchData, which reads mCurrentSubId and mCurrentSortId when its background work
 * runs and pages by the adapter's row count. Picking a new popup entry stores it in one of those
 * two fields, empties the list and fetches again from index 0. The subcategory list loads
 * alongside the first page, and the filter buttons are made visible only once it has loaded.
 */
package com.jalralor.xiaoqu.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.ShopAdapter;
import com.jalralor.xiaoqu.adapter.ShopPopuAdapter;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.AdShopInfo;
import com.jalralor.xiaoqu.entity.ShopSubInfo;
import com.jalralor.xiaoqu.entity.SubCategoryInfo;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.PDUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends PinBaseActivity {
    private MultiStateListView mShopListView;
    private PopupWindow mPopupWindow;
    /**
     * Starts as the category id from the intent (0 when absent) and becomes a subcategory id once
     * one is picked; the "all" entry carries the starting id back.
     */
    private long mCurrentSubId;
    /**
     * Sort type sent with each request; 0 until an entry from the sort popup is picked.
     */
    private int mCurrentSortId;
    private ShopAdapter mShopAdapter;
    private ShopPopuAdapter mPopuAdapter;
    /**
     * Filled only by a successful getSubInfo, with one "all" entry holding the starting category
     * id and then one entry per subcategory. While it is empty the subcategory button does
     * nothing, and an error-view retry loads it again.
     */
    List<ShopSubInfo> mShopSubInfos = new ArrayList<ShopSubInfo>();
    /**
     * Filled on a background thread by pairing the two sort resource arrays index by index, so the
     * type array must be at least as long as the name array.
     */
    List<ShopSubInfo> mShopSortInfos = new ArrayList<ShopSubInfo>();
    private View mPopuView;
    private TextView mShopSubTextView;
    private TextView mShopSortTextView;
    private ListView mPopuListView;
    private LinearLayout mShopSubButton;
    private LinearLayout mShopSortButton;

    public static String EXTRA_CID = "extre_cid";
    public static String EXTRA_NAME = "extre_name";


    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_shop);
    }

    @Override
    protected void initViews() {
        mShopListView = (MultiStateListView) findViewById(R.id.ShopListView);
        mShopAdapter = new ShopAdapter(this);
        mShopListView.setAdapter(mShopAdapter);
        mPopuAdapter = new ShopPopuAdapter();
        mShopSubButton = (LinearLayout) findViewById(R.id.ShopSubLinearLayout);
        mShopSortButton = (LinearLayout) findViewById(R.id.ShopSortLinearLayout);
        mShopSubTextView = (TextView) findViewById(R.id.ShopSubTextView);
        mShopSortTextView = (TextView) findViewById(R.id.ShopSortTextView);

    }

    @Override
    protected void initProperty() {
        mCurrentSubId = getIntent().getLongExtra(EXTRA_CID, 0);
        setTitle(getIntent().getStringExtra(EXTRA_NAME));
        mPopuView = mLayoutInflater.inflate(R.layout.view_popuwindow, null);
        mPopuView.findViewById(R.id.PopuFootView).setVisibility(View.GONE);
        mPopuListView = (ListView) mPopuView.findViewById(R.id.PopuListView);
        mPopuListView.setAdapter(mPopuAdapter);
        // The popup fills the screen with a transparent background; a tap on its area outside the
        // list reaches mPopuView's click listener, which dismisses it.
        mPopupWindow = new PopupWindow(mPopuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] arrays = getResources().getStringArray(R.array.shop_sort_array);
                int[] sortTypes = getResources().getIntArray(R.array.shop_sort_type);
                for (int i = 0; i < arrays.length; i++) {
                    mShopSortInfos.add(new ShopSubInfo(sortTypes[i], arrays[i]));
                }
            }
        }).start();
        // Both arrows start pointing down; showPopu turns one up, and dismissing the popup turns
        // both down again.
        downButtonArrow();
    }

    private void getSubInfo() {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected com.jalralor.lib.network.HttpResult doInBackground(Void... params) {
                // mCurrentSubId is still the starting category id here, since a subcategory can be
                // picked only after this load has filled mShopSubInfos.
                return Server.getSubCategoriesList(mCurrentSubId);
            }

            @Override
            protected void onPostExecute(com.jalralor.lib.network.HttpResult result) {
                super.onPostExecute(result);
                // A non-200 result adds nothing and leaves the buttons as they were; a later
                // error-view retry tries again.
                if (result.code == 200) {
                    mShopSubInfos.add(new ShopSubInfo(mCurrentSubId, getString(R.string.shop_popu_sub_all)));
                    List<SubCategoryInfo> shopInfos = (List<SubCategoryInfo>) result.data;
                    for (SubCategoryInfo shopInfo : shopInfos) {
                        mShopSubInfos.add(new ShopSubInfo(shopInfo.cateId, shopInfo.cateName));
                    }
                    mShopSubButton.setVisibility(View.VISIBLE);
                    mShopSortButton.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    protected void initData() {
        fetchData(0);

        getSubInfo();
    }

    @Override
    protected void initListener() {
        mShopSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShopSubInfos != null && mShopSubInfos.size() > 0) {
                    showPopu(mShopSubTextView, mShopSubInfos);
                }
            }
        });
        mShopSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopu(mShopSortTextView, mShopSortInfos);
            }
        });

        mShopListView.setOnErrorViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry rebuilds from scratch: loading view, empty adapter, paging reset and a
                // fetch from index 0 with the current filters; subcategories reload only if they
                // never arrived.
                mShopListView.showLoadingView();
                mShopAdapter.clean();
                mShopListView.tryNewData();
                fetchData(0);
                if (mShopSubInfos.isEmpty()) {
                    getSubInfo();
                }
            }
        });

        mShopListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // E.g. with 20 rows shown the next request starts at 20 with the same category and
                // sort.
                fetchData(mShopAdapter.getCount());
            }
        });

        mShopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopActivity.this, ShopDetailActivity.class);
                // Passes the adapter's row id as the shop id and the row's name, as the search
                // screen does.
                intent.putExtra("extra_shopid", id);
                intent.putExtra("extre_shop_name",
                        mShopAdapter.getItem(position).name);
                startActivity(intent);
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                downButtonArrow();
            }
        });

        mPopuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    private void fetchData(final int startIndex) {
        new AsyncTask<Void, Void, HttpResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mShopListView.showLoadingView();
            }

            @Override
            protected com.jalralor.lib.network.HttpResult doInBackground(Void... params) {
                return Server.getShopByCategoryId(mCurrentSubId, startIndex, mCurrentSortId);
            }

            @Override
            protected void onPostExecute(com.jalralor.lib.network.HttpResult result) {
                super.onPostExecute(result);
                if (result.code == 200) {
                    // Ad shops go in first through addAd, then simple ad shops, then regular
                    // shops, so the adapter count used as the next start index includes any ad
                    // rows; e.g. 3 ad rows plus 20 shops make the next page start at 23.
                    AdShopInfo info = (AdShopInfo) result.data;
                    if (info.adShops != null) {
                        mShopAdapter.addAd(info.adShops);
                    }
                    if (info.adSimpleShops != null) {
                        mShopAdapter.add(info.adSimpleShops);
                    }
                    mShopAdapter.add(info.shops);

                    mShopListView.setVisibility(View.VISIBLE);

                    // A page under 20 shops marks the end, and a full page keeps load-more
                    // enabled. A list with no rows at all shows the empty view.
                    if (info.shops.size() < 20) {
                        mShopListView.onNoData();
                    } else {
                        mShopListView.onComplete();
                    }
                    // Checked after the paging call so the empty view is the state left showing.
                    if (mShopAdapter.getCount() == 0) {
                        mShopListView.showEmptyView();
                    }
                } else {
                    // Any code other than 200 marks the list as failed and shows the error view,
                    // whose click handler retries from index 0.
                    mShopListView.onError();
                    mShopListView.showErrorView();
                }
            }

        }.execute();
    }

    private void showPopu(final TextView button, List<ShopSubInfo> shopSubInfos) {
        upButtonArrow(button.getId());
        mPopuAdapter.update(shopSubInfos);
        // A new item listener is set on every call, so a pick applies to the button this popup was
        // opened from.
        mPopuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                {
                    mPopupWindow.dismiss();
                    ShopSubInfo info = mPopuAdapter.getItem(position);
                    // Picking the entry already shown on the button does nothing. Any other entry
                    // clears the list, lets it page again, stores the new filter and fetches
                    // from index 0.
                    if (!info.sName.equals(button.getText().toString())) {
                        button.setText(info.sName);
                        mShopAdapter.clean();
                        mShopListView.tryNewData();
                        switch (button.getId()) {
                            case R.id.ShopSubTextView:
                                mCurrentSubId = info.sId;
                                break;
                            case R.id.ShopSortTextView:
                                // sId becomes an int through its decimal string; e.g. 3 gives "3"
                                // and then 3, and a value outside the int range throws
                                // NumberFormatException.
                                mCurrentSortId = Integer.parseInt("" + info.sId);
                                break;
                        }
                        fetchData(0);
                    }
                }
            }
        });
        LinearLayout.LayoutParams Params;
        if (button.getId() == R.id.ShopSubTextView) {
            // the category list is capped at half the screen height
            int height = PDUtils.meauseListView(mPopuListView);
            int maxHeight = getWindowManager().getDefaultDisplay().getHeight() / 2;
            // E.g. on a display 1920 pixels tall maxHeight is 960, so a list measuring 1200 gets
            // 961 and one measuring 400 gets 401.
            Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (height < maxHeight ? height : maxHeight) + 1);
        } else {
            // The sort list always gets its full measured height plus one.
            Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PDUtils.meauseListView(mPopuListView) + 1);
        }
        mPopuListView.setLayoutParams(Params);
        // Drops below the button, shifted down by half the button's height plus 5 pixels.
        mPopupWindow.showAsDropDown(button, 0, button.getHeight() / 2 + 5);
    }

    private void upButtonArrow(int resId) {
        // Any id other than the subcategory text view flips the sort arrow.
        if (resId == R.id.ShopSubTextView) {
            mShopSubTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow_up, 0);
        } else {
            mShopSortTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow_up, 0);
        }
    }

    private void downButtonArrow() {
        mShopSubTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow_down, 0);
        mShopSortTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_arrow_down, 0);
    }
}
