/*
 * Lets the user switch community broadcast notifications on or off and pick which broadcasts to
 * follow, keeping the choice in preferences as one colon-separated string. initData parses that
 * string into the toggle state and the adapter's selected ids. Both listeners set isChoose when
 * the user changes anything. The home button always calls save, while the back key calls it only
 * when isChoose is set. save sends the selection to the server in the background; on code 200 it
 * writes the new string back and finishes, otherwise it shows a network error toast and the screen
 * stays open.
 */
package com.jalralor.xiaoqu.activity;

import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.jalralor.lib.network.HttpResult;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.adapter.BroadcastNotifyAdapter;
import com.jalralor.xiaoqu.application.Preferences;
import com.jalralor.xiaoqu.network.Server;
import com.jalralor.xiaoqu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区广播提醒
 *
 */
public class BroadcastNotifyActivity extends PinBaseActivity {

    private ListView mBroadcastNotifyListView;
    private ToggleButton mBroadcastNotifyToggleButton;

    private BroadcastNotifyAdapter mBroadcastNotifyAdapter;

    /**
     * Set by either listener once the toggle or a row is touched; when it is still false, back
     * leaves without any server call.
     */
    private boolean isChoose = false;

    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_broadcast_notify);
    }

    @Override
    protected void initViews() {
        mBroadcastNotifyListView = (ListView) findViewById(R.id.BroadcastNotifyListView);
        mBroadcastNotifyToggleButton = (ToggleButton) findViewById(R.id.BroadcastNotifyToggleButton);
        mBroadcastNotifyAdapter = new BroadcastNotifyAdapter();
        mBroadcastNotifyListView.setAdapter(mBroadcastNotifyAdapter);
    }

    @Override
    protected void initProperty() {
        setTitle(R.string.broadcast_notify_title);
    }

    @Override
    protected void initData() {
        String broadcast = Preferences.getBroadcast();
        // The stored form is a state word followed by ids, e.g. "on:3:7" splits into
        // ["on","3","7"], giving a checked toggle and ids [3, 7].
        String[] tmpStringArray = broadcast.split(":");
        boolean on = false;
        ArrayList<Long> ids = new ArrayList<Long>();
        try {
            // Anything other than exactly "on" leaves the toggle off; a non-numeric id makes
            // parseLong throw, and the empty catch keeps this flag and the ids parsed before it.
            on = "on".equals(tmpStringArray[0]) ? true : false;
            for (int i = 1; i < tmpStringArray.length; i++) {
                ids.add(Long.parseLong(tmpStringArray[i]));
            }
        } catch (Exception e) {
        }
        mBroadcastNotifyToggleButton.setChecked(on);
        mBroadcastNotifyAdapter.addByIds(ids);
    }

    @Override
    protected void initListener() {
        mBroadcastNotifyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isChoose = true;
            }
        });
        mBroadcastNotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isChoose = true;
                // Hands the row position to the adapter, which holds the selection that
                // getSelectIds later returns to save.
                mBroadcastNotifyAdapter.add(position);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first press, ignoring auto-repeat events while
        // the key is held.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (isChoose) {
                save();
                // Consuming the key keeps the screen open until save's callback finishes it or
                // shows the error.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home saves even when nothing was changed.
            save();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void save() {
        new AsyncTask<Void, Void, HttpResult>() {

            @Override
            protected HttpResult doInBackground(Void... params) {
                // Runs off the UI thread and reads the current toggle state and adapter selection
                // at that moment.
                return Server.followBroadcast(mBroadcastNotifyAdapter.getSelectIds(),
                        mBroadcastNotifyToggleButton.isChecked());
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                super.onPostExecute(httpResult);
                // The string is rebuilt in the same "on:3:7" form that initData parses, and only
                // after the server accepts it.
                if (httpResult.code == 200) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(mBroadcastNotifyToggleButton.isChecked() ? "on" : "off");
                    List<Long> ids = mBroadcastNotifyAdapter.getSelectIds();
                    for (Long id : ids) {
                        sb.append(":")
                                .append(String.valueOf(id));
                    }
                    Preferences.setBroadcast(sb.toString());
                    finish();
                } else {
                    // Nothing is stored and the screen stays, so leaving again retries the
                    // request.
                    ToastUtils.showFailureToast(R.string.common_toast_network_error);
                }
            }
        }.execute();
    }
}
