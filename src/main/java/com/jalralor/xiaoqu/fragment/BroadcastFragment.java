/*
 * Shows a groupon list and a coupon list one at a time under two tab labels, with one
 * pull-to-refresh layout over both. mStatus picks the mode. changeStatus swaps visibility and tab
 * colors, and loads when that list is empty. getData asks Broadcast for the next page of the
 * current mode, using the adapter size as the offset. Pull-to-refresh, load-more and pager-3
 * UpdateEvents all end in getData. Listeners are wired in onActivityCreated, after onCreateView
 * has assigned the views.
 */
package com.jalralor.xiaoqu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.CouponActivity;
import com.jalralor.xiaoqu.activity.GrouponActivity;
import com.jalralor.xiaoqu.adapter.BroadcastCouponAdapter;
import com.jalralor.xiaoqu.adapter.BroadcastGrouponAdapter;
import com.jalralor.xiaoqu.controls.AutoLoadListView;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.event.UpdateEvent;
import com.jalralor.xiaoqu.model.Broadcast;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 优惠tab内的主fragment
 */
public class BroadcastFragment extends EventFrameFragment {

    /**
     * Mode values held in mStatus. getData sends request type 2 for groupons and 3 otherwise, and
     * every branch treats any value other than VIEW_GROUPON as coupon mode.
     */
    public static final int VIEW_GROUPON = 1;

    public static final int VIEW_COUPON = 2;

    /**
     * Shared by both lists, so one spinner stands for whichever request last started; getData
     * turns it on and both callbacks turn it off.
     */
    private PullToRefreshLayout mPullToRefreshLayout;

    private StickyListHeadersListView tr_broadcat_groupon;
    private AutoLoadListView lv_data_broadcat_groupon;

    private StickyListHeadersListView tr_broadcat_coupon;
    private AutoLoadListView lv_data_broadcat_coupon;

    /**
     * 团购适配器
     */
    private BroadcastGrouponAdapter mBroadcastGrouponAdapter;

    /**
     * 优惠券适配器
     */
    private BroadcastCouponAdapter mBroadcastCouponAdapter;


    /**
     * Starts on groupons. Refresh and load-more branch on this value; the data callbacks on its
     * value when the request was sent.
     */
    private int mStatus = VIEW_GROUPON; //状态:团购或者优惠

    private TextView mGroupon;
    private TextView mCoupon;
    /**
     * Hidden by initProperty and first shown when any page arrives, in either mode.
     */
    private View mDoView;

