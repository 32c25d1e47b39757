/*
 * Stand-in for the android-switch-backport library's Switch: the support library's SwitchCompat,
 * which fits the app's AppCompat theme.
 */
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class Switch extends SwitchCompat {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
