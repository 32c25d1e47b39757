/*
 * Wraps a styled Dialog built from a fixed layout and offers chained setters for the title, the
 * body text, the button labels and a confirm callback. The setters write into views looked up once
 * in the constructor, so a DialogPin can be set up in one chain and then opened with show(). Both
 * buttons dismiss the dialog, and only the positive one then invokes the callback.
 */
package com.jalralor.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalralor.xiaoqu.R;

public class DialogPin {
    private Context mContext;
    Dialog mDialog;
    private String mString;
    private DialogPinCallback callback;
    private Button positiveButton;
    private Button negativeButton;
    private TextView titleTextView;
    private TextView contentTextView;
    private View.OnClickListener mL;


    public DialogPin(Context context) {
        this.mContext = context;
        this.mDialog = new Dialog(context, R.style.ExitDialog);
        this.mDialog.setContentView(R.layout.dialog_pin);
        positiveButton = (Button) mDialog
                .findViewById(R.id.dialog_pin_positive_Button);
        negativeButton = (Button) mDialog
                .findViewById(R.id.dialog_pin_negative_Button);

        titleTextView = (TextView) mDialog.findViewById(R.id.dialog_pin_title_TextView);
        contentTextView = (TextView) mDialog.findViewById(R.id.dialog_pin_content_TextView);

        // The negative button only dismisses; no callback runs.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs; with no callback set, the
                // press is a plain dismiss.
                dismiss();
                if (callback != null) {
                    callback.dialogDo();
                }
            }
        });
    }

    /**
     * 设置第一行的title
     */
    public DialogPin setTitle(String title) {
        titleTextView.setText(title);
        return this;
    }
    /**
     * 设置中间文字的内容
     */
    public DialogPin setContent(String content) {
        contentTextView.setText(content);
        return this;
    }




    /**
     * Replaces any earlier callback; passing null makes the positive button only dismiss.
     */
    public DialogPin setDialogCallback(DialogPinCallback dialogcallback) {
        this.callback = dialogcallback;
        return this;
    }

    public DialogPin setPositiveButtonText(String text) {
        this.positiveButton.setText(text);
        return this;
    }

    public DialogPin setNegativeButtonText(String text) {
        this.negativeButton.setText(text);
        return this;
    }

    public void show() {
        this.mDialog.show();
    }

    public void dismiss() {
        this.mDialog.dismiss();
    }

    /**
     * Invoked after the positive button has dismissed the dialog.
     */
    public interface DialogPinCallback {
        public void dialogDo();
    }

}
