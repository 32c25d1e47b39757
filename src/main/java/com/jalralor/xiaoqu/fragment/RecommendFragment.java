/*
 * Shows a paged list of recommended entries of one kind, chosen by the index argument, in a
 * MultiStateListView. getData fetches a page starting at an offset equal to the rows already
 * shown. The first call, at offset 0, runs when the activity is created, and later calls come from
 * load-more and from tapping the error view. Each row carries a type code that decides whether a
 * tap opens a shop, a group deal or a coupon screen.
 */
package com.jalralor.xiaoqu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.CouponActivity;
import com.jalralor.xiaoqu.activity.GrouponActivity;
import com.jalralor.xiaoqu.activity.ShopDetailActivity;
import com.jalralor.xiaoqu.adapter.ViewFavoriteAdapter;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.network.Server;

import java.util.List;
import java.util.Map;

public class RecommendFragment extends Fragment {

    public static final String INDEX = "index";

    private ViewFavoriteAdapter mViewFavoriteAdapter;
    private MultiStateListView mViewFavoriteListView;

    /**
     * The recommendation kind sent to Server.recommendList, read from the arguments once the
     * activity is created.
     */
    private int mType;

    /**
     * Set by the first load-more and not reset in this class; getData reads it to choose the flag
     * it passes to updateData.
     */
    private boolean isLoadMore;

    /**
     * Stores num under INDEX; onActivityCreated reads it back with the same key literal, index.
     */
    public static RecommendFragment newInstance(int num) {
        RecommendFragment f = new RecommendFragment();
        Bundle b = new Bundle();
        b.putInt(INDEX, num);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_favorite, container, false);
        mViewFavoriteListView = (MultiStateListView) view.findViewById(R.id.ViewFavorityListView);

        mViewFavoriteAdapter = new ViewFavoriteAdapter(getActivity());
        mViewFavoriteListView.setAdapter(mViewFavoriteAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mType = getArguments().getInt("index");
        getData(0);
        initListener();
    }

    protected void initListener() {

        mViewFavoriteListView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from the current row count, so after a failed first load it asks for
                // offset 0 again.
                getData(mViewFavoriteAdapter.getCount());
            }
        });

        mViewFavoriteListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isLoadMore = true;
                getData(mViewFavoriteAdapter.getCount());
            }
        });

        mViewFavoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Type 1 is a shop, 2 a group deal and 3 a coupon; any other code leaves the tap
                // without effect.
                int type = mViewFavoriteAdapter.getItemType(position);
                Object object = mViewFavoriteAdapter.getItem(position);
                Intent intent = null;

                switch (type) {
                    case 1:
                        ShopInfo shopInfo = (ShopInfo)object;
                        intent = new Intent(getActivity(), ShopDetailActivity.class);
                        intent.putExtra("extra_shopid", shopInfo.shopId);
                        intent.putExtra("extre_shop_name", shopInfo.name);
                        startActivity(intent);
                        break;
                    case 2:
                        GrouponInfo grouponInfo = (GrouponInfo)object;
                        intent = new Intent(getActivity(), GrouponActivity.class);
                        intent.putExtra("extra_groid", grouponInfo.groId);
                        intent.putExtra("extra_shop_name", grouponInfo.shopName);
                        startActivity(intent);
                        break;
                    case 3:
                        CouponInfo couponInfo = (CouponInfo)object;
                        // The coupon screen gets its id both on its own and as a one-element id
                        // array.
                        long[] ids = {couponInfo.couId};
                        intent = new Intent(getActivity(), CouponActivity.class);
                        intent.putExtra(CouponActivity.EXTRA_COU_ID, couponInfo.couId);
                        intent.putExtra(CouponActivity.EXTRA_COU_IDS, ids);
                        startActivity(intent);
                        break;
                }
            }
        });

        mViewFavoriteListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(Res.getString(R.string.favorite_delete_title));
                // Adds a single delete entry with group, item id and order all set to 0.
                menu.add(0, 0, 0, Res.getString(R.string.favorite_delete));
            }
        });
    }

    /**
     * start is the offset of the page to fetch. A page with fewer than 20 types marks the list as
     * having no more data: 12 rows end paging, while 20 allow another load-more. An empty reply at
     * offset 0 also shows the empty view.
     */
    public void getData(final int start) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return Server.recommendList(mType, start);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                super.onPostExecute(result);
                if (result.code == 200) {
                    // On code 200 the data is a map whose type list gives each row's kind and
                    // whose map_favorite_list entry holds the rows; both go to the adapter
                    // together.
                    Map<String, List> map = (Map<String, List>)result.data;
                    List<Integer> integers = map.get("type");

                    if (integers.size() < 20)
                        mViewFavoriteListView.onNoData();
                    else
                        mViewFavoriteListView.onComplete();
                    if (integers.size() == 0 && start == 0) {
                        mViewFavoriteListView.showEmptyView();
                    }

                    if (isLoadMore)
                        mViewFavoriteAdapter.updateData(integers, map.get("map_favorite_list"), false);
                    else
                        mViewFavoriteAdapter.updateData(integers, map.get("map_favorite_list"), true);
                } else {
                    // Any code other than 200 ends the loading state and shows the error view,
                    // whose click listener retries.
                    mViewFavoriteListView.onError();
                    mViewFavoriteListView.showErrorView();
                }
            }
        }.execute();
    }
}
