/*
 * Builds the home screen as a vertical stack of card sections inside one LinearLayout. initData
 * fetches the card list, empties the page, resets mLoadType and, for each card type it knows,
 * starts a separate AsyncTask that fetches that type's data, fills a section view inflated once in
 * onCreateView and appends it through addSection. The pull-to-refresh spinner stops when
 * allSuccess finds no type left at LOAD_NOT_READY, or at once when a fetch fails. A load is
 * started by a pull gesture, by a delayed first load after the activity is created, and by an
 * UpdateEvent for pager 0.
 */
package com.jalralor.xiaoqu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.CouponActivity;
import com.jalralor.xiaoqu.activity.GrouponActivity;
import com.jalralor.xiaoqu.activity.MainActivity;
import com.jalralor.xiaoqu.activity.RecommendActivity;
import com.jalralor.xiaoqu.activity.ShopActivity;
import com.jalralor.xiaoqu.activity.ShopDetailActivity;
import com.jalralor.xiaoqu.activity.TopicDetailActivity_;
import com.jalralor.xiaoqu.activity.TopicListActivity_;
import com.jalralor.xiaoqu.activity.WebViewActivity_;
import com.jalralor.xiaoqu.adapter.CardBroadcastAdapter;
import com.jalralor.xiaoqu.adapter.CardRecommendAdapter;
import com.jalralor.xiaoqu.adapter.CardSaleAdapter;
import com.jalralor.xiaoqu.adapter.CommunityAdapter;
import com.jalralor.xiaoqu.adapter.TopicListAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.controls.NoScrollGridView;
import com.jalralor.xiaoqu.controls.NoScrollListView;
import com.jalralor.xiaoqu.entity.BbsInfo;
import com.jalralor.xiaoqu.entity.CardBroadcastInfo;
import com.jalralor.xiaoqu.entity.CardCategoryInfo;
import com.jalralor.xiaoqu.entity.CardCouponInfo;
import com.jalralor.xiaoqu.entity.CardGrouponInfo;
import com.jalralor.xiaoqu.entity.CardInfo;
import com.jalralor.xiaoqu.entity.CardInfo.Card;
import com.jalralor.xiaoqu.entity.CardNotifyInfo;
import com.jalralor.xiaoqu.entity.CardRecommendInfo;
import com.jalralor.xiaoqu.entity.CardSaleInfo;
import com.jalralor.xiaoqu.entity.CardTopicInfo;
import com.jalralor.xiaoqu.entity.CardWeatherInfo;
import com.jalralor.xiaoqu.entity.CouponInfo;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.entity.TopicInfo;
import com.jalralor.xiaoqu.event.SwitchMainView;
import com.jalralor.xiaoqu.event.UpdateEvent;
import com.jalralor.xiaoqu.manager.CardManager;
import com.jalralor.xiaoqu.manager.CardManager_;
import com.jalralor.xiaoqu.utils.ToastUtils;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EFragment
public class HomeFragment extends EventFrameFragment {
	/**
	 * Load states kept in mLoadType. A failed fetch never writes a third state: the type stays at
	 * LOAD_NOT_READY, so allSuccess stays false until the next list load, and each error branch
	 * stops the spinner itself.
	 */
	private static final int LOAD_NOT_READY = 0;
	private static final int LOAD_SUCCEED = 1;
	// 页面布局margin
	private static final int LAYOUT_MARGIN = 20;

	/**
	 * Injected by AndroidAnnotations into the generated subclass. Every fetch in this class goes
	 * through getCardByType with a type string. onEvent reaches the manager through
	 * CardManager_.getInstance_ instead, to clear its cache.
	 */
	@Bean
	CardManager mCardManager;

	// 天气
	private View mWeather;
	// 周边生活
	private View mLifeView;
	// 广播
	private View mBroadcastView;
	// 小区推荐
	private View mRecommendView;
	// 销售
	private View mSaleView;
	// 话题
	private View mTopicView;
	// 通知
	private View mNoticeView;

	/**
	 * Holds the sections in the order their tasks complete. It is emptied when a new list arrives
	 * successfully and on a forced update. onEvent reads a child count of 0 as "nothing loaded
	 * yet".
	 */
	private LinearLayout mViewHomeParent;

