/*
 * Dialogs built on this class get no title bar: setStyle runs in onCreate, before the dialog
 * exists, and theme 0 keeps the default theme.
 */
package com.jalralor.xiaoqu.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 所有dialog的base类
 */
public class BaseDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

}
