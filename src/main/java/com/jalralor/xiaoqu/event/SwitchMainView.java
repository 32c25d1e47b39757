/*
 * Carries one tab position, stored as given, with no range check.
 */
package com.jalralor.xiaoqu.event;

/**
 * tab之间tab切换
 */
public class SwitchMainView {
    public int mPosition;

    public SwitchMainView(int position) {
        mPosition = position;
    }
}
