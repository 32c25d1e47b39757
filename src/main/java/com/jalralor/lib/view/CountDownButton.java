package com.jalralor.lib.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for asking an SMS code. startCountDown disables it and counts down 60 s ("请等待N秒");
 * at the end, or on stopCountDown, it shows its own text and is enabled again. Both may be called
 * from any thread.
 */
public class CountDownButton extends Button {
    private static final long COUNT_DOWN_MILLIS = 60000;

    private CharSequence mText;
    private CountDownTimer mTimer;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startCountDown() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mTimer != null) {
                    return;
                }
                mText = getText();
                setEnabled(false);
                mTimer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        setText("请等待" + millisUntilFinished / 1000 + "秒");
                    }

                    @Override
                    public void onFinish() {
                        reset();
                    }
                }.start();
            }
        });
    }

    public void stopCountDown() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mTimer != null) {
                    mTimer.cancel();
                    reset();
                }
            }
        });
    }

    private void reset() {
        mTimer = null;
        setText(mText);
        setEnabled(true);
    }
}
