/*
 * Builds a screen of category cards fetched from Server.getCategoryList: one card per group, each
 * with a grid of categories that opens ShopActivity for the tapped category. A load runs on
 * pull-to-refresh or when an UpdateEvent for pager 1 arrives. The refresh path and forced updates
 * clear the cards before reloading, while a plain event only loads into an empty container. The
 * mForceUpdate flag, shared with the parent class, stays set until a load succeeds. Three header
 * views open voice search, favorites and text search, and voice text is gathered across dialog
 * callbacks before it is handed to SearchShopActivity.
 */
package com.jalralor.xiaoqu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.FavoriteActivity;
import com.jalralor.xiaoqu.activity.SearchShopActivity;
import com.jalralor.xiaoqu.activity.ShopActivity;
import com.jalralor.xiaoqu.adapter.CommunityAdapter;
import com.jalralor.xiaoqu.controls.NoScrollGridView;
import com.jalralor.xiaoqu.entity.CardCategoryInfo;
import com.jalralor.xiaoqu.event.UpdateEvent;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class LifeFragment extends EventFrameFragment {

    /**
     * Holds one inflated card per category group; initData only appends to it, so callers clear it
     * first when a full reload is wanted.
     */
    private LinearLayout mCommunityParent;

    private View mSound;
    private View mFavorite;
    private View mSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_community, container, false);

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        mCommunityParent = (LinearLayout)view.findViewById(R.id.communityParent);

        mSound = view.findViewById(R.id.life_sound);
        mFavorite = view.findViewById(R.id.life_favorite);
        mSearch = view.findViewById(R.id.life_search);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup waits for onActivityCreated because ActionBarPullToRefresh.from needs the
        // activity; any child of the layout can start a pull.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // Cleared first because initData only appends; skipping this would
                        // duplicate every card on each refresh.
                        mCommunityParent.removeAllViews();
                        initData();
                    }
                })
                .setup(mPullToRefreshLayout);

        initListener();
    }

    /**
     * Reacts only to pager 1 events. A force request is latched: if an event with mForceUpdate
     * true arrives for another pager, the flag stays true, and the next pager 1 event reloads even
     * when its own flag is false.
     */
    public void onEvent(UpdateEvent event) {
        if (!mForceUpdate) {
            mForceUpdate = event.mForceUpdate;
        }

        if (event.mPager == 1) {
            if (mForceUpdate) {
                // drops every card, as a pull refresh does
                mCommunityParent.removeAllViews();
                initData();
            } else {
                // Without a force, it reloads only when nothing is shown yet, for example after a
                // failed first load left the container empty.
                int count = mCommunityParent.getChildCount();
                if (count == 0)
                    initData();
            }
        }
    }

    /**
     * The fetch runs off the main thread, while onPreExecute and onPostExecute run on it, so the
     * spinner and views are touched there.
     */
    protected void initData() {
        new AsyncTask<Void, Void, HttpResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mPullToRefreshLayout.setRefreshing(true);
            }

            @Override
            protected HttpResult doInBackground(Void... params) {
                return Server.getCategoryList();
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (result.code == 200) {
                    // The force flag clears only on success, so after a failed load the next pager
                    // 1 event still forces a reload.
                    mForceUpdate = false;
                    // On code 200 the data is expected to be a list of CardCategoryInfo, and one
                    // card is added per entry in list order.
                    List<CardCategoryInfo> cardCategoryInfos = (List<CardCategoryInfo>)result.data;
                    for (CardCategoryInfo cardCategoryInfo : cardCategoryInfos) {
                        addViewByData(cardCategoryInfo);
                    }
                } else {
                    ToastUtils.showFailureToast(R.string.common_toast_network_error);
                }

                // Reached in both outcomes, so the refresh indicator stops whether the load worked
                // or not.
                mPullToRefreshLayout.setRefreshComplete();
            }
        }.execute();
    }

    private void addViewByData(CardCategoryInfo cardCategoryInfo) {
        View view = LayoutInflater.from(mCommunityParent.getContext()).inflate(R.layout.view_card_community, null);
        TextView title = (TextView) view.findViewById(R.id.card_title);
        title.setText(cardCategoryInfo.groupName);
        NoScrollGridView gridView = (NoScrollGridView) view.findViewById(R.id.ViewCommunityGridView);
        // Each card gets its own adapter, captured as final so the click listener reads the item
        // from that same card's grid.
        final CommunityAdapter communityAdapter = new CommunityAdapter();
        communityAdapter.add2All(cardCategoryInfo.categories);
        gridView.setAdapter(communityAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShopActivity.class);
                // Sends the row id the adapter reports for the tapped position, together with that
                // item's cateName.
                intent.putExtra(ShopActivity.EXTRA_CID, id);
                intent.putExtra(ShopActivity.EXTRA_NAME, communityAdapter.getItem(position).cateName);
                getActivity().startActivity(intent);
            }
        });
        mCommunityParent.addView(view);
    }

    protected void initListener() {

        // Logs into the speech service only when not logged in yet; the listener ignores every
        // callback, so a failed login is not reported here.
        if (SpeechUser.getUser().getLoginState() != SpeechUser.Login_State.Logined) {
            // 登录语音服务账号
            SpeechUser.getUser().login(getActivity(), null, null
                    , "appid=YOUR_APP_ID", new SpeechListener() {

                       @Override
                       public void onEvent(int eventType, Bundle obj) {
                       }

                       @Override
                       public void onData(byte[] data) {
                       }

                       @Override
                       public void onCompleted(SpeechError error) {
                       }
                   });
        }


        mSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecognizerDialog iatDialog = new RecognizerDialog(getActivity());
                String engine = Res.getString(R.string.preference_default_iat_engine);

                // Recognition is set up with the configured engine as domain, 16000 Hz sampling,
                // and the configured province and city joined into one search-area string.
                iatDialog.setParameter("cloud_grammar", null);
                iatDialog.setParameter("domain", engine);
                iatDialog.setParameter("sample_rate", "16000");
                // 识别结果返回本地 poi 优化
                String province = Res.getString(R.string.preference_default_poi_province);
                String city = Res.getString(R.string.preference_default_poi_city);
                iatDialog.setParameter("search_area", province + city);
                // 显示听写对话框
                iatDialog.setListener(recognizerDialogListener);
                iatDialog.show();
            }
        });

        mFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FavoriteActivity.class));
            }
        });

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchShopActivity.class));
            }
        });
    }

    //语音相关操作

    StringBuilder voiceString = new StringBuilder();

    /**
     * 听写UI监听器
     */
    RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {

            String text = parseIatResult(results.getResultString());
            // Partial results are appended until isLast; then the whole text goes to
            // SearchShopActivity under key_voice, and the buffer is emptied before the next dialog
            // starts.
            voiceString.append(text);
            if (isLast) {
                Intent voiceIntent = new Intent(getActivity(), SearchShopActivity.class);
                voiceIntent.putExtra("key_voice", voiceString.toString());
                voiceString.delete(0, voiceString.length());// 清空
                startActivity(voiceIntent);
            }
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // Drops partial text from a failed session so it cannot prefix the next one.
            voiceString.delete(0, voiceString.length());
        }

    };

    /**
     * Joins the first candidate word of each ws entry and skips entries that are exactly 。; for ws
     * words 附近, 超市, 。 the result is 附近超市. Empty or null input returns an empty string, and a parse
     * error is logged and returns the words gathered before it.
     */
    public static String parseIatResult(String json) {
        if (TextUtils.isEmpty(json)) return "";
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONObject wsItem = words.getJSONObject(i);
                JSONArray items = wsItem.getJSONArray("cw");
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
