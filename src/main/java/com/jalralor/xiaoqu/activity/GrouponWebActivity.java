/*
 * Shows one groupon's web detail page in a WebView, with its price, its original price, a buy
 * button and a favorite toggle in the action bar. The groupon id comes from the launching intent.
 * initData fetches the GrouponInfo, which fills the price labels, the favorite flag, the buy
 * button's availability and the page URL to load. mFavorite is shared by onPrepareOptionsMenu,
 * which picks the menu title and icon from it, and by the menu click, which asks the server to
 * flip it and redraws the menu on success. The buy button opens OrderActivity only after the info
 * has arrived.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.GrouponInfo;
import com.jalralor.xiaoqu.model.Groupon;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

public class GrouponWebActivity extends PinBaseActivity {

	private Button mGrouponBuyButton;
	private TextView mGrouponValueTextView;
	private TextView mGrouponPriceTextView;
	private WebView mOrderWebviewView;
	/**
	 * Null until onDataReady runs; the buy click checks it before reading the name and price.
	 */
	private GrouponInfo mGrouponInfo;
	/**
	 * Defaults to 0 when the launching intent carries no "extra_groid" extra.
	 */
	private long mGrouponId;
	/**
	 * Mirrors the server's favorite state: it is set from the loaded info and flipped only after a
	 * successful add or delete call.
	 */
	private boolean mFavorite;

	@Override
	protected void initGlobal() {
		// The layout is set here, so this hook has to run before initViews looks up its views.
		setContentView(R.layout.act_groupon_web);
		mGrouponId = getIntent().getLongExtra("extra_groid", 0);
	}

	@Override
	protected void initViews() {
		mGrouponPriceTextView = (TextView) findViewById(R.id.WebGrouponPriceTextView);
		mGrouponValueTextView = (TextView) findViewById(R.id.WebGrouponValueTextView);
		mGrouponBuyButton = (Button) findViewById(R.id.WebGrouponBuyButton);
		mOrderWebviewView = (WebView) findViewById(R.id.OrderWebview);
		mOrderWebviewView.getSettings();
		
		// JavaScript and DOM storage are enabled for the loaded page, and LOAD_NO_CACHE makes each
		// load go to the network instead of the cache.
		WebSettings webSettings = mOrderWebviewView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mOrderWebviewView.setVerticalScrollBarEnabled(false);
		mOrderWebviewView.setHorizontalScrollBarEnabled(false);
		mOrderWebviewView.getSettings().setBlockNetworkImage(false);
		
		// Accepting cookies lets the page keep a session across loads.
		CookieManager.getInstance().setAcceptCookie(true);
		mOrderWebviewView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are loaded in this same WebView instead of being handed to another app.
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shop_detail_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_shop_detail);
		// When not favorited, the item shows the add title and the plain icon; when favorited, it
		// shows the remove title and the pressed icon.
		if (!mFavorite) {
			item.setTitle(R.string.actionbar_shop_detail_favorite);
			item.setIcon(R.drawable.nav_favorite);
		} else {
			item.setTitle(R.string.actionbar_shop_detail_dis_favorite);
			item.setIcon(R.drawable.nav_favorite_press);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.action_shop_detail) {
			// The server call runs off the main thread while a loading dialog covers the screen.
			// The current flag decides whether the background step deletes or adds the favorite.
			new AsyncTask<Void, Void, HttpResult>() {
				Dialog mDialog = null;

				@Override
				protected void onPreExecute() {
					mDialog = LoadingDialog.show(mContext);
				}

				@Override
				protected HttpResult doInBackground(Void... params) {
					HttpResult httpResult = null;
					if (mFavorite) {
						httpResult = Server.deleteFavorite(2, mGrouponId);
					} else {
						httpResult = Server.addFavorites(2, mGrouponId);
					}
					return httpResult;
				}

				protected void onPostExecute(HttpResult result) {
					super.onPostExecute(result);
					// Only a 200 code flips mFavorite and shows the matching toast; any other code
					// leaves the flag as it was.
					if (result.code == 200) {
						if (mFavorite) {
							mFavorite = false;
							ToastUtils
									.showSuccessToast(R.string.footbar_delete_favorite_success);
						} else {
							mFavorite = true;
							ToastUtils
									.showSuccessToast(R.string.footbar_add_favorite_success);
						}
						// Makes onPrepareOptionsMenu run again so the icon and title match the new
						// flag.
						supportInvalidateOptionsMenu();
					} else {
						ToastUtils.showFailureToast(R.string.common_toast_network_error);
					}
					// The dialog is dismissed on both the success and the error path.
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			}.execute();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void initProperty() {
		getSupportActionBar().setTitle(getIntent().getStringExtra("extra_shop_name"));
		// OR-ing in the strike-through bit keeps the paint's other flags, so the original price is
		// drawn crossed out.
		mGrouponValueTextView.getPaint().setFlags(mGrouponValueTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	@Override
	protected void initListener() {
		mGrouponBuyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// details not loaded yet
				if (mGrouponInfo == null) {
					return;
				}
				Intent intent = new Intent(GrouponWebActivity.this, OrderActivity.class);
				// OrderActivity receives the id together with the name and price from the loaded
				// info.
				intent.putExtra("extra_groupon_id", mGrouponId);
				intent.putExtra("extra_groupon_name", mGrouponInfo.groName);
				intent.putExtra("extra_groupon_price", mGrouponInfo.price);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		Groupon.getGrouponInfo(mGrouponId, new Groupon.GetGrouponInterface() {
			Dialog mDialog;

			@Override
			protected void onPreExecute() {
				mDialog = LoadingDialog.show(GrouponWebActivity.this);
				super.onPreExecute();
			};

			@Override
			protected void onDataReady(GrouponInfo grouponInfo) {
				super.onDataReady(grouponInfo);
				mGrouponInfo = grouponInfo;
				// Both prices are shown with a currency suffix appended to the number.
				mGrouponValueTextView.setText(grouponInfo.originalPrice + "元");
				mGrouponPriceTextView.setText(String.valueOf(grouponInfo.price) + "元");
				// The menu is invalidated after the flag is set, so its icon reflects the loaded
				// state.
				mFavorite = grouponInfo.ifFavorite;
				supportInvalidateOptionsMenu();
				// An unavailable groupon gets a greyed, disabled and relabelled buy button; an
				// available one keeps the layout's defaults.
				if (!grouponInfo.ifAvailable) {
					mGrouponBuyButton.setBackgroundResource(R.color.item_description_color);
					mGrouponBuyButton.setEnabled(false);
					mGrouponBuyButton.setText(R.string.groupon_unBuy);
				}
				mOrderWebviewView.loadUrl(grouponInfo.wapUrl);
			}

			@Override
			protected void onPostExecute() {
				// The loading dialog opened in onPreExecute is closed here before the base
				// callback runs.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				super.onPostExecute();
			}

			protected void onFailure(Throwable error) {
				super.onFailure(error);
				// On failure only a network-error toast is shown.
				ToastUtils.showFailureToast(R.string.common_toast_network_error);
			}

		});
	}
}
