/*
 * Hosts the broadcast tab, where two sticky-header lists share one paging routine. getData reads
 * mStatus to choose the list, the request type and the offset, then fills that list's adapter from
 * the callbacks of Broadcast.getBroadcast. Tab switches go through changeStatus, which fetches
 * only when the chosen adapter is empty. Further pages come from tapping a list's footer row,
 * which sets a load-more flag so the request shows the footer spinner rather than a loading
 * dialog. The footer's progress bar doubles as the in-flight marker, and a successful load clears
 * that tab's unread count and the reminder icons that updateNewMessage also sets.
 */
package com.jalralor.xiaoqu.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.CouponActivity;
import com.jalralor.xiaoqu.activity.GrouponActivity;
import com.jalralor.xiaoqu.activity.MainActivity;
import com.jalralor.xiaoqu.adapter.BroadcastCouponAdapter;
import com.jalralor.xiaoqu.adapter.BroadcastGrouponAdapter;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.model.Broadcast;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * Broadcast tab with two sticky-header lists: groupons (status 1) and coupons (any other status).
 * Two foot-bar buttons switch between them, and each list pages its data through
 * Broadcast.getBroadcast behind its own load-more footer.
 */
public class ViewBroadcast extends ViewBase {

	private View mViewCommonFootViewCounponView;
	private TextView mViewCommonFootViewCounponTextView;
	private View mViewCommonFootViewGrounponView;
	private TextView mViewCommonFootViewGrounponTextView;
	/**
	 * Visible only while a load-more request runs; the footer click handlers test it to ignore
	 * repeat taps.
	 */
	private ProgressBar ViewCommonFootViewCounponProgressBar;
	private ProgressBar ViewCommonFootViewGrounponProgressBar;

	private StickyListHeadersListView ViewBroadcastGrounponListView;
	private StickyListHeadersListView ViewBroadcastCounponListView;

	private BroadcastGrouponAdapter mBroadcastGrouponAdapter;
	private BroadcastCouponAdapter mBroadcastCouponAdapter;

	private View mGrounponFootView;
	private View mCounponFootView;
	private View mFootBarLinearLayout1;
	private View mFootBarLinearLayout2;

	/**
	 * Selected tab, where 1 means groupons and any other value means coupons; getData reads it to
	 * decide which list to page.
	 */
	private int mStatus = 1;

	/**
	 * Unread counts, set by updateNewMessage and zeroed by a successful load of the matching list.
	 */
	private int mGrouponNewMessageCount = 0;
	private int mCouponNewMessageCount = 0;
	private ImageView mGrouponRemindsImageView;
	private ImageView mCouponRemindsImageView;

	/**
	 * Set by a footer tap before getData so the callbacks report progress in the footer instead of
	 * opening a loading dialog; once true they stay true, so every later request for that list
	 * reports through its footer.
	 */
	private boolean isGrounponLoadMore;
	private boolean isCounponLoadMore;
	/**
	 * Footer states passed to loadGrouponMoreStatus and loadCouponMoreStatus.
	 */
	final int STATUS_LOADING = 0;
	final int STATUS_LOADING_SUCCESS = 1;
	final int STATUS_LOADING_NOMORE = 2;
	final int STATUS_LOADING_FAIL = 3;

	public ViewBroadcast(ViewGroup view, Activity context, int layoutId) {
		super(view, context, layoutId);
	}

	@Override
	public void release() {
		
	}

