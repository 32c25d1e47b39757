/*
 * Shows one group-buy deal, identified by an id taken from the launching intent's extras or its
 * data URI, and lets the user favorite, share, recommend, call, map or order it. The id is set in
 * initGlobal, and initData loads the deal through Groupon.getGrouponInfo. The onDataReady callback
 * stores the result in mGrouponInfo, fills every view and then reveals the scroll view. The click
 * listeners and the share code all read mGrouponInfo, so they depend on that load having finished.
 * mFavorite is shared by the favorite task and the options menu, and each change is followed by
 * supportInvalidateOptionsMenu so the menu icon is rebuilt from it.
 */
package com.jalralor.xiaoqu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.jalralor.lib.cache.ShopsCache;
import com.jalralor.lib.image.ImageLoaderUtils;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.utils.Res;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.controls.ObservableScrollView;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.model.Counter;
import com.jalralor.xiaoqu.model.Groupon;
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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GrouponActivity extends PinBaseActivity {

	/**
	 *  团购ID
	 */
	public static final String EXTRA_GROID = "extra_groid";
	/**
	 * Intent extra holding the title shown in the action bar until the loaded deal's shop name
	 * replaces it.
	 */
	public static final String EXTRA_SHOP_NAME = "extra_shop_name";

	private ObservableScrollView mGrouponScrollView;
	private ImageView mGrouponImageView;
	private Button mGrouponBuyButton;
	private TextView mGrouponDetailPicTextView;
	private TextView mGrouponValueTextView;
	private TextView mGrouponPriceTextView;
	private TextView mGrouponNameTextView;
	private TextView mGrouponMerchantEndDateTextView;
	private TextView mGrouponPersonBuyTextView;
	private TextView mGrouponDetailTextView;
	private TextView mGrouponTipTextView;
	private TextView mGrouponWebTextView;

	/**
	 * Floating bar with a second price and buy button, shown only once the page has scrolled past
	 * the main image.
	 */
	private View mGrouponFlowView;
	private TextView mGrouponFlowPriceTextView;
	private TextView mGrouponFlowValueTextView;
	private Button mGrouponFlowBuyButton;

	private TextView mGrouponCallTextView;
	private TextView mGrouponPositionTextView;
	private TextView mGrouponShopTextView;
	private TextView mGrouponShopName;

	private ProgressBar mGrouponImageViewProgressBar;

	/**
	 * Deal id sent to the favorite, recommend, order and debug requests; 0 when neither the extras
	 * nor the URI supply one.
	 */
	private long mGrouponId;
	/**
	 * Whether the deal is currently a favorite. It is set from the server in onDataReady and
	 * flipped after each successful toggle, and onPrepareOptionsMenu reads it to pick the title
	 * and icon.
	 */
	private boolean mFavorite;

	/**
	 * Loaded deal; it stays null until onDataReady runs, and the listeners and share code read it.
	 */
	private GrouponInfo mGrouponInfo;

	/**
	 * A data URI overrides the extra id. A path such as /groupon/123 has two segments, so its last
	 * segment "123" gives id 123. A path with only one segment leaves salt at "0", which sets the
	 * id to 0.
	 */
	@Override
	protected void initGlobal() {
		setContentView(R.layout.act_groupon);

		mGrouponId = getIntent().getLongExtra(EXTRA_GROID, 0);

		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			String splitString = uri.getPath();
			String salt = "0";
			List<String> list = uri.getPathSegments();
			if (list.size() >= 2) {
				salt = list.get(list.size() - 1);
			}
			try {
				mGrouponId = Long.valueOf(salt);
			} catch (Exception e1) {
				// Keep the ID from the extras if the path segment is not a number.
			}
		}

		// 第一次进入时显示收藏引导
		if (Preferences.isGuideGrouponFav()) {
			// The flag is cleared before the guide starts, so the favorite guide opens only on the
			// first visit.
			Preferences.setGuideGrouponFav(false);
			Intent guideIntent = new Intent(this, LeadActivity_.class);
			guideIntent.putExtra(LeadActivity.KEY_TYPE, LeadActivity.FAVORITE_GROUPUN);
			startActivity(guideIntent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_detail_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * When mFavorite is false the item offers "favorite" with the plain icon, and when it is true
	 * it offers "remove favorite" with the pressed icon.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = (MenuItem) menu.findItem(R.id.action_shop_detail);
		if (!mFavorite) {
			menuItem.setTitle(R.string.actionbar_shop_detail_favorite);
			menuItem.setIcon(R.drawable.nav_favorite);
		} else {
			menuItem.setTitle(R.string.actionbar_shop_detail_dis_favorite);
			menuItem.setIcon(R.drawable.nav_favorite_press);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The favorite item returns true at once, while the server call runs in a background task. Any
	 * other item falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOK = false;
		if (item.getItemId() == R.id.action_shop_detail) {
			isOK = true;

			new AsyncTask<Void, Void, HttpResult>() {
				Dialog mDialog = null;

				protected void onPreExecute() {
					mDialog = LoadingDialog.show(GrouponActivity.this);
				};

				@Override
				protected HttpResult doInBackground(Void... params) {
					HttpResult result;
					// Chooses between delete and add from mFavorite as it is at the moment the
					// background call runs. The 2 is passed unchanged to both Server calls.
					if (mFavorite) {
						result = Server.deleteFavorite(2, mGrouponId);
					} else {
						result = Server.addFavorites(2, mGrouponId);
					}
					return result;
				}

				@Override
				protected void onPostExecute(HttpResult result) {
					super.onPostExecute(result);

					// mFavorite flips only on code 200, so a failed request leaves both the flag
					// and the menu icon as they were.
					if (result.code == 200) {
						if (mFavorite) {
							mFavorite = false;
							ToastUtils.showToast(R.drawable.ic_toast_unfav, R.string.footbar_delete_favorite_success);
						} else {
							mFavorite = true;
							ToastUtils.showToast(R.drawable.ic_toast_fav, R.string.footbar_add_favorite_success);
						}
						supportInvalidateOptionsMenu();
					} else {
						ToastUtils.showFailureToast(R.string.common_toast_network_error);
					}

					// The loading dialog is dismissed on both the success path and the failure
					// path.
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			}.execute();
		}

		if (!isOK) {
			isOK = super.onOptionsItemSelected(item);
		}

		return isOK;
	}

	@Override
	protected void initViews() {
		mGrouponScrollView = (ObservableScrollView) this.findViewById(R.id.GrouponScrollView);
		mGrouponImageView = (ImageView) this.findViewById(R.id.GrouponImageView);
		mGrouponBuyButton = (Button) this.findViewById(R.id.GrouponBuyButton);
		mGrouponDetailPicTextView = (TextView) this.findViewById(R.id.GrouponDetailPicTextView);
		mGrouponValueTextView = (TextView) this.findViewById(R.id.GrouponValueTextView);
		mGrouponPriceTextView = (TextView) this.findViewById(R.id.GrouponPriceTextView);
		mGrouponNameTextView = (TextView) this.findViewById(R.id.GrouponNameTextView);
		mGrouponMerchantEndDateTextView = (TextView) this.findViewById(R.id.GrouponMerchantEndDateTextView);
		mGrouponPersonBuyTextView = (TextView) this.findViewById(R.id.GrouponPersonBuyTextView);
		mGrouponDetailTextView = (TextView) this.findViewById(R.id.GrouponDetailTextView);
		mGrouponTipTextView = (TextView) this.findViewById(R.id.GrouponTipTextView);
		mGrouponWebTextView = (TextView) this.findViewById(R.id.GrouponWebTextView);

		mGrouponFlowView = this.findViewById(R.id.GrouponFlowView);
		mGrouponFlowPriceTextView = (TextView) this.findViewById(R.id.GrouponFlowPriceTextView);
		mGrouponFlowValueTextView = (TextView) this.findViewById(R.id.GrouponFlowValueTextView);
		mGrouponFlowBuyButton = (Button) this.findViewById(R.id.GrouponFlowBuyButton);

		mGrouponCallTextView = (TextView) this.findViewById(R.id.GrouponCallTextView);
		mGrouponPositionTextView = (TextView) this.findViewById(R.id.GrouponPositionTextView);
		mGrouponShopTextView = (TextView) this.findViewById(R.id.GrouponShopTextView);
		mGrouponShopName = (TextView)this.findViewById(R.id.groupon_shop_name);

		mGrouponImageViewProgressBar = (ProgressBar) this.findViewById(R.id.GrouponImageViewProgressBar);
	}

	/**
	 * Uses the views found in initViews. The scroll view stays hidden until onDataReady shows it,
	 * so a failed load leaves the page empty.
	 */
	@Override
	protected void initProperty() {
		mGrouponScrollView.setVisibility(View.GONE);
		// Strike-through is added to the paint's existing flags on these two views.
		mGrouponValueTextView.getPaint().setFlags(mGrouponValueTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mGrouponFlowValueTextView.getPaint().setFlags(mGrouponFlowValueTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// Starts with the title passed by the caller; onDataReady later replaces it with the shop
		// name from the server.
		getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_SHOP_NAME));
	}

	/**
	 * The loading dialog appears in onPreExecute and is dismissed in onPostExecute. onFailure only
	 * shows a network-error toast, leaving mGrouponInfo null and the content hidden.
	 */
	@Override
	protected void initData() {
		Groupon.getGrouponInfo(mGrouponId, new Groupon.GetGrouponInterface() {
			Dialog mDialog;

			protected void onPreExecute() {
				mDialog = LoadingDialog.show(GrouponActivity.this);
				super.onPreExecute();
			};

			protected void onDataReady(GrouponInfo info) {
				super.onDataReady(info);
				getSupportActionBar().setTitle(info.shopName);

				mGrouponInfo = info;
				// With no phone number the call row is hidden entirely, not left blank.
				if (TextUtils.isEmpty(info.telnum)) {
					// 隐藏
					mGrouponCallTextView.setVisibility(View.GONE);
				} else {
					mGrouponCallTextView.setText(info.telnum);
				}
				mGrouponPositionTextView.setText(info.address);

				mGrouponShopName.setText(info.shopName);
				// For example, originalPrice 100 and discount 5.5 produce "100元 5.5折". The main
				// view and the floating view get the same text, and initProperty has struck it
				// through.
				mGrouponValueTextView.setText(info.originalPrice + "元 " + info.discount + "折");
				mGrouponFlowValueTextView.setText(info.originalPrice + "元 " + info.discount + "折");
				mGrouponPriceTextView.setText(String.valueOf(info.price) + "元");
				mGrouponFlowPriceTextView.setText(String.valueOf(info.price) + "元");

				mGrouponNameTextView.setText(info.groName);
				mGrouponMerchantEndDateTextView.setText(info.groMerchantEndDate);
				mGrouponPersonBuyTextView.setText("已有" + info.groBought + "人购买");
				mGrouponDetailTextView.setText(info.groDetail);
				mGrouponTipTextView.setText(info.groTip);
				mGrouponWebTextView.setText(Res.getString(R.string.coupon_website, info.groWebsite));

				// The progress bar appears when loading starts and hides on failure or completion.
				// A cancelled load leaves it as it is.
				ImageLoaderUtils.displayImage(info.groImageUrl, mGrouponImageView, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mGrouponImageViewProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						mGrouponImageViewProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mGrouponImageViewProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

				// An unavailable deal greys out, disables and relabels both buy buttons, so
				// neither can start an order.
				if (!info.ifAvailable) {
					mGrouponBuyButton.setBackgroundResource(R.color.item_description_color);
					mGrouponBuyButton.setEnabled(false);
					mGrouponBuyButton.setText(R.string.groupon_unBuy);
					mGrouponFlowBuyButton.setBackgroundResource(R.color.item_description_color);
					mGrouponFlowBuyButton.setEnabled(false);
					mGrouponFlowBuyButton.setText(R.string.groupon_unBuy);
				}

				// Takes the initial favorite state from the server and rebuilds the menu to match.
				mFavorite = info.ifFavorite;
				supportInvalidateOptionsMenu();

				mGrouponScrollView.setVisibility(View.VISIBLE);
			}

			protected void onPostExecute() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				super.onPostExecute();
			};

			// Shows a toast after the superclass handles the error; nothing else on the page
			// changes.
			protected void onFailure(Throwable e) {
				super.onFailure(e);
				ToastUtils.showFailureToast(R.string.common_toast_network_error);
			}
		});
	}

	/**
	 * Looks up the SSO handler registered for this request code, if there is one, and passes it
	 * the result. This lets a login begun from the share panel finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds separate content for WeChat, WeChat Moments and Sina Weibo from mGrouponInfo, then
	 * opens the share panel. Douban, email, QZone, Renren and Tencent are removed from the panel
	 * first. It needs the deal to be loaded, because every field it reads comes from mGrouponInfo.
	 */
	private void share() {
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);

		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		SocializeConfig socializeConfig = mController.getConfig();
		socializeConfig.removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QZONE, SHARE_MEDIA.RENREN,
				SHARE_MEDIA.TENCENT);

		String appID = "YOUR_WEIXIN_APP_ID";
		// The deal's share URL is the link passed to both WeChat handlers and is also added to the
		// Weibo and default texts.
		String contentUrl = mGrouponInfo.shareUrl;
		// 添加微信平台
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(mContext, appID, contentUrl);
		wxHandler.setWXTitle(mGrouponInfo.shopName);

		UMImage mUMImgBitmap;
		// WeChat and Sina shares fall back to the launcher icon when there is no image URL.
		if (TextUtils.isEmpty(mGrouponInfo.groImageUrl)) {
			mUMImgBitmap = new UMImage(mContext, R.drawable.ic_launcher);
		} else {
			mUMImgBitmap = new UMImage(mContext, mGrouponInfo.groImageUrl);
		}

		// 设置分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		// WeChat and Moments get the base text alone, because their link is supplied through
		// contentUrl.
		weixinContent.setShareContent(getBaseShareText());
		mController.setShareMedia(weixinContent);

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(mContext, appID, contentUrl);
		wxCircleHandler.setCircleTitle(mGrouponInfo.shopName);

		CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
		circleMedia.setShareContent(getBaseShareText());
		mController.setShareMedia(circleMedia);

		// 分享到新浪微博
		SinaShareContent sinaShareContent = new SinaShareContent(mUMImgBitmap);
		// Weibo has no separate link field, so the URL is put in the text as "( url )", followed
		// by the text from ShareUtils.getWeiBoContent().
		sinaShareContent.setShareContent(getBaseShareText() + "( " + mGrouponInfo.shareUrl + " )" + ShareUtils.getWeiBoContent());
		mController.setShareMedia(sinaShareContent);

		// Default text for platforms without their own content, which is the base text followed
		// directly by the URL.
		mController.setShareContent(getBaseShareText() + mGrouponInfo.shareUrl);

		mController.openShare(mContext, false);
	}

	/**
	 * Joins the trimmed deal name and the trimmed detail with a slash, for example "  Set A " and
	 * "two drinks" give "Set A/two drinks". When PDUtils reports the detail as empty, only the
	 * name is used.
	 */
	private String getBaseShareText() {
		StringBuilder sb = new StringBuilder();
		sb.append(mGrouponInfo.groName.trim());
		if (!PDUtils.isTextEmpty(mGrouponInfo.groDetail)) {
			sb.append("/").append(mGrouponInfo.groDetail.trim());
		}
		return sb.toString();
	}

	/**
	 * Wires every click and scroll handler. Each one except the scroll listener and the debug
	 * button reads mGrouponInfo.
	 */
	@Override
	protected void initListener() {
		mGrouponShopTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GrouponActivity.this, ShopDetailActivity.class);
				// Passes the shop id and shop name from the loaded deal as extras to
				// ShopDetailActivity.
				intent.putExtra("extra_shopid", mGrouponInfo.shopId);
				intent.putExtra("extre_shop_name", mGrouponInfo.shopName);
				startActivity(intent);
			}
		});

		mGrouponPositionTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the deal's shop location into a one-element list. The list goes into
				// ShopsCache before ShopsMapActivity starts, and the intent itself carries only
				// the is_from_shop flag.
				ShopInfo shop = new ShopInfo();
				shop.shopId = mGrouponInfo.shopId;
				shop.latitude = mGrouponInfo.latitude;
				shop.longitude = mGrouponInfo.longitude;
				shop.name = mGrouponInfo.shopName;
				shop.distance = mGrouponInfo.distance;
				shop.address = mGrouponInfo.address;
				List<ShopInfo> shops = new ArrayList<ShopInfo>();
				shops.add(shop);

				ShopsCache.put(shops);
				Intent intent = new Intent(GrouponActivity.this, ShopsMapActivity.class);
				intent.putExtra("is_from_shop", false);
				startActivity(intent);
			}
		});

		mGrouponCallTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 统计电话拨打
				Counter.counter(1, mGrouponInfo.shopId, Const.Counter.TEL, new Counter.CounterSuccessCallback() {

					@Override
					public void onSuccess() {
					}
				});

				// The call is counted before the number is checked, so a click is recorded even
				// when no dialer opens.
				final String telnum = mGrouponInfo.telnum;
				if (!TextUtils.isEmpty(telnum)) {
					Pattern p = Pattern.compile("\\s");
					Matcher m = p.matcher(mGrouponInfo.telnum.trim());
					if (m.find()) {
						// 多个号码时让用户选择
						final String[] array = mGrouponInfo.telnum.trim().split("\\s+");
						AlertDialog.Builder dialog = new AlertDialog.Builder(GrouponActivity.this)
								.setTitle(R.string.common_del)
								.setItems(array, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_DIAL);
										// ACTION_DIAL opens the dialer with the chosen number
										// filled in, and the user still has to confirm the call.
										intent.setData(Uri.parse("tel:" + array[which]));
										startActivity(intent);
									}
								});
						// The dialog can be dismissed by tapping outside it, in which case no
						// number is dialed.
						dialog.show().setCanceledOnTouchOutside(true);
					} else {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + telnum));
						startActivity(intent);
					}
				}
			}
		});

		mGrouponScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(int x, int y, int oldX, int oldY) {
				// The threshold is the image height plus two vertical margins. For a 400 px image
				// and a 16 px margin it is 432, so at y 431 the floating bar is hidden and at y
				// 432 it is shown.
				if (y < (mGrouponImageView.getHeight() + Res.getDimenPixelSize(R.dimen.activity_vertical_margin) * 2)) {
					mGrouponFlowView.setVisibility(View.GONE);
				} else {
					mGrouponFlowView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Both buy buttons start OrderActivity with the same id, name and price extras, and both
		// are disabled in onDataReady when the deal is unavailable.
		mGrouponBuyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GrouponActivity.this, OrderActivity.class);
				intent.putExtra("extra_groupon_id", mGrouponId);
				intent.putExtra("extra_groupon_name", mGrouponInfo.groName);
				intent.putExtra("extra_groupon_price", mGrouponInfo.price);
				startActivity(intent);
			}
		});

		mGrouponFlowBuyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GrouponActivity.this, OrderActivity.class);
				intent.putExtra("extra_groupon_id", mGrouponId);
				intent.putExtra("extra_groupon_name", mGrouponInfo.groName);
				intent.putExtra("extra_groupon_price", mGrouponInfo.price);
				startActivity(intent);
			}
		});

		mGrouponDetailPicTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The web page is keyed by the loaded deal's own groId, and the deal name is
				// passed as its title extra.
				Intent intent = new Intent(GrouponActivity.this, GrouponWebActivity.class);
				intent.putExtra("extra_groid", mGrouponInfo.groId);
				intent.putExtra("extra_shop_name", mGrouponInfo.groName);
				startActivity(intent);
			}
		});

		findViewById(R.id.share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});

		findViewById(R.id.debug).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the deal id under the extra_shop_id key.
				Intent intent = new Intent(mContext, DebugActivity.class);
				intent.putExtra("extra_shop_id", mGrouponId);
				startActivity(intent);
			}
		});

		findViewById(R.id.recommend).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// An already recommended deal only shows a toast. Otherwise the recommendation is
				// counted against the deal id.
				if (mGrouponInfo.isRecommended == Const.Recommend.TRUE) {
					ToastUtils.showToast(R.drawable.ic_toast_recommended, R.string.common_recommend_ever);
				}else {
					Counter.counter(2, mGrouponId, Const.Counter.GOOD, new Counter.CounterSuccessCallback() {
						@Override
						public void onSuccess() {
							ToastUtils.showToast(R.drawable.ic_recommend_success, R.string.dialog_title_share_textview);
							// The flag changes only in the success callback, so after a failed
							// count the user can tap again and retry.
							mGrouponInfo.isRecommended = 1;
						}
					});
				}
			}
		});
	}
}