    /**
     * Set by updateNewMessage and reset to zero when a page for that mode arrives.
     */
    private int mGrouponNewMessageCount = 0;
    private int mCouponNewMessageCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only builds views and adapters; visibility and listeners are set later in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.view_broadcast, container, false);

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        tr_broadcat_groupon = (StickyListHeadersListView) view.findViewById(R.id.ViewBroadcastGrounponListView);
        // The sticky list wraps a plain ListView of its own, so each AutoLoadListView drives its
        // sticky list from outside: it follows the list's scrolling and lends it its footer.
        // Load-more listeners attach to it, not to the sticky wrapper.
        lv_data_broadcat_groupon = new AutoLoadListView(getActivity());
        tr_broadcat_groupon.setOnScrollListener(lv_data_broadcat_groupon);
        tr_broadcat_groupon.addFooterView(lv_data_broadcat_groupon.getFooterView());

        tr_broadcat_coupon = (StickyListHeadersListView) view.findViewById(R.id.ViewBroadcastCounponListView);
        lv_data_broadcat_coupon = new AutoLoadListView(getActivity());
        tr_broadcat_coupon.setOnScrollListener(lv_data_broadcat_coupon);
        tr_broadcat_coupon.addFooterView(lv_data_broadcat_coupon.getFooterView());

        mBroadcastGrouponAdapter = new BroadcastGrouponAdapter();
        mBroadcastCouponAdapter = new BroadcastCouponAdapter();

        tr_broadcat_groupon.setAdapter(mBroadcastGrouponAdapter);
        tr_broadcat_coupon.setAdapter(mBroadcastCouponAdapter);

        //顶部
        mGroupon = (TextView) view.findViewById(R.id.broadcast_groupon);
        mCoupon = (TextView) view.findViewById(R.id.broadcast_coupon);
        mDoView = view.findViewById(R.id.broadcast_do_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both lists are pullable, but a refresh clears only the current mode's adapter and calls
        // tryNewData on its loader. getData then starts at offset 0, while the other list keeps
        // its rows.
        ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(tr_broadcat_groupon, tr_broadcat_coupon)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        if (mStatus == VIEW_GROUPON) {
                            mBroadcastGrouponAdapter.clear();
                            lv_data_broadcat_groupon.tryNewData();
                        } else {
                            mBroadcastCouponAdapter.clear();
                            lv_data_broadcat_coupon.tryNewData();
                        }
                        getData();
                    }
                }).setup(mPullToRefreshLayout);
        // Hides both lists and mDoView; nothing shows until changeStatus runs or a page arrives.
        initProperty();
        initListener();
    }

    protected void initProperty() {
        tr_broadcat_groupon.setVisibility(View.GONE);
        tr_broadcat_coupon.setVisibility(View.GONE);
        mDoView.setVisibility(View.GONE);
    }

    /**
     * mForceUpdate is sticky: once true, it stays set until a page arrives. So after event(true,
     * 3), a following event(false, 3) that comes before the data still resets both lists. Other
     * pager values are ignored.
     */
    public void onEvent(UpdateEvent event) {
        if (!mForceUpdate) {
            mForceUpdate = event.mForceUpdate;
        }
        if (event.mPager == 3) {
            if (mForceUpdate) {
                mBroadcastCouponAdapter.clear();
                mBroadcastGrouponAdapter.clear();
                lv_data_broadcat_coupon.tryNewData();
                lv_data_broadcat_groupon.tryNewData();
                // Both adapters were just cleared, so this switch sees 0 groupons and starts a
                // fresh groupon fetch.
                changeStatus(VIEW_GROUPON);
            } else {
                // Only the groupon count is checked; getData still fetches for whatever mode
                // mStatus holds.
                if (mBroadcastGrouponAdapter.getCount() == 0) {
                    getData();
                }
            }
        }
    }

    protected void initListener() {
        // Tab clicks go only through changeStatus, which also fetches when the chosen list is
        // empty.
        mGroupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStatus(VIEW_GROUPON);
            }
        });
        mCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStatus(VIEW_COUPON);
            }
        });


        // Opens the groupon screen with the row id the list reports as extra_groid, plus the shop
        // name from the clicked item.
        tr_broadcat_groupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                GrouponInfo info = mBroadcastGrouponAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), GrouponActivity.class);
                intent.putExtra("extra_groid", l);
                intent.putExtra("extra_shop_name", info.shopName);
                getActivity().startActivity(intent);
            }
        });
        // Load-more calls the same getData, which takes its offset from the current mode's adapter
        // size.
        lv_data_broadcat_groupon.setOnLoadMoreListener(new AutoLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData();
            }
        });

        tr_broadcat_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                mBroadcastCouponAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), CouponActivity.class);

                // The coupon screen gets the clicked id twice: alone, and as a one-element id
                // array.
                long[] mCouponInfoArray = new long[1];
                mCouponInfoArray[0] = l;

                intent.putExtra(CouponActivity.EXTRA_COU_ID, l);
                intent.putExtra(CouponActivity.EXTRA_COU_IDS, mCouponInfoArray);

                getActivity().startActivity(intent);
            }
        });
        lv_data_broadcat_coupon.setOnLoadMoreListener(new AutoLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData();
            }
        });
    }

    /**
     * Only stores the counts and changes no views; onDataReady zeroes the count for the mode it
     * loaded.
     */
    public void updateNewMessage(int groupon, int coupon) {
        mGrouponNewMessageCount = groupon;
        mCouponNewMessageCount = coupon;
    }

    /**
     * 切换当前的主状态
     */
    public void changeStatus(int status) {
        // Re-applies visibility and label colors even when the status is unchanged. It fetches
        // only if the selected adapter is empty, so switching back to a filled tab shows its rows
        // without a request.
        mStatus = status;
        if (mStatus == VIEW_GROUPON) {
            tr_broadcat_groupon.setVisibility(View.VISIBLE);//团购
            tr_broadcat_coupon.setVisibility(View.GONE);//优惠券
            mCoupon.setTextColor(Res.getColor(R.color.foot_text_color));
            mCoupon.setBackgroundColor(Res.getColor(R.color.foot_normal));
            mGroupon.setTextColor(Res.getColor(R.color.tab_active_title));
            mGroupon.setBackgroundColor(Res.getColor(R.color.foot_active));

            if (mBroadcastGrouponAdapter.getCount() == 0) {
                getData();
            }
        } else {//显示优惠券
            tr_broadcat_groupon.setVisibility(View.GONE);
            tr_broadcat_coupon.setVisibility(View.VISIBLE);
            mCoupon.setTextColor(Res.getColor(R.color.tab_active_title));
            mCoupon.setBackgroundColor(Res.getColor(R.color.foot_active));

            mGroupon.setTextColor(Res.getColor(R.color.foot_text_color));
            mGroupon.setBackgroundColor(Res.getColor(R.color.foot_normal));

            if (mBroadcastCouponAdapter.getCount() == 0) {
                getData();
            }
        }
    }

    /**
     * 异步加载
     */
    public void getData() {
        // Spinner first, then the offset: with 40 groupons already loaded in groupon mode, start
        // is 40 and type is 2.
        mPullToRefreshLayout.setRefreshing(true);


        // Captured as final so both callbacks can still tell which mode sent the request;
        // onFailure uses it to pick the loader.
        final int status = mStatus;
        int type;
        int start;
        if (mStatus == VIEW_GROUPON) {
            type = 2;
            start = mBroadcastGrouponAdapter.getCount();
        } else {
            type = 3;
            start = mBroadcastCouponAdapter.getCount();
        }
        Broadcast.getBroadcast(type, start, new Broadcast.GetBroadcastInterface() {
            @Override
            protected void onDataReady(Map map) {
                // Every arrival ends the spinner, reveals mDoView and clears the sticky
                // mForceUpdate, even when the page is empty.
                mPullToRefreshLayout.setRefreshComplete();
                mDoView.setVisibility(View.VISIBLE);
                mForceUpdate = false;
                // Which list is filled depends on mStatus when the request was sent, not when the
                // response arrives.
                if (status == VIEW_GROUPON) {
                    mGrouponNewMessageCount = 0;
                    List<GrouponInfo> groupons = (List<GrouponInfo>) map.get("groupons");
                    mBroadcastGrouponAdapter.add(groupons);

                    // A page shorter than 20 rows is taken as the last one: a page of 20 calls
                    // onComplete so load-more can ask again, and a following page of 7 gives 27
                    // rows and onNoData.
                    if (groupons.size() < 20) {
                        lv_data_broadcat_groupon.onNoData();
                    } else {
                        lv_data_broadcat_groupon.onComplete();
                    }
                    // Visibility follows mStatus as it is now, so groupons that arrive after a
                    // switch to coupons are added but stay hidden.
                    tr_broadcat_groupon.setVisibility(mStatus == VIEW_GROUPON ? View.VISIBLE : View.GONE);
                } else {
                    mCouponNewMessageCount = 0;
                    List<CouponInfo> couponInfo = (List<CouponInfo>) map.get("coupons");
                    mBroadcastCouponAdapter.add(couponInfo);

                    if (couponInfo.size() < 20) {
                        lv_data_broadcat_coupon.onNoData();
                    } else {
                        lv_data_broadcat_coupon.onComplete();
                    }
                    tr_broadcat_coupon.setVisibility(mStatus == VIEW_GROUPON ? View.GONE : View.VISIBLE);
                }

                if (mGrouponNewMessageCount == 0) {
                }
                if (mCouponNewMessageCount == 0) {
                }
                if (mGrouponNewMessageCount == 0 && mCouponNewMessageCount == 0) {
                }
                super.onDataReady(map);
            }

            @Override
            protected void onFailure(Throwable error) {
                // Failure leaves the adapters and mForceUpdate as they were; only the spinner
                // stops, and the loader of the requesting mode gets onError.
                super.onFailure(error);
                mPullToRefreshLayout.setRefreshComplete();
                if (status == VIEW_GROUPON) {
                    lv_data_broadcat_groupon.onError();
                } else {
                    lv_data_broadcat_coupon.onError();
                }
            }
        });
    }


}
