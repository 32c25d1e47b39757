package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.DebugAdapter;
import com.jalralor.xiaoqu.controls.NoScrollListView;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

/**
 * Sends a correction report for the shop whose id comes in EXTRA_SHOP_ID. The user checks rows in
 * a list, can type free text, and submits from the action bar. GetDataInfoTask copies the checked
 * row positions into an int array and sends them with the text through Server.correctShop behind a
 * loading dialog. On code 200 it thanks the user and closes; otherwise it shows a network error
 * and the screen stays open.
 */
public class DebugActivity extends PinBaseActivity {

    public final static String EXTRA_SHOP_ID = "extra_shop_id";
    private NoScrollListView mDebugListView;
    private EditText mDebugEditText;
    private ImageView mDebugImageView;
    private DebugAdapter mDebugAdapter;
    private long mShopId;

    @Override
    protected void initData() {

    }

    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_debug);
        // Defaults to 0 when the extra is missing, and that 0 is still sent with the report.
        mShopId = getIntent().getLongExtra(EXTRA_SHOP_ID, 0);
    }

    @Override
    protected void initViews() {
        mDebugListView = (NoScrollListView) findViewById(R.id.DebugListView);
        mDebugEditText = (EditText) findViewById(R.id.DebugEditText);
        mDebugImageView = (ImageView) findViewById(R.id.DebugImageView);
        mDebugAdapter = new DebugAdapter();
        mDebugListView.setAdapter(mDebugAdapter);
    }

    @Override
    protected void initListener() {
        mDebugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped row position to the adapter. Its getCheckedIds later supplies
                // the positions that are submitted.
                mDebugAdapter.addId(position);
            }
        });
        mDebugEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed text hides the image view. Clearing the text does not show it again.
                if (s.toString().length() > 0) {
                    mDebugImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initProperty() {
        setTitle(R.string.debug_textview_title);
        mDebugImageView.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.debug_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_debug) {
            String text = mDebugEditText.getText().toString().trim();
            // Submits only when the trimmed text is non-empty or at least one row is checked.
            // Otherwise the tap is consumed and nothing happens.
            if (!TextUtils.isEmpty(text) || mDebugAdapter.getCheckedIds().size() > 0) {
                new GetDataInfoTask().execute(text);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class GetDataInfoTask extends AsyncTask<String, Boolean, HttpResult> {
        Dialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = LoadingDialog.show(DebugActivity.this);
        }

        @Override
        protected HttpResult doInBackground(String... params) {
            // Unboxes the checked positions into an int array in list order, so checked positions
            // [2, 5] become {2, 5}.
            int[] position = new int[mDebugAdapter.getCheckedIds().size()];
            for (int i = 0; i < position.length; i++) {
                position[i] = mDebugAdapter.getCheckedIds().get(i);
            }
            // params[0] is the trimmed text, which may be empty when only rows were checked.
            return Server.correctShop(mShopId, position, params[0]);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            // Success closes the screen after the thanks toast. On failure the screen stays so the
            // report can be sent again, and the dialog is dismissed in both cases.
            if (result.code == 200) {
                ToastUtils.showToast(R.drawable.ic_toast_thanks, "提交成功");
                finish();
            } else {
                ToastUtils.showFailureToast(R.string.common_toast_network_error);
            }
            if (mDialog != null) mDialog.dismiss();
        }
    }
}
