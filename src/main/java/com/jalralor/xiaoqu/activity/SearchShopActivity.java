/*
 * Searches shops by keyword, typed or spoken, shows paged results, and keeps a colon-separated
 * history of past keywords in Preferences. Every request goes through fetchDataOnTime, called from
 * the search key, from text changes in the box, and from the load-more and error-retry hooks, and
 * it pages by the adapter's current row count. A generation counter goes up on every fresh search,
 * so replies from an older search are dropped instead of mixing into newer results. The views
 * found in initViews are used by every later init step, so initViews must run first.
 */
package com.jalralor.xiaoqu.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.ShopAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.controls.MultiStateListView;
import com.jalralor.xiaoqu.controls.SearchBox;
import com.jalralor.xiaoqu.entity.ShopInfo;
import com.jalralor.xiaoqu.model.Shop;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchShopActivity extends PinBaseActivity {
	public static final String KEY_VOICE = "key_voice";
	private SearchBox mSearchBox;
	private MultiStateListView mSearchShopListView;
	private ShopAdapter mShopAdapter;
	private ListView mSearchHistoryListView;
	private Button mSearchSound;
	/**
	 * Holds the history keywords; stays null when no history is stored, since initData creates it
	 * only when there is one.
	 */
	ArrayAdapter<String> mAarrayAdapter;
	/**
	 * Collects the text of one speech session across partial results; cleared when the dialog
	 * opens and after the final result, so two sessions never run together.
	 */
	private final StringBuilder mIatText = new StringBuilder();
	/**
	 * Counts fresh searches (start index 0); each request captures the value when it starts and
	 * ignores its reply once the counter has moved on.
	 */
	private int mSearchGeneration;
	/**
	 * Only the final recognizer result fills the box, whose text listener starts the search from
	 * index 0. Partial results are parsed and collected until then, and errors are ignored.
	 */
	RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			mIatText.append(parseIatResult(results.getResultString()));
			if (isLast) {
				String text = mIatText.toString();
				mIatText.setLength(0);
				mSearchBox.setText(text);
				mSearchBox.setSelection(text.length());
			}
		}

		@Override
		public void onError(SpeechError error) {

		}
	};

	@Override
	protected void initGlobal() {
		setContentView(R.layout.act_search_shop);
	}

	@Override
	protected void initViews() {
		mSearchBox = (SearchBox) findViewById(R.id.SearchShopSearchBox);
		mSearchBox.setIsShowClearImg(false);
		mSearchShopListView = (MultiStateListView) findViewById(R.id.SearchShopListView);
		mShopAdapter = new ShopAdapter(this);
		mSearchShopListView.setAdapter(mShopAdapter);
		mSearchHistoryListView = (ListView) findViewById(R.id.SearchHistoryListView);
		mSearchSound = (Button) findViewById(R.id.search_sound);
	}

	@Override
	protected void initProperty() {
		setTitle(R.string.search_shop_title);
		mSearchBox.setHint(R.string.search_shop_hint);
		// A keyword passed under KEY_VOICE prefills the box with the cursor at its end, as a final
		// speech result does.
		String value = getIntent().getStringExtra(KEY_VOICE);
		if (!TextUtils.isEmpty(value)) {
			mSearchBox.setText(value);
			mSearchBox.setSelection(value.length());
		}
		mSearchHistoryListView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_shop_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_map) {
			Intent intent = new Intent(this, ShopListMapActivity.class);
			// Opens the map view of the same search, passing the box's current text as it stands,
			// even when it is empty.
			intent.putExtra("extra_title_name", "搜索");
			intent.putExtra("extra_search_str", mSearchBox
					.getText().toString());
			intent.putExtra("extra_type", true);
			startActivity(intent);
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initData() {
		String historyString = Preferences.getSearchResult();
		if (!TextUtils.isEmpty(historyString)) {
			// Entries are stored newest first and joined by ':', so a keyword that contains ':'
			// comes back split in two.
			String[] data = historyString.split(":");
			if (data != null) {
				TextView fooTextView;
				mAarrayAdapter = new ArrayAdapter<String>(this,
							R.layout.item_search_shop_history, data);
				// The footer reuses the history row layout, restyled as centred 18sp text, and is
				// added before setAdapter, which older platform versions require for footers.
				fooTextView = (TextView)mLayoutInflater.inflate(R.layout.item_search_shop_history, null);
				fooTextView.setPadding(0, 0, 0, 0);
				fooTextView.setGravity(Gravity.CENTER);
				fooTextView.setTextColor(getResources().getColor(R.color.item_description_color));
				fooTextView.setTextSize(18);
				mSearchHistoryListView.addFooterView(fooTextView);
			    mSearchHistoryListView.setAdapter(mAarrayAdapter);
		    }
		} else {
			mSearchHistoryListView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListener() {

		mSearchShopListView
				.setOnErrorViewClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retries from the current row count, so only the page that failed is
						// fetched again; e.g. with 40 rows shown the retry asks for index 40, and
						// with 0 rows it counts as a fresh search.
						fetchDataOnTime(mSearchBox.getText().toString(), mShopAdapter.getCount());
					}
				});
		mSearchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSearchHistoryListView.setVisibility(View.GONE);
				// the footer row sits after the last history entry and clears the history
				if (position == mAarrayAdapter.getCount()) {
					Preferences.saveSearchResult("");
				} else {
					String key = mAarrayAdapter.getItem(position);
					mSearchBox.setText(key);
					mSearchBox.setSelection(key.length());
				}
			}
		});
		mSearchBox
				.setOnSearchKeyListener(new SearchBox.OnSearchKeyListener() {
					@Override
					public void onSearch(View v) {
						mSearchShopListView.setSelection(0);
						String key = mSearchBox.getText().toString();
						// Saving runs before the empty check, so an empty key is stored when no
						// history exists yet. Otherwise the key is prepended only if it is not
						// already a substring of the history: with "noodles:tea", both "tea" and
						// "noodle" leave it unchanged, while "milk tea" gives "milk
						// tea:noodles:tea".
						String history = Preferences.getSearchResult();
						if (TextUtils.isEmpty(history)) {
							Preferences.saveSearchResult(key);
						} else {
							if (!history.contains(key)) {
								Preferences.saveSearchResult(key + ":" + history);
							}
						}
						
						// Only a non-empty key hides the keyboard, resets paging, empties the
						// adapter and fetches from index 0; this key is not trimmed, unlike the
						// one used on text changes.
						if (!TextUtils.isEmpty(key)) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									v.getWindowToken(), 0);
							mSearchShopListView.tryNewData();
							mShopAdapter.clean();
							fetchDataOnTime(key, 0);
						}
					}
				});

		mSearchBox.setOnTextChangedListener(new SearchBox.OnTextChangedListener() {
			@Override
		public void onTextChanged(CharSequence s) {
			// Every non-empty change starts a fresh search, so fast typing sends one request per
			// change and relies on mSearchGeneration to keep only the latest reply. Blank text
			// fetches nothing and leaves the earlier rows in place.
			String key = mSearchBox.getText().toString().trim();

				if (!TextUtils.isEmpty(key)) {
							mShopAdapter.clean();
							mSearchShopListView.tryNewData();
					fetchDataOnTime(key, 0);
					mSearchHistoryListView.setVisibility(View.GONE);
				}
			}
		});

		mSearchBox.setOnClearListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchHistoryListView.setVisibility(View.VISIBLE);
				mSearchShopListView.setVisibility(View.GONE);
			}
		});

		mSearchShopListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(SearchShopActivity.this,
								ShopDetailActivity.class);
						// The row id from the adapter is sent as the shop id, with the row's name
						// under the same keys ShopActivity uses.
						intent.putExtra("extra_shopid", id);
						intent.putExtra(
								"extre_shop_name",
								 mShopAdapter.getItem(position).name);
						startActivity(intent);
					}
				});

		mSearchShopListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The next page starts at the adapter's row count under the same generation; e.g.
				// after one full page of 20 rows the request asks for index 20.
				String key = mSearchBox.getText().toString().trim();

				if (!TextUtils.isEmpty(key)) {
					fetchDataOnTime(key, mShopAdapter.getCount());
					mSearchHistoryListView.setVisibility(View.GONE);
				}

			}
		});
		mSearchSound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecognizerDialog iatDialog = new RecognizerDialog(mContext);
				String engine = Res.getString(R.string.preference_default_iat_engine);
				// Sets up the dialog from string resources: domain from the engine preference, a
				// 16000 sample rate, and a search area made of province and city joined with no
				// separator.
				iatDialog.setParameter("cloud_grammar", null);
				iatDialog.setParameter("domain", engine);
				iatDialog.setParameter("sample_rate", "16000");
				String province = Res.getString(R.string.preference_default_poi_province);
				String city= Res.getString(R.string.preference_default_poi_city);
				iatDialog.setParameter("search_area", province+city);
				iatDialog.setListener(recognizerDialogListener);
				mIatText.setLength(0);
				iatDialog.show();
			}
		});
		
	}

	private void fetchDataOnTime(String key, int startIndex) {
		// A start index of 0 opens a new generation, and later pages reuse the current one, so a
		// load-more reply that arrives after a new search has begun is dropped too.
		final int generation = startIndex == 0 ? ++mSearchGeneration : mSearchGeneration;

		Shop.search(key, startIndex, new Shop.GetShopInterface() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// No generation check runs here, so a superseded request still shows the loading
				// view.
				mSearchShopListView.showLoadingView();
			}

			@Override
			protected void onDataReady(List<ShopInfo> shopInfos) {
				super.onDataReady(shopInfos);
				if (generation != mSearchGeneration) return;
				mShopAdapter.add(shopInfos);
				supportInvalidateOptionsMenu();
				// Pages hold 20 shops. An empty result list shows the empty view, a page under 20
				// marks the last page, and a full page keeps load-more enabled.
				if (mShopAdapter.getCount() == 0) {
					mSearchShopListView.showEmptyView();
				} else if (shopInfos.size() < 20) {
					mSearchShopListView.onNoData();
				} else {
					mSearchShopListView.onComplete();
				}
			}

			@Override
			protected void onFailure(Throwable error) {
				super.onFailure(error);
				if (generation != mSearchGeneration) return;
				mSearchShopListView.showErrorView();

			}
		});
	}
	
	/**
	 * Joins the first candidate word of each entry in the result's "ws" array and skips any word
	 * that is exactly "。". Null or empty input gives "", and a parse failure returns whatever was
	 * joined before it. For example, entries whose first candidates are "a", "b" and "。" yield
	 * "ab".
	 */
	public static String parseIatResult(String json) {
		if (TextUtils.isEmpty(json)) return "";
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
				if (TextUtils.equals(obj.getString("w"), "。")) continue;
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
