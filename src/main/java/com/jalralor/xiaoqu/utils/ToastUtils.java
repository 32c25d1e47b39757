/*
 * Shows a custom centered short toast with an icon and a message; the icon toasts always post
 * their work to the UI thread through the application. One toast view is inflated lazily and
 * reused by every such toast, so each call overwrites its text and icon. The success and failure
 * variants only fix the icon, and showTestToast uses a plain system toast instead.
 */
package com.jalralor.xiaoqu.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.application.PinApplication;

public class ToastUtils {

    /**
     * Kept for the life of the process and inflated without a parent, so layout params from the
     * XML root are not applied.
     */
    private static View sToastView = null;

    private static View getToastView() {
        if (sToastView == null) {
            LayoutInflater inflate = (LayoutInflater) PinApplication.getApp().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            sToastView = inflate.inflate(R.layout.view_common_toast, null);
        }
        return sToastView;
    }

    private static TextView getTextView() {
        return (TextView) getToastView().findViewById(R.id.ToastTextView);
    }

    private static ImageView getImageView() {
        return (ImageView) getToastView().findViewById(R.id.ToastImageView);
    }

    public static void showToast(final int icon, final String msg) {
        PinApplication.getApp().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A new Toast is made each time but with the same view, so the text and icon set
                // next replace those of any earlier toast.
                Toast toast = new Toast(PinApplication.getApp());
                toast.setView(getToastView());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                getTextView().setText(msg);
                getImageView().setImageResource(icon);
                toast.show();
            }
        });
    }

    public static void showToast(int icon, int resId) {
        // The string is resolved on the caller's thread, before posting.
        showToast(icon, Res.getString(resId));
    }

    public static void showSuccessToast(final int resId) {
        showToast(R.drawable.ic_toast_success, resId);
    }

    public static void showSuccessToast(final String str) {
        showToast(R.drawable.ic_toast_success, str);
    }

    public static void showFailureToast(final int resId) {
        showToast(R.drawable.ic_toast_fail, resId);
    }

    public static void showFailureToast(final String str) {
        showToast(R.drawable.ic_toast_fail, str);
    }

    public static void showTestToast(Object object) {
        Toast.makeText(PinApplication.getApp(), "" + object, Toast.LENGTH_SHORT).show();
    }
}
