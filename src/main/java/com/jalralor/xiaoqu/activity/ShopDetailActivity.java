/*
 * Shows one shop's details as a scrolling list of widget items, built from data fetched by shop
 * id. The id is read in initGlobal from an intent extra or from a data URI. initData then loads
 * the shop through ShopDetail and stores it in mShopDetailInfo. updateView sets the title and
 * favorite flag and rebuilds every item through generateItems. generateItems, share and the click
 * handlers all read mShopDetailInfo, so they depend on that load having finished. The favorite
 * menu action, the recommend and share buttons, and the cart flow of store goods all work from
 * that same shared field.
 */
package com.jalralor.xiaoqu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.lib.cache.ShopsCache;
import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.lib.widget.DialListItem;
import com.jalralor.lib.widget.EmphasisListItem;
import com.jalralor.lib.widget.GoodsListItem;
import com.jalralor.lib.widget.GroupListItem;
import com.jalralor.lib.widget.HorizontalListItem;
import com.jalralor.lib.widget.HorizontalThreeListItem;
import com.jalralor.lib.widget.ListItem;
import com.jalralor.lib.widget.PaddingListItem;
import com.jalralor.lib.widget.ShopDetailHeaderListItem;
import com.jalralor.lib.widget.SubmitButtonListItem;
import com.jalralor.lib.widget.VerticalListItem;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.entity.GoodsInfo;
import com.jalralor.xiaoqu.entity.MenuInfo;
import com.jalralor.xiaoqu.entity.ShopDetailInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.fragment.CartIndicatorFragment_;
import com.jalralor.xiaoqu.fragment.GoodsCountFragment_;
import com.jalralor.xiaoqu.manager.CartManager_;
import com.jalralor.xiaoqu.manager.GoodsManager_;
import com.jalralor.xiaoqu.model.Counter;
import com.jalralor.xiaoqu.model.ShopDetail;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.Const;
import com.jalralor.xiaoqu.utils.PDUtils;
import com.jalralor.xiaoqu.utils.ShareUtils;
import com.jalralor.xiaoqu.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ISimpleDialogListener so the clear-cart prompt shown by addToCart reports its buttons
 * back to this activity.
 */
