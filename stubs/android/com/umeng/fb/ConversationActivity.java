/*
 * Stand-in for the Umeng feedback SDK's feedback screen. The feedback service is a server and is
 * not rebuilt: the messages the user sends are kept on the device and listed here, with a text
 * box and a send button. The UI is built in code.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;

public class ConversationActivity extends Activity {

    private static final String PREFS = "feedback";
    private static final String KEY_MESSAGES = "messages";

    private SharedPreferences mPrefs;
    private ArrayAdapter<String> mAdapter;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        mPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        try {
            JSONArray saved = new JSONArray(mPrefs.getString(KEY_MESSAGES, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                mAdapter.add(saved.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView list = new ListView(this);
        list.setAdapter(mAdapter);
        mInput = new EditText(this);
        mInput.setHint("请输入您的意见或建议");
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        LinearLayout bar = new LinearLayout(this);
        bar.addView(mInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
    }

    private void send() {
        String text = mInput.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        mAdapter.add(text);
        JSONArray all = new JSONArray();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            all.put(mAdapter.getItem(i));
        }
        mPrefs.edit().putString(KEY_MESSAGES, all.toString()).apply();
        mInput.setText("");
    }
}
