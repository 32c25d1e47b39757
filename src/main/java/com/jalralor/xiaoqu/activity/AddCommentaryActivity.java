/*
 * Screen where the user writes a review for one shop, whose id and name arrive as intent extras.
 * initData loads any existing review for that shop in the background and fills the editor; the
 * cached CommentaryInfo later supplies the commId sent on submit, or 0 when nothing was loaded.
 * The action_debug menu item submits: text shorter than two characters shows an error icon and tip
 * popup instead, otherwise Server.addCommentarys posts the text and a 200 code ends the screen
 * with RESULT_OK. The pull-to-refresh header serves only as a busy indicator, since its refresh
 * callback does nothing.
 */
package com.jalralor.xiaoqu.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.entity.CommentaryInfo;
import com.jalralor.xiaoqu.entity.UserInfo;
import com.jalralor.xiaoqu.manager.UserManager_;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.io.IOException;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class AddCommentaryActivity extends PinBaseActivity {

    /**
     * Intent extra keys; a missing shop id defaults to 0 and a missing name to null.
     */
    public static final String EXTRA_SHOP_ID = "extra_shop_id";
    public static final String EXTRA_SHOP_NAME = "extra_shop_name";

    private long mShopId;
    private String mShopName;
    /**
     * Review returned by Server.commentary; stays null when the load fails or returns nothing,
     * which makes a submit send commId 0.
     */
    private CommentaryInfo mCommentaryInfo;

    private EditText mAddCommentaryContentEditText;
    private TextView mAddCommentaryContentWordTextView;
    private ImageView mAddCommentaryContentErrorImageView;
    /**
     * One popup reused for every tip; showPopu rewrites its text each time it is shown.
     */
    private PopupWindow mPopupWindow;
    private TextView mPopuUpRightTextView;
    private ImageView mPopuUpRightImageView;
    private TextView mAddCommentaryNameTextView;

    public PullToRefreshLayout mPullToRefreshLayout;

    @Override
    protected void initGlobal() {
        mShopId = getIntent().getLongExtra(EXTRA_SHOP_ID, 0L);
        mShopName = getIntent().getStringExtra(EXTRA_SHOP_NAME);
        setContentView(R.layout.act_add_commentary);
    }

    @Override
    protected void initViews() {

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // The refresh listener is empty, so pulling starts no work; only the load and submit tasks
        // turn the indicator on and off.
        ActionBarPullToRefresh.from(mContext)
                .theseChildrenArePullable(0)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {

                    }
                })
                .setup(mPullToRefreshLayout);

        mAddCommentaryContentEditText = (EditText) findViewById(R.id.AddCommentaryContentEditText);
        mAddCommentaryContentWordTextView = (TextView) findViewById(
                R.id.AddCommentaryContentWordTextView);

        mAddCommentaryNameTextView = (TextView) findViewById(R.id.name);

        mAddCommentaryContentErrorImageView = (ImageView) findViewById(
                R.id.AddCommentaryContentErrorImageView);

        // Inflated with a null parent because the popup window, not a layout, hosts this view.
        View popuView = mLayoutInflater.inflate(R.layout.popu_tip_up_right, null);
        mPopuUpRightTextView = (TextView) popuView.findViewById(R.id.PopuUpRightTextView);
        mPopuUpRightImageView = (ImageView) popuView.findViewById(R.id.PopuUpRightImageView);

        mPopupWindow = new PopupWindow(popuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets the focusable popup be dismissed by touches outside it or the
        // back key on platform versions that need one.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
    }

    /**
     * The popup's views are not laid out yet, so they are measured with UNSPECIFIED specs to get
     * real widths. The x offset is anchor width + image width - text width - 10: with a 40 px
     * anchor, 20 px image and 200 px text it is 40 + 20 - 200 - 10 = -150, shifting the popup left
     * of the anchor's left edge.
     */
    private void showPopu(View view, int msgResid) {
        mPopuUpRightTextView.setText(msgResid);
        mPopuUpRightImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mPopuUpRightTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int tvRight = mPopuUpRightTextView.getMeasuredWidth();
        int ivRight = mPopuUpRightImageView.getMeasuredWidth();

        mPopupWindow.showAsDropDown(view, -tvRight + ivRight - 10 + view.getWidth(), 0);

    }

    @Override
    protected void initProperty() {
        // The error icon starts INVISIBLE, keeping its space in the layout, and the counter shows
        // 0 until the first text change.
        mAddCommentaryContentErrorImageView.setVisibility(View.INVISIBLE);
        setTitle(R.string.add_commentary_title);
        mAddCommentaryContentWordTextView.setText(
                getString(R.string.add_commentary_content_word, 0));
        // A missing name extra leaves this null, which TextView shows as empty text.
        mAddCommentaryNameTextView.setText(mShopName);
    }

    @Override
    protected void initData() {
        new AsyncTask<Void, Void, CommentaryInfo>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mPullToRefreshLayout.setRefreshing(true);
            }

            @Override
            protected CommentaryInfo doInBackground(Void... params) {
                CommentaryInfo info = null;
                try {
                    // An IOException is swallowed and leaves info null, so onPostExecute keeps the
                    // editor and cached review unchanged.
                    info = Server.commentary(mShopId);
                } catch (IOException e) {
                }
                return info;
            }

            @Override
            protected void onPostExecute(CommentaryInfo commentaryInfo) {
                super.onPostExecute(commentaryInfo);
                if (commentaryInfo != null) {
                    mCommentaryInfo = commentaryInfo;
                    // Setting the text fires any TextWatchers already attached, updating the
                    // counter; the selection then puts the cursor after the last character.
                    mAddCommentaryContentEditText.setText(commentaryInfo.content);
                    mAddCommentaryContentEditText.setSelection(commentaryInfo.content.length());
                }
                mPullToRefreshLayout.setRefreshing(false);
            }
        }.execute();
    }

    @Override
    protected void initListener() {
        mAddCommentaryContentErrorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopu(mAddCommentaryContentErrorImageView,
                        R.string.add_commentary_content_wrong);
            }
        });

        // Any edit hides the error icon shown by a rejected submit.
        mAddCommentaryContentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mAddCommentaryContentErrorImageView.setVisibility(View.INVISIBLE);
            }
        });

        // Keeps the counter in step with the current length, e.g. five characters give
        // getString(add_commentary_content_word, 5).
        mAddCommentaryContentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mAddCommentaryContentWordTextView.setText(
                        getString(R.string.add_commentary_content_word, s.length()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // debug_menu supplies the action_debug item that onOptionsItemSelected treats as submit.
        menuInflater.inflate(R.menu.debug_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_debug) {
            // Length is the only check here: one character shows the icon and tip, two characters
            // are submitted.
            if (mAddCommentaryContentEditText.getText().length() < 2) {

                mAddCommentaryContentErrorImageView.setVisibility(View.VISIBLE);
                showPopu(mAddCommentaryContentErrorImageView,
                        R.string.add_commentary_content_wrong);
            } else {
                new AsyncTask<Void, Void, HttpResult>() {
                    @Override
                    protected void onPreExecute() {
                        mPullToRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    protected HttpResult doInBackground(Void... params) {

                        // With a loaded review its commId is sent; otherwise 0.
                        long commId = 0;
                        if (mCommentaryInfo != null) {
                            commId = mCommentaryInfo.commId;
                        }
                        return Server.addCommentarys(mShopId, commId,
                                getContentTitle(),
                                0,
                                mAddCommentaryContentEditText.getText().toString());
                    }

                    @Override
                    protected void onPostExecute(HttpResult result) {
                        super.onPostExecute(result);
                        mPullToRefreshLayout.setRefreshing(false);
                        // Only code 200 counts as success and closes the screen with RESULT_OK;
                        // any other code keeps the screen open with a network-error toast.
                        if (result.code == 200) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showFailureToast(R.string.common_toast_network_error);
                        }
                    }
                }.execute();
            }
            // Returning true marks the item handled, so the superclass is not asked.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The user's nickname is sent as the title when set and non-empty; a missing user or blank
     * nickname falls back to the fixed default name.
     */
    private String getContentTitle() {
        UserInfo userInfo = UserManager_.getInstance_(mContext).getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.nickName)) {
            return userInfo.nickName;
        }
        return "小区邻居";
    }
}