	@Override
	protected void initViews() {

		// Each list gets its own inflation of the same footer layout, because one View can be
		// attached to only one parent; the text, progress bar and inner view of each copy are kept
		// separately.
		mGrounponFootView = mInflater.inflate(R.layout.view_common_footview,
				null);
		mViewCommonFootViewGrounponTextView = (TextView) mGrounponFootView
				.findViewById(R.id.ViewCommonFootViewTextView);
		ViewCommonFootViewGrounponProgressBar = (ProgressBar) mGrounponFootView
				.findViewById(R.id.ViewCommonFootViewProgressBar);
		mViewCommonFootViewGrounponView = mGrounponFootView
				.findViewById(R.id.ViewCommonFootViewView);

		mCounponFootView = mInflater.inflate(R.layout.view_common_footview,
				null);
		mViewCommonFootViewCounponTextView = (TextView) mCounponFootView
				.findViewById(R.id.ViewCommonFootViewTextView);
		ViewCommonFootViewCounponProgressBar = (ProgressBar) mCounponFootView
				.findViewById(R.id.ViewCommonFootViewProgressBar);
		mViewCommonFootViewCounponView = mCounponFootView
				.findViewById(R.id.ViewCommonFootViewView);

		ViewBroadcastGrounponListView = (StickyListHeadersListView) mView
				.findViewById(R.id.ViewBroadcastGrounponListView);
		ViewBroadcastCounponListView = (StickyListHeadersListView) mView
				.findViewById(R.id.ViewBroadcastCounponListView);

		mBroadcastGrouponAdapter = new BroadcastGrouponAdapter();
		mBroadcastCouponAdapter = new BroadcastCouponAdapter();

		ViewBroadcastGrounponListView.addFooterView(mGrounponFootView);
		ViewBroadcastCounponListView.addFooterView(mCounponFootView);

		mFootBarLinearLayout1 = mView.findViewById(R.id.FootBarLinearLayout1);
		mFootBarLinearLayout2 = mView.findViewById(R.id.FootBarLinearLayout2);

		ViewBroadcastGrounponListView.setAdapter(mBroadcastGrouponAdapter);
		ViewBroadcastCounponListView.setAdapter(mBroadcastCouponAdapter);

		// Reminder dots on the two foot-bar buttons, toggled by updateNewMessage and onDataReady.
		mGrouponRemindsImageView = (ImageView) mView
				.findViewById(R.id.FootBarImageView1);
		mCouponRemindsImageView = (ImageView) mView
				.findViewById(R.id.FootBarImageView2);

	}