	/**
	 * Maps each card type from the latest list to its load state. The map is cleared when each new
	 * list arrives, so only types from that list are tracked.
	 */
	private HashMap<String, Integer> mLoadType = new HashMap<String, Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		View view = inflater.inflate(R.layout.view_home, container, false);
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
		mViewHomeParent = (LinearLayout) view.findViewById(R.id.view_home_parent);
		// Inflating with a null root drops the XML root's layout params. Each section is given
		// LinearLayout.LayoutParams when addSection attaches it instead.
		mWeather = inflater.inflate(R.layout.view_home_weather, null);
		mLifeView = inflater.inflate(R.layout.view_home_life, null);
		mBroadcastView = inflater.inflate(R.layout.view_home_broadcast, null);
		mRecommendView = inflater.inflate(R.layout.view_home_recommend, null);
		mSaleView = inflater.inflate(R.layout.view_home_sale, null);
		mTopicView = inflater.inflate(R.layout.view_home_topic, null);
		mNoticeView = inflater.inflate(R.layout.view_home_notice, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// allChildrenArePullable lets a pull on any child start a refresh. The listener runs the
		// same initData used for the first load.
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(new OnRefreshListener() {

			@Override
			public void onRefreshStarted(View view) {
				// 刷新数据
				initData();
			}
		}).setup(mPullToRefreshLayout);
		// 开始时调用刷新
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				initData();
			}
		}, 1500);
	}

	/**
	 * put overwrites any earlier entry, so a type listed twice keeps a single key. The first of
	 * its two tasks to succeed marks that key loaded. Both tasks fill and add the same view, so
	 * only one such section appears.
	 */
	private void addLoadTask(final Card card) {
		mLoadType.put(card.type, LOAD_NOT_READY);
	}

	/**
	 * Returns true for an empty map. Example: {weather=1, life=0} returns false at life;
	 * {weather=1, life=1} returns true. The stored Integer is unboxed before it is compared with
	 * the int constant.
	 */
	private boolean allSuccess() {
		Set<String> key = mLoadType.keySet();
		for (String s : key) {
			if (mLoadType.get(s) == LOAD_NOT_READY)
				return false;
		}
		return true;
	}

	/**
	 * EventBus delivers UpdateEvent here by the onEvent method name. The force flag is sticky:
	 * once set, it stays true until a list load succeeds. Example: an event with force true and
	 * pager 2 sets the flag and does nothing else. A later event with force false and pager 0
	 * still clears the cache and reloads.
	 */
	public void onEvent(UpdateEvent event) {
		if (mForceUpdate == false) {
			mForceUpdate = event.mForceUpdate;
		}
		if (event.mPager == 0) {
			if (mForceUpdate) {
				// The cache is cleared and the page emptied before the reload, so sections from
				// the previous load do not stay on screen while the new list is fetched.
				CardManager_.getInstance_(getActivity()).clearCache();
				mViewHomeParent.removeAllViews();
				initData();
			} else if (mViewHomeParent != null && mViewHomeParent.getChildCount() == 0) {
				initData();
			}
		}
	}

	/**
	 * Adds a section view. A view that an earlier load still holds on the page (two loads in
	 * flight, as when the community changes on another tab) is detached first.
	 */
	private void addSection(View section, LinearLayout.LayoutParams params) {
		// A View can have only one parent, and addView throws IllegalStateException for a child
		// that is still attached. Removing it from its current parent first lets the same section
		// view be added again.
		if (section.getParent() != null) {
			((ViewGroup) section.getParent()).removeView(section);
		}
		mViewHomeParent.addView(section, params);
	}

	private void initData() {
		// Turned on here as well as by the gesture, so the spinner also shows for the delayed
		// first load and for event-driven reloads.
		mPullToRefreshLayout.setRefreshing(true);
		new AsyncTask<Void, Void, HttpResult>() {

			@Override
			protected HttpResult doInBackground(Void... params) {
				// The "list" type yields a CardInfo holding the service phone number and the
				// ordered cards to show.
				return mCardManager.getCardByType("list");
			}

			@Override
			protected void onPostExecute(HttpResult result) {
				if (result.code == 200) {
					// The page is emptied only once the new list has arrived. When the list fetch
					// fails, the previous sections stay visible.
					mViewHomeParent.removeAllViews();
					// Clears the sticky flag set in onEvent, so later non-forced events go back to
					// loading only an empty page.
					mForceUpdate = false;
					CardInfo cardInfo = (CardInfo) result.data;
					Preferences.setServicePhone(cardInfo.serviceNo);
					// Clearing the map before the loop stops types that the server dropped from
					// the list from keeping allSuccess false.
					mLoadType.clear();
					// The per-type tasks deliver onPostExecute on the main thread, which is busy
					// running this callback. None of them can mark its type loaded before this
					// loop has registered every type, so the spinner cannot stop early against a
					// partly filled map.
					for (Card card : cardInfo.cards) {
						// Every card type is registered, even one that matches no branch below.
						// Such a type is set to LOAD_SUCCEED at once, since no request runs for it.
						addLoadTask(card);
						if (TextUtils.equals(card.type, "weather")) {
							// 天气
							initWeather(card);
						} else if (TextUtils.equals(card.type, "life")) {
							// 周边生活
							initLife(card);
						} else if (TextUtils.equals(card.type, "recommend")) {
							// 小区推荐
							initRecommend(card);
						} else if (TextUtils.equals(card.type, "broadcast")) {
							// 广播
							initBroadcast(card);
						} else if (TextUtils.equals(card.type, "boutique")) {
							// 销售
							initSale(card);
						} else if (TextUtils.equals(card.type, "bbs")) {
							// 话题
							initTopic(card);
						} else if (TextUtils.equals(card.type, "notice")) {
							// 小区通知
							initNotice(card);
						} else {
							mLoadType.put(card.type, LOAD_SUCCEED);
						}
					}
					// Example: cards [weather, foo] leave weather at 0 and foo at 1, so this
					// returns false and the weather task stops the spinner later. An empty card
					// list leaves the map empty, so the spinner stops here.
					if (allSuccess()) {
						mPullToRefreshLayout.setRefreshComplete();
					}
				} else {
					// A failed list fetch stops the spinner and shows a toast. mLoadType and the
					// page are left as they were.
					mPullToRefreshLayout.setRefreshComplete();
		            ToastUtils.showFailureToast(R.string.common_toast_network_error);		            
				}
			}
		}.execute();
	}

	/**
	 * Fetches the weather card and fills the weather banner. Unlike the other sections, a failed
	 * fetch shows no toast, and the section is added whether or not the fetch succeeded.
	 */
	private void initWeather(final Card card) {
		new AsyncTask<Void, Void, HttpResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected HttpResult doInBackground(Void... params) {
				return mCardManager.getCardByType("weather");
			}

			@Override
			protected void onPostExecute(HttpResult result) {
				if (result.code == 200) {
					CardWeatherInfo cardWeatherInfo = (CardWeatherInfo) result.data;

					// Views are looked up again on every load because the same mWeather instance
					// is reused.
					ImageView weatherBg = (ImageView) mWeather.findViewById(R.id.weather_bg_image);
					ImageView weatherIcon = (ImageView) mWeather.findViewById(R.id.weather_icon);
					TextView temperature = (TextView) mWeather.findViewById(R.id.temperature);
					TextView wind = (TextView) mWeather.findViewById(R.id.wind);
					TextView weather = (TextView) mWeather.findViewById(R.id.weather);
					TextView airQuality = (TextView) mWeather.findViewById(R.id.airQuality);
					TextView weatherUpdateTime = (TextView) mWeather.findViewById(R.id.weatherUpdateTime);
					weatherUpdateTime.setText(cardWeatherInfo.lastUpdateTime + " 更新");
					ImageLoaderUtils.displayImage(cardWeatherInfo.background, weatherBg);
					ImageLoaderUtils.displayImage(cardWeatherInfo.icon, weatherIcon);

					temperature.setText(cardWeatherInfo.temperature);
					weather.setText(cardWeatherInfo.weather);
					wind.setText(cardWeatherInfo.wind);
					airQuality.setText("空气质量:" + cardWeatherInfo.airQuality);

					// The type is marked loaded only after every field has been filled.
					mLoadType.put(card.type, LOAD_SUCCEED);
					if (allSuccess()) {
						mPullToRefreshLayout.setRefreshComplete();
					}

				} else {
					mPullToRefreshLayout.setRefreshComplete();
				}
				// Runs for both outcomes: after a failed fetch the section is attached with
				// whatever text it already held.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(LAYOUT_MARGIN, LAYOUT_MARGIN, LAYOUT_MARGIN, LAYOUT_MARGIN);
				addSection(mWeather, params);
			}
		}.execute();
	}

	/**
	 * Fetches the nearby-life categories and builds a row of group tabs above a grid of the
	 * selected group's categories.
	 */
	private void initLife(final Card card) {
		new AsyncTask<Void, Void, HttpResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected HttpResult doInBackground(Void... params) {
				return mCardManager.getCardByType("life");
			}

			@Override
			protected void onPostExecute(HttpResult result) {
				if (result.code == 200) {
					// The type counts as loaded before the null check. A 200 with null data stops
					// nothing from completing, but no section is added.
					mLoadType.put(card.type, LOAD_SUCCEED);
					if (allSuccess()) {
						mPullToRefreshLayout.setRefreshComplete();
					}
					final List<CardCategoryInfo> cardCategoryInfos = (List<CardCategoryInfo>) result.data;
					if (cardCategoryInfos != null) {
						final CommunityAdapter mCommunityAdapter = new CommunityAdapter();
						final LinearLayout lifeCardParent = (LinearLayout) mLifeView.findViewById(R.id.life_card_parent);
						// mLifeView is reused, so its old tabs are removed first; without this,
						// every refresh would append another full row of tabs.
						lifeCardParent.removeAllViews();
						for (int i = 0; i < cardCategoryInfos.size(); i++) {
							final CardCategoryInfo cardCategoryInfo = cardCategoryInfos.get(i);
							View cardView = LayoutInflater.from(mLifeView.getContext()).inflate(R.layout.view_card_home, null);
							// The first group starts selected: its left divider and bottom line
							// are hidden, and its categories fill the grid adapter.
							if (i == 0) {
								cardView.findViewById(R.id.leftLine).setVisibility(View.GONE);
								mCommunityAdapter.add2All(cardCategoryInfo.categories);
								cardView.findViewById(R.id.bottomLine).setVisibility(View.GONE);
							}

							// A click shows the bottom line on every tab, then hides it on the
							// clicked tab. The clicked tab's group categories are passed to the
							// shared adapter.
							cardView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									for (int i = 0; i < lifeCardParent.getChildCount(); i++) {
										View cardView = lifeCardParent.getChildAt(i);
										cardView.findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
										TextView cardTitle = (TextView) view.findViewById(R.id.card_title);
										if (TextUtils.equals(cardTitle.getText(), cardCategoryInfo.groupName)) {
											mCommunityAdapter.add2All(cardCategoryInfo.categories);
										}
									}
									view.findViewById(R.id.bottomLine).setVisibility(View.GONE);
								}
							});

							TextView cardTitle = (TextView) cardView.findViewById(R.id.card_title);
							cardTitle.setText(cardCategoryInfo.groupName);
							LinearLayout.LayoutParams cardViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							cardViewLayoutParams.weight = 1;
							lifeCardParent.addView(cardView, cardViewLayoutParams);
						}
						NoScrollGridView noScrollGridView = (NoScrollGridView) mLifeView.findViewById(R.id.lifeNoScrollGridView);
						noScrollGridView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The grid's item id is sent as the category id. The category name
								// is read from the adapter item at the clicked position.
								Intent intent = new Intent(getActivity(), ShopActivity.class);
								intent.putExtra(ShopActivity.EXTRA_CID, id);
								intent.putExtra(ShopActivity.EXTRA_NAME, mCommunityAdapter.getItem(position).cateName);
								getActivity().startActivity(intent);
							}
						});
						noScrollGridView.setAdapter(mCommunityAdapter);
						mLifeView.findViewById(R.id.lifeToAllButton).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Switching the main tab goes through EventBus rather than a
								// direct call on the activity.
								EventBus.getDefault().post(new SwitchMainView(MainActivity.POSITION_CONVENIENT));
							}
						});
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params.setMargins(LAYOUT_MARGIN, 0, LAYOUT_MARGIN, LAYOUT_MARGIN);
						addSection(mLifeView, params);
					}
				} else {
					// The spinner stops even while other types are still loading. This type stays
					// at LOAD_NOT_READY.
					mPullToRefreshLayout.setRefreshComplete();
		            ToastUtils.showFailureToast(R.string.common_toast_network_error);
				}
			}
		}.execute();
	}

	/**
	 * Fetches the broadcast card and shows its groupon entries and coupon entries in one list.
	 */
	private void initBroadcast(final Card card) {
		new AsyncTask<Void, Void, HttpResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected HttpResult doInBackground(Void... params) {
				return mCardManager.getCardByType("broadcast");
			}

			@Override
			protected void onPostExecute(HttpResult result) {
				if (result.code == 200) {
					mLoadType.put(card.type, LOAD_SUCCEED);
					if (allSuccess()) {
						mPullToRefreshLayout.setRefreshComplete();
					}
					CardBroadcastInfo cardBroadcastInfo = (CardBroadcastInfo) result.data;
					if (cardBroadcastInfo != null) {
						TextView update = (TextView) mBroadcastView.findViewById(R.id.broadcastTimeTextView);
						update.setText(cardBroadcastInfo.lastUpdateTime + "更新");
						// One type value is collected for each entry, in the same order as the
						// entries, and passed to updateData with them. The list is then cleared
						// and refilled for the coupon entries.
						List<Integer> types = new ArrayList<Integer>();
						Iterator iterator = cardBroadcastInfo.cardGrouponInfos.iterator();
						while (iterator.hasNext()) {
							CardGrouponInfo cardGrouponInfo = (CardGrouponInfo) iterator.next();
							types.add(cardGrouponInfo.type);
						}
						final CardBroadcastAdapter adapter = new CardBroadcastAdapter(getActivity());
						adapter.updateData(types, cardBroadcastInfo.cardGrouponInfos, false);

						types.clear();
						iterator = cardBroadcastInfo.cardCouponInfos.iterator();
						while (iterator.hasNext()) {
							CardCouponInfo cardCouponInfo = (CardCouponInfo) iterator.next();
							types.add(cardCouponInfo.type);
						}
						adapter.updateData(types, cardBroadcastInfo.cardCouponInfos, false);
						NoScrollListView noScrollListView = (NoScrollListView) mBroadcastView.findViewById(R.id.broadcastNoScrollListView);
						noScrollListView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Type 2 rows open the groupon screen and type 3 rows open the
								// coupon screen. Rows of any other type ignore the click.
								int type = adapter.getItemType(position);
								if (type == 2) {
									// 团购
									GrouponInfo grouponInfo = (GrouponInfo) adapter.getItem(position);
									Intent intent = new Intent(getActivity(), GrouponActivity.class);
									intent.putExtra("extra_groid", grouponInfo.groId);
									intent.putExtra("extra_shop_name", grouponInfo.shopName);
									getActivity().startActivity(intent);
								} else if (type == 3) {
									// 优惠券
									CouponInfo couponInfo = (CouponInfo) adapter.getItem(position);
									Intent intent = new Intent(getActivity(), CouponActivity.class);
									// The coupon screen gets the id both on its own and as a
									// one-element id array.
									long[] ids = { couponInfo.couId };
									intent.putExtra(CouponActivity.EXTRA_COU_ID, couponInfo.couId);
									intent.putExtra(CouponActivity.EXTRA_COU_IDS, ids);
									getActivity().startActivity(intent);
								}
							}
						});
						noScrollListView.setAdapter(adapter);
						TextView titleTextView = (TextView) mBroadcastView.findViewById(R.id.broadcastTitleTextView);
						titleTextView.setText(cardBroadcastInfo.header);
						Button toAllButton = (Button) mBroadcastView.findViewById(R.id.broadcastToAllButton);
						toAllButton.setText(cardBroadcastInfo.footer);
						toAllButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								EventBus.getDefault().post(new SwitchMainView(MainActivity.POSITION_BROADCAST));
							}
						});

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params.setMargins(LAYOUT_MARGIN, 0, LAYOUT_MARGIN, LAYOUT_MARGIN);
						addSection(mBroadcastView, params);
					}
				} else {
					mPullToRefreshLayout.setRefreshComplete();
		            ToastUtils.showFailureToast(R.string.common_toast_network_error);
				}
			}
		}.execute();
	}

	/**
	 * Fetches the recommendation card. Row type 1 opens a shop, type 2 a groupon and type 3 a
	 * coupon; any other type ignores the click.
	 */
	private void initRecommend(final Card card) {
		new AsyncTask<Void, Void, HttpResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected HttpResult doInBackground(Void... params) {
				return mCardManager.getCardByType("recommend");
			}

			@Override
			protected void onPostExecute(HttpResult result) {
				if (result.code == 200) {
					mLoadType.put(card.type, LOAD_SUCCEED);
					if (allSuccess()) {
						mPullToRefreshLayout.setRefreshComplete();
					}
					CardRecommendInfo cardRecommendInfo = (CardRecommendInfo) result.data;
					if (cardRecommendInfo != null) {
						TextView date = (TextView) mRecommendView.findViewById(R.id.recommendUpdateTime);
						date.setText(cardRecommendInfo.lastUpdateTime + "更新");
						NoScrollListView recommendNoScrollListView = (NoScrollListView) mRecommendView.findViewById(R.id.recommendNoScrollListView);
						final CardRecommendAdapter adapter = new CardRecommendAdapter(cardRecommendInfo.recommendList);
						recommendNoScrollListView.setAdapter(adapter);
						recommendNoScrollListView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								CardRecommendInfo.Recommend recommend = adapter.getItem(position);
								if (recommend.type == 2) {
									// 进入团购详情
									Intent intent = new Intent(getActivity(), GrouponActivity.class);
									intent.putExtra("extra_groid", recommend.id);
									intent.putExtra("extra_shop_name", recommend.name);
									getActivity().startActivity(intent);
								} else if (recommend.type == 3) {
									// 进入优惠券详情
									Intent intent = new Intent(getActivity(), CouponActivity.class);
									long[] ids = { recommend.id };
									intent.putExtra(CouponActivity.EXTRA_COU_ID, recommend.id);
									intent.putExtra(CouponActivity.EXTRA_COU_IDS, ids);
									getActivity().startActivity(intent);
								} else if (recommend.type == 1) {
									// 进入店铺详情
									Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
									intent.putExtra("extra_shopid", recommend.id);
									intent.putExtra("extre_shop_name", recommend.name);
									startActivity(intent);
								}
							}
						});

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params.setMargins(LAYOUT_MARGIN, 0, LAYOUT_MARGIN, LAYOUT_MARGIN);
						// The section is attached before its title and footer are set. Both steps
						// run in the same main-thread callback, so no frame is drawn in between.
						addSection(mRecommendView, params);

						TextView titleTextView = (TextView) mRecommendView.findViewById(R.id.recommendTitleTextView);
						titleTextView.setText(cardRecommendInfo.header);
						Button toAllButton = (Button) mRecommendView.findViewById(R.id.recommendToAllButton);
						toAllButton.setText(cardRecommendInfo.footer);
						toAllButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The footer button opens the full recommendation list as its own
								// activity instead of switching the main tab.
								startActivity(new Intent(getActivity(), RecommendActivity.class));
							}
						});
					}
				} else {
					mPullToRefreshLayout.setRefreshComplete();
		            ToastUtils.showFailureToast(R.string.common_toast_network_error);
				}
			}
		}.execute();
	}

	/**
	 * Fetches the boutique card and shows its advertising entries in a paged ViewPager with a dot
	 * indicator.
	 */
	private void initSale(final Card card) {
		new AsyncTask<Void, Void, HttpResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected HttpResult doInBackground(Void... params) {
				return mCardManager.getCardByType("boutique");
			}

			@Override
			protected void onPostExecute(HttpResult result) {
				if (result.code == 200) {
					mLoadType.put(card.type, LOAD_SUCCEED);
					if (allSuccess()) {
						mPullToRefreshLayout.setRefreshComplete();
					}
					CardSaleInfo cardSaleInfo = (CardSaleInfo) result.data;
					if (cardSaleInfo != null) {
						TextView view = (TextView) mSaleView.findViewById(R.id.saleUpdateTime);
						ViewPager viewPager = (ViewPager) mSaleView.findViewById(R.id.viewPager);
						// The adapter must be set before setViewPager below, because
						// CirclePageIndicator throws IllegalStateException for a pager without an
						// adapter.
						viewPager.setAdapter(new CardSaleAdapter(getActivity(), cardSaleInfo.advertising));
						CirclePageIndicator indicator = (CirclePageIndicator) mSaleView.findViewById(R.id.indicator);
						indicator.setFillColor(Res.getColor(R.color.tab_active_title));
						indicator.setViewPager(viewPager);
						TextView titleTextView = (TextView) mSaleView.findViewById(R.id.saleTitleTextView);
						titleTextView.setText(cardSaleInfo.header);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params.setMargins(LAYOUT_MARGIN, 0, LAYOUT_MARGIN, LAYOUT_MARGIN);
						addSection(mSaleView, params);
					}
				} else {
					mPullToRefreshLayout.setRefreshComplete();
		            ToastUtils.showFailureToast(R.string.common_toast_network_error);
				}
			}
		}.execute();
	}

	/**
	 * Fetches the forum card and lists its topics. A click opens the topic detail with the row id
	 * as the topic id.
	 */
	private void initTopic(final Card card) {
		new AsyncTask<Void, Void, HttpResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected HttpResult doInBackground(Void... params) {
				return mCardManager.getCardByType("bbs");
			}

			@Override
			protected void onPostExecute(HttpResult result) {
				if (result.code == 200) {
					mLoadType.put(card.type, LOAD_SUCCEED);
					if (allSuccess()) {
						mPullToRefreshLayout.setRefreshComplete();
					}
					CardTopicInfo cardTopicInfo = (CardTopicInfo) result.data;
					if (cardTopicInfo != null) {
						TextView date = (TextView) mTopicView.findViewById(R.id.topicUpdateTime);
						date.setText(cardTopicInfo.lastUpdateTime + "更新");
						NoScrollListView recommendNoScrollListView = (NoScrollListView) mTopicView.findViewById(R.id.topicNoScrollListView);
						final TopicListAdapter adapter = new TopicListAdapter(cardTopicInfo.topics);
						recommendNoScrollListView.setAdapter(adapter);
						recommendNoScrollListView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								TopicInfo topicInfo = adapter.getItem(position);
								Intent intent = new Intent(getActivity(), TopicDetailActivity_.class);
								intent.putExtra("key_topic_id", id);
								// When a topic has no bbsInfo, 0 is sent as the board id.
								intent.putExtra("key_bbs_id", topicInfo.bbsInfo != null ? topicInfo.bbsInfo.bbsId : 0);
								startActivity(intent);
							}
						});

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params.setMargins(LAYOUT_MARGIN, 0, LAYOUT_MARGIN, LAYOUT_MARGIN);
						addSection(mTopicView, params);

						TextView titleTextView = (TextView) mTopicView.findViewById(R.id.topicTitleTextView);
						titleTextView.setText(cardTopicInfo.header);
						Button toAllButton = (Button) mTopicView.findViewById(R.id.topicToAllButton);
						toAllButton.setText(cardTopicInfo.footer);
						toAllButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The footer switches the main view to the circle tab.
								EventBus.getDefault().post(new SwitchMainView(MainActivity.POSITION_CIRCLE));
							}
						});
					}
				} else {
					mPullToRefreshLayout.setRefreshComplete();
		            ToastUtils.showFailureToast(R.string.common_toast_network_error);
				}
			}
		}.execute();
	}

	/**
	 * Fetches the notice card. It lists its topics and appends its advertising entries as
	 * converted TopicInfo rows in the same list.
	 */
	private void initNotice(final Card card) {
		new AsyncTask<Void, Void, HttpResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected HttpResult doInBackground(Void... params) {
				return mCardManager.getCardByType("notice");
			}

			@Override
			protected void onPostExecute(HttpResult result) {
				if (result.code == 200) {
					mLoadType.put(card.type, LOAD_SUCCEED);
					if (allSuccess()) {
						mPullToRefreshLayout.setRefreshComplete();
					}
					final CardNotifyInfo cardNotifyInfo = (CardNotifyInfo) result.data;
					if (cardNotifyInfo != null) {
						TextView date = (TextView) mNoticeView.findViewById(R.id.noticeUpdateTime);
						date.setText(cardNotifyInfo.lastUpdateTime + "更新");
						NoScrollListView recommendNoScrollListView = (NoScrollListView) mNoticeView.findViewById(R.id.noticeNoScrollListView);
						final TopicListAdapter adapter = new TopicListAdapter(cardNotifyInfo.topics);
						// Each advertising entry is mapped field by field: resourceTitle to title,
						// resourceUrl to shareUrl, resourceType to type and publishTime to
						// updateTime. The rows are appended after the topics.
						if (cardNotifyInfo.advertising != null && cardNotifyInfo.advertising.size() > 0) {
							List<TopicInfo> topicInfos = new ArrayList<TopicInfo>();
							for (CardNotifyInfo.Advertising advertising : cardNotifyInfo.advertising) {
								TopicInfo topicInfo = new TopicInfo();
								topicInfo.title = advertising.resourceTitle;
								topicInfo.shareUrl = advertising.resourceUrl;
								topicInfo.type = advertising.resourceType;
								topicInfo.updateTime = advertising.publishTime;
								topicInfos.add(topicInfo);
							}
							adapter.addAll(topicInfos);
						}
						adapter.setShowTopicName(false);
						recommendNoScrollListView.setAdapter(adapter);
						recommendNoScrollListView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								TopicInfo topicInfo = adapter.getItem(position);
								// Type 5 rows, which are the converted advertising entries when
								// their resourceType is 5, open shareUrl in a web view. Other rows
								// open the topic detail when they have a bbsInfo.
								if (topicInfo.type == 5) {
									Intent intent = new Intent(getActivity(), WebViewActivity_.class);
									intent.putExtra("key_url", topicInfo.shareUrl);
									intent.putExtra("key_title", topicInfo.title);
									startActivity(intent);
								} else if (topicInfo.bbsInfo != null) {
									Intent intent = new Intent(getActivity(), TopicDetailActivity_.class);
									// The row id from the adapter is sent as the topic id, as in
									// initTopic.
									intent.putExtra("key_topic_id", id);
									intent.putExtra("key_bbs_id", topicInfo.bbsInfo.bbsId);
									startActivity(intent);
								}
							}
						});

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params.setMargins(LAYOUT_MARGIN, 0, LAYOUT_MARGIN, LAYOUT_MARGIN);
						addSection(mNoticeView, params);
						TextView titleTextView = (TextView) mNoticeView.findViewById(R.id.noticeTitleTextView);
						titleTextView.setText(cardNotifyInfo.header);
						Button toAllButton = (Button) mNoticeView.findViewById(R.id.noticeToAllButton);
						toAllButton.setText(cardNotifyInfo.footer);
						toAllButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Switches the main view to the circle tab and also opens the
								// topic list for the first topic's board. An empty topic list, or
								// a first topic without bbsInfo, opens the list with no board
								// extras.
								EventBus.getDefault().post(new SwitchMainView(MainActivity.POSITION_CIRCLE));
								Intent intent = new Intent(getActivity(), TopicListActivity_.class);
								BbsInfo bbsInfo = cardNotifyInfo.topics.isEmpty() ? null : cardNotifyInfo.topics.get(0).bbsInfo;
								if (bbsInfo != null) {
									intent.putExtra("key_bbs_id", cardNotifyInfo.topics.get(0).bbsInfo.bbsId);
									intent.putExtra("key_title", cardNotifyInfo.topics.get(0).bbsInfo.bbsName);
								}
								startActivity(intent);
							}
						});
					}
				} else {
					mPullToRefreshLayout.setRefreshComplete();
		            ToastUtils.showFailureToast(R.string.common_toast_network_error);
				}
			}
		}.execute();
	}
}