public class ShopDetailActivity extends WidgetActivity implements
		ISimpleDialogListener {

	public static final String EXTRA_SHOPID = "extra_shopid";
	/**
	 * The value of this extra is the title shown while the detail request is still running;
	 * updateView replaces it with the fetched name.
	 */
	public static final String EXTRE_SHOP_NAME = "extre_shop_name";
	/**
	 * Null until the first successful load in initData; each later reload replaces it as a whole.
	 */
	private ShopDetailInfo mShopDetailInfo;
	/**
	 * Stays 0 when neither the extra nor the URI supplies an id.
	 */
	private long mShopId;
	/**
	 * Set from the server's ifFavorite value and flipped only after a favorite request answers
	 * 200; it decides both the menu icon and which request the next tap sends.
	 */
	private boolean mFavorite;
	private final int ADDCOMMENTARY = 3;

	@Override
	protected void initGlobal() {
		super.initGlobal();
		// The extra is read first, and a data URI, when present, overrides it.
		mShopId = getIntent().getLongExtra(EXTRA_SHOPID, 0);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			List<String> segments = uri.getPathSegments();
			String shopId = "0";
			// For a path such as /shop/123 the segments are ["shop", "123"], so "123" is used; a
			// URI with fewer than two segments leaves "0", which then replaces any id taken from
			// the extra.
			if (segments.size() >= 2) {
				shopId = segments.get(segments.size() - 1);
			}
			// A non-numeric last segment makes Long.valueOf throw; the exception is swallowed and
			// mShopId keeps the value read from the extra.
			try {
				mShopId = Long.valueOf(shopId);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Overlays the cart indicator fragment on top of the item list.
		setOverlayFragment(CartIndicatorFragment_.class);
		setDescriptionGravity(Gravity.RIGHT);
	}

	/**
	 * mFavorite is assigned before supportInvalidateOptionsMenu, so onPrepareOptionsMenu picks up
	 * the server's value when it rebuilds the menu.
	 */
	private void updateView(ShopDetailInfo shopDetailInfo) {
		getSupportActionBar().setTitle(shopDetailInfo.name);
		mFavorite = shopDetailInfo.ifFavorite;
		supportInvalidateOptionsMenu();
		generateItems();
	}

	@Override
	protected void initProperty() {
		getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRE_SHOP_NAME));
		// The preference is cleared before LeadActivity starts, so the favorite-shop guide appears
		// once per install of the preference.
		if (Preferences.isShopGuide()) {
			Preferences.setShopGuide(false);
			Intent intent = new Intent(this, LeadActivity_.class);
			intent.putExtra(LeadActivity.KEY_TYPE, LeadActivity.FAVORITE_SHOP);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shop_detail_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs after every supportInvalidateOptionsMenu call and swaps the title and icon to match
		// mFavorite.
		MenuItem menuItem = menu.findItem(R.id.action_shop_detail);
		if (!mFavorite) {
			menuItem.setTitle(R.string.actionbar_shop_detail_favorite);
			menuItem.setIcon(R.drawable.nav_favorite);
		} else {
			menuItem.setTitle(R.string.actionbar_shop_detail_dis_favorite);
			menuItem.setIcon(R.drawable.nav_favorite_press);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true only for the favorite action; every other item is passed to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_shop_detail:
			// The favorite request runs off the main thread while a loading dialog is shown; the
			// dialog is dismissed in onPostExecute.
			new AsyncTask<Void, Void, HttpResult>() {

				Dialog mDialog = null;

				@Override
				protected void onPreExecute() {
					mDialog = LoadingDialog.show(ShopDetailActivity.this);
				}

				@Override
				protected HttpResult doInBackground(Void... params) {
					HttpResult httpResult = null;
					// mFavorite is read when the task runs: a favorited shop is removed and any
					// other shop is added.
					if (mFavorite) {
						httpResult = Server.deleteFavorite(
								1, mShopId);
					} else {
						httpResult = Server.addFavorites(1,
								mShopId);
					}
					return httpResult;
				}

				@Override
				protected void onPostExecute(HttpResult result) {
					super.onPostExecute(result);
					// Only a 200 code flips mFavorite and refreshes the menu; any other code shows
					// a network-error toast and leaves the flag as it was.
					if (result.code == 200) {
						if (mFavorite) {
							mFavorite = false;
							ToastUtils
									.showToast(
											R.drawable.ic_toast_unfav,
											R.string.footbar_delete_favorite_success);
						} else {
							mFavorite = true;
							ToastUtils
									.showToast(
											R.drawable.ic_toast_fav,
											R.string.footbar_add_favorite_success);
						}
						supportInvalidateOptionsMenu();
					} else {
						ToastUtils.showFailureToast(R.string.common_toast_network_error);
					}
					// The loading dialog is dismissed on both the success and the failure path.
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}

			}.execute();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void initData() {
		// Fetches the detail asynchronously; the callbacks show a loading dialog, store the
		// result, redraw the screen and report failures.
		ShopDetail.getShopDetail(mShopId, new ShopDetail.GetShopDetailInterface() {
			Dialog mDialog = null;

			@Override
			protected void onPreExecute() {
				mDialog = LoadingDialog.show(ShopDetailActivity.this);
				super.onPreExecute();
			}

			@Override
			protected void onDataReady(ShopDetailInfo shopDetailInfo) {
				super.onDataReady(shopDetailInfo);
				mShopDetailInfo = shopDetailInfo;
				// Const.shopId is updated only when the shop has storeInfo; otherwise it keeps
				// whatever value it held before.
				if (mShopDetailInfo.storeInfo != null) {
					Const.shopId = mShopDetailInfo.storeInfo.storeId;
				}
				// Rebuilds the whole item list from the new data.
				updateView(shopDetailInfo);
			}

			@Override
			protected void onFailure(Throwable error) {
				super.onFailure(error);
                // On failure mShopDetailInfo is left as it was, so an earlier load stays on
                // screen.
                ToastUtils.showFailureToast(R.string.common_toast_network_error);
			}

			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				// Dismisses the dialog opened in onPreExecute.
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child activity that returns RESULT_OK triggers a full reload: the items are cleared
		// and the detail is fetched again.
		if (resultCode == RESULT_OK) {
			clearItems();
			initData();
		}
		// The result is also forwarded to the Umeng SSO handler registered for this request code,
		// which completes Sina authorization started from share().
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Configures the shared Umeng controller with Sina SSO and removes several platforms. It sets
	 * separate WeChat, WeChat circle and Sina contents that all use the same image, then opens the
	 * share panel.
	 */
	private void share() {
		final UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		SocializeConfig socializeConfig = mController.getConfig();
		socializeConfig.removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.RENREN, SHARE_MEDIA.TENCENT);
		// 设置微信好友分享内容
		String appID = "YOUR_WECHAT_APP_ID";
		// The shop's share URL is the link attached to the WeChat friend and circle shares.
		String contentUrl = mShopDetailInfo.shareUrl;
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(
				mContext, appID, contentUrl);
		wxHandler.setWXTitle(mShopDetailInfo.name);
		// 设置微信朋友圈分享内容
		UMImage mUMImgBitmap = null;
		// WeChat and Sina content fall back to the launcher icon when the shop has no image URL.
		if (TextUtils.isEmpty(mShopDetailInfo.imageUrl)) {
			mUMImgBitmap = new UMImage(mContext, R.drawable.ic_launcher);
		} else {
			mUMImgBitmap = new UMImage(mContext, mShopDetailInfo.imageUrl);
		}
		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		weixinContent.setShareContent(getBaseShareText());
		mController.setShareMedia(weixinContent);
		UMWXHandler circleHandler = mController.getConfig()
				.supportWXCirclePlatform(mContext, appID, contentUrl);
		circleHandler.setCircleTitle(mShopDetailInfo.name);
		CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
		circleMedia
				.setShareContent(getBaseShareText());
		mController.setShareMedia(circleMedia);
		// 设置新浪微博分享内容
		SinaShareContent sinaShareContent = new SinaShareContent(mUMImgBitmap);
		// Sina text is the base text, then the share URL in parentheses, then the suffix from
		// ShareUtils.getWeiBoContent.
		sinaShareContent.setShareContent(getBaseShareText()
				+ "( " + mShopDetailInfo.shareUrl + " )" + ShareUtils.getWeiBoContent());
		mController.setShareMedia(sinaShareContent);
		// The default content for the remaining platforms appends the URL directly after the base
		// text, with no separator.
		mController.setShareContent(getBaseShareText()
				+ mShopDetailInfo.shareUrl);
		mController.openShare(mContext, false);
	}

	/**
	 * Joins the trimmed name, phone and address with "/", skipping empty parts; for example name
	 * "Cafe", tel " 123 " and an empty address give "Cafe/123". The name is trimmed without a
	 * check, so it must be non-null.
	 */
	private String getBaseShareText() {
		StringBuilder builder = new StringBuilder();
		builder.append(mShopDetailInfo.name.trim());
		if (!PDUtils.isTextEmpty(mShopDetailInfo.telnum)) {
			builder.append("/").append(mShopDetailInfo.telnum.trim());
		}
		if (!PDUtils.isTextEmpty(mShopDetailInfo.address)) {
			builder.append("/").append(mShopDetailInfo.address.trim());
		}
		return builder.toString();
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void generateItems() {
		// Clearing first makes repeated calls, from updateView or a reload, rebuild the list
		// instead of appending to it.
		clearItems();

		// main information
		ListItem baseInfoGroupListItem = addItem(new GroupListItem());
		// For example, 3 recommendations and 5 dials give "3人推荐 5人拨打"; a zero count drops its
		// part, and the space is added only when both parts are present.
		String description = "";
		if (mShopDetailInfo.countRecommend > 0) {
			description += mShopDetailInfo.countRecommend + "人推荐";
		}
		if (mShopDetailInfo.countDialed > 0) {
			if (!TextUtils.isEmpty(description))
				description += " ";
			description += mShopDetailInfo.countDialed + "人拨打";
		}
		addItemTo(
				baseInfoGroupListItem,
				new ShopDetailHeaderListItem()
						.setUpToUser(mShopDetailInfo.isInHomeService)
						.setImageUrlList(mShopDetailInfo.imageUrls)
						.setIconUrl(mShopDetailInfo.imageUrl)
						.setTitle(mShopDetailInfo.name)
						.setSubTitle(mShopDetailInfo.subtitle)
						.setDescription(description));
		// The dial row appears only when a phone number exists.
		if (!TextUtils.isEmpty(mShopDetailInfo.telnum)) {
			addItemTo(baseInfoGroupListItem,
					new DialListItem()
							.setOnClickListener(new ListItem.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The dial is counted before any number is chosen, so opening
									// the chooser and cancelling still counts.
									Counter.counter(1, mShopId, Const.Counter.TEL, null);
									// A number string containing whitespace is treated as several
									// numbers: " 123 456 " is trimmed and split on \s+ into
									// ["123", "456"], shown in a chooser, and the tapped entry is
									// dialed. A single number is dialed directly. ACTION_DIAL only
									// opens the dialer with the number filled in.
									Pattern p = Pattern.compile("\\s");
									Matcher m = p.matcher(mShopDetailInfo.telnum
											.trim());
									if (m.find()) {
										final String[] array = mShopDetailInfo.telnum
												.trim().split("\\s+");
										AlertDialog.Builder builder = new AlertDialog.Builder(
												ShopDetailActivity.this)
												.setTitle(R.string.common_del)
												.setItems(
														array,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent intent = new Intent();
																intent.setAction(Intent.ACTION_DIAL);
																intent.setData(Uri
																		.parse("tel:"
																				+ array[which]));
																startActivity(intent);
															}
														});
										builder.show().setCanceledOnTouchOutside(
												true);
									} else {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_DIAL);
										intent.setData(Uri
												.parse("tel:"
														+ mShopDetailInfo.telnum));
										startActivity(intent);
									}
								}
							}));
		}

		if (!TextUtils.isEmpty(mShopDetailInfo.address)) {
			addItemTo(baseInfoGroupListItem,
					new HorizontalListItem()
							.setTitleMultiLine(true)
							.setIcon(R.drawable.ic_info_position)
							.setTitle(
									mShopDetailInfo.address
											+ " "
											+ PDUtils.m2km(mShopDetailInfo.distance))
							.setTitleMultiLine(true)
							.setOnClickListener(new ListItem.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The map opens only when both coordinates are positive;
									// otherwise the tap does nothing. The single shop is handed to
									// ShopsMapActivity through ShopsCache rather than through the
									// intent.
									if (mShopDetailInfo.latitude > 0
											&& mShopDetailInfo.longitude > 0) {
										ShopInfo shop = new ShopInfo();
										shop.shopId = mShopDetailInfo.shopId;
										shop.latitude = mShopDetailInfo.latitude;
										shop.longitude = mShopDetailInfo.longitude;
										shop.name = mShopDetailInfo.name;
										shop.distance = mShopDetailInfo.distance;
										shop.address = mShopDetailInfo.address;
										List<ShopInfo> shops = new ArrayList<ShopInfo>();
										shops.add(shop);
										ShopsCache.put(shops);
										Intent intent = new Intent(
												ShopDetailActivity.this,
												ShopsMapActivity.class);
										intent.putExtra(
												"is_from_shop",
												false);
										startActivity(intent);
									}
								}
							}));
		}
		// NORMAL shops show opening hours; every other type shows delivery area, delivery time,
		// minimum order and delivery fee, each only when non-empty.
		if (mShopDetailInfo.shopType == ShopDetailInfo.ShopType.NORMAL) {
			if (!isTextEmpty(mShopDetailInfo.openTime)) {
				addItemTo(
						baseInfoGroupListItem,
						new HorizontalListItem(true)
								.setIcon(R.drawable.info_time)
								.setTitle(R.string.info_title_open_time)
								.setOnClickListener(
										new ListItem.OnClickListener() {

											@Override
											public void onClick(View view) {
												Intent intent = new Intent(
														ShopDetailActivity.this,
														OpenTimeActivity.class);
												intent.putExtra(
														OpenTimeActivity.EXTRA_TITLE,
														getString(R.string.open_time));
												intent.putExtra(
														OpenTimeActivity.EXTRA_VALUE,
														mShopDetailInfo.openTime);
												startActivity(intent);
											}
										})
								.setDescription(mShopDetailInfo.openTime));
			}
		} else {
			if (!isTextEmpty(mShopDetailInfo.sendArea)) {
				addItemTo(baseInfoGroupListItem,
						new HorizontalListItem(true)
								.setIcon(R.drawable.info_range)
								.setTitle(R.string.info_title_send_area)
								.setDescription(mShopDetailInfo.sendArea));
			}
			if (!isTextEmpty(mShopDetailInfo.sendTime)) {
				addItemTo(
						baseInfoGroupListItem,
						new HorizontalListItem(true)
								.setIcon(R.drawable.info_delivery_time)
								.setTitle(R.string.info_title_send_time)
								.setOnClickListener(
										new ListItem.OnClickListener() {
											@Override
											public void onClick(View view) {
												Intent intent = new Intent(
														ShopDetailActivity.this,
														OpenTimeActivity.class);
												intent.putExtra(
														OpenTimeActivity.EXTRA_TITLE,
														getString(R.string.info_title_send_time));
												intent.putExtra(
														OpenTimeActivity.EXTRA_VALUE,
														mShopDetailInfo.sendTime);
												startActivity(intent);
											}
										})
								.setDescription(mShopDetailInfo.sendTime));
			}
			if (!isTextEmpty(mShopDetailInfo.startMoney)) {
				addItemTo(baseInfoGroupListItem,
						new HorizontalListItem(true)
								.setIcon(R.drawable.info_send_up)
								.setTitle(R.string.info_title_start_money)
								.setDescription(mShopDetailInfo.startMoney+"元"));
			}
			if (!isTextEmpty(mShopDetailInfo.sendMoney)) {
				addItemTo(baseInfoGroupListItem,
						new HorizontalListItem(true)
								.setIcon(R.drawable.info_delivery_money)
								.setTitle(R.string.info_title_freigh)
								.setDescription(mShopDetailInfo.sendMoney+"元"));
			}
		}

		if (!isTextEmpty(mShopDetailInfo.summary)) {
			// The summary item is added to the group before its gravity is set; both calls act on
			// the same object.
			VerticalListItem summary = new VerticalListItem();
			summary.setTitle(R.string.info_title_summary);
			summary.setDescription(mShopDetailInfo.summary);
			addItemTo(baseInfoGroupListItem, summary);
            // Overrides the right gravity set for descriptions in initViews, so the long summary
            // text reads left-aligned.
            summary.setDescriptionGravity(Gravity.LEFT);
		}

		if (mShopDetailInfo.shopType == ShopDetailInfo.ShopType.NORMAL) {
			if (!isTextEmpty(mShopDetailInfo.payDetail)) {
				addItemTo(
						baseInfoGroupListItem,
						new VerticalListItem().setTitle(
								R.string.info_title_pay_detail)
								.setDescription(mShopDetailInfo.payDetail));
			}
			if (!isTextEmpty(mShopDetailInfo.recommend)) {
				addItemTo(
						baseInfoGroupListItem,
						new VerticalListItem().setTitle(
								R.string.info_title_recommend)
								.setDescription(mShopDetailInfo.recommend));
			}
		}

		// add campaign features
		if (mShopDetailInfo.shopType == ShopDetailInfo.ShopType.NORMAL) {
			// The campaign group is created unconditionally and hidden by hideIfEmpty at the end
			// when no sentiment, groupon or coupon row was added.
			ListItem campaignInfoGroupListItem = addItem(new GroupListItem());
			// sentiment, groupons and coupons are dereferenced without checks, so a NORMAL shop's
			// data must carry all three.
			if (!isTextEmpty(mShopDetailInfo.sentiment.feature)
					|| !isTextEmpty(mShopDetailInfo.sentiment.feeling)) {
				addItemTo(
						campaignInfoGroupListItem,
						new HorizontalListItem()
								.setIcon(R.drawable.info_feature)
								.setTitle(R.string.info_title_sentiment)
								.setOnClickListener(
										new ListItem.OnClickListener() {
											@Override
											public void onClick(View view) {
												Intent intent = new Intent(
														ShopDetailActivity.this,
														SentimentActivity.class);
												intent.putExtra(
														SentimentActivity.EXTRA_FEATURE,
														mShopDetailInfo.sentiment.feature);
												intent.putExtra(
														SentimentActivity.EXTRA_FEELING,
														mShopDetailInfo.sentiment.feeling);
												startActivity(intent);
											}
										}));
			}

			// groupons
			for (final ShopDetailInfo.Groupon groupon : mShopDetailInfo.groupons) {
				addItemTo(
						campaignInfoGroupListItem,
						new HorizontalListItem(true)
								.setIcon(R.drawable.info_group)
								.setTitle(groupon.groName)
								.setOnClickListener(
										new ListItem.OnClickListener() {
											@Override
											public void onClick(View view) {
												Intent intent = new Intent(
														ShopDetailActivity.this,
														GrouponActivity.class);
												intent.putExtra(
														"extra_groid",
														groupon.groId);
												intent.putExtra(
														"extra_shop_name",
														getTitle().toString());
												startActivity(intent);
											}
										}));
			}

			// coupons
			for (final ShopDetailInfo.Coupon coupon : mShopDetailInfo.coupons) {
				addItemTo(
						campaignInfoGroupListItem,
						new HorizontalListItem(true)
								.setIcon(R.drawable.info_coupon)
								.setTitle(coupon.couName)
								.setOnClickListener(
										new ListItem.OnClickListener() {
											@Override
											public void onClick(View view) {
												long[] couIds = new long[mShopDetailInfo.coupons
														.size()];
												for (int i = 0; i < mShopDetailInfo.coupons
														.size(); i++) {
													couIds[i] = mShopDetailInfo.coupons
															.get(i).couId;
												}
												Intent intent = new Intent(
														ShopDetailActivity.this,
														CouponActivity.class);
												intent.putExtra(
														CouponActivity.EXTRA_COU_IDS,
														couIds);
												intent.putExtra(
														CouponActivity.EXTRA_COU_ID,
														coupon.couId);
												startActivity(intent);
											}
										}));
			}
			hideIfEmpty(campaignInfoGroupListItem);
		}

		// Menu Info
		if (mShopDetailInfo.shopType == ShopDetailInfo.ShopType.DELIVERY) {
			// DELIVERY shops get a menu group that loads asynchronously. Each menu becomes an
			// expandable row whose dish list is built only when it is expanded, from the MenuInfo
			// stored as custom data.
			addItem(new EmphasisListItem(new GroupListItem()
					.setTitle(R.string.info_title_send_menu)
					.setAsyncDataLoader(
							new ListItem.AsyncDataLoader() {
								@Override
								public Object doLoadData() throws Throwable {
									return com.jalralor.xiaoqu.model.Menu.getMenuInfo(mShopId);
								}
	
								@Override
								public void onLoadSucceed(ListItem parent,
										Object data) {
									List<MenuInfo> menuInfoList = (List<MenuInfo>) data;
									for (MenuInfo menuInfo : menuInfoList) {
										addItemTo(
												parent,
												new HorizontalListItem(true)
														.setTitle(menuInfo.name)
														.setCustomData(menuInfo)
														.setExpandViewLoader(
																new ListItem.ExpandViewLoader() {
																	@Override
																	public View loadView(
																			Object customData) {
																		return getMenuDishesView((MenuInfo) customData);
																	}
																}));
									}
									// An empty menu list, and a failed load below, both leave the
									// group hidden by hideIfEmpty.
									hideIfEmpty(parent);
								}
	
								@Override
								public void onLoadFailed(ListItem parent,
										Throwable error) {
									hideIfEmpty(parent);
								}
	
							})));
		}

		// shop info
		if (mShopDetailInfo.isStore == 1) {
			addItem(new EmphasisListItem(new GroupListItem()
					.setAsyncDataLoader(new ListItem.AsyncDataLoader() {

						@Override
						public Object doLoadData() throws Throwable {
							return GoodsManager_.getInstance_(ShopDetailActivity.this)
									.getShopTopGoods(mShopDetailInfo.storeInfo.storeId);
						}

						@Override
						public void onLoadSucceed(ListItem parent, Object data) {
							parent.setTitle("店铺");
								((GroupListItem)parent).addSubListItem(new ListItem(R.layout.widget_open_hour)
								.setTitle(String.format("配送时间:%s-%s | %s元起送 | 送货费:%s元"
										, mShopDetailInfo.storeInfo.serviceStartTime
										, mShopDetailInfo.storeInfo.serviceEndTime
										, mShopDetailInfo.storeInfo.minimumAmount
										, mShopDetailInfo.storeInfo.deliveryFee)));
							
							List<GoodsInfo> goodsInfos = (List<GoodsInfo>) data;
							for (final GoodsInfo goodsInfo : goodsInfos) {
								((GroupListItem) parent).addSubListItem(new GoodsListItem()
										.setData(goodsInfo)
										.setAction(mShopDetailInfo.storeInfo.isAcceptOrder ? 
												1 : 4)
										.setOnActionClickedListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Goes through the shared static addToCart, so the
												// one-store-per-cart check applies here as well.
												addToCart(ShopDetailActivity.this, mShopDetailInfo.storeInfo, goodsInfo.itemId);
											}
										}));
							}
							
							((GroupListItem) parent).addSubListItem(new SubmitButtonListItem()
								.setButton("查看全部")
								.setButtonOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The goods list receives the store, for its cart, and
										// its hours, delivery fee and minimum amount.
										GoodsListActivity_.intent(ShopDetailActivity.this)
											.storeId(mShopDetailInfo.storeInfo.storeId)
											.storeInfo(mShopDetailInfo.storeInfo)
											.openTime(mShopDetailInfo.storeInfo.serviceStartTime)
											.closeTime(mShopDetailInfo.storeInfo.serviceEndTime)
											.deliveryFee(mShopDetailInfo.storeInfo.deliveryFee)
											.minimumAmount(mShopDetailInfo.storeInfo.minimumAmount)
											.start();
									}
								})
							);
						}

						@Override
						public void onLoadFailed(ListItem parent,
								Throwable error) {
							Logger.e("Goods data load failed", error);
						}

					})));
		}

		// For example, 12 commentaries give "12个评价"; zero leaves the description empty.
		String commentaryCount = "";
		if (mShopDetailInfo.commentaryCount > 0) {
			commentaryCount = mShopDetailInfo.commentaryCount + "个评价";
		}
		ListItem commentaryGroupListItem = addItem(new GroupListItem());
		addItemTo(
				commentaryGroupListItem,
				new ListItem(R.layout.widget_readonly_horizontal_list_item)
						.setIcon(R.drawable.info_evaluation)
						.setTitle(R.string.info_title_commentarys)
						.setOnClickListener(new ListItem.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(
										ShopDetailActivity.this,
										CommentaryActivity.class);
								intent.putExtra(
										"extra_shop_id",
										mShopId);
								intent.putExtra(
										"extra_shop_name",
										mShopDetailInfo.name);
								startActivity(intent);
							}
						}).setDescription(commentaryCount));

		// traffic info
		if (mShopDetailInfo.shopType == ShopDetailInfo.ShopType.NORMAL) {
			if (!isTextEmpty(mShopDetailInfo.trafficInfo)) { // 交通信息不为空
				// The traffic group is created only for NORMAL shops with traffic text, so no
				// empty group is ever added.
				ListItem trafficInfoGroupListItem = addItem(new GroupListItem());
				addItemTo(trafficInfoGroupListItem,
						new HorizontalListItem()
								.setIcon(R.drawable.info_bus_icon)
								.setTitle(R.string.info_title_traffic_info)
								.setOnClickListener(
										new ListItem.OnClickListener() {
											@Override
											public void onClick(View view) {
												Intent intent = new Intent(
														ShopDetailActivity.this,
														TrafficInfoActivity.class);
												intent.putExtra(
														"extra_traffic",
														mShopDetailInfo.trafficInfo);
												startActivity(intent);
											}
										}));
			}
		}

		// The bottom bar holds the recommend, share and debug buttons; it and the padding after it
		// are added last, so they stay at the end of the list.
		final HorizontalThreeListItem horizontalThreeListItem = new HorizontalThreeListItem();
		horizontalThreeListItem.isRecommend(mShopDetailInfo.isRecommended);
		horizontalThreeListItem.setOnRecomendListenser(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A shop already recommended only shows a toast. Otherwise the recommendation is
				// sent, and only on success the local flag is set to 1 and the bar redrawn, so a
				// failed request leaves the button in its old state.
				if (mShopDetailInfo.isRecommended == Const.Recommend.TRUE) {
					ToastUtils
							.showToast(R.drawable.ic_toast_recommended,
									R.string.common_recommend_ever);
				} else {
					// 推荐
					Counter.counter(1, mShopId, Const.Counter.GOOD,
							new Counter.CounterSuccessCallback() {

								@Override
								public void onSuccess() {
									ToastUtils
											.showToast(
													R.drawable.ic_recommend_success,
													R.string.dialog_title_share_textview);
									mShopDetailInfo.isRecommended = 1;
									horizontalThreeListItem
											.isRecommend(mShopDetailInfo.isRecommended);
								}
							});
				}
			}
		});
		horizontalThreeListItem.setOnShareListenser(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
		horizontalThreeListItem.setOnDebugListenser(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens DebugActivity for the same shop id.
				Intent intent = new Intent(ShopDetailActivity.this, DebugActivity.class);
				intent.putExtra("extra_shop_id", mShopId);
				startActivity(intent);
			}
		});
		addItem(horizontalThreeListItem);
		addItem(new PaddingListItem(50));
	}

	/**
	 * Returns null when the menu or its dish list is null. Otherwise it builds a vertical layout
	 * with one inflated row per dish, showing its name and its price followed by 元.
	 */
	private View getMenuDishesView(MenuInfo menuInfo) {

		if ((menuInfo == null) || (menuInfo.dishes == null)) {
			return null;
		}
		LinearLayout base = new LinearLayout(this);
		base.setOrientation(LinearLayout.VERTICAL);
		for (MenuInfo.Dish dish : menuInfo.dishes) {
			View dishView = View.inflate(this, R.layout.view_common_dish, null);
			TextView dishName = (TextView) dishView
					.findViewById(R.id.dish_name);
			dishName.setText(dish.dishName);
			TextView dishPrice = (TextView) dishView
					.findViewById(R.id.dish_price);
			dishPrice.setText(dish.price + "元");
			base.addView(dishView);
		}
		return base;
	}

	/**
	 * Builds a horizontal row of at most three images: the loop breaks after index 2, so five URLs
	 * show only the first three. Each image gets an 8-pixel left margin and a maximum width of 100
	 * pixels.
	 */
	private View getImageList(List<String> imageUrlList) {
		LinearLayout base = new LinearLayout(this);
		for (int index = 0; index < imageUrlList.size(); ++index) {
			String imageUrl = imageUrlList.get(index);
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 8;
			imageView.setLayoutParams(params);
			imageView.setMaxWidth(100);
			base.addView(imageView);
			ImageLoaderUtils.displayImage(imageUrl, imageView);
			// show at most three images
			if (index == 2)
				break;
		}
		return base;
	}

	/**
	 * A cart holds goods from one store only. If it already belongs to another store, the user is
	 * asked to clear it instead of adding. Clearing does not add the tapped goods, so the user must
	 * tap again. The goods list adds through here too, so the activity answers the prompt.
	 */
	static void addToCart(WidgetActivity activity, ShopDetailInfo.StoreInfo storeInfo, long goodsId) {
		// Stores are compared by storeId only. An empty cart (null store) or a cart from the same
		// store skips the prompt: the store is saved and the quantity picker opens.
		ShopDetailInfo.StoreInfo current = CartManager_.getInstance_(activity).getStoreInfo();
		if(current != null && current.storeId != storeInfo.storeId) {
			SimpleDialogFragment.createBuilder(activity, activity.getSupportFragmentManager())
			.setTitle("小提示")
			.setMessage("您在"+current.storeName+"挑选的商品还在购物车，需要清空购物车才能在这家店铺购物。")
			.setPositiveButtonText("清空购物车")
			.setNegativeButtonText("取消")
			.show();
		} else {
			// Binding the cart to this store before the picker opens makes the next addToCart from
			// another store see a conflict.
			CartManager_.getInstance_(activity).saveStoreInfo(storeInfo);
			GoodsCountFragment_.builder()
				.goodsId(goodsId)
				.build()
				.show(activity.getSupportFragmentManager(), "count");
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Empties the cart after the clear-cart prompt; requestCode is not checked, and the tapped
		// goods are not added here.
		CartManager_.getInstance_(this).clear();
	}

	/**
	 * Cancelling leaves the cart and its store unchanged.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
}