	@Override
	protected void initProperty() {
		mViewCommonFootViewGrounponTextView
				.setText(R.string.common_load_more);
		mViewCommonFootViewCounponTextView.setText(R.string.common_load_more);
		// Both lists start hidden; changeStatus or the first data arrival makes one of them
		// visible.
		ViewBroadcastGrounponListView.setVisibility(View.GONE);
		ViewBroadcastCounponListView.setVisibility(View.GONE);
	
		// Footer text stays hidden until a load result sets a footer state.
		mViewCommonFootViewGrounponTextView.setVisibility(View.GONE);
		mViewCommonFootViewCounponTextView.setVisibility(View.GONE);


	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {

		// The foot-bar buttons map to tab 1 (groupons) and tab 2 (coupons).
		mFootBarLinearLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeStatus(1);
			}
		});

		mFootBarLinearLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeStatus(2);
			}
		});

		ViewBroadcastGrounponListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// the footer row triggers loading the next page
						if (position == mBroadcastGrouponAdapter.getCount()
								+ 1
								- ViewBroadcastGrounponListView
										.getFooterViewsCount()) {
							// With one footer, the footer row sits at position getCount(): for
							// example, 20 items fill positions 0 to 19 and the footer is at 20. A
							// visible progress bar means a page is already loading, so the tap is
							// dropped.
							if (ViewCommonFootViewGrounponProgressBar.getVisibility() == View.VISIBLE)
								return;
							// The flag must be set before getData so onPreExecute chooses the
							// footer spinner over the dialog.
							isGrounponLoadMore = true;
							getData();

						} else {
							// The row id supplied by the adapter is passed on as the groupon id.
							GrouponInfo g = mBroadcastGrouponAdapter
									.getItem(position);
							
							Intent intent = new Intent(mContext,GrouponActivity.class);
							intent.putExtra("extra_groid", id);
							intent.putExtra("extra_shop_name", g.shopName);
							mContext.startActivity(intent);
						}

					}
				});

		ViewBroadcastCounponListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						
						// the footer row triggers loading the next page
						if (position == mBroadcastCouponAdapter.getCount() + 1
								- ViewBroadcastCounponListView
										.getFooterViewsCount()) {
							if (ViewCommonFootViewCounponProgressBar.getVisibility() == View.VISIBLE)
								return;
							isCounponLoadMore = true;
							getData();

						} else {
							CouponInfo c = mBroadcastCouponAdapter
									.getItem(position);
							
							Intent intent = new Intent(mContext,CouponActivity.class);
							intent.putExtra(CouponActivity.EXTRA_SHOP_NAME, c.shopName);
							// CouponActivity receives the tapped id both on its own and as a
							// one-element id array.
							long[] coupons = new long[]{id};
							intent.putExtra(CouponActivity.EXTRA_COU_ID, id);
							intent.putExtra(CouponActivity.EXTRA_COU_IDS, coupons);
							mContext.startActivity(intent);
						}

					}
				});

	}

	public void updateNewMessage(int grouponNewMessageCount,
			int couponNewMessageCount) {
		this.mGrouponNewMessageCount = grouponNewMessageCount;
		this.mCouponNewMessageCount = couponNewMessageCount;
		// A count of zero or below hides the dot.
		if (grouponNewMessageCount > 0) {
			mGrouponRemindsImageView.setVisibility(View.VISIBLE);
		} else {
			mGrouponRemindsImageView.setVisibility(View.GONE);
		}
		if (couponNewMessageCount > 0) {
			mCouponRemindsImageView.setVisibility(View.VISIBLE);
		} else {
			mCouponRemindsImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the chosen list and highlights its button; status 1 selects groupons and anything else
	 * selects coupons. Data is fetched only when that adapter is empty, so switching back to a
	 * loaded tab keeps its rows without a new request.
	 */
	public void changeStatus(int status) {
		mStatus = status;
		if (status == 1) {
			ViewBroadcastGrounponListView.setVisibility(View.VISIBLE);
			ViewBroadcastCounponListView.setVisibility(View.GONE);
			mFootBarLinearLayout1
					.setBackgroundResource(R.drawable.footbar_button_pressed1);
			mFootBarLinearLayout2
					.setBackgroundResource(R.drawable.footbar_button1);
			if (mBroadcastGrouponAdapter.getCount() == 0)
				getData();
		} else {
			ViewBroadcastGrounponListView.setVisibility(View.GONE);
			ViewBroadcastCounponListView.setVisibility(View.VISIBLE);
			mFootBarLinearLayout2
					.setBackgroundResource(R.drawable.footbar_button_pressed1);
			mFootBarLinearLayout1
					.setBackgroundResource(R.drawable.footbar_button1);
			if (mBroadcastCouponAdapter.getCount() == 0)
				getData();
		}
	}

	/**
	 * Maps a footer state onto the groupon footer. LOADING shows the text and spinner, while
	 * SUCCESS and FAIL both restore the load-more prompt. NOMORE hides the footer contents, but
	 * the row itself stays in the list, and any other value changes nothing.
	 */
	private void loadGrouponMoreStatus(int status) {
		switch (status) {
		case STATUS_LOADING:
			mViewCommonFootViewGrounponView.setVisibility(View.VISIBLE);
			mViewCommonFootViewGrounponTextView.setVisibility(View.VISIBLE);
			mViewCommonFootViewGrounponTextView.setText(R.string.common_loading);
			ViewCommonFootViewGrounponProgressBar.setVisibility(View.VISIBLE);
			break;
		case STATUS_LOADING_SUCCESS:
			mViewCommonFootViewGrounponView.setVisibility(View.VISIBLE);
			mViewCommonFootViewGrounponTextView
					.setText(R.string.common_load_more);
			mViewCommonFootViewGrounponTextView.setVisibility(View.VISIBLE);
			ViewCommonFootViewGrounponProgressBar.setVisibility(View.GONE);
			break;
		case STATUS_LOADING_NOMORE:
			mViewCommonFootViewGrounponView.setVisibility(View.GONE);
			mViewCommonFootViewGrounponTextView.setVisibility(View.GONE);
			ViewCommonFootViewGrounponProgressBar.setVisibility(View.GONE);
			break;
		case STATUS_LOADING_FAIL:
			mViewCommonFootViewGrounponView.setVisibility(View.VISIBLE);
			mViewCommonFootViewGrounponTextView
					.setText(R.string.common_load_more);
			mViewCommonFootViewGrounponTextView.setVisibility(View.VISIBLE);
			ViewCommonFootViewGrounponProgressBar.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Applies the same state mapping to the coupon footer.
	 */
	private void loadCouponMoreStatus(int status) {
		switch (status) {
		case STATUS_LOADING:
			mViewCommonFootViewCounponView.setVisibility(View.VISIBLE);
			mViewCommonFootViewCounponTextView.setVisibility(View.VISIBLE);
			mViewCommonFootViewCounponTextView.setText(R.string.common_loading);
			ViewCommonFootViewCounponProgressBar.setVisibility(View.VISIBLE);
			break;
		case STATUS_LOADING_SUCCESS:
			mViewCommonFootViewCounponView.setVisibility(View.VISIBLE);
			mViewCommonFootViewCounponTextView
					.setText(R.string.common_load_more);
			mViewCommonFootViewCounponTextView.setVisibility(View.VISIBLE);
			ViewCommonFootViewCounponProgressBar.setVisibility(View.GONE);
			break;
		case STATUS_LOADING_NOMORE:
			mViewCommonFootViewCounponView.setVisibility(View.GONE);
			mViewCommonFootViewCounponTextView.setVisibility(View.GONE);
			ViewCommonFootViewCounponProgressBar.setVisibility(View.GONE);
			break;
		case STATUS_LOADING_FAIL:
			mViewCommonFootViewCounponView.setVisibility(View.VISIBLE);
			mViewCommonFootViewCounponTextView
					.setText(R.string.common_load_more);
			mViewCommonFootViewCounponTextView.setVisibility(View.VISIBLE);
			ViewCommonFootViewCounponProgressBar.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void getData() {
		int type;
		int startFrom;
		// Captured so the callbacks update the list that was requested, even if the user switches
		// tabs before the reply arrives.
		final int requestStatus = mStatus;
		if (mStatus == 1) {
			// Request type 2 fetches groupons and type 3 fetches coupons. The offset is the number
			// of rows already held, so with 20 groupons loaded the next request starts from 20.
			type = 2;
			startFrom = mBroadcastGrouponAdapter.getCount();
		} else {
			type = 3;
			startFrom = mBroadcastCouponAdapter.getCount();
		}

		Broadcast.getBroadcast(type, startFrom,
				new Broadcast.GetBroadcastInterface() {
					// Holds the first-load dialog so onPostExecute can dismiss it; it stays null
					// for load-more requests.
					Dialog mDialog;

					@Override
					protected void onPreExecute() {
						// The callbacks use the status taken when the request was made.
						// A first load shows a dialog, kept in mDialog so onPostExecute can close
						// it.
						if (requestStatus == 1) {
							if (isGrounponLoadMore)
								loadGrouponMoreStatus(STATUS_LOADING);
							else
								mDialog = LoadingDialog.show(mContext);
						} else {
							if (isCounponLoadMore)
								loadCouponMoreStatus(STATUS_LOADING);
							else
								mDialog = LoadingDialog.show(mContext);
						}

						super.onPreExecute();
					}

					@Override
					protected void onPostExecute() {
						super.onPostExecute();
						if (mDialog != null)
							mDialog.dismiss();
					}

					@Override
					protected void onDataReady(Map result) {
						if (requestStatus == 1) {
							// A successful load counts as reading this list's new messages.
							mGrouponNewMessageCount = 0;
							List<GrouponInfo> g = (List<GrouponInfo>) result
									.get("groupons");
							mBroadcastGrouponAdapter.add(g);
							// A page shorter than 20 is treated as the last one: 15 rows set
							// NOMORE and hide the footer contents, while exactly 20 keep the
							// load-more prompt.
							if (g.size() < 20)
								loadGrouponMoreStatus(STATUS_LOADING_NOMORE);
							else
								loadGrouponMoreStatus(STATUS_LOADING_SUCCESS);
							// Visibility follows the current mStatus rather than requestStatus, so
							// a reply for a tab the user has left stays hidden.
							ViewBroadcastGrounponListView
									.setVisibility(mStatus == 1 ? View.VISIBLE : View.GONE);
						} else {
							mCouponNewMessageCount = 0;
							List<CouponInfo> c = (List<CouponInfo>) result
									.get("coupons");
							mBroadcastCouponAdapter.add(c);
							if (c.size() < 20)
								loadCouponMoreStatus(STATUS_LOADING_NOMORE);
							else
								loadCouponMoreStatus(STATUS_LOADING_SUCCESS);
							ViewBroadcastCounponListView
									.setVisibility(mStatus == 1 ? View.GONE : View.VISIBLE);
						}
						if (mGrouponNewMessageCount == 0)
							mGrouponRemindsImageView.setVisibility(View.GONE);
						if (mCouponNewMessageCount == 0)
							mCouponRemindsImageView.setVisibility(View.GONE);
						// MainActivity is asked to drop the badge at position 4 only when both
						// lists have no unread items; the cast requires the hosting Activity to be
						// a MainActivity.
						if (mGrouponNewMessageCount == 0
								&& mCouponNewMessageCount == 0)
							((MainActivity) mContext)
									.removeNewMessageByPositoin(4);
						super.onDataReady(result);
					}

					@Override
					protected void onFailure(Throwable t) {
						super.onFailure(t);
						// Only load-more failures restore the footer prompt so the user can tap
						// again; a failed first load only shows the toast.
						if (requestStatus == 1) {
							if (isGrounponLoadMore)
								loadGrouponMoreStatus(STATUS_LOADING_FAIL);
						} else {
							if (isCounponLoadMore)
								loadCouponMoreStatus(STATUS_LOADING_FAIL);
						}
						ToastUtils
								.showFailureToast(R.string.common_toast_network_error);
					}

				});

	}
}
