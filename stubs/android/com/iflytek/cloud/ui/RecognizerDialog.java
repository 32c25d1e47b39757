/*
 * Stand-in for the iFlytek speech SDK's dictation dialog. Speech recognition is a device: the
 * dialog takes the text a user or a test types, and confirm hands it back as the final result,
 * in the recognizer's JSON shape {"ws":[{"cw":[{"w":TEXT}]}]}. Empty text is an error, as
 * silence is. The engine parameters change nothing here.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;

import org.json.JSONObject;

public class RecognizerDialog extends Dialog {

    private final EditText mText;
    private RecognizerDialogListener mListener;

    public RecognizerDialog(Context context) {
        super(context);
        setTitle("语音输入");
        mText = new EditText(context);
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mText);
        root.addView(confirm);
        setContentView(root);
    }

    public void setParameter(String key, String value) {
    }

    public void setListener(RecognizerDialogListener listener) {
        mListener = listener;
    }

    private void confirm() {
        dismiss();
        String text = mText.getText().toString();
        if (mListener == null) {
            return;
        }
        if (text.length() == 0) {
            mListener.onError(new SpeechError());
        } else {
            mListener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(text) + "}]}]}"), true);
        }
    }
}
